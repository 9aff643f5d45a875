/*
 * Request fields on top of BaseRequest: a selection string, a byte reqMetrics value, an attribute
 * string, a short suggestion limit, a list of integer mgIds, a SubjectMeasureCtx grpBy value and a
 * boxed countMetrics flag. Numeric fields default to 0, strings and grpBy to null, mgIds to an
 * empty list and countMetrics to false.
 */
package com.dorrerio.tsdb.dto.group;

import com.dorrerio.tsdb.dto.common.BaseRequest;
import com.dorrerio.tsdb.dto.metadata.SubjectMeasureCtx;

import java.util.ArrayList;
import java.util.List;

public class GroupRequestDTO extends BaseRequest
{
	public GroupRequestDTO()
	{
		
	}
	
	private String selVector = null;
	private byte reqMetrics = 0;
	private String attr = null;
	/**
	 * 0 is the value when no limit is set; as a short it can reach at most 32767.
	 */
	private short metricSuggestionLimit = 0;
	private List<Integer> mgIds = new ArrayList<>();
	private SubjectMeasureCtx grpBy = null;
	/**
	 * Boxed Boolean, so it can be set to null; a caller that unboxes a null value, as in an if
	 * test on the getter, gets a NullPointerException.
	 */
	private Boolean countMetrics = false;
	
	/**
	 * Takes no countMetrics argument, so that field keeps its false default; mgIds is stored
	 * without copying.
	 */
	public GroupRequestDTO(String selVector, byte reqMetrics, String attr, short metricSuggestionLimit, List<Integer> mgIds, SubjectMeasureCtx grpBy)
	{
		this.selVector = selVector;
		this.reqMetrics = reqMetrics;
		this.attr = attr;
		this.metricSuggestionLimit = metricSuggestionLimit;
		this.mgIds = mgIds;
		this.grpBy = grpBy;
	}

	public String getSelVector() 
	{
		return selVector;
	}

	public void setSelVector(String selVector) 
	{
		this.selVector = selVector;
	}

	public byte getReqMetrics() 
	{
		return reqMetrics;
	}

	public void setReqMetrics(byte reqMetrics) 
	{
		this.reqMetrics = reqMetrics;
	}

	public String getAttr() 
	{
		return attr;
	}

	public void setAttr(String attr)
	{
		this.attr = attr;
	}

	public List<Integer> getMgIds()
	{
		return mgIds;
	}

	public void setMgIds(List<Integer> mgIds)
	{
		this.mgIds = mgIds;
	}

	public short getMetricSuggestionLimit() 
	{
		return metricSuggestionLimit;
	}

	public void setMetricSuggestionLimit(short metricSuggestionLimit)
	{
		this.metricSuggestionLimit = metricSuggestionLimit;
	}

	public SubjectMeasureCtx getGrpBy() 
	{
		return grpBy;
	}

	public void setGrpBy(SubjectMeasureCtx grpBy)
	{
		this.grpBy = grpBy;
	}

	public Boolean getCountMetrics() 
	{
		return countMetrics;
	}

	public void setCountMetrics(Boolean countMetrics) 
	{
		this.countMetrics = countMetrics;
	}
	
	/**
	 * Includes every field, with countMetrics printed as true, false or null.
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("GroupRequestDTO [selVector=");
		builder.append(selVector);
		builder.append(", reqMetrics=");
		builder.append(reqMetrics);
		builder.append(", attr=");
		builder.append(attr);
		builder.append(", metricSuggestionLimit=");
		builder.append(metricSuggestionLimit);
		builder.append(", mgIds=");
		builder.append(mgIds);
		builder.append(", grpBy=");
		builder.append(grpBy);
		builder.append(", countMetrics=");
		builder.append(countMetrics);
		builder.append("]");
		return builder.toString();
	}

}
