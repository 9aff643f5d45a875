package com.dorrerio.tsdb.dto.common;

import java.util.Objects;

public class SubjectTags {
	private String key = null;
	private String value = null;
	private short mode = 0;
	private String sMeta = null;
	private String sName = null;
	private String appName = null;

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param key
	 *            the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return the mode
	 */
	public short getMode() {
		return mode;
	}

	/**
	 * @param mode
	 *            the mode to set
	 */
	public void setMode(short mode) {
		this.mode = mode;
	}

	/**
	 * @return the sMeta
	 */
	public String getsMeta() {
		return sMeta;
	}

	/**
	 * @param sMeta
	 *            the sMeta to set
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
	 * @param sName
	 *            the sName to set
	 */
	public void setsName(String sName) {
		this.sName = sName;
	}

	/**
	 * @return the appName
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * @param appName
	 *            the appName to set
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}

	@Override
	public String toString() {
		return "SubjectTags [key=" + key + ", value=" + value + ", mode=" + mode + ", sMeta=" + sMeta + ", sName=" + sName + ", appName=" + appName + "]";
	}

	public SubjectTags(String key, String value, short mode, String sMeta, String sName, String appName) {
		this.key = key;
		this.value = value;
		this.mode = mode;
		this.sMeta = sMeta;
		this.sName = sName;
		this.appName = appName;
	}

	public SubjectTags() {

	}
	/**
	 * Compares only mode, sMeta, sName and appName. Key and value play no part, so two tags that
	 * differ only in those are equal.
	 */
	@Override
	  public boolean equals(Object o) {
	    if (this == o) return true;
	    if (o == null || getClass() != o.getClass()) return false;

	    // field comparison
	    SubjectTags that = (SubjectTags) o;
	    return mode == that.mode
	            && Objects.equals(sMeta, that.sMeta)
	            && Objects.equals(sName, that.sName)
	            && Objects.equals(appName, that.appName);
	  }

	  @Override
	  public int hashCode() {
		  // Concatenates the same four fields that equals uses, so equal tags hash alike, and null
		  // fields render as "null". For example, mode 2, sMeta "m", sName null and appName "a"
		  // give "2mnulla".
		  String s = mode+""+sMeta+""+sName+""+appName;
	    return s.hashCode();
	  }
}
