/*
 * Wraps a list of TreeVarMember entries.
 */
package com.dorrerio.tsdb.bufferresponse.dto.tree;

import java.util.List;

public class TreeVarMemberSet {
	public TreeVarMemberSet() {
	}

	/**
	 * Null after the no-argument constructor. The other constructor stores the caller's list
	 * reference as given, so later changes to that list show through here.
	 */
	private List<TreeVarMember> varMemberArray = null;

	public TreeVarMemberSet(List<TreeVarMember> varMemberArray) {
		this.varMemberArray = varMemberArray;
	}

	public List<TreeVarMember> getVarMemberArray() {
		return varMemberArray;
	}

	public void setVarMemberArray(List<TreeVarMember> varMemberArray) {
		this.varMemberArray = varMemberArray;
	}

	@Override
	public String toString() {
		return "TreeVarMemberSet [varMemberArray=" + varMemberArray + "]";
	}

}
