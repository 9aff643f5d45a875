/*
 * Serves as the shared base for the buffer responses. It carries a message header, a response time
 * header, a Status for errors and a transaction name. Subclasses add their own payload on top.
 * They reach these fields either directly, because the fields are protected, or through the
 * getters, as most of their toString methods do.
 */
package com.dorrerio.tsdb.bufferresponse.dto.metadata;

import com.dorrerio.tsdb.bufferresponse.dto.common.MessageHeader;
import com.dorrerio.tsdb.bufferresponse.dto.common.ResponseTimeHeader;
import com.dorrerio.tsdb.dto.common.Status;

public class BufferBaseResponse 
{
	
	/**
	 * Protected, so subclasses may read these fields directly, as GroupMetaDataBufferResponse does
	 * in toString.
	 */
	protected MessageHeader messageHeader;
	protected ResponseTimeHeader responseTimeHeader;
	protected Status tsdbError;
	protected String txName;

	/**
	 * Leaves all four fields null, to be filled in through the setters.
	 */
	public BufferBaseResponse(){}
	
	/**
	 * Stores each argument as given, null included. Nothing is checked or copied.
	 */
	public BufferBaseResponse(MessageHeader messageHeader,ResponseTimeHeader responseTimeHeader,Status tsdbError,String txName) 
	{
		this.messageHeader = messageHeader;
		this.responseTimeHeader = responseTimeHeader;
		this.tsdbError = tsdbError;
		this.txName = txName;
	}

	public MessageHeader getMessageHeader() 
	{
		return messageHeader;
	}

	public void setMessageHeader(MessageHeader messageHeader) 
	{
		this.messageHeader = messageHeader;
	}

	public ResponseTimeHeader getResponseTimeHeader() 
	{
		return responseTimeHeader;
	}
	public void setResponseTimeHeader(ResponseTimeHeader responseTimeHeader) 
	{
		this.responseTimeHeader = responseTimeHeader;
	}

	public Status getTsdbError() 
	{
		return tsdbError;
	}

	public void setTsdbError(Status tsdbError) 
	{
		this.tsdbError = tsdbError;
	}

	public String getTxName() 
	{
		return txName;
	}

	public void setTxName(String txName) 
	{
		this.txName = txName;
	}
	
	@Override
	public String toString()
	{
		return "BufferBaseResponse [messageHeader=" + messageHeader + ", responseTimeHeader=" + responseTimeHeader +
				", tsdbError=" + tsdbError + ", txName=" + txName + "]";
	}
}
