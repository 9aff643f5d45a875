/*
 * Response object extending BaseResponse that returns a gdfMgId, a Details object and a list of
 * MetricExpression entries. toString prints these three and then the inherited getStatus, getCctx
 * and getTxName values.
 */
package com.dorrerio.tsdb.dto.derivedViewExpression;

import com.dorrerio.tsdb.dto.common.BaseResponse;
import com.dorrerio.tsdb.dto.data.Details;
import com.dorrerio.tsdb.dto.data.MetricExpression;

import java.util.List;

public class DerivedViewExpressionResDTO extends BaseResponse {

  // gdf metric group id
  private int gdfMgId = 0;

  private Details details;

  private List<MetricExpression> metricExpression;

  /**
   * Leaves gdfMgId at 0 and both references null.
   */
  public DerivedViewExpressionResDTO() {
  }

  /**
   * Sets gdfMgId, details and metricExpression from the matching arguments; the list is stored as
   * passed, not copied, so later changes by the caller show through getMetricExpression.
   */
  public DerivedViewExpressionResDTO(int derivedMgId, short derivedMetricId, String rollupLevel, String derivedGroupName,
      String derivedMetricName, int gdfMgId, Details details, List<MetricExpression> metricExpression) {
    this.gdfMgId = gdfMgId;
    this.details = details;
    this.metricExpression = metricExpression;
  }

  public int getGdfMgId() {
    return gdfMgId;
  }

  public void setGdfMgId(int gdfMgId) {
    this.gdfMgId = gdfMgId;
  }

  public Details getDetails() {
    return details;
  }

  public void setDetails(Details details) {
    this.details = details;
  }

  public List<MetricExpression> getMetricExpression() {
    return metricExpression;
  }

  public void setMetricExpression(List<MetricExpression> metricExpression) {
    this.metricExpression = metricExpression;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("DerivedViewExpressionResDTO [gdfMgId=");
    builder.append(gdfMgId);
    builder.append(", details=");
    builder.append(details);
    builder.append(", metricExpression=");
    builder.append(metricExpression);
    builder.append(", getStatus()=");
    builder.append(getStatus());
    builder.append(", getCctx()=");
    builder.append(getCctx());
    builder.append(", getTxName()=");
    builder.append(getTxName());
    builder.append("]");
    return builder.toString();
  }

}
