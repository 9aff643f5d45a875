/*
 * Describes one metric group sent for ingestion. The group has tags, an attribute string, numeric
 * and global ids, a frequency, a subject, a percentile marker, lists of metric ids and a list of
 * double values. No field has an initializer, so every getter returns null until its setter runs.
 * Setters store lists by reference and check nothing, including whether the lists have matching
 * sizes.
 */
package com.dorrerio.tsdb.dto.ingestion;

import com.dorrerio.tsdb.dto.common.SubjectContext;

import java.util.ArrayList;

public class MetricGroupDto 
{
	private String globalTag;
	private String localTag;
	private String attr;
	/**
	 * Uses Integer rather than int, so a missing value stays null. Unboxing it into an int while
	 * it is null throws NullPointerException.
	 */
	private Integer mgId;
	/**
	 * A Short, so values are limited to -32768 through 32767, or null when unset.
	 */
	private Short freq;
	private SubjectContext subject;
	/**
	 * A Byte, so it holds -128 through 127 or null. No check limits it to particular values.
	 */
	private Byte isPercentile;
	private ArrayList<Integer> mtIds;
	private ArrayList<String> glbMtIds;
	/**
	 * The concrete ArrayList type is required, so callers must pass an ArrayList and not another
	 * List.
	 */
	private ArrayList<Double> data;
	/**
	 * Kept as a single string apart from the data list; no code here parses it.
	 */
	private String percentileData;

	
	public String getGlobalTag() {
		return globalTag;
	}
	public void setGlobalTag(String globalTag) {
		this.globalTag = globalTag;
	}
	public String getLocalTag() {
		return localTag;
	}
	public void setLocalTag(String localTag) {
		this.localTag = localTag;
	}
	public String getAttr() {
		return attr;
	}
	public void setAttr(String attr) {
		this.attr = attr;
	}
	
	public Integer getMgId() {
		return mgId;
	}
	public void setMgId(Integer mgId) {
		this.mgId = mgId;
	}
	public Short getFreq() {
		return freq;
	}
	public void setFreq(Short freq) {
		this.freq = freq;
	}
	public SubjectContext getSubject() {
		return subject;
	}
	public void setSubject(SubjectContext subject) {
		this.subject = subject;
	}
	
	public Byte getIsPercentile() {
		return isPercentile;
	}
	public void setIsPercentile(Byte isPercentile) {
		this.isPercentile = isPercentile;
	}
	
	public ArrayList<Integer> getMtIds() {
		return mtIds;
	}
	public void setMtIds(ArrayList<Integer> mtIds) {
		this.mtIds = mtIds;
	}
	public ArrayList<String> getGlbMtIds() {
		return glbMtIds;
	}
	public void setGlbMtIds(ArrayList<String> glbMtIds) {
		this.glbMtIds = glbMtIds;
	}
	public ArrayList<Double> getData() {
		return data;
	}
	public void setData(ArrayList<Double> data) {
		this.data = data;
	}
	
	
	
	
	public String getPercentileData() {
		return percentileData;
	}
	public void setPercentileData(String percentileData) {
		this.percentileData = percentileData;
	}
	/**
	 * Prints each field in declared order, and nested objects through their own toString.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("MetricGroupDto [globalTag=");
		builder.append(globalTag);
		builder.append(", localTag=");
		builder.append(localTag);
		builder.append(", attr=");
		builder.append(attr);
		builder.append(", mgId=");
		builder.append(mgId);
		builder.append(", freq=");
		builder.append(freq);
		builder.append(", subject=");
		builder.append(subject);
		builder.append(", isPercentile=");
		builder.append(isPercentile);
		builder.append(", mtIds=");
		builder.append(mtIds);
		builder.append(", glbMtIds=");
		builder.append(glbMtIds);
		builder.append(", data=");
		builder.append(data);
		builder.append(", percentileData=");
		builder.append(percentileData);
		builder.append("]");
		return builder.toString();
	}
	
	
}
