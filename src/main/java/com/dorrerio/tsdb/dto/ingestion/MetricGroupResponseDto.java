/*
 * Lombok holder; glbMtIds is typed as ArrayList, so its setter accepts only that list class.
 */
package com.dorrerio.tsdb.dto.ingestion;

import java.util.ArrayList;

import lombok.Data;

/**
 * Ingestion outcome of one metric group: its status, error message and the global metric ids.
 */
@Data
public class MetricGroupResponseDto
{
	private int mgId;
	private short mtCount;
	private int status;
	private String errorMsg;
	private ArrayList<String> glbMtIds;
}
