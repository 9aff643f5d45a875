/*
 * Request object extending BaseRequest that names a metric by a group id string and a short metric
 * id, and carries a byte type, group and metric names and a fromExistingTree flag. One of its two
 * constructors keeps the -1, null and false defaults. The other sets all six fields at once.
 * Setters can change any field afterwards. toString lists these fields and then the inherited
 * operation type, time range, context, app id, client id and duration through the base getters.
 */
package com.dorrerio.tsdb.dto.derivedViewExpression;

import com.dorrerio.tsdb.dto.common.BaseRequest;

public class DerivedViewExpressionReqDTO extends BaseRequest {
  // glb mg id
  private String metricGroupId = null;

  // short metric id
  private short metricId = -1;

  // type selecting the kind of operation
  private byte type = -1;

  private String mgName = null;
  private String metricName = null;
  private boolean fromExistingTree = false;

  /**
   * Keeps the field initializers: -1 for metricId and type, null for the three strings and false
   * for the flag.
   */
  public DerivedViewExpressionReqDTO() {

  }

  /**
   * Arguments map one to one onto the fields in declaration order; none is checked, so null ids or
   * names are stored as given.
   */
  public DerivedViewExpressionReqDTO(String metricGroupId, short metricId, byte type, String mgName, String metricName, boolean fromExistingTree) {
    this.metricGroupId = metricGroupId;
    this.metricId = metricId;
    this.type = type;
    this.mgName = mgName;
    this.metricName = metricName;
    this.fromExistingTree = fromExistingTree;
  }

  public String getMetricGroupId() {
    return metricGroupId;
  }

  public void setMetricGroupId(String metricGroupId) {
    this.metricGroupId = metricGroupId;
  }

  public short getMetricId() {
    return metricId;
  }

  /**
   * A short holds only -32768 to 32767, so a caller must narrow larger ids before calling this.
   */
  public void setMetricId(short metricId) {
    this.metricId = metricId;
  }

  public byte getType() {
    return type;
  }

  public void setType(byte type) {
    this.type = type;
  }

  public String getMgName() {
    return mgName;
  }

  public void setMgName(String mgName) {
    this.mgName = mgName;
  }

  public String getMetricName() {
    return metricName;
  }

  public void setMetricName(String metricName) {
    this.metricName = metricName;
  }

  public boolean isFromExistingTree() {
    return fromExistingTree;
  }

  public void setFromExistingTree(boolean fromExistingTree) {
    this.fromExistingTree = fromExistingTree;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("DerivedViewExpressionReqDTO [metricGroupId=");
    builder.append(metricGroupId);
    builder.append(", metricId=");
    builder.append(metricId);
    builder.append(", type=");
    builder.append(type);
    builder.append(", mgName=");
    builder.append(mgName);
    builder.append(", metricName=");
    builder.append(metricName);
    builder.append(", fromExistingTree=");
    builder.append(fromExistingTree);
    builder.append(", getOpType()=");
    builder.append(getOpType());
    builder.append(", getTr()=");
    builder.append(getTr());
    builder.append(", getCctx()=");
    builder.append(getCctx());
    builder.append(", getAppId()=");
    builder.append(getAppId());
    builder.append(", getClientId()=");
    builder.append(getClientId());
    builder.append(", getDuration()=");
    builder.append(getDuration());
    builder.append("]");
    return builder.toString();
  }

}
