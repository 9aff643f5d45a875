/*
 * Serializable state attached to a GlobalTimeperiodItem: a string svb, a nested list vb, and three
 * flags that all start false until set.
 */
package com.dorrerio.tsdb.dto.common;

import java.io.Serializable;
import java.util.ArrayList;

public class GlobalTimeperiodItemState implements Serializable {

    /**
     * Must match the value in stored serialized data; a different value makes Java deserialization
     * reject older streams.
     */
    private static final long serialVersionUID = 1L;

    private String svb;
    /**
     * Declared with concrete ArrayList types, which are Serializable, so the nested String lists
     * go through Java serialization with the state.
     */
    private ArrayList<ArrayList<String>> vb;
    private boolean online = false;
    private boolean discontinued = false;
    private boolean incCurrData = false;

     public String getSvb() {
        return svb;
    }

    public void setSvb(String svb) {
        this.svb = svb;
    }

    public ArrayList<ArrayList<String>> getVb() {
        return vb;
    }

    public void setVb(ArrayList<ArrayList<String>> vb) {
        this.vb = vb;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isDiscontinued() {
        return discontinued;
    }

    public void setDiscontinued(boolean discontinued) {
        this.discontinued = discontinued;
    }

    public boolean isIncCurrData() {
        return incCurrData;
    }

    public void setIncCurrData(boolean incCurrData) {
        this.incCurrData = incCurrData;
    }

    @Override
    public String toString() {
        // Prints the nested vb lists through ArrayList's own toString, e.g. [[a, b], [c]].
        StringBuilder builder = new StringBuilder();
        builder.append("GlobalTimeperiodItemState [svb=");
        builder.append(svb);
        builder.append(", vb=");
        builder.append(vb);
        builder.append(", online=");
        builder.append(online);
        builder.append(", discontinued=");
        builder.append(discontinued);
        builder.append(", incCurrData=");
        builder.append(incCurrData);
        builder.append("]");
        return builder.toString();
    }

}
