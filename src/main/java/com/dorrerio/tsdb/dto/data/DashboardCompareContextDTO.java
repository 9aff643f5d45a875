/*
 * Holds six int fields and four string fields, each with a getter and setter pair. toString lists
 * them with a StringBuilder in declaration order.
 */
package com.dorrerio.tsdb.dto.data;

public class DashboardCompareContextDTO {

	/**
	 * The int fields default to 0 when unset, so an explicit 0 cannot be told apart from a value
	 * that was never set.
	 */
	private int child;
	private String color;
	private int current;
	private int icData;
	private int running;
	private int selected;
	/**
	 * The accessors are named getmName and setmName, keeping the field's lower-case prefix as
	 * written.
	 */
	private String mName;
	private int parent;
	/**
	 * tr and tf default to null, and toString prints them as null until they are set.
	 */
	private String tr;
	private String tf;

	public int getChild() {
		return child;
	}

	public void setChild(int child) {
		this.child = child;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public int getIcData() {
		return icData;
	}

	public void setIcData(int icData) {
		this.icData = icData;
	}

	public int getRunning() {
		return running;
	}

	public void setRunning(int running) {
		this.running = running;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public int getParent() {
		return parent;
	}

	public void setParent(int parent) {
		this.parent = parent;
	}

	public String getTr() {
		return tr;
	}

	public void setTr(String tr) {
		this.tr = tr;
	}

	public String getTf() {
		return tf;
	}

	public void setTf(String tf) {
		this.tf = tf;
	}

	/**
	 * Appends every field once, between the class name and a closing bracket.
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("DashboardCompareContextDTO [child=");
		builder.append(child);
		builder.append(", color=");
		builder.append(color);
		builder.append(", current=");
		builder.append(current);
		builder.append(", icData=");
		builder.append(icData);
		builder.append(", running=");
		builder.append(running);
		builder.append(", selected=");
		builder.append(selected);
		builder.append(", mName=");
		builder.append(mName);
		builder.append(", parent=");
		builder.append(parent);
		builder.append(", tr=");
		builder.append(tr);
		builder.append(", tf=");
		builder.append(tf);
		builder.append("]");
		return builder.toString();
	}

}
