/*
 * Holds one row of monitoring counters and status for a named tech, tier, server and instance, and
 * is the element type of the list carried by MonResponseContextDTO. Each field has a getter and a
 * setter that read or replace it with no checks, and toString prints every field. Nothing in the
 * class ties the counters to each other, so any totals or consistency between them must be kept by
 * the code that fills the row.
 */
package com.dorrerio.tsdb.dto.data;

public class MonitorCountertDTO {
/**
 * The four name fields start null and stay null until set, and toString then prints the text null
 * for them.
 */
private String techName;
private String tierName;
private String serverName;
private String instName;
/**
 * All thirteen counters are explicitly zeroed, so a row where none was set reads as all 0, and an
 * unset counter cannot be told apart from one set to 0.
 */
private long tCount = 0;
private long sCount = 0;
private long iCount = 0;
private long mTCount = 0;
private long mFCount = 0;
private long mDCount = 0;
private long mRCount = 0;
private long fTCount = 0;
private long fSCount = 0;
private long fICount = 0;
private long dTCount = 0;
private long dSCount = 0;
private long dICount = 0;
private String monName;
private String gMonId;
private String errorCode;
private String errorMsg;
/**
 * status, startTime, reConnectTime, timestamp and severity have no initializer, so as Java long
 * fields they also start at 0.
 */
private long status;
private long startTime;
private long reConnectTime;
private long timestamp;
private long severity;
private String eventMessage;

/**
 * Explicitly 0, the same value Java would give; it is a long rather than a boolean, so any number,
 * not just 0 or 1, can be stored.
 */
private long eventPresent = 0;

/**
 * eventSize and eventThresholdTime are held as strings, so this class does no parsing or range
 * checks on them.
 */
private String eventSize;
private String eventThresholdTime;

public String getEventMessage() {
	return eventMessage;
}

public void setEventMessage(String eventMessage) {
	this.eventMessage = eventMessage;
}

public long getTimestamp() {
	return timestamp;
}

public void setTimestamp(long timestamp) {
	this.timestamp = timestamp;
}

public long getSeverity() {
	return severity;
}

public void setSeverity(long severity) {
	this.severity = severity;
}

public long getEventPresent() {
	return eventPresent;
}

public void setEventPresent(long eventPresent) {
	this.eventPresent = eventPresent;
}

/**
 * Accessor names keep the field's lower-case first letter (getgMonId, gettCount, getmTCount), so
 * renaming one changes the property name that any JavaBeans-based tool derives from it.
 */
public String getgMonId() {
	return gMonId;
}

public void setgMonId(String gMonId) {
	this.gMonId = gMonId;
}

public String getTechName() {
	return techName;
}

public void setTechName(String techName) {
	this.techName = techName;
}

public String getTierName() {
	return tierName;
}

public void setTierName(String tierName) {
	this.tierName = tierName;
}

public String getServerName() {
	return serverName;
}

public void setServerName(String serverName) {
	this.serverName = serverName;
}

public String getInstName() {
	return instName;
}

public void setInstName(String instName) {
	this.instName = instName;
}

public long gettCount() {
	return tCount;
}

public void settCount(long tCount) {
	this.tCount = tCount;
}

public long getsCount() {
	return sCount;
}

public void setsCount(long sCount) {
	this.sCount = sCount;
}

public long getiCount() {
	return iCount;
}

public void setiCount(long iCount) {
	this.iCount = iCount;
}

public long getmTCount() {
	return mTCount;
}

public void setmTCount(long mTCount) {
	this.mTCount = mTCount;
}

public long getmFCount() {
	return mFCount;
}

public void setmFCount(long mFCount) {
	this.mFCount = mFCount;
}

public long getmDCount() {
	return mDCount;
}

public void setmDCount(long mDCount) {
	this.mDCount = mDCount;
}

public long getmRCount() {
	return mRCount;
}

public void setmRCount(long mRCount) {
	this.mRCount = mRCount;
}

public long getfTCount() {
	return fTCount;
}

public void setfTCount(long fTCount) {
	this.fTCount = fTCount;
}

public long getfSCount() {
	return fSCount;
}

public void setfSCount(long fSCount) {
	this.fSCount = fSCount;
}

public long getfICount() {
	return fICount;
}

public void setfICount(long fICount) {
	this.fICount = fICount;
}

public long getdTCount() {
	return dTCount;
}

public void setdTCount(long dTCount) {
	this.dTCount = dTCount;
}

public long getdSCount() {
	return dSCount;
}

public void setdSCount(long dSCount) {
	this.dSCount = dSCount;
}

public long getdICount() {
	return dICount;
}

public void setdICount(long dICount) {
	this.dICount = dICount;
}

public String getMonName() {
	return monName;
}

public void setMonName(String monName) {
	this.monName = monName;
}

public String getErrorCode() {
	return errorCode;
}

public void setErrorCode(String errorCode) {
	this.errorCode = errorCode;
}

public String getErrorMsg() {
	return errorMsg;
}

public void setErrorMsg(String errorMsg) {
	this.errorMsg = errorMsg;
}

/**
 * This long status belongs to the row itself; the class does not extend BaseResponse, so it is
 * separate from the getStatus printed by MonResponseContextDTO.
 */
public long getStatus() {
	return status;
}

public void setStatus(long status) {
	this.status = status;
}

public long getStartTime() {
	return startTime;
}

public void setStartTime(long startTime) {
	this.startTime = startTime;
}

public long getReConnectTime() {
	return reConnectTime;
}

public void setReConnectTime(long reConnectTime) {
	this.reConnectTime = reConnectTime;
}

public String getEventSize() {
	return eventSize;
}

public void setEventSize(String eventSize) {
	this.eventSize = eventSize;
}

public String getEventThresholdTime() {
	return eventThresholdTime;
}

public void setEventThresholdTime(String eventThresholdTime) {
	this.eventThresholdTime = eventThresholdTime;
}

/**
 * Fields are listed in declaration order, and a new field is missing from the output unless it is
 * also added here.
 */
@Override
public String toString() {
	return "MonitorCountertDTO [techName=" + techName + ", tierName=" + tierName + ", serverName=" + serverName
			+ ", instName=" + instName + ", tCount=" + tCount + ", sCount=" + sCount + ", iCount=" + iCount
			+ ", mTCount=" + mTCount + ", mFCount=" + mFCount + ", mDCount=" + mDCount + ", mRCount=" + mRCount
			+ ", fTCount=" + fTCount + ", fSCount=" + fSCount + ", fICount=" + fICount + ", dTCount=" + dTCount
			+ ", dSCount=" + dSCount + ", dICount=" + dICount + ", monName=" + monName + ", gMonId=" + gMonId
			+ ", errorCode=" + errorCode + ", errorMsg=" + errorMsg + ", status=" + status + ", startTime=" + startTime
			+ ", reConnectTime=" + reConnectTime + ", timestamp=" + timestamp + ", severity=" + severity
			+ ", eventMessage=" + eventMessage + ", eventPresent=" + eventPresent + ", eventSize=" + eventSize
			+ ", eventThresholdTime=" + eventThresholdTime + "]";
}

}
