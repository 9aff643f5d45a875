/*
 * Recursive node: value holds child nodes of the same type, so a hierarchy is walked by descending
 * through getValue down to the nodes that carry gTags. Accessors are hand-written, and the gTags
 * pair is spelled getgTags and setgTags.
 */
package com.dorrerio.tsdb.dto.metadata;

import com.dorrerio.tsdb.dto.common.GTagsContext;

import java.util.List;

/**
 * One node of a group's hierarchy: the level key, the node name, and either the child nodes or,
 * at the last level, the global tags of the node.
 */
public class GroupHierarchyData
{
	private String key;
	private String name;
	private List<GroupHierarchyData> value;
	private GTagsContext gTags;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<GroupHierarchyData> getValue() {
		return value;
	}

	public void setValue(List<GroupHierarchyData> value) {
		this.value = value;
	}

	public GTagsContext getgTags() {
		return gTags;
	}

	public void setgTags(GTagsContext gTags) {
		this.gTags = gTags;
	}
}
