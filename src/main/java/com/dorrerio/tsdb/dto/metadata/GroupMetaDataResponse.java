/*
 * Response body that extends BaseResponse with a list of GroupMetaData groups and an etag string.
 * Both start as null and are set and read without checks, and toString quotes the etag.
 */
package com.dorrerio.tsdb.dto.metadata;

import com.dorrerio.tsdb.dto.common.BaseResponse;

import java.util.List;

public class GroupMetaDataResponse extends BaseResponse {
  private List<GroupMetaData> groups;
  private String etag = null;

  public List<GroupMetaData> getGroups() {
    return groups;
  }

  public void setGroups(List<GroupMetaData> groups) {
    this.groups = groups;
  }

  public String getEtag() {
    return etag;
  }

  public void setEtag(String etag) {
    this.etag = etag;
  }

  @Override
  public String toString() {
    return "GroupMetaDataResponse{" +
            "groups=" + groups +
            ", etag='" + etag + '\'' +
            '}';
  }
}
