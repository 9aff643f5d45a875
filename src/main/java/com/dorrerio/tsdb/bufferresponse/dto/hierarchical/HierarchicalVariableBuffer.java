/*
 * Describes one node of a hierarchical variable tree. A node has a type with a length byte, a
 * single vector string or a list of vector strings, an optional GTagsContext, and child nodes held
 * in subjects. Nodes nest through subjects to any depth, and toString prints the whole subtree by
 * recursion.
 */
package com.dorrerio.tsdb.bufferresponse.dto.hierarchical;

import com.dorrerio.tsdb.dto.common.GTagsContext;

import java.util.ArrayList;
import java.util.List;

public class HierarchicalVariableBuffer 
{
	/**
	 * Starts at -1 and is never derived from type here, so a caller must set the two together to
	 * keep them consistent.
	 */
	private byte typeLen;
	private String type;
	private String vector;
	private GTagsContext gTags;
	private List<HierarchicalVariableBuffer> subjects;
	private List<String> vectorList;
	
	public HierarchicalVariableBuffer()
	{
		this.typeLen = -1;
		this.type = null;
		this.vector = null;
		// Stays null until setgTags is called, so readers must allow for a node without tags.
		gTags = null;
		// Both lists start empty rather than null, so a leaf node simply has zero subjects and
		// zero vector entries.
		this.subjects = new ArrayList<HierarchicalVariableBuffer>();
		this.vectorList = new ArrayList<String>();
	}
	
	public byte getTypeLen() 
	{
		return typeLen;
	}

	public void setTypeLen(byte typeLen) 
	{
		this.typeLen = typeLen;
	}

	public String getType() 
	{
		return type;
	}

	public void setType(String type) 
	{
		this.type = type;
	}

	public List<String> getVectorList()
	{
		return vectorList;
	}

	public void setVectorList(List<String> vectorList) 
	{
		this.vectorList = vectorList;
	}

	public String getVector() 
	{
		return vector;
	}

	public void setVector(String vector) 
	{
		this.vector = vector;
	}

	public List<HierarchicalVariableBuffer> getSubjects()
	{
		return subjects;
	}

	public void setSubjects(List<HierarchicalVariableBuffer> subjects)
	{
		this.subjects = subjects;
	}

        public GTagsContext getgTags()
        {
                return gTags;
        }

        public void setgTags(GTagsContext gTags)
        {
                this.gTags = gTags;
        }
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("HierarchicalVariableBuffer [typeLen=");
		builder.append(typeLen);
		builder.append(", type=");
		builder.append(type);
		builder.append(", vector=");
		builder.append(vector);
		builder.append(", gTags=");
		builder.append(gTags);
		builder.append(", subjects=");
		// Appending the list calls toString on each child in turn. Subjects must therefore form a
		// tree with no cycles, or this recursion never ends.
		builder.append(subjects);
		builder.append(", vectorList=");
		builder.append(vectorList);
		builder.append("]");
		return builder.toString();
	}
}
