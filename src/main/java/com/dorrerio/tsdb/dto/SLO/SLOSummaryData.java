/*
 * Pairs one SLO summary's metadata with its list of per-subject stats.
 */
package com.dorrerio.tsdb.dto.SLO;

import java.util.List;

import lombok.Data;

@Data
public class SLOSummaryData
{
	private SLOSummaryMetadata metadata;
	private List<SLOSummaryStats> stats;
}
