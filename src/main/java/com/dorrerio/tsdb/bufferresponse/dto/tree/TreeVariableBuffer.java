/*
 * Holds four long identifiers and a list of TreeVarMember entries. The object is either built
 * empty and filled through setters, or filled in one step through the five-argument constructor.
 */
package com.dorrerio.tsdb.bufferresponse.dto.tree;

import java.util.List;

public class TreeVariableBuffer {
	public TreeVariableBuffer() {
	}

	/**
	 * Field initialisers run before this body, so each -1 default below is replaced by the
	 * matching argument. The list reference is kept rather than copied.
	 */
	public TreeVariableBuffer(long gdfId, long globalId, long uniqueID,
			long groupId, List<TreeVarMember> varMemberArray) {
		this.gdfId = gdfId;
		this.globalId = globalId;
		this.uniqueID = uniqueID;
		this.groupId = groupId;
		this.varMemberArray = varMemberArray;
	}

	/**
	 * Every id defaults to -1 and the list to null. An id still reading -1 after the no-argument
	 * constructor means its setter was not called, unless a caller stored -1 itself.
	 */
	private long gdfId = -1;
	private long globalId = -1;
	private long uniqueID = -1;
	private long groupId = -1;
	private List<TreeVarMember> varMemberArray = null;

	public long getGdfId() {
		return gdfId;
	}

	public void setGdfId(long gdfId) {
		this.gdfId = gdfId;
	}

	public long getGlobalId() {
		return globalId;
	}

	public void setGlobalId(long globalId) {
		this.globalId = globalId;
	}

	public long getUniqueID() {
		return uniqueID;
	}

	public void setUniqueID(long uniqueID) {
		this.uniqueID = uniqueID;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public List<TreeVarMember> getVarMemberArray() {
		return varMemberArray;
	}

	public void setVarMemberArray(List<TreeVarMember> varMemberArray) {
		this.varMemberArray = varMemberArray;
	}

	@Override
	public String toString() {
		return "TreeVariableBuffer [gdfId=" + gdfId + ", globalId=" + globalId
				+ ", uniqueID=" + uniqueID + ", groupId=" + groupId
				+ ", varMemberArray=" + varMemberArray + "]"; 
	}
}
