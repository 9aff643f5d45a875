/*
 * Carries one honeycomb request: layout and group-by strings, byte level, link and sort codes, an
 * int limit, an operator string, three double thresholds, a widget flag, and nested filter,
 * drill-down and template objects. It is filled either through the full constructor or field by
 * field through setters. Nothing here validates a value or relates one field to another.
 */
package com.dorrerio.tsdb.dto.data;

public class HoneycombRequestDTO {
	
	private String layout;
	private byte level;
	private String groupBy;
	/**
	 * An int limit that defaults to 0; no bound or sign is checked on set.
	 */
	private int lpLimit;
	private byte linkedWith;
	private String operator;
	/**
	 * critical, major and minor default to 0.0, and no order among the three is enforced here, so
	 * each can be set on its own.
	 */
	private double critical; 
	private double major; 
	private double minor; 
	private byte sorting;
	private boolean widgetMetric;
	/**
	 * May be null: neither constructor creates a default filter, drill-down or template object.
	 */
	private HoneyCombFilter filter;
	private DrillDownHoneyComb drilldown;
	private HoneyCombTemplateFavoriteInfo templateInfo;



	/**
	 * Leaves every field at its Java default: null for the strings and nested objects, 0 for the
	 * numbers, and false for widgetMetric.
	 */
	public HoneycombRequestDTO() {}
	
	/**
	 * Assigns every field except widgetMetric, which stays false until setWidgetMetric is called.
	 * The nested objects are kept by reference, so later changes to them show through this
	 * request.
	 */
	public HoneycombRequestDTO(String layout, byte level, String groupBy, int lpLimit, byte linkedWith, String operator,
			double critical, double major, double minor, byte sorting,
			HoneyCombFilter filter, DrillDownHoneyComb drilldown,
			HoneyCombTemplateFavoriteInfo templateInfo) {
		super();
		this.layout = layout;
		this.level = level;
		this.groupBy = groupBy;
		this.lpLimit = lpLimit;
		this.linkedWith = linkedWith;
		this.operator = operator;
		this.critical = critical;
		this.major = major;
		this.minor = minor;
		this.sorting = sorting;
		this.filter = filter;
		this.drilldown = drilldown;
		this.templateInfo = templateInfo;
	}
	public String getGroupBy() {
		return groupBy;
	}
	public void setGroupBy(String groupBy) {
		this.groupBy = groupBy;
	}
	public String getLayout() {
		return layout;
	}
	public void setLayout(String layout) {
		this.layout = layout;
	}
	public byte getLevel() {
		return level;
	}
	public void setLevel(byte level) {
		this.level = level;
	}
	public int getLpLimit() {
		return lpLimit;
	}
	public void setLpLimit(int lpLimit) {
		this.lpLimit = lpLimit;
	}
	public byte getLinkedWith() {
		return linkedWith;
	}
	public void setLinkedWith(byte linkedWith) {
		this.linkedWith = linkedWith;
	}
	public String getOperator() {
		return operator;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public double getCritical() {
		return critical;
	}
	public void setCritical(double critical) {
		this.critical = critical;
	}
	public double getMajor() {
		return major;
	}
	public void setMajor(double major) {
		this.major = major;
	}
	public double getMinor() {
		return minor;
	}
	public void setMinor(double minor) {
		this.minor = minor;
	}
	public byte getSorting() {
		return sorting;
	}
	public void setSorting(byte sorting) {
		this.sorting = sorting;
	}
	public boolean isWidgetMetric() {
		return widgetMetric;
	}
	public void setWidgetMetric(boolean widgetMetric) {
		this.widgetMetric = widgetMetric;
	}
	public HoneyCombFilter getFilter() {
		return filter;
	}
	public void setFilter(HoneyCombFilter filter) {
		this.filter = filter;
	}
	public DrillDownHoneyComb getDrilldown() {
		return drilldown;
	}
	public void setDrilldown(DrillDownHoneyComb drilldown) {
		this.drilldown = drilldown;
	}
	public HoneyCombTemplateFavoriteInfo getTemplateInfo() {
		return templateInfo;
	}
	public void setTemplateInfo(HoneyCombTemplateFavoriteInfo templateInfo) {
		this.templateInfo = templateInfo;
	}
	
	@Override
	public String toString() {
		// The nested filter, drilldown and templateInfo print through their own toString, or as
		// null when they are unset.
		StringBuilder builder = new StringBuilder();
		builder.append("HoneycombRequestDTO [layout=");
		builder.append(layout);
		builder.append(", level=");
		builder.append(level);
		builder.append(", lpLimit=");
		builder.append(lpLimit);
		builder.append(", linkedWith=");
		builder.append(linkedWith);
		builder.append(", operator=");
		builder.append(operator);
		builder.append(", critical=");
		builder.append(critical);
		builder.append(", major=");
		builder.append(major);
		builder.append(", minor=");
		builder.append(minor);
		builder.append(", sorting=");
		builder.append(sorting);
		builder.append(", widgetMetric=");
		builder.append(widgetMetric);
		builder.append(", filter=");
		builder.append(filter);
		builder.append(", drilldown=");
		builder.append(drilldown);
		builder.append(", templateInfo=");
		builder.append(templateInfo);
		builder.append("]");
		return builder.toString();
	}


	
	
			

}
