/*
 * Bundles what one graph series carries: a metric id, an optional formula string, measure, subject
 * and tag contexts, a MetricOpSepc with the per-series settings, attribute and namespace lists, a
 * data-center string, and optional database and log source contexts. It is a plain mutable holder.
 * No method checks or derives a value, and toString only joins the string form of each field.
 */
package com.dorrerio.tsdb.dto.data;

import com.dorrerio.tsdb.dto.common.GTagsContext;
import com.dorrerio.tsdb.dto.common.MAttrCtx;
import com.dorrerio.tsdb.dto.common.MeasureCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;
import com.dorrerio.tsdb.dto.db.DBSourceCtxTSDB;
import com.dorrerio.tsdb.dto.logs.LogSourceCtx;

import java.util.ArrayList;
import java.util.List;

public class GraphContext {
	
	/**
	 * Starts null and nothing here sets it, so a caller must test for null before parsing or
	 * evaluating it.
	 */
	private String derivedFormula = null;
	private String glbMetricId;
	private MeasureCtx measure = null;
	private SubjectContext subject = null;
	private GTagsContext gTags = null;
	private MetricOpSepc mOpSpec = null;
	/**
	 * Starts as an empty list rather than null, so callers can add to getmAttr() without creating
	 * one; setmAttr can still replace it with any list, or with null.
	 */
	private List<MAttrCtx> mAttr = new ArrayList<>();
	/**
	 * Also starts empty instead of null, for the same reason as mAttr.
	 */
	private List<String> namespace = new ArrayList<>();
	private String dataCenter;
	private DBSourceCtxTSDB dbSourceCtx; 
	private LogSourceCtx logSourceCtx;

	public LogSourceCtx getLogSourceCtx() {
		return logSourceCtx;
	}
	public void setLogSourceCtx(LogSourceCtx logSourceCtx) {
		this.logSourceCtx = logSourceCtx;
	}
	public DBSourceCtxTSDB getDbSourceCtx() {
		return dbSourceCtx;
	}
	public void setDbSourceCtx(DBSourceCtxTSDB dbSourceCtx) {
		this.dbSourceCtx = dbSourceCtx;
	}
	public String getDataCenter() {
		return dataCenter;
	}
	public void setDataCenter(String dataCenter) {
		this.dataCenter = dataCenter;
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
	
	public String getDerivedFormula() {
		return derivedFormula;
	}
	public void setDerivedFormula(String derivedFormula) {
		this.derivedFormula = derivedFormula;
	}
	public GTagsContext getgTags() {
		return gTags;
	}
	public void setgTags(GTagsContext gTags) {
		this.gTags = gTags;
	}
	public MetricOpSepc getmOpSpec() {
		return mOpSpec;
	}
	public void setmOpSpec(MetricOpSepc mOpSpec) {
		this.mOpSpec = mOpSpec;
	}
	public List<MAttrCtx> getmAttr() {
		// Returns the live list, not a copy, so additions made through the result change this
		// context.
		return mAttr;
	}
	public void setmAttr(List<MAttrCtx> mAttr) {
		this.mAttr = mAttr;
	}
	
	public List<String> getNamespace() {
		return namespace;
	}
	public void setNamespace(List<String> namespace) {
		this.namespace = namespace;
	}

	@Override
	public String toString() {
		// StringBuilder.append writes "null" for a null reference, so unset fields print as null
		// instead of throwing.
		StringBuilder builder = new StringBuilder();
		builder.append("GraphContext [derivedFormula=");
		builder.append(derivedFormula);
		builder.append(", glbMetricId=");
		builder.append(glbMetricId);
		builder.append(", measure=");
		builder.append(measure);
		builder.append(", subject=");
		builder.append(subject);
		builder.append(", gTags=");
		builder.append(gTags);
		builder.append(", mOpSpec=");
		builder.append(mOpSpec);
		builder.append(", mAttr=");
		builder.append(mAttr);
		builder.append(", namespace=");
		builder.append(namespace);
		builder.append(", dataCenter=");
		builder.append(dataCenter);
		builder.append(", dbSourceCtx=");
		builder.append(dbSourceCtx);
		builder.append(", logSourceCtx=");
		builder.append(logSourceCtx);
		builder.append("]");
		return builder.toString();
	}
	
	
	

}
