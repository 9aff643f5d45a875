/*
 * Collects the parameters of a tree request on top of the shared request base: a search pattern
 * with level, mode and limit, an expand level, mgId, a node id and typeId, subject, measure and
 * gTags contexts, and a result limit. An instance can be built empty and filled by setters, or
 * built through the eleven-argument constructor. Most numeric fields are byte or short, so values
 * outside those ranges cannot be held here.
 */
package com.dorrerio.tsdb.dto.tree;

import com.dorrerio.tsdb.dto.common.BaseRequest;
import com.dorrerio.tsdb.dto.common.GTagsContext;
import com.dorrerio.tsdb.dto.common.MeasureCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;

public class TreeRequestDTO extends BaseRequest {
	/**
	 * Before any setter runs, strings and contexts are null, searchLevel, searchLimit, mgId and
	 * typeId are -1, and searchMode and expandLevel are 0.
	 */
	private String searchPattern = null;
	private byte searchLevel = -1;
	private byte searchMode = 0;
	/**
	 * A short holds at most 32767; a caller narrowing a larger int with a cast wraps it, for
	 * example 40000 becomes -25536.
	 */
	private short searchLimit = -1;
	private byte expandLevel = 0;
	private short mgId = -1;
	private String id = null;
	private byte typeId = -1;
	private SubjectContext subject  = null;
	private MeasureCtx measure  = null;
	private GTagsContext gTags  = null;
	/**
	 * Not a constructor argument, so an object built by either constructor holds 100 until
	 * setLimit is called.
	 */
	private int limit  = 100;
	
	public TreeRequestDTO(){}
	
	/**
	 * Takes measure before subject, the reverse of the field order, so callers must pass arguments
	 * in this order; limit keeps its default of 100.
	 */
	public TreeRequestDTO(String searchPattern, byte searchLevel, byte searchMode, short searchLimit, byte expandLevel,
			short mgId, String id, byte typeId, MeasureCtx measure,SubjectContext subject, GTagsContext gTags) {
		super();
		this.searchPattern = searchPattern;
		this.searchLevel = searchLevel;
		this.searchMode = searchMode;
		this.searchLimit = searchLimit;
		this.expandLevel = expandLevel;
		this.mgId = mgId;
		this.id = id;
		this.typeId = typeId;
		this.measure = measure;
		this.subject = subject;
		this.gTags = gTags;
	}
	public String getSearchPattern() {
		return searchPattern;
	}
	public void setSearchPattern(String searchPattern) {
		this.searchPattern = searchPattern;
	}
	public byte getSearchLevel() {
		return searchLevel;
	}
	public void setSearchLevel(byte searchLevel) {
		this.searchLevel = searchLevel;
	}
	public byte getSearchMode() {
		return searchMode;
	}
	public void setSearchMode(byte searchMode) {
		this.searchMode = searchMode;
	}
	public short getSearchLimit() {
		return searchLimit;
	}
	public void setSearchLimit(short searchLimit) {
		this.searchLimit = searchLimit;
	}
	public byte getExpandLevel() {
		return expandLevel;
	}
	public void setExpandLevel(byte expandLevel) {
		this.expandLevel = expandLevel;
	}
	public short getMgId() {
		return mgId;
	}
	public void setMgId(short mgId) {
		this.mgId = mgId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public byte getTypeId() {
		return typeId;
	}
	public void setTypeId(byte typeId) {
		this.typeId = typeId;
	}
	public SubjectContext getSubject() {
		return subject;
	}
	public void setSubject(SubjectContext subject) {
		this.subject = subject;
	}
	public MeasureCtx getMeasure() {
		return measure;
	}
	public void setMeasure(MeasureCtx measure) {
		this.measure = measure;
	}
	public GTagsContext getgTags() {
		return gTags;
	}
	public void setgTags(GTagsContext gTags) {
		this.gTags = gTags;
	}
	public int getLimit() {
		return limit;
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("TreeRequestDTO [searchPattern=");
		builder.append(searchPattern);
		builder.append(", searchLevel=");
		builder.append(searchLevel);
		builder.append(", searchMode=");
		builder.append(searchMode);
		builder.append(", searchLimit=");
		builder.append(searchLimit);
		builder.append(", expandLevel=");
		builder.append(expandLevel);
		builder.append(", mgId=");
		builder.append(mgId);
		builder.append(", id=");
		builder.append(id);
		builder.append(", typeId=");
		builder.append(typeId);
		builder.append(", subject=");
		builder.append(subject);
		builder.append(", measure=");
		builder.append(measure);
		builder.append(", gTags=");
		builder.append(gTags);
		builder.append(", limit=");
		builder.append(limit);
		builder.append("]");
		return builder.toString();
	}
	
	
	
	
}
