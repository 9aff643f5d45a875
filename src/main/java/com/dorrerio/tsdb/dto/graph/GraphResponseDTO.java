/*
 * Response holding a group description and name, string and int ids, a list of GraphDescriptionCtx
 * entries and a list of MAttrCtx entries, on top of BaseResponse. Both lists start empty and are
 * stored and handed out by reference, so a caller adding to a returned list changes this object.
 */
package com.dorrerio.tsdb.dto.graph;

import com.dorrerio.tsdb.dto.common.BaseResponse;
import com.dorrerio.tsdb.dto.common.MAttrCtx;

import java.util.ArrayList;
import java.util.List;

public class GraphResponseDTO extends BaseResponse
{
	public GraphResponseDTO()
	{
		
	}
	
	private List<GraphDescriptionCtx> graph = new ArrayList<GraphDescriptionCtx>();
	private String groupDesc = null;
	private String groupName = null;
	private String glbMgId = null;
	private int mgId = -1;
	private List<MAttrCtx> mAttr = new ArrayList<MAttrCtx>();
	
	public List<MAttrCtx> getmAttr()
	{
		return mAttr;
	}
	public void setmAttr(List<MAttrCtx> mAttr)
	{
		this.mAttr = mAttr;
	}
	/**
	 * Leaves mAttr at its empty default; it is filled only through setmAttr or by adding to the
	 * list getmAttr returns.
	 */
	public GraphResponseDTO(List<GraphDescriptionCtx> graph, String groupDesc, String groupName, String glbMgId, int mgId)
	{
		this.graph = graph;
		this.groupDesc = groupDesc;
		this.groupName = groupName;
		this.glbMgId = glbMgId;
		this.mgId = mgId;
	}
	
	public List<GraphDescriptionCtx> getGraph()
	{
		return graph;
	}
	public void setGraph(List<GraphDescriptionCtx> graph)
	{
		this.graph = graph;
	}
	public String getGroupDesc()
	{
		return groupDesc;
	}
	public void setGroupDesc(String groupDesc)
	{
		this.groupDesc = groupDesc;
	}
	public String getGroupName()
	{
		return groupName;
	}
	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}
	public String getGlbMgId()
	{
		return glbMgId;
	}
	public void setGlbMgId(String glbMgId)
	{
		this.glbMgId = glbMgId;
	}
	public int getMgId()
	{
		return mgId;
	}
	public void setMgId(int mgId)
	{
		this.mgId = mgId;
	}
	/**
	 * mAttr is left out of this text, so two responses that differ only in mAttr print the same.
	 */
	@Override
	public String toString()
	{
		return "GraphResponseDTO [graph=" + graph + ", groupDesc=" + groupDesc + ", groupName=" + groupName
				+ ", glbMgId=" + glbMgId + ", mgId=" + mgId + "]";
	}
	
}
