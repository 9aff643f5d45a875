/*
 * Lombok generates accessors, equals and hashCode for st and duration.
 */
package com.dorrerio.tsdb.dto.SLO;

import lombok.Data;

/**
 * A correction window of an SLO: start time and duration.
 */
@Data
public class SLOCorrection
{
	private double st;
	private int duration;
}
