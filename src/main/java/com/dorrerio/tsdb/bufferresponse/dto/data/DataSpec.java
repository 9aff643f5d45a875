/*
 * parseResponseToBufferResponse fills it from one byte and two shorts, then skips two reserved
 * bytes; createResponseDTO copies flag onward.
 */
package com.dorrerio.tsdb.bufferresponse.dto.data;

import lombok.Data;

/**
 * Fixed part of a data reply after its response-time header: flag (bit 0: the window is only partly
 * filled), the number of frequency blocks and the number of metric records over all of them.
 */
@Data
public class DataSpec
{
	private byte flag;
	private short freqSpecCount;
	private short metricCount;
}
