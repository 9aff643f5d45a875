/*
 * One metadata entry joining a list of subject tags, a measure, a GTagsContext, a global metric id
 * and a byte pMatch. The no-argument constructor gives an empty subject list, a new empty measure,
 * null tags and id, and pMatch -1. The five-argument constructor stores whatever it is handed,
 * null included, in place of those defaults. GroupMetaDataCtx collects these entries in its mdata
 * list.
 */
package com.dorrerio.tsdb.dto.metadata;

import com.dorrerio.tsdb.dto.common.GTagsContext;
import com.dorrerio.tsdb.dto.common.SubjectTags;

import java.util.ArrayList;
import java.util.List;

public class MetaDataCtx {
    private List<SubjectTags> subject = new ArrayList<SubjectTags>();
    private com.dorrerio.tsdb.dto.common.MeasureCtx measure = new com.dorrerio.tsdb.dto.common.MeasureCtx();
    private GTagsContext gTags = null;
    private String glbMetricId = null;
    private byte pMatch = -1;

    public MetaDataCtx(){}

    /**
     * The argument order differs from the field order: glbMetricId and pMatch come before gTags,
     * so callers must pass them in that order.
     */
    public MetaDataCtx(List<SubjectTags> subject, com.dorrerio.tsdb.dto.common.MeasureCtx measure, String glbMetricId, byte pMatch, GTagsContext gTags) {
        this.subject = subject;
        this.measure = measure;
        this.glbMetricId = glbMetricId;
        this.pMatch = pMatch;
        this.gTags = gTags;
    }

    public List<SubjectTags> getSubject() {
        return subject;
    }

    public void setSubject(List<SubjectTags> subject) {
        this.subject = subject;
    }

    public com.dorrerio.tsdb.dto.common.MeasureCtx getMeasure() {
        return measure;
    }

    public void setMeasure(com.dorrerio.tsdb.dto.common.MeasureCtx measure) {
        this.measure = measure;
    }

    public String getGlbMetricId() {
        return glbMetricId;
    }

    public void setGlbMetricId(String glbMetricId) {
        this.glbMetricId = glbMetricId;
    }

    public byte getpMatch() {
        return pMatch;
    }

    public void setpMatch(byte pMatch) {
        this.pMatch = pMatch;
    }

    public GTagsContext getgTags() {
        return gTags;
    }

    public void setgTags(GTagsContext gTags) {
        this.gTags = gTags;
    }

    @Override
    public String toString() {
        // Appends fields in declaration order, so gTags prints before glbMetricId even though the
        // constructor takes it last.
        StringBuilder builder = new StringBuilder();
        builder.append("MetaDataCtx [subject=");
        builder.append(subject);
        builder.append(", measure=");
        builder.append(measure);
        builder.append(", gTags=");
        builder.append(gTags);
        builder.append(", glbMetricId=");
        builder.append(glbMetricId);
        builder.append(", pMatch=");
        builder.append(pMatch);
        builder.append("]");
        return builder.toString();
    }


}
