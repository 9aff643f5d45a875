/*
 * A response that extends BaseResponse with an operation code, a message string and a list of
 * MonitorCountertDTO rows; toString also prints the inherited getStatus() value.
 */
package com.dorrerio.tsdb.dto.data;

import com.dorrerio.tsdb.dto.common.BaseResponse;

import java.util.ArrayList;

public class MonResponseContextDTO extends BaseResponse {
	
	/**
	 * Starts at -1 and keeps that value until setOpCode is called.
	 */
	private int opCode = -1;
	/**
	 * Starts as an empty list, not null, and the getter returns this same list, so a caller that
	 * adds to it changes this response.
	 */
	private ArrayList<MonitorCountertDTO> arrayList = new ArrayList<>();
	private String rtcMsg = "";

	public String getRtcMsg() {
		return rtcMsg;
	}

	public void setRtcMsg(String rtcMsg) {
		this.rtcMsg = rtcMsg;
	}

	public int getOpCode() {
		return opCode;
	}

	public void setOpCode(int opCode) {
		this.opCode = opCode;
	}

	public ArrayList<MonitorCountertDTO> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<MonitorCountertDTO> arrayList) {
		this.arrayList = arrayList;
	}

	@Override
	public String toString() {
		return "MonResponseContextDTO [opCode=" + opCode + ", arrayList=" + arrayList + ", rtcMsg=" + rtcMsg
				+ ", getStatus()=" + getStatus() + "]";
	}
	
	
}
