/*
 * Carries one group's name, its numeric id and a list of hierarchy entries. The id starts at -1
 * and the list at null until a setter or deserializer fills them.
 */
package com.dorrerio.tsdb.dto.metadata;

import java.util.List;

public class GroupMetaData {
	private String mg = null;
	private	int mgId = -1;
	private	List<GroupHierarchyData> data;

	public String getMg() {
		return mg;
	}

	public void setMg(String mg) {
		this.mg = mg;
	}

	public int getMgId() {
		return mgId;
	}

	public void setMgId(int mgId) {
		this.mgId = mgId;
	}

	public List<GroupHierarchyData> getData() {
		return data;
	}

	public void setData(List<GroupHierarchyData> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "GroupMetaData{" +
				"mg='" + mg + '\'' +
				", mgId=" + mgId +
				", data=" + data +
				'}';
	}
}
