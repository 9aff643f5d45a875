/*
 * Carries a tree result on top of the shared response base: a list of root TreeNodeStructure
 * nodes, a second node list, a list of TagAttr groups, and byte flag, byte flagStatus, int
 * testStatus and boolean pauseTest values. The lists start empty and are handed out and replaced
 * by reference, so a caller may fill them through the getters.
 */
package com.dorrerio.tsdb.dto.tree;

import com.dorrerio.tsdb.dto.common.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class TreeResponseDTO extends BaseResponse {
	private List<TreeNodeStructure> tree = new ArrayList<TreeNodeStructure>();
	private List<TreeNodeStructure> treeFullData = new ArrayList<TreeNodeStructure>();
	private List<List<TagAttr>> tagsList = new ArrayList<List<TagAttr>>();
	/**
	 * Until set, flag is -1, flagStatus 0, testStatus -1 and pauseTest false.
	 */
	private byte flag = -1;
	private byte flagStatus = 0;
	private int testStatus = -1;
	private boolean pauseTest = false;


	public TreeResponseDTO() {

	}

	/**
	 * Sets only the tree and the four status values; treeFullData and tagsList keep their empty
	 * lists, and a null tree argument replaces the empty default with null.
	 */
	public TreeResponseDTO(List<TreeNodeStructure> tree, byte flag, byte flagStatus, int testStatus,
			boolean pauseTest) {
		super();
		this.tree = tree;
		this.flag = flag;
		this.flagStatus = flagStatus;
		this.testStatus = testStatus;
		this.pauseTest = pauseTest;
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
	public byte getFlagStatus() {
		return flagStatus;
	}
	public void setFlagStatus(byte flagStatus) {
		this.flagStatus = flagStatus;
	}

	public int getTestStatus() {
		return testStatus;
	}
	public void setTestStatus(int testStatus) {
		this.testStatus = testStatus;
	}
	public boolean isPauseTest() {
		return pauseTest;
	}
	public void setPauseTest(boolean pauseTest) {
		this.pauseTest = pauseTest;
	}

	public List<TreeNodeStructure> getTreeFullData() {
		return treeFullData;
	}

	public void setTreeFullData(List<TreeNodeStructure> treeFullData) {
		this.treeFullData = treeFullData;
	}

	public List<List<TagAttr>> getTagsList() {
		return tagsList;
	}

	public void setTagsList(List<List<TagAttr>> tagsList) {
		this.tagsList = tagsList;
	}

	@Override
	public String toString() {
		// Each node in tree and treeFullData prints its whole subtree, so this text grows with the
		// size of the full tree.
		StringBuilder builder = new StringBuilder();
		builder.append("TreeResponseDTO [tree=");
		builder.append(tree);
		builder.append(", treeFullData=");
		builder.append(treeFullData);
		builder.append(", tagsList=");
		builder.append(tagsList);
		builder.append(", flag=");
		builder.append(flag);
		builder.append(", flagStatus=");
		builder.append(flagStatus);
		builder.append(", testStatus=");
		builder.append(testStatus);
		builder.append(", pauseTest=");
		builder.append(pauseTest);
		builder.append("]");
		return builder.toString();
	}
	

}
