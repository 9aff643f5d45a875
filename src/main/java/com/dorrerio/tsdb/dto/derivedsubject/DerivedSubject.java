/*
 * Pairs one subject string with a list of derived child strings; the list is stored and returned
 * by reference, never copied.
 */
package com.dorrerio.tsdb.dto.derivedsubject;

import java.util.ArrayList;
import java.util.List;

public class DerivedSubject
{
	/**
	 * Without an access modifier this field is also reachable directly from classes in the same
	 * package.
	 */
	String subject = null;
	private List<String> derivedChild = new ArrayList<String>();
	
	public DerivedSubject()
	{
		
	}
	
	public DerivedSubject(String subject, List<String> derivedChild)
	{
		this.subject = subject;
		this.derivedChild = derivedChild;
	}
	
	public String getSubject()
	{
		return subject;
	}
	public void setSubject(String subject)
	{
		this.subject = subject;
	}
	public List<String> getDerivedChild()
	{
		return derivedChild;
	}
	public void setDerivedChild(List<String> derivedChild)
	{
		this.derivedChild = derivedChild;
	}

	@Override
	public String toString()
	{
		return "DerivedSubject [subject=" + subject + ", derivedChild=" + derivedChild + "]";
	}
	
}
