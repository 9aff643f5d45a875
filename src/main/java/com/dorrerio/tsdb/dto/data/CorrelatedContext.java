/*
 * Holds a value range (minValue to maxValue), a bucket count and a baseline graph index as a
 * mutable bean. DataContext keeps one of these in its corellatedCtx field.
 */
package com.dorrerio.tsdb.dto.data;

public class CorrelatedContext {

	private double minValue;
	private double maxValue;
	private int totalBucket;
	private int baseLineGraphIndex;

	/**
	 * The no-argument form leaves both doubles at 0.0 and both ints at 0, for callers that fill
	 * the fields through setters.
	 */
	public CorrelatedContext() {
		super();
	}
	
	/**
	 * Stores the four arguments unchanged, in the same order as the fields.
	 */
	public CorrelatedContext(double minValue, double maxValue, int totalBucket, int baseLineGraphIndex) {
		super();
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.totalBucket = totalBucket;
		this.baseLineGraphIndex = baseLineGraphIndex;
	}

	public double getMinValue() {
		return minValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public int getTotalBucket() {
		return totalBucket;
	}

	public void setTotalBucket(int totalBucket) {
		this.totalBucket = totalBucket;
	}

	public int getBaseLineGraphIndex() {
		return baseLineGraphIndex;
	}

	public void setBaseLineGraphIndex(int baseLineGraphIndex) {
		this.baseLineGraphIndex = baseLineGraphIndex;
	}

	@Override
	public String toString() {
		return "CorrelatedContext [minValue=" + minValue + ", maxValue=" + maxValue + ", totalBucket=" + totalBucket
				+ ", baseLineGraphIndex=" + baseLineGraphIndex + "]";
	}
	
}
