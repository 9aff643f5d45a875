/*
 * Holds one threshold category: an operator string and three float levels named green, yellow and
 * red. Each has a plain getter and setter, and toString prints all four.
 */
package com.dorrerio.tsdb.dto.data;

public class Category {

	/**
	 * Starts as an empty string rather than null, so reading it before setOperator runs gives "".
	 */
	private String operator = "";
	private float green;
	private float yellow;
	private float red;
	
	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public float getGreen() {
		return green;
	}

	public void setGreen(float green) {
		this.green = green;
	}

	public float getYellow() {
		return yellow;
	}

	public void setYellow(float yellow) {
		this.yellow = yellow;
	}

	public float getRed() {
		return red;
	}

	public void setRed(float red) {
		this.red = red;
	}

	@Override
	public String toString() {
		return "Category [operator=" + operator + ", green=" + green + ", yellow=" + yellow + ", red=" + red + "]";
	}

}
