/*
 * Mutable request holder whose fields are all set and read through plain accessors with no
 * validation, so any consistency between them is left to callers. Numeric fields start at sentinel
 * values (-1 for opType and tr, 0 for unitMask and aggrVal) and references start null, which lets
 * code tell an unset field from a supplied one. Subclasses such as PhaseListReqDTO inherit the
 * whole field set.
 */
package com.dorrerio.tsdb.dto.common;

import com.dorrerio.tsdb.dto.data.Cctx;

import java.nio.ByteBuffer;

public class BaseRequest {
	private Duration duration = null;
	/**
	 * -1 marks an opType that was never set; any value passed to setOpType replaces it.
	 */
	private short opType = -1;
	private int tr = -1;
	private Cctx cctx = null;
	private String appId = null;
	private String clientId = null;
	private String requestId = null;
	private ByteBuffer requestJson;
	private short unitMask = 0;
	/**
	 * Aggregation is on by default, so a request that never calls setAggr reads as aggregated.
	 */
	private boolean aggr = true;
	private byte aggrVal = 0;
	private boolean notMergedData = false;
	
	public String getRequestId() {
		return requestId;
	}
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
	
	public ByteBuffer getRequestJson() {
		return requestJson;
	}
	
	/**
	 * Writes the same field as setRequestJson, so either setter gives the same result.
	 */
	public void setRequesJson(ByteBuffer requestJson) {
		this.requestJson = requestJson;
	}

	public short getOpType() {
		return opType;
	}
	public void setOpType(short opType) {
		this.opType = opType;
	}

	public int getTr() {
		return tr;
	}
	public void setTr(int tr) {
		this.tr = tr;
	}
	
	public Cctx getCctx() {
		return cctx;
	}
	public void setCctx(Cctx cctx) {
		this.cctx = cctx;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getClientId() {
		return clientId;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	
	public Duration getDuration() {
		return duration;
	}
	public void setDuration(Duration duration) {
		this.duration = duration;
	}

	public short getUnitMask() {
		return unitMask;
	}

	public void setUnitMask(short unitMask) {
		this.unitMask = unitMask;
	}

	public boolean isAggr() {
		return aggr;
	}

	public void setAggr(boolean aggr) {
		this.aggr = aggr;
	}

	public byte getAggrVal() {
		return aggrVal;
	}

	public void setAggrVal(byte aggrVal) {
		this.aggrVal = aggrVal;
	}

	public void setRequestJson(ByteBuffer requestJson) {
		this.requestJson = requestJson;
	}

	public boolean isNotMergedData() {
		return notMergedData;
	}

	public void setNotMergedData(boolean notMergedData) {
		this.notMergedData = notMergedData;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// The ByteBuffer is appended through its own toString, which shows position, limit and
		// capacity rather than the bytes, so the JSON body never appears in this text.
		builder.append("BaseRequest [duration=");
		builder.append(duration);
		builder.append(", opType=");
		builder.append(opType);
		builder.append(", tr=");
		builder.append(tr);
		builder.append(", cctx=");
		builder.append(cctx);
		builder.append(", appId=");
		builder.append(appId);
		builder.append(", clientId=");
		builder.append(clientId);
		builder.append(", requestId=");
		builder.append(requestId);
		builder.append(", requestJson=");
		builder.append(requestJson);
		builder.append(", unitMask=");
		builder.append(unitMask);
		builder.append(", aggr=");
		builder.append(aggr);
		builder.append(", aggrVal=");
		builder.append(aggrVal);
		builder.append(", notMergedData=");
		builder.append(notMergedData);
		builder.append("]");
		return builder.toString();
	}
	
	
}
