/*
 * Request carrying a string glbMgId, an int mgId and a group name on top of BaseRequest; mgId
 * defaults to -1 and the strings to null.
 */
package com.dorrerio.tsdb.dto.graph;

import com.dorrerio.tsdb.dto.common.BaseRequest;

public class GraphRequestDTO extends BaseRequest
{
	public GraphRequestDTO()
	{
		
	}
	
	/**
	 * The fields are declared below this constructor, but their initializers still run before its
	 * body, so the arguments given here win.
	 */
	public GraphRequestDTO(String glbMgId, int mgId, String grpName)
	{
		this.glbMgId = glbMgId;
		this.mgId = mgId;
		this.grpName = grpName;
	}
	
	private String glbMgId = null;
	private int mgId = -1;
	private String grpName = null;
	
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
	public String getGrpName()
	{
		return grpName;
	}
	public void setGrpName(String grpName)
	{
		this.grpName = grpName;
	}
	
	@Override
	public String toString()
	{
		return "GraphRequestDTO [glbMgId=" + glbMgId + ", mgId=" + mgId + ", grpName=" + grpName + "]";
	}
	
}
