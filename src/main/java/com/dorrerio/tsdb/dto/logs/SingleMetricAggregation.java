package com.dorrerio.tsdb.dto.logs;

/**
 * One metric aggregation entry. No setter validates its input, and no field starts with a value,
 * so all getters return null until set.
 */
public class SingleMetricAggregation {

	private String 	id;
	private String 	aggType;
	/**
	 * field and metfield are independent. Nothing here requires one, both or neither to be set.
	 */
	private String 	field;
	private Metfield metfield;
	private MetAgg metAgg;
	/**
	 * A Boolean, not a boolean: it may be null as well as true or false. Unboxing a null value
	 * throws NullPointerException.
	 */
	private Boolean isMetricFieldAgg;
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
	 * @return the metfield
	 */
	public Metfield getMetfield() {
		return metfield;
	}
	/**
	 * @param metfield the metfield to set
	 */
	public void setMetfield(Metfield metfield) {
		this.metfield = metfield;
	}
	/**
	 * @return the metAgg
	 */
	public MetAgg getMetAgg() {
		return metAgg;
	}
	/**
	 * @param metAgg the metAgg to set
	 */
	public void setMetAgg(MetAgg metAgg) {
		this.metAgg = metAgg;
	}
	/**
	 * @return the isMetricFieldAgg
	 */
	public Boolean getIsMetricFieldAgg() {
		return isMetricFieldAgg;
	}
	/**
	 * @param isMetricFieldAgg the isMetricFieldAgg to set
	 */
	public void setIsMetricFieldAgg(Boolean isMetricFieldAgg) {
		this.isMetricFieldAgg = isMetricFieldAgg;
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
	 * The nested metfield and metAgg objects print through their own toString; unset ones print as
	 * "null".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SingleMetricAggregation [id=");
		builder.append(id);
		builder.append(", aggType=");
		builder.append(aggType);
		builder.append(", field=");
		builder.append(field);
		builder.append(", metfield=");
		builder.append(metfield);
		builder.append(", metAgg=");
		builder.append(metAgg);
		builder.append(", isMetricFieldAgg=");
		builder.append(isMetricFieldAgg);
		builder.append(", customName=");
		builder.append(customName);
		builder.append("]");
		return builder.toString();
	}
	
	
	
}
