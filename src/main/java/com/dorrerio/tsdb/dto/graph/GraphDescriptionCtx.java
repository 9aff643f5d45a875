/*
 * Bundles a name, a description, two short ids, an aggregate type byte, a unit id and a list of
 * MAttrCtx entries. Instances sit inside the graph lists of GraphResponseDTO and
 * GroupDescriptionCtx, so their toString text appears inside those classes' output. The list is
 * stored and returned by reference, so edits through either side are shared.
 */
package com.dorrerio.tsdb.dto.graph;

import com.dorrerio.tsdb.dto.common.MAttrCtx;

import java.util.ArrayList;
import java.util.List;

public class GraphDescriptionCtx
{
	public GraphDescriptionCtx()
	{
		
	}
	
	private String name = null;				//graph name
	private short metricId = -1;			//metric id
	private String description = null;		//description
	private short glbMetricId = -1;			//global metric id
	/**
	 * Unlike metricId and glbMetricId, this field and unitId have no initializer, so the
	 * no-argument constructor leaves them at 0 rather than -1.
	 */
	private byte aggrType;					//aggregate type
	
	private short unitId;
	private List<MAttrCtx> mAttr = new ArrayList<MAttrCtx>();
	
	/**
	 * Parameter order differs from field order: mAttr comes before aggrType and unitId, so
	 * positional callers must follow this signature exactly; the list argument is kept without
	 * copying, and null replaces the empty default.
	 */
	public GraphDescriptionCtx(String name, short metricId, String description, short glbMetricId, List<MAttrCtx> mAttr, byte aggrType, short unitId)
	{
		this.name = name;
		this.metricId = metricId;
		this.description = description;
		this.glbMetricId = glbMetricId;
		this.mAttr = mAttr;
		this.aggrType = aggrType;
		this.unitId = unitId;
	}
	
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public short getMetricId() 
	{
		return metricId;
	}
	public void setMetricId(short metricId) 
	{
		this.metricId = metricId;
	}
	public String getDescription()
	{
		return description;
	}
	public void setDescription(String description)
	{
		this.description = description;
	}
	public short getGlbMetricId()
	{
		return glbMetricId;
	}
	public void setGlbMetricId(short glbMetricId)
	{
		this.glbMetricId = glbMetricId;
	}
	
	public List<MAttrCtx> getmAttr()
	{
		return mAttr;
	}
	public void setmAttr(List<MAttrCtx> mAttr)
	{
		this.mAttr = mAttr;
	}
	public byte getAggrType()
	{
		return aggrType;
	}
	public void setAggrType(byte aggrType)
	{
		this.aggrType = aggrType;
	}
	public short getUnitId() 
	{
		return unitId;
	}
	public void setUnitId(short unitId) 
	{
		this.unitId = unitId;
	}
	
	/**
	 * Appends mAttr last, after unitId, and each MAttrCtx in it contributes its own toString text.
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("GraphDescriptionCtx [name=");
		builder.append(name);
		builder.append(", metricId=");
		builder.append(metricId);
		builder.append(", description=");
		builder.append(description);
		builder.append(", glbMetricId=");
		builder.append(glbMetricId);
		builder.append(", aggrType=");
		builder.append(aggrType);
		builder.append(", unitId=");
		builder.append(unitId);
		builder.append(", mAttr=");
		builder.append(mAttr);
		builder.append("]");
		return builder.toString();
	}
	
}
