/*
 * Describes one node of a nested tree: identifying values (typeId, id, name, gdfId), display flags
 * and icon strings, and two child lists that each hold further TreeNodeStructure objects, so a
 * whole subtree hangs off one root. Each node also carries a list of TagAttr lists and an int
 * currLimit. Every list starts empty and is returned and replaced by reference, with no copying in
 * this class. toString prints the node and, through the lists' own toString, every nested child in
 * turn.
 */
package com.dorrerio.tsdb.dto.tree;

import java.util.ArrayList;
import java.util.List;

/* this is stucture of each node we required tree 
 * this object is nested
 * */
public class TreeNodeStructure {
	/**
	 * Starts at -1, as gdfId does, until a setter assigns a value; the strings start as null and
	 * both flags as false.
	 */
	private byte typeId = -1;
	private String id = null;
	private String name = null;
	private long gdfId = -1;
	private boolean matched = false;
	private boolean expanded = false;
	private String icon = null;
	private String expandedIcon = null;
	private String collapsedIcon = null;
	/**
	 * One of two separate child lists; nothing in this class keeps it in step with
	 * chilrenFullData, so whoever builds the tree decides what each one holds.
	 */
	private List<TreeNodeStructure> children = new ArrayList<TreeNodeStructure>();
	private List<TreeNodeStructure> chilrenFullData = new ArrayList<TreeNodeStructure>();
	/**
	 * Each inner list is one group of TagAttr values; the outer list starts empty and is shared by
	 * reference through the getter and setter.
	 */
	private List<List<TagAttr>> tagsList = new ArrayList<List<TagAttr>>();
	/**
	 * Starts at 0 and is only stored and returned here.
	 */
	private int currLimit = 0;



	public byte getTypeId() {
		return typeId;
	}
	public void setTypeId(byte typeId) {
		this.typeId = typeId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isMatched() {
		return matched;
	}
	public void setMatched(boolean matched) {
		this.matched = matched;
	}
	public List<TreeNodeStructure> getChildren() {
		return children;
	}
	public void setChildren(List<TreeNodeStructure> children) {
		this.children = children;
	}
	public long getGdfId() {
		return gdfId;
	}
	public void setGdfId(long gdfId) {
		this.gdfId = gdfId;
	}
	public boolean isExpanded() {
		return expanded;
	}
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getExpandedIcon() {
		return expandedIcon;
	}
	public void setExpandedIcon(String expandedIcon) {
		this.expandedIcon = expandedIcon;
	}
	public String getCollapsedIcon() {
		return collapsedIcon;
	}
	public void setCollapsedIcon(String collapsedIcon) {
		this.collapsedIcon = collapsedIcon;
	}
	public List<TreeNodeStructure> getChilrenFullData() {
		return chilrenFullData;
	}
	public void setChilrenFullData(List<TreeNodeStructure> chilrenFullData) {
		this.chilrenFullData = chilrenFullData;
	}
	public int getCurrLimit() {
		return currLimit;
	}
	public void setCurrLimit(int currLimit) {
		this.currLimit = currLimit;
	}


	public List<List<TagAttr>> getTagsList() {
		return tagsList;
	}
	public void setTagsList(List<List<TagAttr>> tagsList) {
		this.tagsList = tagsList;
	}
	@Override
	public String toString() {
		// Appending children and chilrenFullData prints every node beneath this one, so the text
		// grows with the subtree, and a node reachable from its own children would make this
		// recurse without end, so the tree must have no cycles.
		StringBuilder builder = new StringBuilder();
		builder.append("TreeNodeStructure [typeId=");
		builder.append(typeId);
		builder.append(", id=");
		builder.append(id);
		builder.append(", name=");
		builder.append(name);
		builder.append(", gdfId=");
		builder.append(gdfId);
		builder.append(", matched=");
		builder.append(matched);
		builder.append(", expanded=");
		builder.append(expanded);
		builder.append(", icon=");
		builder.append(icon);
		builder.append(", expandedIcon=");
		builder.append(expandedIcon);
		builder.append(", collapsedIcon=");
		builder.append(collapsedIcon);
		builder.append(", children=");
		builder.append(children);
		builder.append(", chilrenFullData=");
		builder.append(chilrenFullData);
		builder.append(", tagsList=");
		builder.append(tagsList);
		builder.append(", currLimit=");
		builder.append(currLimit);
		builder.append("]");
		return builder.toString();
	}
	
	
}
