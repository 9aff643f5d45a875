/*
 * Carries a derived-subject reply: a response-time header, a short member count and a list of
 * DerivedSubject entries, on top of the message header, error status and transaction name it
 * inherits from BufferBaseResponse.
 */
package com.dorrerio.tsdb.bufferresponse.dto.derivedsubject;

import com.dorrerio.tsdb.bufferresponse.dto.common.ResponseTimeHeader;
import com.dorrerio.tsdb.bufferresponse.dto.metadata.BufferBaseResponse;
import com.dorrerio.tsdb.dto.derivedsubject.DerivedSubject;

import java.util.List;

public class BufferResponse extends BufferBaseResponse {
	private ResponseTimeHeader responseHeader = null;
	/**
	 * A primitive short, so it reads 0 until setMemCount runs, and nothing here ties it to the
	 * size of derivedSub.
	 */
	private short memCount;
	private List<DerivedSubject> derivedSub = null;
	public ResponseTimeHeader getResponseHeader() {
		return responseHeader;
	}
	public void setResponseHeader(ResponseTimeHeader responseHeader) {
		this.responseHeader = responseHeader;
	}
	public short getMemCount() {
		return memCount;
	}
	public void setMemCount(short memCount) {
		this.memCount = memCount;
	}
	public List<DerivedSubject> getDerivedSub() {
		return derivedSub;
	}
	public void setDerivedSub(List<DerivedSubject> derivedSub) {
		this.derivedSub = derivedSub;
	}
	
	@Override
	public String toString() {
		// Prints this class's own responseHeader field and, separately, whatever the inherited
		// getResponseTimeHeader returns.
		return "BufferResponse [responseHeader=" + responseHeader + ", memCount=" + memCount + ", derivedSub="
				+ derivedSub + ", getMessageHeader()=" + getMessageHeader() + ", getResponseTimeHeader()="
				+ getResponseTimeHeader() + ", getTsdbError()=" + getTsdbError() + ", getTxName()=" + getTxName()
				+ "]";
	}
	
	
}
