/*
 * Pairs one measure with the GroupSubjectCtx entries recorded under it. Both fields start as fresh
 * empty objects, so the getters of a new instance do not return null unless a setter stores null.
 */
package com.dorrerio.tsdb.dto.metadata;

import java.util.ArrayList;
import java.util.List;

public class GroupWiseMetaDataCtx {
    /**
     * Spelled in full because a bare MeasureCtx in this package would name the sibling metadata
     * class.
     */
    private com.dorrerio.tsdb.dto.common.MeasureCtx measure = new com.dorrerio.tsdb.dto.common.MeasureCtx();
    private List<GroupSubjectCtx> subjects = new ArrayList<GroupSubjectCtx>();

    public com.dorrerio.tsdb.dto.common.MeasureCtx getMeasure() {
        return measure;
    }

    public void setMeasure(com.dorrerio.tsdb.dto.common.MeasureCtx measure) {
        this.measure = measure;
    }

    public List<GroupSubjectCtx> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<GroupSubjectCtx> subjects) {
        this.subjects = subjects;
    }

    @Override
    public String toString() {
        return "GroupWiseMetaDataCtx{" +
                "measure=" + measure +
                ", subjects=" + subjects +
                '}';
    }
}
