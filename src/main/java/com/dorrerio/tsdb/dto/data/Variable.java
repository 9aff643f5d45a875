/*
 * Mutable holder for a named variable: its expression string, an array of GraphContext entries for
 * that expression, an int aggFn and an int array of operators. Constructor and accessors store and
 * return both arrays as given, with no copy, so the caller and this object share them.
 */
package com.dorrerio.tsdb.dto.data;

import java.util.Arrays;

public class Variable {

	private String name;
	private String varExp;
	/**
	 * Null until set through the five-argument constructor or setgCtx; toString then prints null
	 * through Arrays.toString.
	 */
	private GraphContext[] gCtx=null; //context array of var exp
	private int aggFn;
	private int operators[];
	
	//Constructor
	public Variable () {}
	
	/**
	 * Arguments are assigned one to one with no checks, so null or empty arrays are stored as
	 * passed.
	 */
	public Variable (String name, String exp, GraphContext[] gCtx, int aggFn, int[] ops) {
		this.name = name;
		varExp = exp;
		this.gCtx = gCtx;
		this.aggFn = aggFn;
		operators = ops;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVarExp() {
		return varExp;
	}

	public void setVarExp(String varExp) {
		this.varExp = varExp;
	}

	public GraphContext[] getgCtx() {
		return gCtx;
	}

	public void setgCtx(GraphContext[] gCtx) {
		this.gCtx = gCtx;
	}

	public int getAggFn() {
		return aggFn;
	}

	public void setAggFn(int aggFn) {
		this.aggFn = aggFn;
	}

	public int[] getOperators() {
		return operators;
	}

	public void setOperators(int[] operators) {
		this.operators = operators;
	}

	@Override
	public String toString() {
		return "Variable [name=" + name + ", varExp=" + varExp + ", gCtx="
				+ Arrays.toString(gCtx) + ", aggFn=" + aggFn + ", operators="
				+ Arrays.toString(operators) + "]";
	}
	 
}
