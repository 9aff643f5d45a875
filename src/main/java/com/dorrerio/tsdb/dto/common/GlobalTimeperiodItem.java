/*
 * Serializable node of a tree of items: each item carries its own label, state and st and et
 * values, and may hold child items of the same type in items. It also inherits the response fields
 * of BaseResponse, which is not Serializable, so Java serialization skips those inherited fields
 * and rebuilds them through BaseResponse's no-argument constructor on reading.
 */
package com.dorrerio.tsdb.dto.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class GlobalTimeperiodItem extends BaseResponse implements Serializable{
    
	private static final long serialVersionUID = 1L;
	private String id;
	private String label;
	private GlobalTimeperiodItemState state;
	private ArrayList<GlobalTimeperiodItem> items;
	/**
	 * Defaults to an empty string, so getInitial returns "" rather than null until set.
	 */
	private String initial = "";
	private boolean cmt = false;
	private long st = 0;
	private long et = 0;
	private boolean pc = false;

	/**
	 * Transient, so Java serialization leaves this map out and it reads back as null.
	 */
	private transient Map<String, String> _id;
	private String dbId;
	/**
	 * Kept as a String with "-1" as the unset value, unlike the int tr of BaseRequest and
	 * RequestAttribute.
	 */
	private String tr = "-1";

	public boolean isCmt() {
		return cmt;
	}

	public void setCmt(boolean cmt) {
		this.cmt = cmt;
	}

	public String getInitial() {
		return initial;
	}

	public void setInitial(String initial) {
		this.initial = initial;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public GlobalTimeperiodItemState getState() {
		return state;
	}

	public void setState(GlobalTimeperiodItemState state) {
		this.state = state;
	}

	public ArrayList<GlobalTimeperiodItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<GlobalTimeperiodItem> items) {
		this.items = items;
	}
	
	
	public long getSt() {
		return st;
	}

	public void setSt(long st) {
		this.st = st;
	}

	public long getEt() {
		return et;
	}

	public void setEt(long et) {
		this.et = et;
	}

	public boolean isPc() {
		return pc;
	}

	public void setPc(boolean pc) {
		this.pc = pc;
	}

	public Map<String, String> get_id() {
		return _id;
	}

	public void set_id(Map<String, String> _id) {
		this._id = _id;
	}

	public String getDbId() {
		return dbId;
	}

	public void setDbId(String mongoId) {
		this.dbId = mongoId;
	}

	public String getTr() {
		return tr;
	}

	public void setTr(String tr) {
		this.tr = tr;
	}

	/**
	 * Static accessor for the serialization constant; changing that constant makes earlier
	 * serialized forms unreadable.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
 
	@Override
	public String toString() {
		// Leaves out _id and every inherited BaseResponse field, and prints child items through
		// their own toString.
		StringBuilder builder = new StringBuilder();
		builder.append("GlobalTimeperiodItem [id=");
		builder.append(id);
		builder.append(", label=");
		builder.append(label);
		builder.append(", state=");
		builder.append(state);
		builder.append(", items=");
		builder.append(items);
		builder.append(", initial=");
		builder.append(initial);
		builder.append(", cmt=");
		builder.append(cmt);
		builder.append(", st=");
		builder.append(st);
		builder.append(", et=");
		builder.append(et);
		builder.append(", pc=");
		builder.append(pc);
		builder.append(", dbId=");
		builder.append(dbId);
		builder.append(", tr=");
		builder.append(tr);
		builder.append("]");
		return builder.toString();
	}

	
}
