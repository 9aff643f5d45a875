/*
 * Carries a list of MetaDataCtx entries and an etag string over the common BufferBaseResponse
 * fields.
 */
package com.dorrerio.tsdb.bufferresponse.dto.metadata;

import com.dorrerio.tsdb.dto.metadata.MetaDataCtx;

import java.util.ArrayList;
import java.util.List;

public class MetaDataBufferResponse extends BufferBaseResponse 
{

	/**
	 * Package-private, so classes in this package can use it without the getter.
	 */
	List<MetaDataCtx> mdata;
	private String etag;
	
	public MetaDataBufferResponse()
	{
		super();
		// Starts empty, not null, so a response built without setMdata still reports zero entries.
		// etag stays null until set.
		mdata = new ArrayList<MetaDataCtx>();
	}
	
	public List<MetaDataCtx> getMdata() 
	{
		return mdata;
	}
	
	public void setMdata(List<MetaDataCtx> mdata) 
	{
		this.mdata = mdata;
	}

	public String getEtag()
	{
		return etag;
	}

	public void setEtag(String etag) 
	{
		this.etag = etag;
	}

	@Override
	public String toString() 
	{
		return "MetaDataBufferResponse [mdata=" + mdata + ", etag=" + etag
				+ ", getMessageHeader()=" + getMessageHeader()
				+ ", getResponseTimeHeader()=" + getResponseTimeHeader()
				+ ", getTsdbError()=" + getTsdbError() + ", getTxName()="
				+ getTxName() + "]";
	}
}
