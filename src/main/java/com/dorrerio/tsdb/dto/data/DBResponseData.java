/*
 * Wraps a list of maps from string keys to string values; DataResponseDTO creates one by default
 * as its dbData field.
 */
package com.dorrerio.tsdb.dto.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DBResponseData {

	/**
	 * Package-private and starts as an empty ArrayList, so getDbData returns a list until
	 * setDbData replaces it, possibly with null.
	 */
	List<Map<String,String>> dbData = new ArrayList<>();

	public List<Map<String, String>> getDbData() {
		return dbData;
	}

	public void setDbData(List<Map<String, String>> dbData) {
		this.dbData = dbData;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("DBResponseData [dbData=");
		builder.append(dbData);
		builder.append("]");
		return builder.toString();
	}
	
}
