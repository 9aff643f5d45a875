/*
 * Describes one group: its name, int and string ids, a metric type name, a vector flag, a
 * hierarchical component string, a list of MAttrCtx entries and a list of GraphDescriptionCtx
 * entries. GroupResponseDTO holds a list of these, so a response nests groups, their graphs, and
 * each graph's own MAttrCtx list. Every list is kept by reference: changes a caller makes to a
 * list after passing it in or reading it out show up here.
 */
package com.dorrerio.tsdb.dto.group;

import com.dorrerio.tsdb.dto.common.MAttrCtx;
import com.dorrerio.tsdb.dto.graph.GraphDescriptionCtx;

import java.util.ArrayList;
import java.util.List;

public class GroupDescriptionCtx
{
	private String groupName = null;				//group Name
	private int mgId = -1;
	private String glbMgId = null;
	private String metricTypeName = null;
	/**
	 * Defaults to false; its getter is isVectorType, the boolean accessor form, rather than
	 * getVectorType.
	 */
	private boolean vectorType = false;
	private String hierarchicalComponent = null;
	private List<MAttrCtx> mAttr = new ArrayList<MAttrCtx>();
	
	private List<GraphDescriptionCtx> graph = new ArrayList<GraphDescriptionCtx>();

	public GroupDescriptionCtx()
	{
		
	}
	
	/**
	 * Sets all eight fields; passing null for mAttr or graph replaces the empty defaults with
	 * null, and the getters then return null.
	 */
	public GroupDescriptionCtx(String groupName, int mgId, String glbMgId, String metricTypeName, boolean vectorType, String hierarchicalComponent, List<MAttrCtx> mAttr, List<GraphDescriptionCtx> graph)
	{
		this.groupName = groupName;
		this.mgId = mgId;
		this.glbMgId = glbMgId;
		this.metricTypeName = metricTypeName;
		this.vectorType = vectorType;
		this.hierarchicalComponent = hierarchicalComponent;
		this.mAttr = mAttr;
		this.graph = graph;
	}

	public String getGroupName()
	{
		return groupName;
	}

	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}

	public int getMgId()
	{
		return mgId;
	}

	public void setMgId(int mgId)
	{
		this.mgId = mgId;
	}

	public String getGlbMgId()
	{
		return glbMgId;
	}

	public void setGlbMgId(String glbMgId)
	{
		this.glbMgId = glbMgId;
	}

	public String getMetricTypeName()
	{
		return metricTypeName;
	}

	public void setMetricTypeName(String metricTypeName)
	{
		this.metricTypeName = metricTypeName;
	}

	public boolean isVectorType()
	{
		return vectorType;
	}

	public void setVectorType(boolean vectorType)
	{
		this.vectorType = vectorType;
	}

	public String getHierarchicalComponent()
	{
		return hierarchicalComponent;
	}

	public void setHierarchicalComponent(String hierarchicalComponent)
	{
		this.hierarchicalComponent = hierarchicalComponent;
	}

	public List<MAttrCtx> getmAttr()
	{
		return mAttr;
	}

	public void setmAttr(List<MAttrCtx> mAttr)
	{
		this.mAttr = mAttr;
	}

	public List<GraphDescriptionCtx> getGraph()
	{
		return graph;
	}

	public void setGraph(List<GraphDescriptionCtx> graph)
	{
		this.graph = graph;
	}
	
	/**
	 * Prints every field, and the graph list expands each GraphDescriptionCtx through its own
	 * toString, so the text grows with the number of graphs and attributes.
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("GroupDescriptionCtx [groupName=");
		builder.append(groupName);
		builder.append(", mgId=");
		builder.append(mgId);
		builder.append(", glbMgId=");
		builder.append(glbMgId);
		builder.append(", metricTypeName=");
		builder.append(metricTypeName);
		builder.append(", vectorType=");
		builder.append(vectorType);
		builder.append(", hierarchicalComponent=");
		builder.append(hierarchicalComponent);
		builder.append(", mAttr=");
		builder.append(mAttr);
		builder.append(", graph=");
		builder.append(graph);
		builder.append("]");
		return builder.toString();
	}
	
	
}
