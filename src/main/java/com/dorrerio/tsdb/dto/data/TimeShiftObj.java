/*
 * Mutable holder for a time-shift setting: a byte type, an int value and two zone strings, one of
 * which the existing comment marks as the client side timezone. Every accessor reads or writes its
 * field directly, with no checks or conversion.
 */
package com.dorrerio.tsdb.dto.data;

public class TimeShiftObj {
	
	private byte type;
	private int value;
	private String tZone;
	private String uiTZone; //client side timezone coming from the UI
	

	public byte getType() {
		return type;
	}
	public void setType(byte type) {
		this.type = type;
	}
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
	public String gettZone() {
		return tZone;
	}
	public void settZone(String tZone) {
		this.tZone = tZone;
	}
	public String getUiTZone() {
		return uiTZone;
	}
	public void setUiTZone(String uiTZone) {
		this.uiTZone = uiTZone;
	}
	@Override
	public String toString() {
		return "TimeShiftObj [type=" + type + ", value=" + value + ", tZone="
				+ tZone + ", uiTZone=" + uiTZone + "]";
	}
	
	
}
