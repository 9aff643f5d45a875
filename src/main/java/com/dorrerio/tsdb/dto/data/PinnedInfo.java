/*
 * Records a pinned item by its string id, together with a pinned time and the x and y values of
 * the point it refers to, all read and replaced through plain accessors.
 */
package com.dorrerio.tsdb.dto.data;

public class PinnedInfo {
	
	private String id;
	/**
	 * pinnedTime and both axis values are longs with no initializer, so they are 0 until set.
	 */
	private long pinnedTime;
	private long xAxisValue;	//x-axis value of point of interval
	private long yAxisValue;	//y-axis value of point of interval
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public long getPinnedTime() {
		return pinnedTime;
	}
	public void setPinnedTime(long pinnedTime) {
		this.pinnedTime = pinnedTime;
	}
	
	public long getxAxisValue() {
		return xAxisValue;
	}
	public void setxAxisValue(long xAxisValue) {
		this.xAxisValue = xAxisValue;
	}
	public long getyAxisValue() {
		return yAxisValue;
	}
	public void setyAxisValue(long yAxisValue) {
		this.yAxisValue = yAxisValue;
	}
	
		
	@Override
	public String toString() {
		// Builds the text in one StringBuilder, and a null id appears as the text null.
		StringBuilder builder = new StringBuilder();
		builder.append("PinnedInfo [id=");
		builder.append(id);
		builder.append(", pinnedTime=");
		builder.append(pinnedTime);
		builder.append(", xAxisValue=");
		builder.append(xAxisValue);
		builder.append(", yAxisValue=");
		builder.append(yAxisValue);
		builder.append("]");
		return builder.toString();
	}
	
}
