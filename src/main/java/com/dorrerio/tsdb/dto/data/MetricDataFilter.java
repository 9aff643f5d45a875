/*
 * Groups a subject context, a measure context, a metric id string and a Filter into one mutable
 * holder. It is built either empty or all at once through the four-argument constructor, with no
 * checks on any argument.
 */
package com.dorrerio.tsdb.dto.data;

import com.dorrerio.tsdb.dto.common.Filter;
import com.dorrerio.tsdb.dto.common.MeasureCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;

public class MetricDataFilter {
	
	/**
	 * The field initialisers still run before this body, even though they are written after it, so
	 * all four fields are null afterwards.
	 */
	public MetricDataFilter() {}
	private SubjectContext subject = null;
	private MeasureCtx measure = null;
	private String glbMetricId = null;
	private Filter ft;
	
	public MetricDataFilter(SubjectContext subject, MeasureCtx measure,
			String glbMetricId, Filter ft) {
		this.subject = subject;
		this.measure = measure;
		this.glbMetricId = glbMetricId;
		this.ft = ft;
	}
	public SubjectContext getSubject() {
		return subject;
	}
	public void setSubject(SubjectContext subject) {
		this.subject = subject;
	}
	public MeasureCtx getMeasure() {
		return measure;
	}
	public void setMeasure(MeasureCtx measure) {
		this.measure = measure;
	}
	public String getGlbMetricId() {
		return glbMetricId;
	}
	public void setGlbMetricId(String glbMetricId) {
		this.glbMetricId = glbMetricId;
	}
	public Filter getFt() {
		return ft;
	}
	public void setFt(Filter ft) {
		this.ft = ft;
	}
	@Override
	public String toString() {
		// String concatenation renders any null field as "null", so this never throws on an unset
		// field.
		return "MetricDataFilter [subject=" + subject + ", measure="
				+ measure + ", glbMetricId=" + glbMetricId + ", ft=" + ft + "]";
	}

	
}
