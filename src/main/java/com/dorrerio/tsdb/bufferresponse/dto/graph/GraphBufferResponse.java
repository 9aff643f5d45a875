/*
 * Holds one graph reply: message and response-time headers, a set count, numeric and string group
 * ids, the group name and description with their separately stored lengths, a list of per-metric
 * GraphVariableBuffer entries and a Status error. Values arrive either all at once through the
 * full constructor or one by one through setters, and nothing here checks them against each other.
 */
package com.dorrerio.tsdb.bufferresponse.dto.graph;

import com.dorrerio.tsdb.bufferresponse.dto.common.MessageHeader;
import com.dorrerio.tsdb.bufferresponse.dto.common.ResponseTimeHeader;
import com.dorrerio.tsdb.dto.common.Status;

import java.util.List;

public class GraphBufferResponse {
	private MessageHeader messageHeader = null;
	private ResponseTimeHeader responseHeader = null;
	/**
	 * Starts at -1, as do mgId and the two length bytes, so an object from the no-arg constructor
	 * can be told apart from one whose fields were set, even to 0; nothing compares numSets with
	 * the list size.
	 */
	private short numSets = -1;
	private int mgId = -1;
	/**
	 * A byte holds -128 to 127, so a length above 127 stored here reads back negative, e.g. (byte)
	 * 200 is -56, and it is never checked against groupName.length().
	 */
	private byte groupNameLen = -1;
	private String glbMgId = null;
	private String groupName = null;
	private byte groupDescLen = -1;
	private String groupDesc = null;
	/**
	 * Kept by reference in both the constructor and the setter, so later changes to the caller's
	 * list show through here, and a null list stays null.
	 */
	private List<GraphVariableBuffer> variableBufferArray = null;
	private Status tsdbError;
	
	public GraphBufferResponse() {
	}

	public GraphBufferResponse(MessageHeader messageHeader, ResponseTimeHeader responseHeader, short numSets, int mgId,
			byte groupNameLen, String glbMgId, String groupName, byte groupDescLen, String groupDesc,
			List<GraphVariableBuffer> variableBufferArray, Status tsdbError) {
		super();
		this.messageHeader = messageHeader;
		this.responseHeader = responseHeader;
		this.numSets = numSets;
		this.mgId = mgId;
		this.groupNameLen = groupNameLen;
		this.glbMgId = glbMgId;
		this.groupName = groupName;
		this.groupDescLen = groupDescLen;
		this.groupDesc = groupDesc;
		this.variableBufferArray = variableBufferArray;
		this.tsdbError = tsdbError;
	}

	public MessageHeader getMessageHeader() {
		return messageHeader;
	}

	public void setMessageHeader(MessageHeader messageHeader) {
		this.messageHeader = messageHeader;
	}

	/**
	 * This getter and its setter read and write the responseHeader field, which toString prints
	 * under the label responseHeader.
	 */
	public ResponseTimeHeader getResponseTimeHeader() {
		return responseHeader;
	}

	public void setResponseTimeHeader(ResponseTimeHeader responseHeader) {
		this.responseHeader = responseHeader;
	}

	public short getNumSets() {
		return numSets;
	}

	public void setNumSets(short numSets) {
		this.numSets = numSets;
	}

	public int getMgId() {
		return mgId;
	}

	public void setMgId(int mgId) {
		this.mgId = mgId;
	}

	public byte getGroupNameLen() {
		return groupNameLen;
	}

	public void setGroupNameLen(byte groupNameLen) {
		this.groupNameLen = groupNameLen;
	}

	public String getGlbMgId() {
		return glbMgId;
	}

	public void setGlbMgId(String glbMgId) {
		this.glbMgId = glbMgId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public byte getGroupDescLen() {
		return groupDescLen;
	}

	public void setGroupDescLen(byte groupDescLen) {
		this.groupDescLen = groupDescLen;
	}

	public String getGroupDesc() {
		return groupDesc;
	}

	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}

	public List<GraphVariableBuffer> getVariableBufferArray() {
		return variableBufferArray;
	}

	public void setVariableBufferArray(List<GraphVariableBuffer> variableBufferArray) {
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
		return "GraphBufferResponse [messageHeader=" + messageHeader + ", responseHeader=" + responseHeader
				+ ", numSets=" + numSets + ", mgId=" + mgId + ", groupNameLen=" + groupNameLen + ", glbMgId=" + glbMgId
				+ ", groupName=" + groupName + ", groupDescLen=" + groupDescLen + ", groupDesc=" + groupDesc
				+ ", variableBufferArray=" + variableBufferArray + ", tsdbError=" + tsdbError + "]";
	}
	
}
