/*
 * Holds a hierarchical response: it has the inherited header, timing, error status and transaction
 * name, plus a member count and a list of HierarchicalVariableBuffer entries, each of which can
 * nest more entries.
 */
package com.dorrerio.tsdb.bufferresponse.dto.hierarchical;

import com.dorrerio.tsdb.bufferresponse.dto.metadata.BufferBaseResponse;

import java.util.ArrayList;
import java.util.List;

public class HierarchicalBufferResponse extends BufferBaseResponse {

    private short memberCount;
    private List<HierarchicalVariableBuffer> variableBufferArray;

    public HierarchicalBufferResponse() {
        // Starts at -1 rather than 0, so an unset count can be told apart from a list that is
        // really empty.
        memberCount = -1;
        // Starts empty, not null, so callers can add entries or iterate at once.
        // setVariableBufferArray may later replace it with any list, null included.
        variableBufferArray = new ArrayList<>();
    }

    public short getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(short memCount) {
        memberCount = memCount;
    }

    public List<HierarchicalVariableBuffer> getVariableBufferArray() {
        return variableBufferArray;
    }

    public void setVariableBufferArray(List<HierarchicalVariableBuffer> variableBufferArray) {
        this.variableBufferArray = variableBufferArray;

    }

    @Override
    public String toString() {
        // Reads the inherited fields through their getters. Printing the list calls toString on
        // every nested entry.
        return "HierarchicalBufferResponse [memberCount=" + memberCount + ", variableBufferArray="
                + variableBufferArray + ", getMessageHeader()=" + getMessageHeader()
                + ", getResponseTimeHeader()=" + getResponseTimeHeader() + ", getTsdbError()=" + getTsdbError()
                + ", getTxName()=" + getTxName() + "]";
    }

}
