/*
 * DataRequestHandler sends st and et divided by 1000, as whole seconds, and sends a null preset as
 * an empty name.
 */
package com.dorrerio.tsdb.dto.common;

import lombok.Data;

/**
 * Time window of a request: st and et in epoch milliseconds, viewBy in seconds, and an optional
 * preset name (LIVE1, PAST1, PHASE..., see TSDBUtils.findPreset).
 */
@Data
public class Duration
{
	private long st;
	private long et;
	private int viewBy;
	private String preset;
}
