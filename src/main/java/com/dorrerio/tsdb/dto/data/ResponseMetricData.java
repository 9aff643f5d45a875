/*
 * Carries one metric series for a response: its subject, tags, measure and global id; per-interval
 * arrays of avg, min, max, count, sumCount and sumSquare; optional summary, percentile and slab
 * data; and several flags and settings. Three argument constructors chain into the widest one, and
 * a no-argument constructor leaves everything at its defaults. Arrays and the summary are stored
 * and returned by reference, so a caller that mutates one changes what this object reports.
 */
package com.dorrerio.tsdb.dto.data;

import com.dorrerio.tsdb.bufferresponse.dto.data.SummaryData;
import com.dorrerio.tsdb.dto.common.GTagsContext;
import com.dorrerio.tsdb.dto.common.MeasureCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;

import java.util.Arrays;

public class ResponseMetricData {

	private SubjectContext subject;

	/**
	 * gTags is set only by the nineteen- and twenty-one-argument constructors or by setgTags; the
	 * eighteen-argument form leaves it null.
	 */
	private GTagsContext gTags;

	private MeasureCtx measure;

	private String glbMetricId;

	/**
	 * Defaults to false and is not a constructor parameter, so only setCummulativeDerivedFlag
	 * changes it.
	 */
	private boolean cummulativeDerivedFlag;
	
	private boolean dynamicComparisionEnabled;

	/**
	 * dataType and nativeFreq start at -1; the no-argument constructor keeps that value, while the
	 * argument constructors overwrite it with whatever is passed.
	 */
	private int dataType = -1;
	// native frequency
	private int nativeFreq = -1;

	/**
	 * The statistic arrays start null; nothing here checks that they share a length or line up
	 * with timestamps, so keeping indexes aligned across them is left to the code that fills them.
	 */
	private double[] avg = null;
	private double[] min = null;
	private double[] max = null;
	private double[] count = null;
	private double[] sumCount = null;
	/**
	 * sumSquare has no initializer, but as a reference field it also starts null, like its
	 * neighbours.
	 */
	private double[] sumSquare;
	// summary stored
	private SummaryData summary = null;

	// Percentile stored
	private double[] percentile = null;

	/**
	 * slabName and slabCount are separate arrays, and this class does not tie them together, so
	 * any pairing by index and any equal-length rule is left to the producer.
	 */
	private String[] slabName = null;
	private double[] slabCount = null;

	// If it is DC then dcName
	private String dcName = null;

	// If it is true it is baseline Graph
	private boolean baselineGraph;
	// If it is GDF then componentName
	private String componentName = null;
	
	/**
	 * A byte, so a larger int such as 200 becomes -56 when cast in; it starts at 0 and no
	 * constructor sets it.
	 */
	private byte gctxIndex;
	
	/**
	 * Starts at 0 and is changed only through setDelay.
	 */
	private int delay = 0;
	
	/**
	 * tsData and timestamps are set only by their setters; both start null, and toString prints
	 * null for them until they are set.
	 */
	private long[] tsData = null;

	private long[] timestamps = null;

	/**
	 * tr starts at -1, and the two shorter argument constructors also pass -1, so only the widest
	 * constructor or setTr gives it another value.
	 */
	private int tr = -1;

	/**
	 * Leaves every field at its declared default: references null, flags false, gctxIndex and
	 * delay 0, and dataType, nativeFreq and tr -1.
	 */
	public ResponseMetricData() {

	}
	public ResponseMetricData(SubjectContext subject, MeasureCtx measure, String glbMetricId, int dataType,
	    int nativeFreq, double[] avg, double[] min, double[] max, double[] count, double[] sumCount, double[] sumSquare,
	    SummaryData summary, double[] percentile, String[] slabName, double[] slabCount, String dcName,
	    boolean baselineGraph, String componentName) {
		// Delegates to the widest constructor with gTags null, dynamic comparison off and tr set
		// to -1.
		this(subject, measure, glbMetricId, dataType, nativeFreq, avg, min, max, count, sumCount, sumSquare, summary,
		    percentile, slabName, slabCount, dcName, baselineGraph, componentName, null, false, -1);
	}

	public ResponseMetricData(SubjectContext subject, MeasureCtx measure, String glbMetricId, int dataType,
	    int nativeFreq, double[] avg, double[] min, double[] max, double[] count, double[] sumCount, double[] sumSquare,
	    SummaryData summary, double[] percentile, String[] slabName, double[] slabCount, String dcName,
	    boolean baselineGraph, String componentName, GTagsContext gTags) {
		// Same delegation, but keeps the given gTags; dynamic comparison stays off and tr stays
		// -1.
		this(subject, measure, glbMetricId, dataType, nativeFreq, avg, min, max, count, sumCount, sumSquare, summary,
		    percentile, slabName, slabCount, dcName, baselineGraph, componentName, gTags, false, -1);
	}

	public ResponseMetricData(SubjectContext subject, MeasureCtx measure, String glbMetricId, int dataType,
	    int nativeFreq, double[] avg, double[] min, double[] max, double[] count, double[] sumCount, double[] sumSquare,
	    SummaryData summary, double[] percentile, String[] slabName, double[] slabCount, String dcName,
	    boolean baselineGraph, String componentName, GTagsContext gTags, boolean dynamicComparisionEnabled, int tr) {
		// Assigns each argument directly without copying the arrays or the summary, so the caller
		// and this object share them.
		super();
		this.subject = subject;
		this.measure = measure;
		this.glbMetricId = glbMetricId;
		this.dataType = dataType;
		this.nativeFreq = nativeFreq;
		this.avg = avg;
		this.min = min;
		this.max = max;
		this.count = count;
		this.sumCount = sumCount;
		this.sumSquare = sumSquare;
		this.summary = summary;
		this.percentile = percentile;
		this.slabName = slabName;
		this.slabCount = slabCount;
		this.dcName = dcName;
		this.baselineGraph = baselineGraph;
		this.componentName = componentName;
		this.gTags = gTags;
		this.dynamicComparisionEnabled = dynamicComparisionEnabled;
		this.tr = tr;
	}

