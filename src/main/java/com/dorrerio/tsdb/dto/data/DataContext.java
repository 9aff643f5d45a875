/*
 * Groups the inputs for one data request: a Filter, an optional DerivedCtx, graph contexts,
 * correlation and threshold settings, aggregation options, bucket config, account name, data
 * source type and namespaces. Callers build it with one of three constructors and then call
 * setters, and DataContextRequestDTO carries it as dataCtx. Fields a constructor does not take
 * keep their declared defaults, so both full constructors leave derivedCtx null, derivedFlag at
 * -1, limit at 0, accountName null, dataSourceType as TSDB and namespace as an empty list.
 */
package com.dorrerio.tsdb.dto.data;

import com.dorrerio.tsdb.dto.common.BucketConfig;
import com.dorrerio.tsdb.dto.common.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataContext {
	private Filter ft = null;
	private DerivedCtx derivedCtx;
	/**
	 * Defaults to -1 rather than 0, so an unset flag differs from an explicit 0.
	 */
	private short derivedFlag = -1;
	
	/**
	 * The array is stored by reference from the constructor or setter, so later changes to the
	 * caller's array show through here.
	 */
	private GraphContext[] gCtx = null;
	/**
	 * The field name starts with a capital S, but the accessors are getSelfTrend and setSelfTrend
	 * and the setter parameter is selfTrend.
	 */
	private byte SelfTrend = 0;
	private CorrelatedContext corellatedCtx = null;
	private List<MetricDataFilter> metricDataFilter;
	private List<Category> threshold;
	/**
	 * A short holds at most 32767, so a larger int cast to short by a caller wraps before it
	 * arrives here.
	 */
	private short limit = 0 ;
	/**
	 * Aggregation is on by default, and the no-argument constructor keeps it true until setAggr
	 * changes it.
	 */
	private boolean aggr = true;
	private byte aggrVal = 0;
	/**
	 * Public, unlike the other fields, so it can be read or replaced directly as well as through
	 * getBuketConf and setBuketConf.
	 */
	public BucketConfig buketConf = null;
        private String accountName = null;
        /**
         * Defaults to the string TSDB, and no constructor sets it, so only setDataSourceType
         * changes it.
         */
        private String dataSourceType = "TSDB";
	/**
	 * Starts as an empty ArrayList, so getNamespace returns a usable list until setNamespace swaps
	 * in another one, possibly null.
	 */
	private List<String> namespace = new ArrayList<String>();


	public DataContext() {
		super();
	}

	/**
	 * Leaves buketConf at null; use the nine-argument form or setBuketConf to supply one.
	 */
	public DataContext(Filter ft, GraphContext[] gCtx, byte SelfTrend, CorrelatedContext corellatedCtx,
			List<MetricDataFilter> metricDataFilter, List<Category> threshold, boolean aggr, byte aggrVal) {
		super();
		this.ft = ft;
		this.gCtx = gCtx;
		this.SelfTrend = SelfTrend;
		this.corellatedCtx = corellatedCtx;
		this.metricDataFilter = metricDataFilter;
		this.threshold = threshold;
		this.aggr = aggr;
		this.aggrVal = aggrVal;
	}

	/**
	 * Same assignments as the eight-argument constructor, plus buketConf.
	 */
	public DataContext(Filter ft, GraphContext[] gCtx, byte SelfTrend, CorrelatedContext corellatedCtx,
			List<MetricDataFilter> metricDataFilter, List<Category> threshold, boolean aggr, 
			byte aggrVal, BucketConfig buketConf)
	{
		super();
		this.ft = ft;
		this.gCtx = gCtx;
		this.SelfTrend = SelfTrend;
		this.corellatedCtx = corellatedCtx;
		this.metricDataFilter = metricDataFilter;
		this.threshold = threshold;
		this.aggr = aggr;
		this.aggrVal = aggrVal;
		this.buketConf = buketConf;
	}

	public BucketConfig getBuketConf() {
		return buketConf;
	}

	public void setBuketConf(BucketConfig buketConf) {
		this.buketConf = buketConf;
	}

	public Filter getFt() {
		return ft;
	}

	public void setFt(Filter ft) {
		this.ft = ft;
	}

	public GraphContext[] getgCtx() {
		return gCtx;
	}

	public void setgCtx(GraphContext[] gCtx) {
		this.gCtx = gCtx;
	}

	public byte getSelfTrend() {
		return SelfTrend;
	}

	public void setSelfTrend(byte selfTrend) {
		this.SelfTrend = selfTrend;
	}

	public CorrelatedContext getCorellatedCtx() {
		return corellatedCtx;
	}

	public void setCorellatedCtx(CorrelatedContext corellatedCtx) {
		this.corellatedCtx = corellatedCtx;
	}

	public List<MetricDataFilter> getMetricDataFilter() {
		return metricDataFilter;
	}

	public void setMetricDataFilter(List<MetricDataFilter> metricDataFilter) {
		this.metricDataFilter = metricDataFilter;
	}

	public List<Category> getThreshold() {
		return threshold;
	}

	public void setThreshold(List<Category> threshold) {
		this.threshold = threshold;
	}


	public DerivedCtx getDerivedCtx() {
		return derivedCtx;
	}

	public void setDerivedCtx(DerivedCtx derivedCtx) {
		this.derivedCtx = derivedCtx;
	}

	public short getDerivedFlag() {
		return derivedFlag;
	}

	public void setDerivedFlag(short derivedFlag) {
		this.derivedFlag = derivedFlag;
	}

	public short getLimit() {
		return limit;
	}

	public void setLimit(short limit) {
		this.limit = limit;
	}

	public boolean isAggr() {
		return aggr;
	}

	public void setAggr(boolean aggr) {
		this.aggr = aggr;
	}

	public byte getAggrVal() {
		return aggrVal;
	}

	public void setAggrVal(byte aggrVal) {
		this.aggrVal = aggrVal;
	}

        public String getAccountName() {
            return accountName;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public String getDataSourceType() {
            return dataSourceType;
        }

        public void setDataSourceType(String dataSourceType) {
            this.dataSourceType = dataSourceType;
        }

	public List<String> getNamespace() {
    		return namespace;
  	}

  	public void setNamespace(List<String> namespace) {
    		this.namespace = namespace;
  	} 


	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("DataContext [ft=");
		builder.append(ft);
		builder.append(", derivedCtx=");
		builder.append(derivedCtx);
		builder.append(", derivedFlag=");
		builder.append(derivedFlag);
		builder.append(", gCtx=");
		// Arrays.toString prints each GraphContext, or null if gCtx was never set; appending the
		// array itself would print only its type and identity hash.
		builder.append(Arrays.toString(gCtx));
		builder.append(", SelfTrend=");
		builder.append(SelfTrend);
		builder.append(", corellatedCtx=");
		builder.append(corellatedCtx);
		builder.append(", metricDataFilter=");
		builder.append(metricDataFilter);
		builder.append(", threshold=");
		builder.append(threshold);
		builder.append(", limit=");
		builder.append(limit);
		builder.append(", aggr=");
		builder.append(aggr);
		builder.append(", aggrVal=");
		builder.append(aggrVal);
		builder.append(", buketConf=");
		builder.append(buketConf);
		  builder.append(", accountName=");
                builder.append(accountName);
                builder.append(", dataSourceType=");
                builder.append(dataSourceType);
        	builder.append(", namespace=");
        	builder.append(namespace);

		builder.append("]");
		return builder.toString();
	}

	
}
