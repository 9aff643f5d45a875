/*
 * Carries a group id, a metric id, a byte type, group and metric names and a path string. The
 * six-argument constructor sets each field. The no-argument constructor keeps mgId, metric_id and
 * type at -1 and leaves the strings null.
 */
package com.dorrerio.tsdb.dto.data;

public class DerivedResponseCtx {

	private int mgId = -1;
	/**
	 * A short holds values from -32768 to 32767, and -1 is the default until a constructor or
	 * setter assigns another value.
	 */
	private short metric_id = -1;
	/**
	 * Package-private, unlike the other fields, so classes in this package can read or set it
	 * without the accessors.
	 */
	byte type = -1;
	private String metricGName;
	private String metricName;
	private String derivedMtricPath;

	public DerivedResponseCtx() {
		super();
	}

	public DerivedResponseCtx(int mgId, short metric_id, byte type, String metricGName, String metricName,
			String derivedMtricPath) {
		super();
		this.mgId = mgId;
		this.metric_id = metric_id;
		this.type = type;
		this.metricGName = metricGName;
		this.metricName = metricName;
		this.derivedMtricPath = derivedMtricPath;
	}

	public int getMgId() {
		return mgId;
	}

	public void setMgId(int mgId) {
		this.mgId = mgId;
	}

	public short getMetric_id() {
		return metric_id;
	}

	public void setMetric_id(short metric_id) {
		this.metric_id = metric_id;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public String getMetricGName() {
		return metricGName;
	}

	public void setMetricGName(String metricGName) {
		this.metricGName = metricGName;
	}

	public String getMetricName() {
		return metricName;
	}

	public void setMetricName(String metricName) {
		this.metricName = metricName;
	}

	public String getDerivedMtricPath() {
		return derivedMtricPath;
	}

	public void setDerivedMtricPath(String derivedMtricPath) {
		this.derivedMtricPath = derivedMtricPath;
	}

	@Override
	public String toString() {
		return "DerivedResponseCtx [mgId=" + mgId + ", metric_id=" + metric_id + ", type=" + type + ", metricGName="
				+ metricGName + ", metricName=" + metricName + ", derivedMtricPath=" + derivedMtricPath + "]";
	}

}
