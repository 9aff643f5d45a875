/*
 * Mutable holder that groups the parts of one response: two headers, a data spec, a list of metric
 * specs, a list of frequency specs, a variable buffer, an error status, a derived context and a
 * name. Only the implicit no-argument constructor exists, so every field stays null until its
 * setter is called. No setter checks its argument. Lists are stored and returned as the same
 * references passed in, so a caller who edits a list after setting it also changes this object.
 */
package com.dorrerio.tsdb.bufferresponse.dto.data;

import com.dorrerio.tsdb.bufferresponse.dto.common.MessageHeader;
import com.dorrerio.tsdb.bufferresponse.dto.common.ResponseTimeHeader;
import com.dorrerio.tsdb.dto.common.Status;
import com.dorrerio.tsdb.dto.data.DerivedResponseCtx;

import java.util.List;

public class BufferResponse {
	
	private MessageHeader messageHeader;
	
	private DataSpec dataSpec;
	
	private ResponseTimeHeader responseTimeHeader;
	
	/**
	 * Holds the caller's list itself, with no copy or check; it may be null, empty or contain
	 * duplicates.
	 */
	private List<MetricDataSpec> metricDataSpec;
	
	private List<DataFrequencySpec> dataFrequencySpec;
	
	private VariableBuffer variableBuffer;
	
	/**
	 * Status object kept beside the data fields; nothing here stops both an error and data from
	 * being set at once.
	 */
	private Status tsdbError;
	
	private DerivedResponseCtx derivedResCtx;
	
	private String txName;

	public MessageHeader getMessageHeader() {
		return messageHeader;
	}

	public void setMessageHeader(MessageHeader messageHeader) {
		this.messageHeader = messageHeader;
	}

	public DataSpec getDataSpec() {
		return dataSpec;
	}

	public void setDataSpec(DataSpec dataSpec) {
		this.dataSpec = dataSpec;
	}
	
	public ResponseTimeHeader getResponseTimeHeader() {
		return responseTimeHeader;
	}

	public void setResponseTimeHeader(ResponseTimeHeader responseTimeHeader) {
		this.responseTimeHeader = responseTimeHeader;
	}

	public List<MetricDataSpec> getMetricDataSpec() {
		return metricDataSpec;
	}

	public void setMetricDataSpec(List<MetricDataSpec> metricDataSpec) {
		this.metricDataSpec = metricDataSpec;
	}

	public List<DataFrequencySpec> getDataFrequencySpec() {
		return dataFrequencySpec;
	}

	public void setDataFrequencySpec(List<DataFrequencySpec> dataFrequencySpec) {
		this.dataFrequencySpec = dataFrequencySpec;
	}

	public VariableBuffer getVariableBuffer() {
		return variableBuffer;
	}

	public void setVariableBuffer(VariableBuffer variableBuffer) {
		this.variableBuffer = variableBuffer;
	}

	public Status getTsdbError() {
		return tsdbError;
	}

	public void setTsdbError(Status tsdbError) {
		this.tsdbError = tsdbError;
	}

	public DerivedResponseCtx getDerivedResCtx() {
		return derivedResCtx;
	}

	public void setDerivedResCtx(DerivedResponseCtx derivedResCtx) {
		this.derivedResCtx = derivedResCtx;
	}
	
	public String getTxName() {
		return txName;
	}

	public void setTxName(String txName) {
		this.txName = txName;
	}

	@Override
	public String toString() {
		// Built by concatenation, so each nested object prints through its own toString and any
		// unset field prints as null; large lists make the text long.
		return "BufferResponse [messageHeader=" + messageHeader + ", dataSpec=" + dataSpec + ", responseTimeHeader="
				+ responseTimeHeader + ", metricDataSpec=" + metricDataSpec + ", dataFrequencySpec="
				+ dataFrequencySpec + ", variableBuffer=" + variableBuffer + ", tsdbError=" + tsdbError
				+ ", derivedResCtx=" + derivedResCtx + ", txName=" + txName + "]";
	}
	
}
