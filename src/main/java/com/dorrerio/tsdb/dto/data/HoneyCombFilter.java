/*
 * A mutable holder for one honeycomb filter: two byte codes, a four-slot int color array and two
 * strings, with a toString that prints every field.
 */
package com.dorrerio.tsdb.dto.data;

import java.util.Arrays;

public class HoneyCombFilter {
	private byte type;
	/**
	 * Defaults to four zeros. setColor stores whatever array it gets, of any length or null,
	 * without copying it.
	 */
	private int[] color = new int[4];
	private byte subject;
	private String value;
	private String patternInput;
	public byte getType() {
		return type;
	}
	public void setType(byte type) {
		this.type = type;
	}
	public int[] getColor() {
		return color;
	}
	public void setColor(int[] color) {
		this.color = color;
	}
	public byte getSubject() {
		return subject;
	}
	public void setSubject(byte subject) {
		this.subject = subject;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getPatternInput() {
		return patternInput;
	}
	public void setPatternInput(String patternInput) {
		this.patternInput = patternInput;
	}
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("HoneyCombFilter [type=");
		builder.append(type);
		builder.append(", color=");
		// Arrays.toString prints the elements, such as [0, 0, 0, 0] for the default, and prints
		// "null" for a null array.
		builder.append(Arrays.toString(color));
		builder.append(", subject=");
		builder.append(subject);
		builder.append(", value=");
		builder.append(value);
		builder.append(", patternInput=");
		builder.append(patternInput);
		builder.append("]");
		return builder.toString();
	}
	
	
	
	
	
	
	
}
