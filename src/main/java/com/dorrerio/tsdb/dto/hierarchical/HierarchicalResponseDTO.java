/*
 * Wraps a list of HierarchicalNodeDTO roots as a BaseResponse. Each root can hold further nodes,
 * so the list carries whole trees.
 */
package com.dorrerio.tsdb.dto.hierarchical;

import com.dorrerio.tsdb.dto.common.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class HierarchicalResponseDTO extends BaseResponse
{
	private List<HierarchicalNodeDTO> hierarchy = new ArrayList<HierarchicalNodeDTO>();
	
	
	/**
	 * Keeps the given list itself, so a null argument makes getHierarchy return null.
	 */
	public HierarchicalResponseDTO(List<HierarchicalNodeDTO> hierarchy) {
		super();
		this.hierarchy = hierarchy;
	}

	/**
	 * Leaves the hierarchy as its empty default list.
	 */
	public HierarchicalResponseDTO() {
	}

	public List<HierarchicalNodeDTO> getHierarchy() {
		return hierarchy;
	}

	public void setHierarchy(List<HierarchicalNodeDTO> hierarchy) {
		this.hierarchy = hierarchy;
	}

	@Override
	public String toString() {
		return "HierarchicalResponseDTO [hierarchy=" + hierarchy + "]";
	}

	
}
