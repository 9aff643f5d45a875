/*
 * Holds the descriptive metadata of one SLO: its type and time-window codes, target and warning
 * threshold, identifying strings, tags, and creator and modification details. It is a plain
 * mutable bean. Nothing here checks that the threshold relates to the target in any particular
 * way, or that the codes fall in any range.
 */
package com.dorrerio.tsdb.dto.SLO;

import java.util.List;

public class SLOSummaryMetadata 
{
	/**
	 * Type and time_window are single-byte codes; any meaning they have is defined wherever they
	 * are read.
	 */
	private byte type;
	private byte time_window;
	private double target;
	private double warn_threshold;
	private String id;
	private String name;
	private String service_txn;
	private String user_journey;
	/**
	 * Null until set, unlike an empty list, so readers must null-check before iterating.
	 */
	private List<String> tags = null;
	private String creator;
	private String last_modifier;
	/**
	 * Both timestamps are stored as doubles, not as a date type, and no unit is enforced here.
	 */
	private double created_at;
	private double last_modified;
	public byte getType() {
		return type;
	}
	public void setType(byte type) {
		this.type = type;
	}
	public byte getTime_window() {
		return time_window;
	}
	public void setTime_window(byte time_window) {
		this.time_window = time_window;
	}
	public double getTarget() {
		return target;
	}
	public void setTarget(double target) {
		this.target = target;
	}
	public double getWarn_threshold() {
		return warn_threshold;
	}
	public void setWarn_threshold(double warn_threshold) {
		this.warn_threshold = warn_threshold;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getService_txn() {
		return service_txn;
	}
	public void setService_txn(String service_txn) {
		this.service_txn = service_txn;
	}
	public String getUser_journey() {
		return user_journey;
	}
	public void setUser_journey(String user_journey) {
		this.user_journey = user_journey;
	}
	/**
	 * Returns the stored list itself, not a copy, so changes made by a caller alter this metadata.
	 */
	public List<String> getTags() {
		return tags;
	}
	public void setTags(List<String> tags) {
		this.tags = tags;
	}
	public String getCreator() {
		return creator;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}
	public String getLast_modifier() {
		return last_modifier;
	}
	public void setLast_modifier(String last_modifier) {
		this.last_modifier = last_modifier;
	}
	public double getCreated_at() {
		return created_at;
	}
	public void setCreated_at(double created_at) {
		this.created_at = created_at;
	}
	public double getLast_modified() {
		return last_modified;
	}
	public void setLast_modified(double last_modified) {
		this.last_modified = last_modified;
	}
	/**
	 * Prints every field in declaration order, with tags rendered through the list's own toString.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SLOSummaryMetadata [type=");
		builder.append(type);
		builder.append(", time_window=");
		builder.append(time_window);
		builder.append(", target=");
		builder.append(target);
		builder.append(", warn_threshold=");
		builder.append(warn_threshold);
		builder.append(", id=");
		builder.append(id);
		builder.append(", name=");
		builder.append(name);
		builder.append(", service_txn=");
		builder.append(service_txn);
		builder.append(", user_journey=");
		builder.append(user_journey);
		builder.append(", tags=");
		builder.append(tags);
		builder.append(", creator=");
		builder.append(creator);
		builder.append(", last_modifier=");
		builder.append(last_modifier);
		builder.append(", created_at=");
		builder.append(created_at);
		builder.append(", last_modified=");
		builder.append(last_modified);
		builder.append("]");
		return builder.toString();
	}
}
