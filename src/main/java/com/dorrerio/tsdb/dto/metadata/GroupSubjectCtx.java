/*
 * Ties one or more subject-and-tag entries to a global metric id, a byte pMatch and a
 * GTagsContext. The subject list starts empty, while the other fields start as null or -1.
 */
package com.dorrerio.tsdb.dto.metadata;

import com.dorrerio.tsdb.dto.common.GTagsContext;
import com.dorrerio.tsdb.dto.common.SubjectTags;

import java.util.ArrayList;
import java.util.List;

public class GroupSubjectCtx {
    private List<SubjectTags> subject = new ArrayList<SubjectTags>();
    private String glbMetricId = null;
    private byte pMatch = -1;
    /**
     * Declared without an access modifier, so code in this package can read or replace it directly
     * as well as through getgTags and setgTags.
     */
    GTagsContext gTags = null;

    public List<SubjectTags> getSubject() {
        return subject;
    }

    /**
     * Replaces the list outright; passing null makes getSubject return null instead of the empty
     * default.
     */
    public void setSubject(List<SubjectTags> subject) {
        this.subject = subject;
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
        StringBuilder builder = new StringBuilder();
        builder.append("GroupSubjectCtx [subject=");
        builder.append(subject);
        builder.append(", glbMetricId=");
        builder.append(glbMetricId);
        builder.append(", pMatch=");
        builder.append(pMatch);
        builder.append(", gTags=");
        builder.append(gTags);
        builder.append("]");
        return builder.toString();
    }


}
