/*
 * Response holder whose timing map is stored wrapped: setRsTime puts the given map under the key
 * "self" in a one-element list, and getRsTime unwraps that same entry, so callers only ever deal
 * with the inner map.
 */
package com.dorrerio.tsdb.dto.common;

import com.dorrerio.tsdb.dto.data.Cctx;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BaseResponse {
	private ArrayList<Map<String, Map<Short, Long>>> rsTime = null;
	private Status status = null;
	private Cctx cctx = null;
	private String txName = null;
	private ByteBuffer responseJson;
	private RequestAttribute requestAttribute = null;

	/**
	 * Returns null when no timing was set, after clearRsTime, or when the first list entry is
	 * null; e.g. after setRsTime({1=5}) the list is [{self={1=5}}] and this returns {1=5}.
	 */
	public Map<Short, Long> getRsTime() {
		if (rsTime != null && rsTime.size() > 0) {
			Map<String, Map<Short, Long>> map = rsTime.get(0);
			if (map != null) {
				return map.get("self");
			}
		}
		return null;
	}

	/**
	 * Replaces any earlier list; a null argument is stored as {self=null}, which getRsTime also
	 * returns as null.
	 */
	public void setRsTime(Map<Short, Long> rsTime) {
		Map<String, Map<Short, Long>> mapOfRes = new HashMap<>();
		ArrayList<Map<String, Map<Short, Long>>> arraysOfRes = new ArrayList<>();
		mapOfRes.put("self", rsTime);
		arraysOfRes.add(mapOfRes);
		this.rsTime = arraysOfRes;
	}

	public void clearRsTime() {
		rsTime = null;
	}

	public ByteBuffer getResponseJson() {
		return responseJson;
	}

	public void setResponseJson(ByteBuffer responseJson) {
		this.responseJson = responseJson;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Cctx getCctx() {
		return cctx;
	}

	public void setCctx(Cctx cctx) {
		this.cctx = cctx;
	}

	public String getTxName() {
		return txName;
	}

	public void setTxName(String txName) {
		this.txName = txName;
	}

	public RequestAttribute getRequestAttribute() {
		return requestAttribute;
	}

	public void setRequestAttribute(RequestAttribute requestAttribute) {
		this.requestAttribute = requestAttribute;
	}

	@Override
	public String toString() {
		return "BaseResponse [rsTime=" + rsTime + ", status=" + status + ", cctx=" + cctx + ", txName=" + txName + ", requestAttribute=" + requestAttribute + "]";
	}
}
