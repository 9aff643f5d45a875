/*
 * Response body extending BaseResponse that can carry graph data as ResponseData, database rows as
 * DBResponseData, log table rows, error statuses and several status values. The no-argument
 * constructor leaves grpData null, and the ResponseData constructor sets only grpData. Under both
 * constructors dbData, logTableData and errorStatus start as empty containers, so callers can add
 * to them without null checks unless a setter replaces them.
 */
package com.dorrerio.tsdb.dto.data;

import com.dorrerio.tsdb.dto.common.BaseResponse;

import java.util.ArrayList;
import java.util.Map;

public class DataResponseDTO extends BaseResponse {

	private int derivedFlag;
	private byte flag = 0;
	/**
	 * Starts at -1 rather than 0, so an untouched status can be told apart from an explicit 0.
	 */
	private int testStatus = -1;
	private boolean pauseTest = false;
	private ResponseData grpData = null;
  private DBResponseData dbData = new DBResponseData();
	/**
	 * The getter and setter both use the concrete ArrayList type, so callers must pass an
	 * ArrayList rather than any List.
	 */
	private ArrayList<Map<String, Object>> logTableData = new ArrayList<Map<String, Object>>(); // To be used for log table
	private ArrayList<ErrorStatus> errorStatus = new ArrayList<ErrorStatus>();

	public ArrayList<Map<String, Object>> getLogTableData() {
		return logTableData;
	}

	public void setLogTableData(ArrayList<Map<String, Object>> logTableData) {
		this.logTableData = logTableData;
	}

	public byte getFlag() {
		return flag;
	}

	public void setFlag(byte flag) {
		this.flag = flag;
	}

	public int getTestStatus() {
		return testStatus;
	}

	public void setTestStatus(int testStatus) {
		this.testStatus = testStatus;
	}

  public DBResponseData getDbData() {
		return dbData;
	}

	public void setDbData(DBResponseData dbData) {
		this.dbData = dbData;
	}

	public DataResponseDTO() {
		super();
	}

	/**
	 * Has no explicit super() call; Java inserts the implicit call to the no-argument constructor
	 * of BaseResponse.
	 */
	public DataResponseDTO(ResponseData grpData) {
		this.grpData = grpData;
	}

	public ResponseData getGrpData() {
		return grpData;
	}

	public void setGrpData(ResponseData grpData) {
		this.grpData = grpData;
	}

  public int getDerivedFlag() {
		return derivedFlag;
	}

	public void setDerivedFlag(int derivedFlag) {
		this.derivedFlag = derivedFlag;
	}

	public boolean isPauseTest() {
		return pauseTest;
	}

	public void setPauseTest(boolean pauseTest) {
		this.pauseTest = pauseTest;
	}

	public ArrayList<ErrorStatus> getErrorStatus() {
		return errorStatus;
	}

	public void setErrorStatus(ArrayList<ErrorStatus> errorStatus) {
		this.errorStatus = errorStatus;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("DataResponseDTO [derivedFlag=");
		builder.append(derivedFlag);
		builder.append(", flag=");
		builder.append(flag);
		builder.append(", testStatus=");
		builder.append(testStatus);
		builder.append(", pauseTest=");
		builder.append(pauseTest);
		builder.append(", grpData=");
		builder.append(grpData);
		builder.append(", dbData=");
		builder.append(dbData);
		builder.append(", logTableData=");
		builder.append(logTableData);
		builder.append(", errorStatus=");
		builder.append(errorStatus);
		builder.append("]");
		return builder.toString();
	}

}
