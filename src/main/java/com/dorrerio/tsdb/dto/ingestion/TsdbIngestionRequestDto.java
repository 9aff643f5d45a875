/*
 * Sends a batch of MetricGroupDto entries for ingestion on top of the BaseRequest fields.
 */
package com.dorrerio.tsdb.dto.ingestion;

import com.dorrerio.tsdb.dto.common.BaseRequest;

import java.util.ArrayList;

public class TsdbIngestionRequestDto extends BaseRequest
{
	/**
	 * Has no initializer, so getMgs returns null until setMgs runs.
	 */
	private ArrayList<MetricGroupDto> mgs;

	public ArrayList<MetricGroupDto> getMgs() {
		return mgs;
	}

	public void setMgs(ArrayList<MetricGroupDto> mgs) {
		this.mgs = mgs;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("TsdbIngestionRequestDto [mgs=");
		builder.append(mgs);
		builder.append("]");
		return builder.toString();
	}
	
}
