/*
 * Describes one metric inside a graph reply: its name and description, each with a separately
 * stored byte length, plus a global and a local short id.
 */
package com.dorrerio.tsdb.bufferresponse.dto.graph;

public class GraphVariableBuffer {
	/**
	 * Fields start at -1 or null, and the no-arg constructor leaves them that way; the full
	 * constructor sets every field at once without checks.
	 */
	private byte metricNameLen = -1;
	private String name = null;
	/**
	 * Nothing checks this length against desc.length().
	 */
	private byte metricDescLen = -1;
	private String desc = null;
	/**
	 * A short holds -32768 to 32767, so an id outside that range wraps when cast in, e.g. (short)
	 * 40000 is -25536.
	 */
	private short glbMetricId = -1;
	private short metricId = -1;
	
	public GraphVariableBuffer(byte metricNameLen, String name, byte metricDescLen, String desc, short glbMetricId,
			short metricId) {
		super();
		this.metricNameLen = metricNameLen;
		this.name = name;
		this.metricDescLen = metricDescLen;
		this.desc = desc;
		this.glbMetricId = glbMetricId;
		this.metricId = metricId;
	}
	
	public GraphVariableBuffer() {
	}

	public byte getMetricNameLen() {
		return metricNameLen;
	}

	public void setMetricNameLen(byte metricNameLen) {
		this.metricNameLen = metricNameLen;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte getMetricDescLen() {
		return metricDescLen;
	}

	public void setMetricDescLen(byte metricDescLen) {
		this.metricDescLen = metricDescLen;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public short getGlbMetricId() {
		return glbMetricId;
	}

	public void setGlbMetricId(short glbMetricId) {
		this.glbMetricId = glbMetricId;
	}

	public short getMetricId() {
		return metricId;
	}

	public void setMetricId(short metricId) {
		this.metricId = metricId;
	}

	@Override
	public String toString() {
		return "GraphVariableBuffer [metricNameLen=" + metricNameLen + ", name=" + name + ", metricDescLen="
				+ metricDescLen + ", desc=" + desc + ", glbMetricId=" + glbMetricId + ", metricId=" + metricId + "]";
	}
    
	
}
