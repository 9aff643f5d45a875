/*
 * Lombok holder tying one SLO subject to its list of bucket data.
 */
package com.dorrerio.tsdb.dto.SLO;

import java.util.List;

import lombok.Data;

@Data
public class SLOSummaryStats
{
	private SLOSubjects subject;
	private List<BucketData> buckets;
}
