/*
 * Holds a group-listing reply: message and response-time headers, a set count, a list of
 * GroupVariableBuffer entries and a Status error, built either through the full constructor or
 * field by field through setters.
 */
package com.dorrerio.tsdb.bufferresponse.dto.group;

import com.dorrerio.tsdb.bufferresponse.dto.common.MessageHeader;
import com.dorrerio.tsdb.bufferresponse.dto.common.ResponseTimeHeader;
import com.dorrerio.tsdb.dto.common.Status;

import java.util.List;

public class GroupBufferResponse {
	private MessageHeader messageHeader = null;
	private ResponseTimeHeader responseHeader = null;
	/**
	 * Starts at -1, so a set count that was never assigned stays distinguishable from a reported
	 * 0; nothing compares it with the size of variableBufferArray.
	 */
	private short numSets = -1;
	/**
	 * Stored by reference from the constructor or the setter, so the caller's later edits to the
	 * list are visible here, and a null list stays null.
	 */
	private List<GroupVariableBuffer> variableBufferArray = null;
	/**
	 * Has no initializer, so it is null until the full constructor or setTsdbError assigns it.
	 */
	private Status tsdbError;

	public GroupBufferResponse() {
	}

	public GroupBufferResponse(MessageHeader messageHeader, ResponseTimeHeader responseHeader, short numSets,
			List<GroupVariableBuffer> variableBufferArray, Status tsdbError) {
		super();
		this.messageHeader = messageHeader;
		this.responseHeader = responseHeader;
		this.numSets = numSets;
		this.variableBufferArray = variableBufferArray;
		this.tsdbError = tsdbError;
	}

	public MessageHeader getMessageHeader() {
		return messageHeader;
	}

	public void setMessageHeader(MessageHeader messageHeader) {
		this.messageHeader = messageHeader;
	}

	public ResponseTimeHeader getResponseHeader() {
		return responseHeader;
	}

	public void setResponseHeader(ResponseTimeHeader responseHeader) {
		this.responseHeader = responseHeader;
	}

	public short getNumSets() {
		return numSets;
	}

	public void setNumSets(short numSets) {
		this.numSets = numSets;
	}

	public List<GroupVariableBuffer> getVariableBufferArray() {
		return variableBufferArray;
	}

	public void setVariableBufferArray(List<GroupVariableBuffer> variableBufferArray) {
		this.variableBufferArray = variableBufferArray;
	}

	public Status getTsdbError() {
		return tsdbError;
	}

	public void setTsdbError(Status tsdbError) {
		this.tsdbError = tsdbError;
	}

	@Override
	public String toString() {
		return "GroupBufferResponse [messageHeader=" + messageHeader + ", responseHeader=" + responseHeader
				+ ", numSets=" + numSets + ", variableBufferArray=" + variableBufferArray + ", tsdbError=" + tsdbError
				+ "]";
	}

}
