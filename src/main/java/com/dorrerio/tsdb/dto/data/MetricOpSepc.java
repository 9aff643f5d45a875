/*
 * Per-series settings for one metric: roll-up values, aggregation codes and argument, unit mask,
 * group-by lists, decimal places, health values, transformation codes, a filter, a derived flag
 * with its formula, and display options such as color, alias, chart type, line style and axis
 * side. It also holds time shifts, a function order and a source type. Most fields get a default
 * in their declaration. Getters and setters pass arrays and lists through by reference, so callers
 * share them with this object.
 */
package com.dorrerio.tsdb.dto.data;

import com.dorrerio.tsdb.dto.common.Filter;
import com.dorrerio.tsdb.dto.common.GroupByTagsDTO;
import com.dorrerio.tsdb.dto.common.MetricHealthDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MetricOpSepc {
	
	/**
	 * Defaults to a one-element array holding 0, not an empty array, so reading rollUpBy[0] finds
	 * a value before any set.
	 */
	private short[] rollUpBy = {0};
	private short autoRollUpValue = 0;
	private byte aggrType = 0;
	private byte aggrSubType = 0;
	private short unitMask = 0;
	/**
	 * Both group-by lists start null rather than empty, unlike tShift, so check for null before
	 * iterating them.
	 */
	private List<GroupByTagsDTO> grpByTagCount= null;
	private List<GroupByTagsDTO> grpBySubCount = null;
	/**
	 * Defaults to 3. As a byte it can only hold values up to 127.
	 */
	private byte decimalPlaces = 3;
	private long aggrArg = 0;
	private MetricHealthDTO metricHealthVal = null;
	/**
	 * Starts as an empty array, as funOrder does, so toString prints [] for a new spec instead of
	 * null.
	 */
	private int[] transformation = new int[0];
	private Filter ft = null;
	/**
	 * checked starts true, while derived, disabled and skipData start false.
	 */
	private boolean checked = true;
	private String color = "";
	private boolean derived = false;
	/**
	 * Has no initialiser, so it stays null even after derived is set true; the flag and the
	 * formula are set independently.
	 */
	private String  formula;
	private boolean disabled;
	private boolean skipData;
	private String alias = "";
	/**
	 * Display defaults: chart type "spline", axis side "left", empty alias and color strings, and
	 * 0 for line style and stroke.
	 */
	private String cT = "spline";
	private byte lineStyle = 0;
	private byte lineStroke = 0;
	private String yAxisSide = "left";
	private RollUpUnitObj rollUpUnitObj = null;
	private Intp intp = null;
	/**
	 * Starts as an empty ArrayList, and gettShift returns this same list, so adding to the result
	 * changes this spec directly.
	 */
	private ArrayList<TimeShiftObj> tShift = new ArrayList<>();
	private String funOrder[] = new String[0];
	private byte reduceVal;
 	/**
 	 * Defaults to "TSDB", and reduceVal defaults to 0. setDataSourceType accepts any string,
 	 * including null, without checking it.
 	 */
 	private String dataSourceType = "TSDB";
	
	
	public String getDataSourceType() {
		return dataSourceType;
	}
	public void setDataSourceType(String dataSourceType) {
		this.dataSourceType = dataSourceType;
	}
	/**
	 * Returns the stored array itself, so writing rollUpBy[0] through the result changes this
	 * spec.
	 */
	public short[] getRollUpBy() {
		return rollUpBy;
	}
	/**
	 * Stores the given array without copying it. Passing null replaces the one-element default,
	 * and toString then prints null for it.
	 */
	public void setRollUpBy(short[] rollUpBy) {
		this.rollUpBy = rollUpBy;
	}
	public short getAutoRollUpValue() {
		return autoRollUpValue;
	}
	public void setAutoRollUpValue(short autoRollUpValue) {
		this.autoRollUpValue = autoRollUpValue;
	}
	public byte getAggrType() {
		return aggrType;
	}
	public void setAggrType(byte aggrType) {
		this.aggrType = aggrType;
	}
	public byte getAggrSubType() {
		return aggrSubType;
	}
	public void setAggrSubType(byte aggrSubType) {
		this.aggrSubType = aggrSubType;
	}
	public short getUnitMask() {
		return unitMask;
	}
	public void setUnitMask(short unitMask) {
		this.unitMask = unitMask;
	}
	public byte getDecimalPlaces() {
		return decimalPlaces;
	}
	public void setDecimalPlaces(byte decimalPlaces) {
		this.decimalPlaces = decimalPlaces;
	}
	public long getAggrArg() {
		return aggrArg;
	}
	public void setAggrArg(long aggrArg) {
		this.aggrArg = aggrArg;
	}

	/**
	 * Returns null until setGrpByTagCount is called, because the field has no default list.
	 */
	public List<GroupByTagsDTO> getGrpByTagCount() {
		return grpByTagCount;
	}
	public void setGrpByTagCount(List<GroupByTagsDTO> grpByTagCount) {
		this.grpByTagCount = grpByTagCount;
	}
	public List<GroupByTagsDTO> getGrpBySubCount() {
		return grpBySubCount;
	}
	public void setGrpBySubCount(List<GroupByTagsDTO> grpBySubCount) {
		this.grpBySubCount = grpBySubCount;
	}
	
	public MetricHealthDTO getMetricHealthVal() {
		return metricHealthVal;
	}
	public void setMetricHealthVal(MetricHealthDTO metricHealthVal) {
		this.metricHealthVal = metricHealthVal;
	}
	
	public int[] getTransformation() {
		return transformation;
	}
	public void setTransformation(int[] transformation) {
		this.transformation = transformation;
	}
	public Filter getFt() {
		return ft;
	}
	public void setFt(Filter ft) {
		this.ft = ft;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public boolean isDerived() {
		return derived;
	}
	public void setDerived(boolean derived) {
		this.derived = derived;
	}
	public String getFormula() {
		return formula;
	}
	public void setFormula(String formula) {
		this.formula = formula;
	}
	
	public boolean isDisabled() {
		return disabled;
	}
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
	public boolean isSkipData() {
		return skipData;
	}
	public void setSkipData(boolean skipData) {
		this.skipData = skipData;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public String getcT() {
		return cT;
	}
	public void setcT(String cT) {
		this.cT = cT;
	}
	public byte getLineStyle() {
		return lineStyle;
	}
	public void setLineStyle(byte lineStyle) {
		this.lineStyle = lineStyle;
	}
	public byte getLineStroke() {
		return lineStroke;
	}
	public void setLineStroke(byte lineStroke) {
		this.lineStroke = lineStroke;
	}
	public RollUpUnitObj getRollUpUnitObj() {
		return rollUpUnitObj;
	}
	public void setRollUpUnitObj(RollUpUnitObj rollUpUnitObj) {
		this.rollUpUnitObj = rollUpUnitObj;
	}
	public String getyAxisSide() {
		return yAxisSide;
	}
	public void setyAxisSide(String yAxisSide) {
		this.yAxisSide = yAxisSide;
	}

	public Intp getIntp() {
		return intp;
	}
	public void setIntp(Intp intp) {
		this.intp = intp;
	}

	
	
	public ArrayList<TimeShiftObj> gettShift() {
		return tShift;
	}
	public void settShift(ArrayList<TimeShiftObj> tShift) {
		this.tShift = tShift;
	}

	
	
	public String[] getFunOrder() {
		return funOrder;
	}
	public void setFunOrder(String[] funOrder) {
		this.funOrder = funOrder;
	}

	
	
	public byte getReduceVal() {
		return reduceVal;
	}
	public void setReduceVal(byte reduceVal) {
		this.reduceVal = reduceVal;
	}
	@Override
	public String toString() {
		// Arrays go through Arrays.toString so their elements appear, for example rollUpBy=[0] and
		// transformation=[] on a new instance; lists and nested objects use their own toString.
		StringBuilder builder = new StringBuilder();
		builder.append("MetricOpSepc [rollUpBy=");
		builder.append(Arrays.toString(rollUpBy));
		builder.append(", autoRollUpValue=");
		builder.append(autoRollUpValue);
		builder.append(", aggrType=");
		builder.append(aggrType);
		builder.append(", aggrSubType=");
		builder.append(aggrSubType);
		builder.append(", unitMask=");
		builder.append(unitMask);
		builder.append(", grpByTagCount=");
		builder.append(grpByTagCount);
		builder.append(", grpBySubCount=");
		builder.append(grpBySubCount);
		builder.append(", decimalPlaces=");
		builder.append(decimalPlaces);
		builder.append(", aggrArg=");
		builder.append(aggrArg);
		builder.append(", metricHealthVal=");
		builder.append(metricHealthVal);
		builder.append(", transformation=");
		builder.append(Arrays.toString(transformation));
		builder.append(", ft=");
		builder.append(ft);
		builder.append(", checked=");
		builder.append(checked);
		builder.append(", color=");
		builder.append(color);
		builder.append(", derived=");
		builder.append(derived);
		builder.append(", formula=");
		builder.append(formula);
		builder.append(", disabled=");
		builder.append(disabled);
		builder.append(", skipData=");
		builder.append(skipData);
		builder.append(", alias=");
		builder.append(alias);
		builder.append(", cT=");
		builder.append(cT);
		builder.append(", lineStyle=");
		builder.append(lineStyle);
		builder.append(", lineStroke=");
		builder.append(lineStroke);
		builder.append(", yAxisSide=");
		builder.append(yAxisSide);
		builder.append(", rollUpUnitObj=");
		builder.append(rollUpUnitObj);
		builder.append(", intp=");
		builder.append(intp);
		builder.append(", tShift=");
		builder.append(tShift);
		builder.append(", funOrder=");
		builder.append(Arrays.toString(funOrder));
		builder.append(", reduceVal=");
		builder.append(reduceVal);
		builder.append(", dataSourceType=");
		builder.append(dataSourceType);
		builder.append("]");
		return builder.toString();
	}

	
	
	
}
