/*
 * Request object, extending BaseRequest, that identifies a derived metric by a global group id
 * string and a short metric id, and carries a byte flag, a roll-up level, group and metric names
 * and a fromExistingTree flag. Numeric fields start at -1 and references at null, so a field that
 * was never set reads as -1 or null rather than 0 or empty. toString prints every field here and
 * then the inherited operation type, time range, context, app id, client id and duration through
 * the base getters.
 */
package com.dorrerio.tsdb.dto.deleteDerived;

import com.dorrerio.tsdb.dto.common.BaseRequest;

public class DeleteDerivedReqDTO extends BaseRequest {

  // glb mg id of the derived group
  private String glbMgId = null;

  // derived metric id
  private short derivedMetricId = -1;

  // flag selecting the kind of operation
  private byte flag = -1;

  private String rollUpLevel = null;

  private String mgName = null;

  private String metricName = null;

  /**
   * Defaults to false until setFromExistingTree is called.
   */
  private boolean fromExistingTree = false;

  public String getGlbMgId() {
    return glbMgId;
  }

  public void setGlbMgId(String glbMgId) {
    this.glbMgId = glbMgId;
  }

  public short getDerivedMetricId() {
    return derivedMetricId;
  }

  public void setDerivedMetricId(short derivedMetricId) {
    this.derivedMetricId = derivedMetricId;
  }

  public byte getFlag() {
    return flag;
  }

  public void setFlag(byte flag) {
    this.flag = flag;
  }

  public String getRollUpLevel() {
    return rollUpLevel;
  }

  public void setRollUpLevel(String rollUpLevel) {
    this.rollUpLevel = rollUpLevel;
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
    builder.append("DeleteDerivedReqDTO [glbMgId=");
    builder.append(glbMgId);
    builder.append(", derivedMetricId=");
    builder.append(derivedMetricId);
    builder.append(", flag=");
    builder.append(flag);
    builder.append(", rollUpLevel=");
    builder.append(rollUpLevel);
    builder.append(", mgName=");
    builder.append(mgName);
    builder.append(", metricName=");
    builder.append(metricName);
    builder.append(", fromExistingTree=");
    builder.append(fromExistingTree);
    // These values come from BaseRequest getters, so the output depends on what that class holds.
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
