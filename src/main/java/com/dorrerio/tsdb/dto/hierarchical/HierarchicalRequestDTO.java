/*
 * Carries the parameters of a request for hierarchical data on top of the BaseRequest fields. The
 * request names a target by mgId and glbMgId, plus a subject, a depth in levels, tags, an account,
 * a list of MAttrCtx entries, a data source type and namespaces. Fields not set keep the defaults
 * declared below, and setters store lists by reference.
 */
package com.dorrerio.tsdb.dto.hierarchical;

import com.dorrerio.tsdb.dto.common.BaseRequest;
import com.dorrerio.tsdb.dto.common.GTagsContext;
import com.dorrerio.tsdb.dto.common.MAttrCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;

import java.util.ArrayList;
import java.util.List;

public class HierarchicalRequestDTO extends BaseRequest
{
	public HierarchicalRequestDTO(){}
	
	/**
	 * Sets only five fields. Field initializers run before this body, so the arguments win, while
	 * activeOnly, accountName, mAttr, dataSourceType and namespace keep their declared defaults.
	 */
	public HierarchicalRequestDTO(int mgId, String glbMgId, SubjectContext subject, byte levels, GTagsContext gTags) {
		super();
		this.mgId = mgId;
		this.glbMgId = glbMgId;
		this.subject = subject;
		this.levels = levels;
		this.gTags = gTags;
	}
	/**
	 * Defaults to -1, which getMgId returns until the constructor or setMgId supplies a value.
	 */
	private int mgId = -1;
	private String glbMgId=null;
	private SubjectContext subject = null;
	private GTagsContext gTags=null;
	/**
	 * A byte, so callers can pass only values from -128 to 127. It defaults to -2 when neither the
	 * constructor nor setLevels sets it.
	 */
	private byte levels=-2;
	/**
	 * A byte holding 0 until setActiveOnly stores another value. No check limits it to particular
	 * values.
	 */
	private byte activeOnly=0;
	private String accountName=null;
	private List<MAttrCtx> mAttr = new ArrayList<MAttrCtx>();
	/**
	 * Defaults to the string "TSDB". setDataSourceType stores any value, null included, without
	 * checking it.
	 */
	private String dataSourceType="TSDB";
	/**
	 * Starts empty rather than null. setNamespace can replace it with null or with a list the
	 * caller still holds.
	 */
	private List<String> namespace= new ArrayList<String>();
	
	
	public int getMgId() {
		return mgId;
	}

	public void setMgId(int mgId) {
		this.mgId = mgId;
	}

	public String getGlbMgId() {
		return glbMgId;
	}

	public void setGlbMgId(String glbMgId) {
		this.glbMgId = glbMgId;
	}

	public SubjectContext getSubject() {
		return subject;
	}

	public void setSubject(SubjectContext subject) {
		this.subject = subject;
	}

	public byte getLevels() {
		return levels;
	}

	public void setLevels(byte levels) {
		this.levels = levels;
	}

	public byte getActiveOnly() {
		return activeOnly;
	}

	public void setActiveOnly(byte activeOnly) {
		this.activeOnly = activeOnly;
	}

	public GTagsContext getgTags() {
		return gTags;
	}

	public void setgTags(GTagsContext gTags) {
		this.gTags = gTags;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	} 

	
	
	public List<MAttrCtx> getmAttr() {
		return mAttr;
	}

	public void setmAttr(List<MAttrCtx> mAttr) {
		this.mAttr = mAttr;
	}
	
	

	public String getDataSourceType() {
		return dataSourceType;
	}

	public void setDataSourceType(String dataSourceType) {
		this.dataSourceType = dataSourceType;
	}
	
	

	public List<String> getNamespace() {
		return namespace;
	}

	public void setNamespace(List<String> namespace) {
		this.namespace = namespace;
	}

	/**
	 * Prints every field in declared order, with the lists shown through their own toString.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("HierarchicalRequestDTO [mgId=");
		builder.append(mgId);
		builder.append(", glbMgId=");
		builder.append(glbMgId);
		builder.append(", subject=");
		builder.append(subject);
		builder.append(", gTags=");
		builder.append(gTags);
		builder.append(", levels=");
		builder.append(levels);
		builder.append(", activeOnly=");
		builder.append(activeOnly);
		builder.append(", accountName=");
		builder.append(accountName);
		builder.append(", mAttr=");
		builder.append(mAttr);
		builder.append(", dataSourceType=");
		builder.append(dataSourceType);
		builder.append(", namespace=");
		builder.append(namespace);
		builder.append("]");
		return builder.toString();
	}
	
	
}
