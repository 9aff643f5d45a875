/*
 * Carries a node count, a list of TreeNodeStructure entries and a flag byte over the common
 * BufferBaseResponse fields.
 */
package com.dorrerio.tsdb.bufferresponse.dto.tree;

import com.dorrerio.tsdb.bufferresponse.dto.metadata.BufferBaseResponse;
import com.dorrerio.tsdb.dto.tree.TreeNodeStructure;

import java.util.List;

public class TreeBufferResponse extends BufferBaseResponse {
	/**
	 * Never derived from the size of tree. It holds whatever the setter stored, and 0 by default.
	 */
	private short nodeCount;
	private List<TreeNodeStructure> tree;
	private byte flag;

	public TreeBufferResponse() {
		// Unlike the other responses, the list starts null, so callers must call setTree before
		// iterating. flag starts at -1.
		tree = null;
		flag = -1;
	}

	public short getNodeCount() {
		return nodeCount;
	}

	public void setNodeCount(short nodeCount) {
		this.nodeCount = nodeCount;
	}

	public List<TreeNodeStructure> getTree() {
		return tree;
	}

	public void setTree(List<TreeNodeStructure> tree) {
		this.tree = tree;
	}

	public byte getFlag() {
		return flag;
	}

	public void setFlag(byte flag) {
		this.flag = flag;
	}

	@Override
	public String toString() {
		return "TreeBufferResponse [nodeCount=" + nodeCount + ", tree=" + tree
				+ ", flag=" + flag + ", getMessageHeader()="
				+ getMessageHeader() + ", getResponseTimeHeader()="
				+ getResponseTimeHeader() + ", getTsdbError()="
				+ getTsdbError() + ", getTxName()=" + getTxName() + "]";
	}

}
