/*
 * DataResponseHandler sets st by multiplying the reply's start in seconds by 1000, and sets
 * partial from bit 0 of the reply flag.
 */
package com.dorrerio.tsdb.dto.data;

import lombok.Data;

/**
 * Time axis of a data reply: first sample time st (epoch ms), sample frequency in seconds, sample
 * and metric counts, and whether the window is only partly filled.
 */
@Data
public class TimeStampDetails
{
	private long st;
	private int frequency;
	private int count;
	private int mtCount;
	private boolean partial;
}
