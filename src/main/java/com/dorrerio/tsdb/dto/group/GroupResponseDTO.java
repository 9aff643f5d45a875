/*
 * Response wrapper adding a list of GroupDescriptionCtx entries to BaseResponse; the list starts
 * empty.
 */
package com.dorrerio.tsdb.dto.group;

import com.dorrerio.tsdb.dto.common.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class GroupResponseDTO extends BaseResponse
{
	public GroupResponseDTO()
	{
		
	}
	private List<GroupDescriptionCtx> group = new ArrayList<GroupDescriptionCtx>();

	/**
	 * Stores the given list itself, so the caller's later changes show up here, and null replaces
	 * the default.
	 */
	public GroupResponseDTO(List<GroupDescriptionCtx> group)
	{
		this.group = group;
	}
	
	public List<GroupDescriptionCtx> getGroup()
	{
		return group;
	}

	public void setGroup(List<GroupDescriptionCtx> group)
	{
		this.group = group;
	}

	@Override
	public String toString()
	{
		return "GroupResponseDTO [group=" + group + "]";
	}
	
}
