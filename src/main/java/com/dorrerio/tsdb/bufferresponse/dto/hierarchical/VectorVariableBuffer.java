/*
 * Holds one value string together with a separately stored length byte.
 */
package com.dorrerio.tsdb.bufferresponse.dto.hierarchical;

public class VectorVariableBuffer
{
	private byte valLen;
	private String val;
	
	public VectorVariableBuffer(byte valLen, String val)
	{
		// These defaults are overwritten just below, so a new object always carries the
		// constructor arguments. Nothing checks valLen against val.
		this.valLen = -1;
		this.val = null;
		
		this.valLen = valLen;
		this.val = val;
	}

	public byte getValLen() 
	{
		return valLen;
	}

	public void setValLen(byte valLen) 
	{
		this.valLen = valLen;
	}

	public String getVal() 
	{
		return val;
	}

	public void setVal(String val) 
	{
		this.val = val;
	}

	@Override
	public String toString() {
		return "VectorVariableBuffer [valLen=" + valLen + ", val=" + val
				+ "]";
	}
}
