/*
 * Holds one node of a tree whose children are more nodes of the same type, kept in the subjects
 * list. Each node carries a metadata string, a single vector string, a list of vector strings and
 * a GTagsContext. Lists are held by reference, so changes a caller makes to a list it passed in or
 * fetched show up in the node. Nothing stops a node from appearing twice in the tree.
 */
package com.dorrerio.tsdb.dto.hierarchical;

import com.dorrerio.tsdb.dto.common.GTagsContext;

import java.util.ArrayList;
import java.util.List;

public class HierarchicalNodeDTO 
{ 
	public HierarchicalNodeDTO(){}
	private String metadata=null;
	/**
	 * Starts as an empty list, so a node built with the no-argument constructor returns a non-null
	 * list until a setter or the full constructor replaces it.
	 */
	private List<String> vectorList = new ArrayList<String>(); 
	private String vector = null;
	/**
	 * Child nodes. The empty default leaves a fresh node with no children; a deeper tree is built
	 * by adding nodes here.
	 */
	private List <HierarchicalNodeDTO> subjects = new ArrayList<HierarchicalNodeDTO>();
	private GTagsContext gTags=null;
	
	/**
	 * Lists are stored as passed, replacing the empty defaults, so a null argument makes the matching
	 * getter return null.
	 */
	public HierarchicalNodeDTO(String metadata,List<String> vectorList, String vector, List<HierarchicalNodeDTO> subjects,
			GTagsContext gTags) {
		super();
		this.metadata = metadata;
		this.vectorList = vectorList;
		this.vector = vector;
		this.subjects = subjects;
		this.gTags = gTags;
	}

	public String getMetadata() {
		return metadata;
	}

	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}

	public List<String> getVectorList() {
		return vectorList;
	}

	public void setVectorList(List<String> vectorlist) {
		this.vectorList = vectorlist;
	}

	public List<HierarchicalNodeDTO> getSubjects() {
		return subjects;
	}

	/**
	 * Stores the given list itself, null included, with no copy and no check of its elements.
	 */
	public void setSubjects(List<HierarchicalNodeDTO> subjects) {
		this.subjects = subjects;
	}

	public String getVector() {
		return vector;
	}

	public void setVector(String vector) {
		this.vector = vector;
	}
	
	
	public GTagsContext getgTags() {
		return gTags;
	}

	public void setgTags(GTagsContext gTags) {
		this.gTags = gTags;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("HierarchicalNodeDTO [metadata=");
		builder.append(metadata);
		builder.append(", vectorList=");
		builder.append(vectorList);
		builder.append(", vector=");
		builder.append(vector);
		builder.append(", subjects=");
		// List.toString calls each child's toString, so the text nests the whole subtree below
		// this node.
		builder.append(subjects);
		builder.append(", gTags=");
		builder.append(gTags);
		builder.append("]");
		return builder.toString();
	}

	
}
