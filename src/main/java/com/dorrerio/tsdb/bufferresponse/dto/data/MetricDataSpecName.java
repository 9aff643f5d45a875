/*
 * Holds one metric's numeric description alongside its decoded parts: a Long id, short level
 * counts and offsets, a reserved short, an int value offset, value type and count, a packet list,
 * an optional summary and subject and measure contexts. Only the implicit no-argument constructor
 * exists, so every field is set through setters. Numeric fields start at zero; metricId,
 * summaryData and both contexts start at null; dataPackets starts as an empty ArrayList.
 */
package com.dorrerio.tsdb.bufferresponse.dto.data;

import com.dorrerio.tsdb.dto.common.MeasureCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;

import java.util.ArrayList;
import java.util.List;

public class MetricDataSpecName {
	
	// MT Id
	private Long metricId;
	
	// sub/msg Ids
	private short subjectLvlCount;
	
	/**
	 * A short like the other level and offset fields, so values are limited to -32768..32767; an
	 * int value must be cast explicitly.
	 */
	private short measureLvlCount;
	
	private short subjectOffset;
	
	private short measureOffset;
	
	// reserved and alignment 
	private short reserved;
	
	// Value offset info
	private int valueOffset;
	 
	/**
	 * A short here, while MetricDataSpec holds the same name as an int, so copying from that class
	 * into this one needs a narrowing cast.
	 */
	private short valueDataType;
	
	/**
	 * Kept apart from dataPackets; nothing ties it to dataPackets.size(), so the two can differ
	 * unless set together.
	 */
	private short valueCount;
	
	private List<DataPacket> dataPackets = new ArrayList<DataPacket>();
	
	private SummaryData summaryData = null;
	
	private SubjectContext subjectCtx;
	
	private MeasureCtx measureCtx;

	/**
	 * A boxed Long that stays null until set; unboxing that null into a long throws
	 * NullPointerException.
	 */
	public Long getMetricId() {
		return metricId;
	}

	public void setMetricId(Long mtId) {
		this.metricId = mtId;
	}

	public short getSubjectLvlCount() {
		return subjectLvlCount;
	}

	public void setSubjectLvlCount(short subjectLvlCount) {
		this.subjectLvlCount = subjectLvlCount;
	}

	public short getMeasureLvlCount() {
		return measureLvlCount;
	}

	public void setMeasureLvlCount(short measureLvlCount) {
		this.measureLvlCount = measureLvlCount;
	}

	public short getSubjectOffset() {
		return subjectOffset;
	}

	public void setSubjectOffset(short subjectOffset) {
		this.subjectOffset = subjectOffset;
	}

	public short getMeasureOffset() {
		return measureOffset;
	}

	public void setMeasureOffset(short measureOffset) {
		this.measureOffset = measureOffset;
	}

	public short getReserved() {
		return reserved;
	}

	public void setReserved(short reserved) {
		this.reserved = reserved;
	}

	public int getValueOffset() {
		return valueOffset;
	}

	public void setValueOffset(int valueOffset) {
		this.valueOffset = valueOffset;
	}

	public short getValueDataType() {
		return valueDataType;
	}

	public void setValueDataType(short valueDataType) {
		this.valueDataType = valueDataType;
	}

	public short getValueCount() {
		return valueCount;
	}

	public void setValueCount(short valueCount) {
		this.valueCount = valueCount;
	}

	/**
	 * Returns the live list, so changes through the result show in this object.
	 */
	public List<DataPacket> getDataPackets() {
		return dataPackets;
	}

	public void setDataPackets(List<DataPacket> dataPackets) {
		this.dataPackets = dataPackets;
	}

	public SummaryData getSummaryData() {
		return summaryData;
	}

	public void setSummaryData(SummaryData summaryData) {
		this.summaryData = summaryData;
	}

	public SubjectContext getSubjectCtx() {
		return subjectCtx;
	}

	public void setSubjectCtx(SubjectContext subCtx) {
		this.subjectCtx = subCtx;
	}

	public MeasureCtx getMeasureCtx() {
		return measureCtx;
	}

	public void setMeasureCtx(MeasureCtx measureCtx) {
		this.measureCtx = measureCtx;
	}

	@Override
	public String toString() {
		// Prints the contexts and summary through their own toString, and a null one as null.
		return "MetricDataSpecName [metricId=" + metricId
				+ ", subjectLvlCount=" + subjectLvlCount + ", measureLvlCount="
				+ measureLvlCount + ", subjectOffset=" + subjectOffset
				+ ", measureOffset=" + measureOffset + ", reserved=" + reserved
				+ ", valueOffset=" + valueOffset + ", valueDataType="
				+ valueDataType + ", valueCount=" + valueCount
				+ ", dataPackets=" + dataPackets + ", summaryData="
				+ summaryData + ", subjectCtx=" + subjectCtx + ", measureCtx="
				+ measureCtx + "]";
	}
	
	
}
