/*
 * Wraps a list of ResponseGraphData entries, stored under the name mFrequency, together with one
 * DerivedResponseCtx; both start null.
 */
package com.dorrerio.tsdb.dto.data;

import java.util.List;

public class ResponseData {

	/**
	 * Response graph data. End Response, Frequency graph data.
	 */
	private List<ResponseGraphData> mFrequency;
	
	private DerivedResponseCtx derivedResCtx;

	/**
	 * Because the accessors use MFrequency, bean-based tools see the property as MFrequency rather
	 * than mFrequency.
	 */
	public List<ResponseGraphData> getMFrequency() {
		return mFrequency;
	}

	public void setMFrequency(List<ResponseGraphData> repGraphData) {
		this.mFrequency = repGraphData;
	}

	public DerivedResponseCtx getDerivedResCtx() {
		return derivedResCtx;
	}

	public void setDerivedResCtx(DerivedResponseCtx derivedResCtx) {
		this.derivedResCtx = derivedResCtx;
	}

	@Override
	public String toString() {
		return "ResponseData [mFrequency=" + mFrequency + ", derivedResCtx=" + derivedResCtx + "]";
	}
	
}
