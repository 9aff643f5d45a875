/*
 * Combines a subject, a measure, a GTagsContext and a list of MAttrCtx attributes into one query
 * item. MetaDataRequestDTO uses a single one as grpBy, while GroupMetaDataRequest and MetricSetCtx
 * hold lists of them. All four fields start as null, and the four-argument constructor stores its
 * arguments as given.
 */
package com.dorrerio.tsdb.dto.metadata;

import com.dorrerio.tsdb.dto.common.GTagsContext;
import com.dorrerio.tsdb.dto.common.MAttrCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;

import java.util.List;

public class SubjectMeasureCtx {
  public SubjectMeasureCtx(){}

  private SubjectContext subject = null;
  /**
   * Written in full because the bare name MeasureCtx inside this package resolves to the separate
   * dto.metadata class.
   */
  private com.dorrerio.tsdb.dto.common.MeasureCtx measure = null;
  private GTagsContext gTags = null;
  private List<MAttrCtx> mAttr = null;

  public SubjectMeasureCtx(SubjectContext subject, com.dorrerio.tsdb.dto.common.MeasureCtx measure, GTagsContext gTags, List<MAttrCtx> mAttr) {
    this.subject = subject;
    this.measure = measure;
    this.gTags = gTags;
    this.mAttr = mAttr;
  }

  public SubjectContext getSubject() {
    return subject;
  }

  public void setSubject(SubjectContext subject) {
    this.subject = subject;
  }

  public com.dorrerio.tsdb.dto.common.MeasureCtx getMeasure() {
    return measure;
  }

  public void setMeasure(com.dorrerio.tsdb.dto.common.MeasureCtx measure) {
    this.measure = measure;
  }

  public GTagsContext getgTags() {
    return gTags;
  }

  public void setgTags(GTagsContext gTags) {
    this.gTags = gTags;
  }

  public List<MAttrCtx> getmAttr() {
    return mAttr;
  }

  public void setmAttr(List<MAttrCtx> mAttr) {
    this.mAttr = mAttr;
  }

  @Override
  public String toString() {
    // StringBuilder appends null fields as the text null, so toString works on a freshly built
    // instance.
    StringBuilder builder = new StringBuilder();
    builder.append("SubjectMeasureCtx [subject=");
    builder.append(subject);
    builder.append(", measure=");
    builder.append(measure);
    builder.append(", gTags=");
    builder.append(gTags);
    builder.append(", mAttr=");
    builder.append(mAttr);
    builder.append("]");
    return builder.toString();
  }
}
