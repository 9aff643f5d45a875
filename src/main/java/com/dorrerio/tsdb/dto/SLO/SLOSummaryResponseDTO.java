/*
 * Adds the SLO summary list to BaseResponse, with hand-written accessors that store and return the
 * list itself.
 */
package com.dorrerio.tsdb.dto.SLO;

import com.dorrerio.tsdb.dto.common.BaseResponse;

import java.util.List;

public class SLOSummaryResponseDTO extends BaseResponse
{
	private List<SLOSummaryData> data;

	public List<SLOSummaryData> getData() {
		return data;
	}

	public void setData(List<SLOSummaryData> data) {
		this.data = data;
	}
}
