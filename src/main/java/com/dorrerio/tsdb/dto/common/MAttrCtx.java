/*
 * Passed in lists to MetricCloudClient's generateDimMap and generateResponseMap.
 */
package com.dorrerio.tsdb.dto.common;

import lombok.Data;

/**
 * One metric attribute: key, value and the mode byte sent with it.
 */
@Data
public class MAttrCtx
{
	private String key;
	private String value;
	private byte mode;
}
