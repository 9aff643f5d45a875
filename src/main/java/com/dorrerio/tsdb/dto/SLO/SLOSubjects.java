/*
 * Describes one subject referenced by an SLO: meta and name strings, a GTagsContext of tags, and
 * an int frequency. It is a plain mutable holder with a readable toString.
 */
package com.dorrerio.tsdb.dto.SLO;

import com.dorrerio.tsdb.dto.common.GTagsContext;

public class SLOSubjects 
{
	private String sMeta;
	private String sName;
	private GTagsContext gTags;
	private int freq;
	
	public String getsMeta() {
		return sMeta;
	}
	public void setsMeta(String sMeta) {
		this.sMeta = sMeta;
	}
	public String getsName() {
		return sName;
	}
	public void setsName(String sName) {
		this.sName = sName;
	}
	public GTagsContext getgTags() {
		return gTags;
	}
	public void setgTags(GTagsContext gTags) {
		this.gTags = gTags;
	}
	public int getFreq() {
		return freq;
	}
	public void setFreq(int freq) {
		this.freq = freq;
	}
	/**
	 * The output is labeled "Subject" rather than the class name, which is worth knowing when
	 * searching logs.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Subject [sMeta=");
		builder.append(sMeta);
		builder.append(", sName=");
		builder.append(sName);
		builder.append(", gTags=");
		builder.append(gTags);
		builder.append(", freq=");
		builder.append(freq);
		builder.append("]");
		return builder.toString();
	}
}
