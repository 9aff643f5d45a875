/*
 * Describes one group of metadata entries: a title, a group key, an aggregation switch with a byte
 * value, and the MetaDataCtx entries that belong to the group. The no-argument constructor starts
 * with an empty list, aggregation on and a value of 0. The two-argument constructor sets only the
 * title and the entries.
 */
package com.dorrerio.tsdb.dto.metadata;

import java.util.ArrayList;
import java.util.List;

public class GroupMetaDataCtx {
    private String title = null;
    private String grpKey = null;
    private boolean aggr = true;
    private byte aggrVal = 0;
    private List<MetaDataCtx> mdata = new ArrayList<MetaDataCtx>();

    public GroupMetaDataCtx(){}

    public GroupMetaDataCtx(String title, List<MetaDataCtx> mdata) {
        this.title = title;
        // Stores the caller's list itself, not a copy, and a null argument leaves mdata null
        // rather than the empty default.
        this.mdata = mdata;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGrpKey() {
        return grpKey;
    }

    public void setGrpKey(String grpKey) {
        this.grpKey = grpKey;
    }

    /**
     * Returns the held list itself, so adding to it changes this object.
     */
    public List<MetaDataCtx> getMdata() {
        return mdata;
    }

    public void setMdata(List<MetaDataCtx> mdata) {
        this.mdata = mdata;
    }

    public boolean isAggr() {
        return aggr;
    }

    public void setAggr(boolean aggr) {
        this.aggr = aggr;
    }

    public byte getAggrVal() {
        return aggrVal;
    }

    public void setAggrVal(byte aggrVal) {
        this.aggrVal = aggrVal;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("GroupMetaDataCtx [title=");
        builder.append(title);
        builder.append(", grpKey=");
        builder.append(grpKey);
        builder.append(", aggr=");
        builder.append(aggr);
        builder.append(", aggrVal=");
        builder.append(aggrVal);
        builder.append(", mdata=");
        builder.append(mdata);
        builder.append("]");
        return builder.toString();
    }
}
