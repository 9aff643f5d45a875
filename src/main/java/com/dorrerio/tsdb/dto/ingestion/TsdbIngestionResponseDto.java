/*
 * Adds the per-group ingestion results to BaseResponse, with hand-written accessors that store and
 * return the list itself.
 */
package com.dorrerio.tsdb.dto.ingestion;

import com.dorrerio.tsdb.dto.common.BaseResponse;

import java.util.ArrayList;

public class TsdbIngestionResponseDto extends BaseResponse
{
	private ArrayList<MetricGroupResponseDto> result;

	public ArrayList<MetricGroupResponseDto> getResult() {
		return result;
	}

	public void setResult(ArrayList<MetricGroupResponseDto> result) {
		this.result = result;
	}
}
