package com.dorrerio.tsdb.dto.common;

/**
 * There is no equals or hashCode, so instances compare by identity, unlike SubjectTags.
 */
public class Subject {
	private String appName;
	/**
	 * The accessors are named getsMeta and getsName so JavaBeans introspection maps them to the
	 * properties sMeta and sName. A getter named getSMeta would map to SMeta instead.
	 */
	private String sMeta;
	private String sName;
	
	public Subject() {
		
	}
	
	public Subject(String appName, String sMeta, String sName) {
		this.appName = appName;
		this.sMeta = sMeta;
		this.sName = sName;
	}

	/**
	 * @return the appName
	 */
	public String getAppName() {
		return appName;
	}
	/**
	 * @param appName the appName to set
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}
	/**
	 * @return the sMeta
	 */
	public String getsMeta() {
		return sMeta;
	}
	/**
	 * @param sMeta the sMeta to set
	 */
	public void setsMeta(String sMeta) {
		this.sMeta = sMeta;
	}
	/**
	 * @return the sName
	 */
	public String getsName() {
		return sName;
	}
	/**
	 * @param sName the sName to set
	 */
	public void setsName(String sName) {
		this.sName = sName;
	}

	@Override
	public String toString() {
		return "Subject [appName=" + appName + ", sMeta=" + sMeta + ", sName=" + sName + "]";
	}
	
	
}
