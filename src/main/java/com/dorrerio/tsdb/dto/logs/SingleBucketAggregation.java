package com.dorrerio.tsdb.dto.logs;

/**
 * One bucket aggregation entry. No setter validates its input, and no field starts with a value,
 * so all getters return null until set.
 */
public class SingleBucketAggregation {
	private	String id;
	private	String aggType;
	/**
	 * field and buckfield are independent. Nothing here requires one, both or neither to be set.
	 */
	private String field;
	private	Buckfield buckfield;
	private	BuckAgg buckAgg;
	private	Interval interval;
	/**
	 * A Boolean, not a boolean: it may be null as well as true or false. Unboxing a null value,
	 * e.g. in an if condition, throws NullPointerException.
	 */
	private Boolean isDateBucket;
	private String 	customName;
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the aggType
	 */
	public String getAggType() {
		return aggType;
	}
	/**
	 * @param aggType the aggType to set
	 */
	public void setAggType(String aggType) {
		this.aggType = aggType;
	}
	/**
	 * @return the field
	 */
	public String getField() {
		return field;
	}
	/**
	 * @param field the field to set
	 */
	public void setField(String field) {
		this.field = field;
	}
	/**
	 * @return the buckfield
	 */
	public Buckfield getBuckfield() {
		return buckfield;
	}
	/**
	 * @param buckfield the buckfield to set
	 */
	public void setBuckfield(Buckfield buckfield) {
		this.buckfield = buckfield;
	}
	/**
	 * @return the buckAgg
	 */
	public BuckAgg getBuckAgg() {
		return buckAgg;
	}
	/**
	 * @param buckAgg the buckAgg to set
	 */
	public void setBuckAgg(BuckAgg buckAgg) {
		this.buckAgg = buckAgg;
	}
	/**
	 * @return the interval
	 */
	public Interval getInterval() {
		return interval;
	}
	/**
	 * @param interval the interval to set
	 */
	public void setInterval(Interval interval) {
		this.interval = interval;
	}
	/**
	 * @return the isDateBucket
	 */
	public Boolean getIsDateBucket() {
		return isDateBucket;
	}
	/**
	 * @param isDateBucket the isDateBucket to set
	 */
	public void setIsDateBucket(Boolean isDateBucket) {
		this.isDateBucket = isDateBucket;
	}
	/**
	 * @return the customName
	 */
	public String getCustomName() {
		return customName;
	}
	/**
	 * @param customName the customName to set
	 */
	public void setCustomName(String customName) {
		this.customName = customName;
	}
	/**
	 * The nested buckfield, buckAgg and interval objects print through their own toString; unset
	 * ones print as "null".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SingleBucketAggregation [id=");
		builder.append(id);
		builder.append(", aggType=");
		builder.append(aggType);
		builder.append(", field=");
		builder.append(field);
		builder.append(", buckfield=");
		builder.append(buckfield);
		builder.append(", buckAgg=");
		builder.append(buckAgg);
		builder.append(", interval=");
		builder.append(interval);
		builder.append(", isDateBucket=");
		builder.append(isDateBucket);
		builder.append(", customName=");
		builder.append(customName);
		builder.append("]");
		return builder.toString();
	}
	
	

}
