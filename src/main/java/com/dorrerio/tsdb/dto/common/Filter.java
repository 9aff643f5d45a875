/*
 * Filter description whose fields are set either through the five-argument constructor or one by
 * one through setters, and read back through matching getters with no checks.
 */
package com.dorrerio.tsdb.dto.common;

import java.util.ArrayList;
import java.util.List;

public class Filter{
  public Filter(){}
  
	/**
	 * Starts as an empty list, so a Filter built with the no-argument constructor returns a list
	 * here; the five-argument constructor runs after this initializer and replaces it with its
	 * argument, which may be null.
	 */
	private List<Byte> typ = new ArrayList<>();
	private boolean in;
	private String opt;
	/**
	 * Boxed Double, so null can stand for a value that was not given, where a primitive would read
	 * as 0.0.
	 */
	private Double val1;
	private Double val2;
	private String advanceValue;
	private int enableFilter;
	private boolean fromOptimizedReload = false;
	private boolean showDiscMetrics = false;

	/**
	 * Sets only typ, in, opt, val1 and val2; advanceValue stays null, enableFilter stays 0 and
	 * both flags stay false.
	 */
	public Filter(List<Byte> typ, boolean in, String opt, Double val1, Double val2) {
		this.typ = typ;
		this.in = in;
		this.opt = opt;
		this.val1 = val1;
		this.val2 = val2;

	}
	
	public List<Byte> getTyp() {
		return typ;
	}

	public void setTyp(List<Byte> typ) {
		this.typ = typ;
	}

	public boolean isIn() {
		return in;
	}

	public void setIn(boolean in) {
		this.in = in;
	}

	public String getOpt() {
		return opt;
	}

	public void setOpt(String opt) {
		this.opt = opt;
	}

	public Double getVal1() {
		return val1;
	}

	public void setVal1(Double val1) {
		this.val1 = val1;
	}

	public Double getVal2() {
		return val2;
	}

	public void setVal2(Double val2) {
		this.val2 = val2;
	}

	public String getAdvanceValue() {
		return advanceValue;
	}

	public void setAdvanceValue(String advanceValue) {
		this.advanceValue = advanceValue;
	}

	public int getEnableFilter() {
		return enableFilter;
	}

	public void setEnableFilter(int enableFilter) {
		this.enableFilter = enableFilter;
	}

	public boolean isFromOptimizedReload() {
		return fromOptimizedReload;
	}

	public void setFromOptimizedReload(boolean fromOptimizedReload) {
		this.fromOptimizedReload = fromOptimizedReload;
	}

	public boolean isShowDiscMetrics() {
		return showDiscMetrics;
	}

	public void setShowDiscMetrics(boolean showDiscMetrics) {
		this.showDiscMetrics = showDiscMetrics;
	}

	@Override
	public String toString() {
		// Appends every field, so two filters that differ only in a flag still print differently.
		StringBuilder builder = new StringBuilder();
		builder.append("Filter [typ=");
		builder.append(typ);
		builder.append(", in=");
		builder.append(in);
		builder.append(", opt=");
		builder.append(opt);
		builder.append(", val1=");
		builder.append(val1);
		builder.append(", val2=");
		builder.append(val2);
		builder.append(", advanceValue=");
		builder.append(advanceValue);
		builder.append(", enableFilter=");
		builder.append(enableFilter);
		builder.append(", fromOptimizedReload=");
		builder.append(fromOptimizedReload);
		builder.append(", showDiscMetrics=");
		builder.append(showDiscMetrics);
		builder.append("]");
		return builder.toString();
	}
	
	

	 
}
