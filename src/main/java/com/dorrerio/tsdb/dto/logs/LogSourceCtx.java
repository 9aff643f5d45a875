package com.dorrerio.tsdb.dto.logs;

import com.dorrerio.tsdb.dto.db.BaseSourceCtx;

import java.util.Arrays;

/**
 * toString below lists only the fields declared here; anything inherited from BaseSourceCtx is
 * left out.
 */
public class LogSourceCtx extends BaseSourceCtx {
	private String nfWidgetQuery;
	private String nfIndexPattern;
	private String requestType;
	/**
	 * A plain String here, unlike SingleBucketAggregation, whose interval is an Interval object.
	 */
	private String interval;
	/**
	 * gte and lte are primitive longs that default to 0, so an unset value cannot be told apart
	 * from an explicit 0. Nothing here checks that gte is at most lte.
	 */
	private long gte;
	private long lte;
	private String query;
	private String indexPattern;
	private String timezone;
	/**
	 * Both arrays are stored and returned by reference, so later writes into an array by any
	 * holder show up here. Both start as null.
	 */
	private SingleMetricAggregation[] metricAggregation;
	private SingleBucketAggregation[] bucketAggregation;
	/**
	 * @return the nfWidgetQuery
	 */
	public String getNfWidgetQuery() {
		return nfWidgetQuery;
	}
	/**
	 * @param nfWidgetQuery the nfWidgetQuery to set
	 */
	public void setNfWidgetQuery(String nfWidgetQuery) {
		this.nfWidgetQuery = nfWidgetQuery;
	}
	/**
	 * @return the nfIndexPattern
	 */
	public String getNfIndexPattern() {
		return nfIndexPattern;
	}
	/**
	 * @param nfIndexPattern the nfIndexPattern to set
	 */
	public void setNfIndexPattern(String nfIndexPattern) {
		this.nfIndexPattern = nfIndexPattern;
	}
	/**
	 * @return the requestType
	 */
	public String getRequestType() {
		return requestType;
	}
	/**
	 * @param requestType the requestType to set
	 */
	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}
	
	
	/**
	 * @return the interval
	 */
	public String getInterval() {
		return interval;
	}
	/**
	 * @param interval the interval to set
	 */
	public void setInterval(String interval) {
		this.interval = interval;
	}
	/**
	 * @return the gte
	 */
	public long getGte() {
		return gte;
	}
	/**
	 * @param gte the gte to set
	 */
	public void setGte(long gte) {
		this.gte = gte;
	}
	/**
	 * @return the lte
	 */
	public long getLte() {
		return lte;
	}
	/**
	 * @param lte the lte to set
	 */
	public void setLte(long lte) {
		this.lte = lte;
	}
	/**
	 * @return the query
	 */
	public String getQuery() {
		return query;
	}
	/**
	 * @param query the query to set
	 */
	public void setQuery(String query) {
		this.query = query;
	}
	/**
	 * @return the indexPattern
	 */
	public String getIndexPattern() {
		return indexPattern;
	}
	/**
	 * @param indexPattern the indexPattern to set
	 */
	public void setIndexPattern(String indexPattern) {
		this.indexPattern = indexPattern;
	}
	/**
	 * @return the timezone
	 */
	public String getTimezone() {
		return timezone;
	}
	/**
	 * @param timezone the timezone to set
	 */
	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}
	/**
	 * @return the metricAggregation
	 */
	public SingleMetricAggregation[] getMetricAggregation() {
		return metricAggregation;
	}
	/**
	 * @param metricAggregation the metricAggregation to set
	 */
	public void setMetricAggregation(SingleMetricAggregation[] metricAggregation) {
		this.metricAggregation = metricAggregation;
	}
	/**
	 * @return the bucketAggregation
	 */
	public SingleBucketAggregation[] getBucketAggregation() {
		return bucketAggregation;
	}
	/**
	 * @param bucketAggregation the bucketAggregation to set
	 */
	public void setBucketAggregation(SingleBucketAggregation[] bucketAggregation) {
		this.bucketAggregation = bucketAggregation;
	}
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("LogSourceCtx [nfWidgetQuery=");
		builder.append(nfWidgetQuery);
		builder.append(", nfIndexPattern=");
		builder.append(nfIndexPattern);
		builder.append(", requestType=");
		builder.append(requestType);
		builder.append(", interval=");
		builder.append(interval);
		builder.append(", gte=");
		builder.append(gte);
		builder.append(", lte=");
		builder.append(lte);
		builder.append(", query=");
		builder.append(query);
		builder.append(", indexPattern=");
		builder.append(indexPattern);
		builder.append(", timezone=");
		builder.append(timezone);
		builder.append(", metricAggregation=");
		// Arrays.toString prints each element, or "null" for a null array. Appending the array
		// directly would print only its type and hash code.
		builder.append(Arrays.toString(metricAggregation));
		builder.append(", bucketAggregation=");
		builder.append(Arrays.toString(bucketAggregation));
		builder.append("]");
		return builder.toString();
	}
	
}
