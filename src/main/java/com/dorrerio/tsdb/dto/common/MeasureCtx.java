/*
 * Holds three name and id pairs (mgType, mg, metric), an optional showTogether value and optional
 * arrays of metric ids and names. Every field is independent: the setters do not check that a name
 * matches its id or that metricIds and metrics line up.
 */
package com.dorrerio.tsdb.dto.common;

import java.util.Arrays;

public class MeasureCtx {
	private String mgType = null;
	/**
	 * -1 marks an id that was never set; the names use null for the same purpose.
	 */
	private int mgTypeId = -1;
	private String mg = null;
	private int mgId = -1;
	private String metric = null;
	private int metricId = -1;
	/**
	 * Boxed Short, so null can mean not given, distinct from any real value including 0.
	 */
	private Short showTogether = null;
	/**
	 * Arrays are stored and returned by reference, so a caller changing an element changes this
	 * object.
	 */
	private int[] metricIds = null;
	private String[] metrics = null;

	public String getMgType() {
		return mgType;
	}

	public void setMgType(String mgType) {
		this.mgType = mgType;
	}

	public int getMgTypeId() {
		return mgTypeId;
	}

	public void setMgTypeId(int mgTypeId) {
		this.mgTypeId = mgTypeId;
	}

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

	public String getMetric() {
		return metric;
	}

	public void setMetric(String metric) {
		this.metric = metric;
	}

	public int getMetricId() {
		return metricId;
	}

	public void setMetricId(int metricId) {
		this.metricId = metricId;
	}

	public Short getShowTogether() {
		return showTogether;
	}

	public void setShowTogether(Short showTogether) {
		this.showTogether = showTogether;
	}

	public int[] getMetricIds() {
		return metricIds;
	}

	public void setMetricIds(int[] metricIds) {
		this.metricIds = metricIds;
	}

	public String[] getMetrics() {
		return metrics;
	}

	public void setMetrics(String[] metrics) {
		this.metrics = metrics;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("MeasureCtx [mgType=");
		builder.append(mgType);
		builder.append(", mgTypeId=");
		builder.append(mgTypeId);
		builder.append(", mg=");
		builder.append(mg);
		builder.append(", mgId=");
		builder.append(mgId);
		builder.append(", metric=");
		builder.append(metric);
		builder.append(", metricId=");
		builder.append(metricId);
		builder.append(", showTogether=");
		builder.append(showTogether);
		builder.append(", metricIds=");
		// Arrays.toString prints the elements, or "null" for an unset array, where plain appending
		// would print only the array's identity.
		builder.append(Arrays.toString(metricIds));
		builder.append(", metrics=");
		builder.append(Arrays.toString(metrics));
		builder.append("]");
		return builder.toString();
	}
}
