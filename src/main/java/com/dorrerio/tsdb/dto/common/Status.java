/*
 * TSDBAdapter.failed builds one from a TCPClientException, and DataResponseHandler builds one with
 * HTTP 400 for a reply with an unexpected opcode.
 */
package com.dorrerio.tsdb.dto.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Outcome of a TSDB call as the caller sees it: the HTTP code, the TSDB error code and its messages.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Status
{
	private int httpCode;
	private int code;
	private String msg;
	private String detailedMsg;
}
