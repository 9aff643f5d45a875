/*
 * Adds four request fields to BaseRequest: a string glbMgId, a group name, a short derived metric
 * id and an int mgId. Ids left unset hold -1 and strings hold null.
 */
package com.dorrerio.tsdb.dto.derivedsubject;

import com.dorrerio.tsdb.dto.common.BaseRequest;

public class DerivedSubjectReqDTO extends BaseRequest
{
	private String glbMgId = null;				//Global Group Id
	private String grpName = null;				//Group Name
	/**
	 * As a short this holds only -32768 to 32767, so an int id must be cast down by the caller
	 * before it is set.
	 */
	private short derivedMetricId = -1;
	private int mgId = -1;
	
	public DerivedSubjectReqDTO()
	{
		
	}
	
	/**
	 * Leaves grpName null and mgId at -1 until their setters are called.
	 */
	public DerivedSubjectReqDTO(String glbMgId, short derivedMetricId)
	{
		this.glbMgId = glbMgId;
		this.derivedMetricId = derivedMetricId;
	}

	public String getGlbMgId()
	{
		return glbMgId;
	}

	public void setGlbMgId(String glbMgId)
	{
		this.glbMgId = glbMgId;
	}

	public short getDerivedMetricId()
	{
		return derivedMetricId;
	}

	public void setDerivedMetricId(short derivedMetricId)
	{
		this.derivedMetricId = derivedMetricId;
	}

	public String getGrpName()
	{
		return grpName;
	}

	public void setGrpName(String grpName)
	{
		this.grpName = grpName;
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
	 * Fields inherited from BaseRequest do not appear in this text.
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("DerivedSubjectReqDTO [glbMgId=");
		builder.append(glbMgId);
		builder.append(", grpName=");
		builder.append(grpName);
		builder.append(", derivedMetricId=");
		builder.append(derivedMetricId);
		builder.append(", mgId=");
		builder.append(mgId);
		builder.append("]");
		return builder.toString();
	}
	
}
