/*
 * Holds the tag keys returned for a request on top of the shared response base; the list starts
 * empty and is handed out by reference, so callers may fill it directly.
 */
package com.dorrerio.tsdb.dto.tags;

import com.dorrerio.tsdb.dto.common.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class TagKeysResDTO extends BaseResponse {
	
	List<String> keysList = new ArrayList<String>();

	public List<String> getKeysList() {
		return keysList;
	}

	public void setKeysList(List<String> keysList) {
		this.keysList = keysList;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("TagKeysResDTO [keysList=");
		builder.append(keysList);
		builder.append("]");
		return builder.toString();
	}
	

}
