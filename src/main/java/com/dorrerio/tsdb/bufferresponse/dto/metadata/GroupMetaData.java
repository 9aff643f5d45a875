/*
 * Holds a title and an int count, both set only through setters.
 */
package com.dorrerio.tsdb.bufferresponse.dto.metadata;

public class GroupMetaData 
{
	private String title;
	/**
	 * With no constructor setting them, this defaults to 0 and title defaults to null.
	 */
	private int numMetaData;
	
	public String getTitle() 
	{
		return title;
	}
	
	public void setTitle(String title) 
	{
		this.title = title;
	}
	
	public int getNumMetaData() 
	{
		return numMetaData;
	}
	
	public void setNumMetaData(int numMetaData) 
	{
		this.numMetaData = numMetaData;
	}
	
	@Override
	public String toString() 
	{
		return "GroupMetaData [title=" + title + ", numMetaData=" + numMetaData + "]";
	}
}
