/*
 * Holds a name string gName and a description string desc, set by the two-argument constructor or
 * by setters; DerivedCtx keeps one as its details field.
 */
package com.dorrerio.tsdb.dto.data;

public class Details {

	private String gName;
	private String desc;

	public Details() {
		super();
	}

	public Details(String gName, String desc) {
		super();
		this.gName = gName;
		this.desc = desc;
	}

	public String getgName() {
		return gName;
	}

	public void setgName(String gName) {
		this.gName = gName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public String toString() {
		return "Details [gName=" + gName + ", desc=" + desc + "]";
	}

}
