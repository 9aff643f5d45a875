/*
 * A request context that extends BaseRequest with string lists for technologies, tiers, servers,
 * mon entries and global mon ids, plus a status count, an operation byte and an event value. It
 * also declares short request-kind constants. Every list starts empty and each getter returns the
 * list itself, so callers can fill them in place.
 */
package com.dorrerio.tsdb.dto.data;

import com.dorrerio.tsdb.dto.common.BaseRequest;

import java.util.ArrayList;

public class MonRequestContextDTO extends BaseRequest 
{
	/**
	 * Short codes from 201 to 208; nothing in this class reads them.
	 */
	public static final short MON_TECHNOLOGY_STATS = 201;
	public static final short MON_TECHNOLOGY_STATS_TIER = 202;
	public static final short MON_TECHNOLOGY_STATS_SERVER = 203;
	public static final short MON_STATUS_DETAILS = 204;
	public static final short MON_STATUS_OVERALL = 205;
	public static final short MON_RTC_CALL = 207;
	public static final short MON_STATUS_LOW_DETAILS = 206;
	public static final short MON_EVENT_DETAILS = 208;
	
	private ArrayList<String> techList = new ArrayList<String>();
	private ArrayList<String> tierList = new ArrayList<String>();
	private ArrayList<String> serverList = new ArrayList<String>();
	private int statusCount = 0;
	private ArrayList<String> monList = new ArrayList<String>();
	private ArrayList<String> gMonIdList = new ArrayList<String>();
	/**
	 * Starts at -1 rather than 0, so a request whose operation was never set can be told apart
	 * from one set to 0.
	 */
	private byte operation = -1;
	/**
	 * Defaults to 0; it is only stored and printed here.
	 */
	private long eventPresent = 0;
	
	public MonRequestContextDTO(){}
	
	public long getEventPresent() {
		return eventPresent;
	}
	public void setEventPresent(long eventPresent) {
		this.eventPresent = eventPresent;
	}
	public ArrayList<String> getMonList() {
		return monList;
	}
	public void setMonList(ArrayList<String> monList) {
		this.monList = monList;
	}
	public ArrayList<String> getgMonIdList() {
		return gMonIdList;
	}
	public void setgMonIdList(ArrayList<String> gMonIdList) {
		this.gMonIdList = gMonIdList;
	}
	public byte getOperation() {
		return operation;
	}
	public void setOperation(byte operation) {
		this.operation = operation;
	}
	public ArrayList<String> getTechList() {
		return techList;
	}
	public void setTechList(ArrayList<String> techList) {
		this.techList = techList;
	}
	public ArrayList<String> getTierList() {
		return tierList;
	}
	public void setTierList(ArrayList<String> tierList) {
		this.tierList = tierList;
	}
	public ArrayList<String> getServerList() {
		return serverList;
	}
	public void setServerList(ArrayList<String> serverList) {
		this.serverList = serverList;
	}
	public int getStatusCount() {
		return statusCount;
	}
	public void setStatusCount(int statusCount) {
		this.statusCount = statusCount;
	}

	@Override
	public String toString() {
		// Each ArrayList prints its elements as [a, b]. super.toString() is not called, so fields
		// inherited from BaseRequest do not appear.
		return "MonRequestContextDTO [techList=" + techList + ", tierList="
				+ tierList + ", serverList=" + serverList + ", statusCount="
				+ statusCount + ", monList=" + monList + ", gMonIdList="
				+ gMonIdList + ", operation=" + operation + ", eventPresent="
				+ eventPresent + "]";
	}
	
	

}
