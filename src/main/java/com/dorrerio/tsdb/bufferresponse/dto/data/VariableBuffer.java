/*
 * Holds three lists set by callers: rows of untyped values and two lists of string-to-string maps.
 * No constructor or setter copies or checks them, so each field is null until set and shares its
 * list with the caller.
 */
package com.dorrerio.tsdb.bufferresponse.dto.data;

import java.util.List;
import java.util.Map;

public class VariableBuffer {
	
	/**
	 * Inner lists hold Object, so readers must cast each element to the type they expect.
	 */
	private List<List<Object>> dataList;
	
	private List<Map<String, String>> subjectMap;
	
	private List<Map<String, String>> messageMap;

	public List<List<Object>> getDataList() {
		return dataList;
	}

	public void setDataList(List<List<Object>> dataList) {
		this.dataList = dataList;
	}

	public List<Map<String, String>> getSubjectMap() {
		return subjectMap;
	}

	public void setSubjectMap(List<Map<String, String>> subjectMap) {
		this.subjectMap = subjectMap;
	}

	public List<Map<String, String>> getMessageMap() {
		return messageMap;
	}

	public void setMessageMap(List<Map<String, String>> messageMap) {
		this.messageMap = messageMap;
	}

	@Override
	public String toString() {
		// Relies on the lists' and maps' own toString, so every nested element is printed in full.
		return "VariableBuffer [dataList=" + dataList + ", subjectMap="
				+ subjectMap + ", messageMap=" + messageMap
				+ "]";
	}
	
}
