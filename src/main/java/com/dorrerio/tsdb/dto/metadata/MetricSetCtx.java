/*
 * Names a set of metrics: a list of SubjectMeasureCtx index entries plus an optional catalogue
 * name. The no-argument constructor starts with an empty list, and the one-argument form stores
 * the given list itself. catalogueName stays null until setCatalogueName is called.
 */
package com.dorrerio.tsdb.dto.metadata;

import java.util.ArrayList;
import java.util.List;

public class MetricSetCtx {
    private List<SubjectMeasureCtx> indicesInfo = new ArrayList<SubjectMeasureCtx>();
    private String catalogueName;

    public MetricSetCtx(){}

    public MetricSetCtx(List<SubjectMeasureCtx> indicesInfo) {
        this.indicesInfo = indicesInfo;
    }

    public List<SubjectMeasureCtx> getIndicesInfo() {
        return indicesInfo;
    }

    public void setIndicesInfo(List<SubjectMeasureCtx> indicesInfo) {
        this.indicesInfo = indicesInfo;
    }

    public String getCatalogueName() {
        return catalogueName;
    }

    public void setCatalogueName(String catalogueName) {
        this.catalogueName = catalogueName;
    }

    @Override
    public String toString() {
        return "MetricSetCtx [indicesInfo=" + indicesInfo + ", catalogueName=" + catalogueName + "]";
    }


}
