/*
 * Holds one graph's worth of response data: a TimeStampDetails, two averaging values, an optional
 * float array, a list of ResponseMetricData series, a list of HoneycombData and an untyped
 * main-data object. Both argument constructors store the given references directly without
 * copying, so later changes the caller makes to the array or lists show up here as well.
 */
package com.dorrerio.tsdb.dto.data;

import java.util.Arrays;
import java.util.List;

public class ResponseGraphData {

	private TimeStampDetails tsDetail;
	/**
	 * avgCount and avgcounter are separate fields; both start at 0 when the no-argument
	 * constructor is used.
	 */
	private long avgCount = 0;
	private long avgcounter = 0;

	/*
	 * using to store bucketName[i] (bucket name(utility of percentile)).
	 */
	private float[] bucketName = null;

	private List<ResponseMetricData> data;

	/**
	 * End to End graph data.
	 */
	private List<HoneycombData> honeyData;

	/**
	 * Response graph data.
	 */
	private Object endToEndMainData;

	/**
	 * Leaves every reference null and both averaging values at 0, for callers that fill the object
	 * through setters.
	 */
	public ResponseGraphData() {

	}

	/**
	 * Leaves honeyData and endToEndMainData null; use the six-argument form or the setters to
	 * supply them.
	 */
	public ResponseGraphData(TimeStampDetails tsDetail, long avgCount, long avgcounter, float[] bucketName,
	    List<ResponseMetricData> data) {
		super();
		this.tsDetail = tsDetail;
		this.avgCount = avgCount;
		this.avgcounter = avgcounter;
		this.bucketName = bucketName;
		this.data = data;
	}

	public ResponseGraphData(TimeStampDetails tsDetail, long avgCount, long avgcounter, float[] bucketName,
	    List<ResponseMetricData> data, List<HoneycombData> honeyData) {
		super();
		this.tsDetail = tsDetail;
		this.avgCount = avgCount;
		this.avgcounter = avgcounter;
		this.bucketName = bucketName;
		this.data = data;
		this.honeyData = honeyData;
	}

	public TimeStampDetails getTsDetail() {
		return tsDetail;
	}

	public void setTsDetail(TimeStampDetails tsDetail) {
		this.tsDetail = tsDetail;
	}

	public long getAvgCount() {
		return avgCount;
	}

	public void setAvgCount(long avgCount) {
		this.avgCount = avgCount;
	}

	public long getAvgcounter() {
		return avgcounter;
	}

	public void setAvgcounter(long avgcounter) {
		this.avgcounter = avgcounter;
	}

	public float[] getBucketName() {
		return bucketName;
	}

	public void setBucketName(float[] bucketName) {
		this.bucketName = bucketName;
	}

	public List<ResponseMetricData> getData() {
		return data;
	}

	public void setData(List<ResponseMetricData> data) {
		this.data = data;
	}

	public List<HoneycombData> getHoneyData() {
		return honeyData;
	}

	public void setHoneyData(List<HoneycombData> honeyData) {
		this.honeyData = honeyData;
	}

	/**
	 * Typed as Object, so callers must know the concrete type that was stored and cast to it.
	 */
	public Object getEndToEndMainData() {
		return endToEndMainData;
	}

	public void setEndToEndMainData(Object endToEndMainData) {
		this.endToEndMainData = endToEndMainData;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ResponseGraphData [tsDetail=");
		builder.append(tsDetail);
		builder.append(", avgCount=");
		builder.append(avgCount);
		builder.append(", avgcounter=");
		builder.append(avgcounter);
		builder.append(", bucketName=");
		// Arrays.toString prints the float values rather than the array identity, and prints null
		// when no array was set.
		builder.append(Arrays.toString(bucketName));
		builder.append(", data=");
		builder.append(data);
		builder.append(", honeyData=");
		builder.append(honeyData);
		builder.append(", endToEndMainData=");
		builder.append(endToEndMainData);
		builder.append("]");
		return builder.toString();
	}

}
