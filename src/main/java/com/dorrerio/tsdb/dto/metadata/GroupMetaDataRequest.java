/*
 * Request body for a grouped metadata query, extending BaseRequest with an etag, panel limits, a
 * list of subject-and-measure queries, flag values, a filter, an exclusion byte and a result
 * limit. Fields marked with JsonProperty(required = false) keep their initial values when a
 * request omits them: 0 for both panel limits, -1 for exclOverall, 1000 for limit, and null for
 * flags and ft.
 */
package com.dorrerio.tsdb.dto.metadata;

import com.dorrerio.tsdb.dto.common.BaseRequest;
import com.dorrerio.tsdb.dto.common.Filter;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.List;

public class GroupMetaDataRequest extends BaseRequest {
  private String etag = null;
  @JsonProperty(required = false)
  private int maxPanel = 0;
  @JsonProperty(required = false)
  private int maxMetricPerPanel = 0;
  private List<SubjectMeasureCtx> grpQuery = null;
  @JsonProperty(required = false)
  private int[] flags;
  @JsonProperty(required = false)
  private Filter ft;
  @JsonProperty(required = false)
  private byte exclOverall = -1;
  /**
   * As a short, this value can hold at most 32767.
   */
  @JsonProperty(required = false)
  private short limit = 1000;

  public String getEtag() {
    return etag;
  }

  public void setEtag(String etag) {
    this.etag = etag;
  }

  public int getMaxPanel() {
    return maxPanel;
  }

  public void setMaxPanel(int maxPanel) {
    this.maxPanel = maxPanel;
  }

  public int getMaxMetricPerPanel() {
    return maxMetricPerPanel;
  }

  public void setMaxMetricPerPanel(int maxMetricPerPanel) {
    this.maxMetricPerPanel = maxMetricPerPanel;
  }

  public List<SubjectMeasureCtx> getGrpQuery() {
    return grpQuery;
  }

  public void setGrpQuery(List<SubjectMeasureCtx> grpQuery) {
    this.grpQuery = grpQuery;
  }

  public int[] getFlags() {
    return flags;
  }

  public void setFlags(int[] flags) {
    this.flags = flags;
  }

  public Filter getFt() {
    return ft;
  }

  public void setFt(Filter ft) {
    this.ft = ft;
  }

  public byte getExclOverall() {
    return exclOverall;
  }

  public void setExclOverall(byte exclOverall) {
    this.exclOverall = exclOverall;
  }

  public short getLimit() {
    return limit;
  }

  public void setLimit(short limit) {
    this.limit = limit;
  }

  @Override
  public String toString() {
    // flags goes through Arrays.toString so that its elements print, and a null array prints as
    // null.
    return "GroupMetaDataRequest {" +
            "etag='" + etag + '\'' +
            ", maxPanel=" + maxPanel +
            ", maxMetricPerPanel=" + maxMetricPerPanel +
            ", grpQuery =" + grpQuery +
            ", flags=" + Arrays.toString(flags) +
            ", ft=" + ft +
            ", exclOverall=" + exclOverall +
            '}';
  }
}
