/*
 * Holds one group-by context as three nullable parts: a subject, a measure and a related metric,
 * each set and read through plain accessors with no checks. toString joins all three and prints
 * null for any part not yet set.
 */
package com.dorrerio.tsdb.dto.metadata;

import com.dorrerio.tsdb.dto.common.SubjectContext;

public class GroupByCtx {
	
	//{"subject":{"subtype":"ns","subid":"appA"},"measure":{"mg":"RUMGeo","metric":"madRespTime"},
	//"relatedMetric":{"catalogueName":"RUMGeo/md5resptime/madRespTime","indicesInfo":[{"subject":{"subtype":"ns","subid":"appB"},"tag":[{"GR":"CA"}],"measure":{"mg":"RUMGeo","metric":"madRespTime"}}],"type":1}}

	private SubjectContext subject = null;
	/**
	 * Uses the full name because, inside this package, a bare MeasureCtx resolves to the sibling
	 * class of that name in dto.metadata, which is a different type.
	 */
	private com.dorrerio.tsdb.dto.common.MeasureCtx measure =  null;
	private RelatedMetric relatedMetric = null;
	

	public SubjectContext getSubject() {
		return subject;
	}
	public void setSubject(SubjectContext subject) {
		this.subject = subject;
	}
	public com.dorrerio.tsdb.dto.common.MeasureCtx getMeasure() {
		return measure;
	}
	public void setMeasure(com.dorrerio.tsdb.dto.common.MeasureCtx measure) {
		this.measure = measure;
	}
	public RelatedMetric getRelatedMetric() {
		return relatedMetric;
	}
	public void setRelatedMetric(RelatedMetric relatedMetric) {
		this.relatedMetric = relatedMetric;
	}
	@Override
	public String toString() {
		return "GroupByCtx [subject=" + subject + ", measure=" + measure + ", relatedMetric=" + relatedMetric + "]";
	}
	

}