	public long[] getTsData() {
		return tsData;
	}

	public void setTsData(long[] tsData) {
		this.tsData = tsData;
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

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public int getNativeFreq() {
		return nativeFreq;
	}

	public void setNativeFreq(int nativeFreq) {
		this.nativeFreq = nativeFreq;
	}

	public double[] getAvg() {
		return avg;
	}

	public void setAvg(double[] avg) {
		this.avg = avg;
	}

	public double[] getMin() {
		return min;
	}

	public void setMin(double[] min) {
		this.min = min;
	}

	public double[] getMax() {
		return max;
	}

	public void setMax(double[] max) {
		this.max = max;
	}

	public double[] getCount() {
		return count;
	}

	public void setCount(double[] count) {
		this.count = count;
	}

	public double[] getSumCount() {
		return sumCount;
	}

	public void setSumCount(double[] sumCount) {
		this.sumCount = sumCount;
	}

	public double[] getSumSquare() {
		return sumSquare;
	}

	public void setSumSquare(double[] sumSquare) {
		this.sumSquare = sumSquare;
	}

	public SummaryData getSummary() {
		return summary;
	}

	public void setSummary(SummaryData summary) {
		this.summary = summary;
	}

	public double[] getPercentile() {
		return percentile;
	}

	public void setPercentile(double[] percentile) {
		this.percentile = percentile;
	}

	public String[] getSlabName() {
		return slabName;
	}

	public void setSlabName(String[] slabName) {
		this.slabName = slabName;
	}

	public double[] getSlabCount() {
		return slabCount;
	}

	public void setSlabCount(double[] slabCount) {
		this.slabCount = slabCount;
	}

	public String getDcName() {
		return dcName;
	}

	public void setDcName(String dcName) {
		this.dcName = dcName;
	}

	public boolean isBaselineGraph() {
		return baselineGraph;
	}

	public void setBaselineGraph(boolean baselineGraph) {
		this.baselineGraph = baselineGraph;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public boolean isCummulativeDerivedFlag() {
		return cummulativeDerivedFlag;
	}

	public void setCummulativeDerivedFlag(boolean cummulativeDerivedFlag) {
		this.cummulativeDerivedFlag = cummulativeDerivedFlag;
	}

	/**
	 * Accessors such as getgTags keep the field's lower-case first letter, so renaming one changes
	 * the property name that any JavaBeans-based mapper derives.
	 */
	public GTagsContext getgTags() {
		return gTags;
	}

	public void setgTags(GTagsContext gTags) {
		this.gTags = gTags;
	}

	public byte getGctxIndex() {
		return gctxIndex;
	}

	public void setGctxIndex(byte gctxIndex) {
		this.gctxIndex = gctxIndex;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}
	
	public boolean isDynamicComparisionEnabled() {
		return dynamicComparisionEnabled;
	}

	public void setDynamicComparisionEnabled(boolean dynamicComparisionEnabled) {
		this.dynamicComparisionEnabled = dynamicComparisionEnabled;
	}	
	
	public long[] getTimestamps() {
		return timestamps;
	}

	public void setTimestamps(long[] timestamps) {
		this.timestamps = timestamps;
	}
	
	public int getTr() {
		return tr;
	}

	public void setTr(int tr) {
		this.tr = tr;
	}

	@Override
	public String toString() {
		// Each array goes through Arrays.toString, which prints every element, so the output grows
		// with the length of the series.
		StringBuilder builder = new StringBuilder();
		builder.append("ResponseMetricData [subject=");
		builder.append(subject);
		builder.append(", gTags=");
		builder.append(gTags);
		builder.append(", measure=");
		builder.append(measure);
		builder.append(", glbMetricId=");
		builder.append(glbMetricId);
		builder.append(", cummulativeDerivedFlag=");
		builder.append(cummulativeDerivedFlag);
		builder.append(", dynamicComparisionEnabled=");
		builder.append(dynamicComparisionEnabled);
		builder.append(", dataType=");
		builder.append(dataType);
		builder.append(", nativeFreq=");
		builder.append(nativeFreq);
		builder.append(", avg=");
		builder.append(Arrays.toString(avg));
		builder.append(", min=");
		builder.append(Arrays.toString(min));
		builder.append(", max=");
		builder.append(Arrays.toString(max));
		builder.append(", count=");
		builder.append(Arrays.toString(count));
		builder.append(", sumCount=");
		builder.append(Arrays.toString(sumCount));
		builder.append(", sumSquare=");
		builder.append(Arrays.toString(sumSquare));
		builder.append(", summary=");
		builder.append(summary);
		builder.append(", percentile=");
		builder.append(Arrays.toString(percentile));
		builder.append(", slabName=");
		builder.append(Arrays.toString(slabName));
		builder.append(", slabCount=");
		builder.append(Arrays.toString(slabCount));
		builder.append(", dcName=");
		builder.append(dcName);
		builder.append(", baselineGraph=");
		builder.append(baselineGraph);
		builder.append(", componentName=");
		builder.append(componentName);
		builder.append(", gctxIndex=");
		builder.append(gctxIndex);
		builder.append(", delay=");
		builder.append(delay);
		builder.append(", tr=");
		builder.append(tr);
		builder.append(", tsData=");
		builder.append(Arrays.toString(tsData));
		builder.append(", timestamps=");
		builder.append(Arrays.toString(timestamps));
		builder.append("]");
		return builder.toString();
	}

	
}
