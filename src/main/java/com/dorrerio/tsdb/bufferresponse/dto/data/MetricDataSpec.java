/*
 * Describes one metric entry: an id string, type, offset and frequency numbers, subject and
 * measure contexts, two group numbers, a packet list, an optional summary, slab names and a
 * component name. The no-argument constructor starts with an empty mutable packet list and null
 * summary, slab names and component name, so callers can append to getDataPackets() straight away.
 * The full constructor instead stores whatever list it receives, which may be null.
 */
package com.dorrerio.tsdb.bufferresponse.dto.data;

import com.dorrerio.tsdb.dto.common.MeasureCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MetricDataSpec {
	
	private String metricId;
	
	/**
	 * Stored as int although the full constructor takes a short; the short widens without loss,
	 * and setValueDataType accepts any int.
	 */
	private int valueDataType;
	
	private int valueOffset;
	
	private int native_freq;
	
	private SubjectContext subject;
	
	private MeasureCtx measure;
	
	private int mgTypeID;
	
	private int mgGroupID;
	
	/**
	 * The initial list is kept only on the no-argument path; setDataPackets and the full
	 * constructor replace the reference rather than its contents.
	 */
	private List<DataPacket> dataPackets = new ArrayList<DataPacket>();
	
	private SummaryData summaryData = null;
	
	/**
	 * The array reference is stored and returned as is, so a caller who changes its elements
	 * changes this object too.
	 */
	private String[] slabNameArray = null;
	
	private String componentName = null;

	public MetricDataSpec() {
		super();
	}

	/**
	 * Copies twelve arguments straight into fields with no checks; mgTypeID and mgGroupID are
	 * adjacent ints, so swapping them compiles silently.
	 */
	public MetricDataSpec(String metricId, short valueDataType,
			int valueOffset, int native_freq, SubjectContext subject,
			MeasureCtx measure, int mgTypeID, int mgGroupID,
			List<DataPacket> dataPackets, SummaryData summaryData,
			String[] slabNameArray, String componentName) {
		super();
		this.metricId = metricId;
		this.valueDataType = valueDataType;
		this.valueOffset = valueOffset;
		this.native_freq = native_freq;
		this.subject = subject;
		this.measure = measure;
		this.mgTypeID = mgTypeID;
		this.mgGroupID = mgGroupID;
		this.dataPackets = dataPackets;
		this.summaryData = summaryData;
		this.slabNameArray = slabNameArray;
		this.componentName = componentName;
	}

	public String getMetricId() {
		return metricId;
	}

	public void setMetricId(String metricId) {
		this.metricId = metricId;
	}

	public int getValueDataType() {
		return valueDataType;
	}

	public void setValueDataType(int valueDataType) {
		this.valueDataType = valueDataType;
	}

	public int getValueOffset() {
		return valueOffset;
	}

	public void setValueOffset(int valueOffset) {
		this.valueOffset = valueOffset;
	}

	public int getNative_freq() {
		return native_freq;
	}

	public void setNative_freq(int native_freq) {
		this.native_freq = native_freq;
	}

	public SubjectContext getSubject() {
		return subject;
	}

	public void setSubject(SubjectContext subject) {
		this.subject = subject;
	}

	public MeasureCtx getMeasure() {
		return measure;
	}

	public void setMeasure(MeasureCtx measure) {
		this.measure = measure;
	}

	public int getMgTypeID() {
		return mgTypeID;
	}

	public void setMgTypeID(int mgTypeID) {
		this.mgTypeID = mgTypeID;
	}

	public int getMgGroupID() {
		return mgGroupID;
	}

	public void setMgGroupID(int mgGroupId) {
		this.mgGroupID = mgGroupId;
	}

	/**
	 * Returns the live list, so add or remove calls on the result change this object.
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
	
	public String[] getSlabNameArray() {
		return slabNameArray;
	}

	public void setSlabNameArray(String[] slabNameArray) {
		this.slabNameArray = slabNameArray;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}
	
	@Override
	public String toString() {
		// Uses Arrays.toString for slabNameArray so the names print instead of the array identity;
		// a null array prints as null.
		return "MetricDataSpec [metricId=" + metricId + ", valueDataType="
				+ valueDataType + ", valueOffset=" + valueOffset
				+ ", native_freq=" + native_freq + ", subject=" + subject
				+ ", measure=" + measure + ", mgTypeID=" + mgTypeID
				+ ", mgGroupID=" + mgGroupID + ", dataPackets=" + dataPackets
				+ ", summaryData=" + summaryData + ", slabNameArray="
				+ Arrays.toString(slabNameArray) + ", componentName="
				+ componentName + "]";
	}
}
