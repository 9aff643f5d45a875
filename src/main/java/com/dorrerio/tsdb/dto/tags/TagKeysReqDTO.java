/*
 * Carries the inputs of a tag-keys request on top of the shared request base: an mgId, account and
 * services strings, a data source type and a list of MAttrCtx entries, all kept as plain
 * read/write properties.
 */
package com.dorrerio.tsdb.dto.tags;

import com.dorrerio.tsdb.dto.common.BaseRequest;
import com.dorrerio.tsdb.dto.common.MAttrCtx;

import java.util.ArrayList;
import java.util.List;

public class TagKeysReqDTO extends BaseRequest {
	
    /**
     * Holds -1 until setMgId assigns a value.
     */
    private int mgId = -1;
	private String accountName;
	/**
	 * Holds "TSDB" unless setDataSourceType replaces it.
	 */
	private String dataSourceType = "TSDB";
	private String services;
	/**
	 * Starts as an empty list, so getmAttr gives a non-null list unless setmAttr was passed null;
	 * getter and setter hand over the same list object, so changes made through it show in the
	 * request.
	 */
	private List<MAttrCtx> mAttr = new ArrayList<MAttrCtx>();  /*  this is measrue context */

    public String getAccountName() {
		return accountName;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	public String getDataSourceType() {
		return dataSourceType;
	}
	public void setDataSourceType(String dataSourceType) {
		this.dataSourceType = dataSourceType;
	}
	public String getServices() {
		return services;
	}
	public void setServices(String services) {
		this.services = services;
	}
	
	public List<MAttrCtx> getmAttr() {
		return mAttr;
	}
	public void setmAttr(List<MAttrCtx> mAttr) {
		this.mAttr = mAttr;
	}

	public int getMgId() {
		return mgId;
	}
	public void setMgId(int mgId) {
		this.mgId = mgId;
	}
	@Override
	public String toString() {
		return "TagKeysReqDTO [mgId=" + mgId + ", accountName=" + accountName + ", dataSourceType=" + dataSourceType
				+ ", services=" + services + ", mAttr=" + mAttr + "]";
	}
	
}
