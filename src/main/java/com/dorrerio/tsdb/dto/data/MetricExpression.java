/*
 * Holds a formula string with a list of Variable objects, an Aggregation, and a name and
 * description for the derived metric. It is built empty or through the five-argument constructor.
 * Nothing here parses the formula or checks it against the variables.
 */
package com.dorrerio.tsdb.dto.data;

import java.util.List;

public class MetricExpression {
	
	/**
	 * Has no initialiser, so after the no-arg constructor this is null rather than an empty list;
	 * callers must check it before iterating.
	 */
	private List<Variable> variable;
	private String formula;
	private Aggregation aggregation;
	private String derivedMName;
	private String derivedMDesc;
	
	public MetricExpression(){}

	public MetricExpression(List<Variable> variable, String formula,
			Aggregation aggregation, String derivedMName,String derivedMDesc) {
		// Stores the caller's list itself, so later additions to that list change this expression
		// as well.
		this.variable = variable;
		this.formula = formula;
		this.aggregation = aggregation;
		this.derivedMName = derivedMName;
		this.derivedMDesc = derivedMDesc;
	}
	
	public List<Variable> getVariable() {
		return variable;
	}

	public void setVariable(List<Variable> variable) {
		this.variable = variable;
	}
	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public Aggregation getAggregation() {
		return aggregation;
	}
	public void setAggregation(Aggregation aggregation) {
		this.aggregation = aggregation;
	}

	public String getDerivedMName() {
		return derivedMName;
	}

	public void setDerivedMName(String derivedMName) {
		this.derivedMName = derivedMName;
	}

	public String getDerivedMDesc() {
		return derivedMDesc;
	}

	public void setDerivedMDesc(String derivedMDesc) {
		this.derivedMDesc = derivedMDesc;
	}


	@Override
	public String toString() {
		return "MetricExpression [variable=" + variable + ", formula="
				+ formula + ", aggregation=" + aggregation + ", derivedMName="
				+ derivedMName + ", derivedMDesc=" + derivedMDesc + "]";
	}
	
}
