/*
 * Mutable holder for the compute part of a QueryDTO: an aggregation string, a metric string and a
 * distinct flag; toString prints all three.
 */
package com.dorrerio.tsdb.dto.db;

public class ComputeDTO {

	private String aggregation;
	private String metric;
	/**
	 * Primitive, so an unset instance reports false rather than null.
	 */
	private boolean distinct;

	  
	public String getAggregation() {
		return aggregation;
	}
	public void setAggregation(String aggregation) {
		this.aggregation = aggregation;
	}
	public String getMetric() {
		return metric;
	}
	public void setMetric(String metric) {
		this.metric = metric;
	}
	public boolean isDistinct() {
		return distinct;
	}
	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}
	@Override
	public String toString() {
		return "ComputeDTO [aggregation=" + aggregation + ", metric=" + metric
				+ ", distinct=" + distinct + "]";
	}
	
}
