/*
 * Response body that extends BaseResponse with a list of GroupMetaDataCtx groups and an etag. The
 * no-argument constructor starts with an empty list. The two-argument constructor stores the given
 * list and etag as they are, so passing a null list there makes getGrpMetaData return null.
 */
package com.dorrerio.tsdb.dto.metadata;

import com.dorrerio.tsdb.dto.common.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class MetaDataResponseDTO extends BaseResponse {
    private List<GroupMetaDataCtx> grpMetaData = new ArrayList<GroupMetaDataCtx>();
    private String etag = null;

    public MetaDataResponseDTO(){}

    public MetaDataResponseDTO(List<GroupMetaDataCtx> grpMetaData, String etag) {
        this.grpMetaData = grpMetaData;
        this.etag = etag;
    }

    public List<GroupMetaDataCtx> getGrpMetaData() {
        return grpMetaData;
    }

    public void setGrpMetaData(List<GroupMetaDataCtx> grpMetaData) {
        this.grpMetaData = grpMetaData;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    @Override
    public String toString() {
        return "MetaDataResponseDTO [grpMetaData=" + grpMetaData +
                ", etag=" + etag +
                "]";
    }
}
