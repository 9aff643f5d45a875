/*
 * Carries a list of GroupWiseMetaDataCtx entries and an etag string on top of the common header
 * fields from BufferBaseResponse.
 */
package com.dorrerio.tsdb.bufferresponse.dto.metadata;

import com.dorrerio.tsdb.dto.metadata.GroupWiseMetaDataCtx;

import java.util.ArrayList;
import java.util.List;

public class GroupMetaDataBufferResponse extends BufferBaseResponse 
{
	/**
	 * Package-private, so classes in this package can reach the list without the getter. It starts
	 * empty, while etag starts null.
	 */
	List<GroupWiseMetaDataCtx> mdata;
	private String etag;
	
	public GroupMetaDataBufferResponse()
	{
		super();
		mdata = new ArrayList<GroupWiseMetaDataCtx>();
	}

	public List<GroupWiseMetaDataCtx> getMdata() 
	{
		return mdata;
	}

	public void setMdata(List<GroupWiseMetaDataCtx> mdata) 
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
		// Reads the inherited protected fields directly and wraps the string fields in quotes. A
		// null txName therefore prints as 'null'.
		return "GroupMetaDataBufferResponse{" +
				"messageHeader=" + messageHeader +
				", responseTimeHeader=" + responseTimeHeader +
				", tsdbError=" + tsdbError +
				", txName='" + txName + '\'' +
				", mdata=" + mdata +
				", etag='" + etag + '\'' +
				'}';
	}
}
