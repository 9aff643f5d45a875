/*
 * Holds summary statistics of one metric as eight doubles plus a short timeSeriesCount.
 * timeSeriesCount defaults to 1 on every path that omits it: the field initializer covers the
 * no-argument constructor, and the eight-argument constructor delegates to the nine-argument one
 * passing (short) 1. No value is computed or cross-checked here, e.g. avg is not compared with sum
 * / count.
 */
package com.dorrerio.tsdb.bufferresponse.dto.data;

public class SummaryData {
	
	private double min;
	
	private double max;
	
	private double avg;
	
	private double count;
	
	private double stdDev;

	private double lastSample;

	private double diff;
	
	private double sum;

	/**
	 * Starts at 1 rather than 0, so a summary built without an explicit count counts as one
	 * series.
	 */
	private short timeSeriesCount = 1;

	/**
	 * Leaves every double at 0.0 and timeSeriesCount at 1.
	 */
	public SummaryData() {
		super();
	}

	public double getMin() {
		return min;
	}

	public void setMin(double min) {
		this.min = min;
	}

	public double getMax() {
		return max;
	}

	public void setMax(double max) {
		this.max = max;
	}

	public double getAvg() {
		return avg;
	}

	public void setAvg(double avg) {
		this.avg = avg;
	}

	public double getCount() {
		return count;
	}

	public void setCount(double count) {
		this.count = count;
	}

	public double getStdDev() {
		return stdDev;
	}

	public void setStdDev(double stdDev) {
		this.stdDev = stdDev;
	}

	public double getLastSample() {
		return lastSample;
	}

	public void setLastSample(double lastSample) {
		this.lastSample = lastSample;
	}

	public double getDiff() {
		return diff;
	}

	public void setDiff(double diff) {
		this.diff = diff;
	}

	public double getSum() {
		return sum;
	}

	public void setSum(double sum) {
		this.sum = sum;
	}

	public short getTimeSeriesCount() {
		return timeSeriesCount;
	}

	public void setTimeSeriesCount(short timeSeriesCount) {
		this.timeSeriesCount = timeSeriesCount;
	}

	/**
	 * Delegates through this(...) so the assignments stay in one place; new SummaryData(1, 5, 3,
	 * 2, 0, 5, 4, 6) ends with avg 3.0, sum 6.0 and timeSeriesCount 1.
	 */
	public SummaryData(double min, double max, double avg, double count,
			double stdDev, double lastSample, double diff, double sum) {
		this(min, max, avg, count, stdDev, lastSample, diff, sum, (short) 1);
	}

	public SummaryData(double min, double max, double avg, double count,
			double stdDev, double lastSample, double diff, double sum, short timeSeriesCount) {
		super();
		this.min = min;
		this.max = max;
		this.avg = avg;
		this.count = count;
		this.stdDev = stdDev;
		this.lastSample = lastSample;
		this.diff = diff;
		this.sum = sum;
		this.timeSeriesCount = timeSeriesCount;
	}

	@Override
	public String toString() {
		// Appends each double in Double's text form, e.g. 3.0, and the short as plain digits, in
		// declaration order.
		StringBuilder builder = new StringBuilder();
		builder.append("SummaryData [min=");
		builder.append(min);
		builder.append(", max=");
		builder.append(max);
		builder.append(", avg=");
		builder.append(avg);
		builder.append(", count=");
		builder.append(count);
		builder.append(", stdDev=");
		builder.append(stdDev);
		builder.append(", lastSample=");
		builder.append(lastSample);
		builder.append(", diff=");
		builder.append(diff);
		builder.append(", sum=");
		builder.append(sum);
		builder.append(", timeSeriesCount=");
		builder.append(timeSeriesCount);
		builder.append("]");
		return builder.toString();
	}
}
