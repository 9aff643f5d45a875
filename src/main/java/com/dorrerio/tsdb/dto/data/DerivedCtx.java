/*
 * Describes one derived metric: int and short ids, a rollup level, group and metric names, a
 * further int id, a Details record and a list of MetricExpression entries. DataContext holds one
 * as derivedCtx. The two-argument constructor sets only details and metricExpression, and leaves
 * the ids and names at their defaults.
 */
package com.dorrerio.tsdb.dto.data;

import java.util.List;

public class DerivedCtx {

	/**
	 * Both ids start at -1 under either constructor and change only through their setters.
	 */
	private int derivedMgId = -1;
	private short derivedMetricId = -1;
	private String rollupLevel = null;

	private String derivedGroupName = null;
	private String derivedMetricName = null;
	/**
	 * Starts at 0, unlike the ids above, and its underscore-style accessors getGdf_mg_id and
	 * setGdf_mg_id follow the field name.
	 */
	private int gdf_mg_id = 0;

	private Details details;
	/**
	 * Stored by reference; null under the no-argument constructor.
	 */
	private List<MetricExpression> metricExpression;

	public DerivedCtx() {
		super();
	}

	public DerivedCtx(Details details, List<MetricExpression> metricExpression) {
		super();
		this.details = details;
		this.metricExpression = metricExpression;
	}

	public int getDerivedMgId() {
		return derivedMgId;
	}

	public void setDerivedMgId(int derivedMgId) {
		this.derivedMgId = derivedMgId;
	}

	public short getDerivedMetricId() {
		return derivedMetricId;
	}

	public void setDerivedMetricId(short derivedMetricId) {
		this.derivedMetricId = derivedMetricId;
	}

	public String getRollupLevel() {
		return rollupLevel;
	}

	public void setRollupLevel(String rollupLevel) {
		this.rollupLevel = rollupLevel;
	}

	public String getDerivedGroupName() {
		return derivedGroupName;
	}

	public void setDerivedGroupName(String derivedGroupName) {
		this.derivedGroupName = derivedGroupName;
	}

	public String getDerivedMetricName() {
		return derivedMetricName;
	}

	public void setDerivedMetricName(String derivedMetricName) {
		this.derivedMetricName = derivedMetricName;
	}

	public int getGdf_mg_id() {
		return gdf_mg_id;
	}

	public void setGdf_mg_id(int gdf_mg_id) {
		this.gdf_mg_id = gdf_mg_id;
	}

	public Details getDetails() {
		return details;
	}

	public void setDetails(Details details) {
		this.details = details;
	}

	public List<MetricExpression> getMetricExpression() {
		return metricExpression;
	}

	public void setMetricExpression(List<MetricExpression> metricExpression) {
		this.metricExpression = metricExpression;
	}

	@Override
	public String toString() {
		return "DerivedCtx [derivedMgId=" + derivedMgId + ", derivedMetricId=" + derivedMetricId + ", rollupLevel="
				+ rollupLevel + ", derivedGroupName=" + derivedGroupName + ", derivedMetricName=" + derivedMetricName
				+ ", gdf_mg_id=" + gdf_mg_id + ", details=" + details + ", metricExpression=" + metricExpression + "]";
	}

}
