/*
 * Holds eight double values for one packet, set either all at once through the eight-argument
 * constructor or one by one through setters. No value is derived from another: avgData is stored
 * as given and not computed from sumCount and count, so nothing here keeps related values in step.
 */
package com.dorrerio.tsdb.bufferresponse.dto.data;

public class DataPacket {
	
	private double avgData;
	
	private double minData;
	
	private double maxData;
	
	/**
	 * Counts are held as double, so they can hold values beyond int range and may carry fractions.
	 */
	private double count;
	
	private double sumCount;
	
	private double sumSqr;
	
	private double percentile;
	
	private double slabCount;

	/**
	 * Leaves every value at 0.0, so an unset field cannot be told apart from a real zero.
	 */
	public DataPacket() {
		super();
	}

	/**
	 * Parameters follow field declaration order; since all eight are double, two swapped arguments
	 * compile without any error.
	 */
	public DataPacket(double avgData, double minData, double maxData,
			double count, double sumCount, double sumSqr, double percentile,
			double slabCount) {
		super();
		this.avgData = avgData;
		this.minData = minData;
		this.maxData = maxData;
		this.count = count;
		this.sumCount = sumCount;
		this.sumSqr = sumSqr;
		this.percentile = percentile;
		this.slabCount = slabCount;
	}

	public double getSlabCount() {
		return slabCount;
	}

	public void setSlabCount(double slabCount) {
		this.slabCount = slabCount;
	}

	public double getMinData() {
		return minData;
	}

	public void setMinData(double minData) {
		this.minData = minData;
	}

	public double getMaxData() {
		return maxData;
	}

	public void setMaxData(double maxData) {
		this.maxData = maxData;
	}

	public double getAvgData() {
		return avgData;
	}

	public void setAvgData(double avgData) {
		this.avgData = avgData;
	}
	
	public double getCount() {
		return count;
	}

	public void setCount(double count) {
		this.count = count;
	}
	
	public double getSumSqr() {
		return sumSqr;
	}

	public void setSumSqr(double sumSqr) {
		this.sumSqr = sumSqr;
	}

	public double getSumCount() {
		return sumCount;
	}

	public void setSumCount(double sumCount) {
		this.sumCount = sumCount;
	}
	
	public double getPercentile() {
		return percentile;
	}

	public void setPercentile(double percentile) {
		this.percentile = percentile;
	}

	@Override
	public String toString() {
		// Concatenates all eight values in declaration order, each as Double's text form, e.g.
		// 2.0.
		return "DataPacket [avgData=" + avgData + ", minData=" + minData
				+ ", maxData=" + maxData + ", count=" + count + ", sumCount="
				+ sumCount + ", sumSqr=" + sumSqr + ", percentile="
				+ percentile + ", slabCount=" + slabCount + "]";
	}

}
