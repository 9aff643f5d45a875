/*
 * Response wrapper that adds a list of DerivedSubject entries to BaseResponse; the list starts
 * empty and is held by reference.
 */
package com.dorrerio.tsdb.dto.derivedsubject;

import com.dorrerio.tsdb.dto.common.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class DerivedSubjectResDTO extends BaseResponse
{
	private List<DerivedSubject> derivedSubList = new ArrayList<DerivedSubject>();

	public DerivedSubjectResDTO()
	{
		
	}
	
	/**
	 * Passing null here replaces the empty default, so getDerivedSubList then returns null.
	 */
	public DerivedSubjectResDTO(List<DerivedSubject> derivedSubList)
	{
		this.derivedSubList = derivedSubList;
	}
	
	public List<DerivedSubject> getDerivedSubList()
	{
		return derivedSubList;
	}

	public void setDerivedSubList(List<DerivedSubject> derivedSubList)
	{
		this.derivedSubList = derivedSubList;
	}

	@Override
	public String toString()
	{
		return "DerivedSubjectResDTO [derivedSubList=" + derivedSubList + "]";
	}
	
}
