/*
 * Describes a roll-up unit as three byte codes (type, value and unit), plus a zone label and an
 * int tzInSec, all read and replaced through plain accessors.
 */
package com.dorrerio.tsdb.dto.data;

public class RollUpUnitObj {

	private byte type;
	private byte value;
	private byte unit;
	private String zoneLabel;
	private int tzInSec;

	/**
	 * Sets the three byte codes to -1 rather than Java's default 0, so a fresh object can be told
	 * apart from one whose codes were set to 0; zoneLabel stays null and tzInSec stays 0.
	 */
	public RollUpUnitObj() {
		this.type = -1;
		this.value = -1;
		this.unit = -1;
		this.zoneLabel = null;
		this.tzInSec = 0;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte getValue() {
		return value;
	}

	public void setValue(byte value) {
		this.value = value;
	}

	public byte getUnit() {
		return unit;
	}

	public void setUnit(byte unit) {
		this.unit = unit;
	}

	public String getZoneLabel() {
		return zoneLabel;
	}

	public void setZoneLabel(String zoneLabel) {
		this.zoneLabel = zoneLabel;
	}

	public int getTzInSec() {
		return tzInSec;
	}

	public void setTzInSec(int tzInSec) {
		this.tzInSec = tzInSec;
	}

	@Override
	public String toString() {
		return "RollUpUnitObj [type=" + type + ", value=" + value + ", unit=" + unit + ", zoneLabel=" + zoneLabel
		    + ", tzInSec=" + tzInSec + "]";
	}

}
