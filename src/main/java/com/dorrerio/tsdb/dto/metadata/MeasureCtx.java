package com.dorrerio.tsdb.dto.metadata;

/**
 * A separate type from com.dorrerio.tsdb.dto.common.MeasureCtx, which the other classes here name
 * in full. It has public fields and no accessors.
 */
public class MeasureCtx {
	public String mgType;
    public int mgTypeId;
	public String mg;
	public int mgId;
	public String metric;
	public int metricId;
}
