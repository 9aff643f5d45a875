/*
 * Mutable holder for a structured query: a name, a ComputeDTO, group-by field names, a sort key, a
 * SearchDTO, a list of FilterDTO entries, a limit, a database id and a RollUpDTO. DBSourceCtxTSDB
 * carries one of these. Of all the setters, only the group-by setter changes its input before
 * storing it.
 */
package com.dorrerio.tsdb.dto.db;

import java.util.ArrayList;
import java.util.List;

public class QueryDTO {

  private String name;           //user name for query
  private ComputeDTO compute;
  /**
   * Null until setGroupby is called; after any call it is never null, because a null argument is
   * replaced with an empty list.
   */
  private List<String> groupby;
  private String sortby;
  private SearchDTO search;
  private List<FilterDTO> filter;
  /**
   * Primitive default 0 until setLimit is called; nothing here rejects negative values.
   */
  private int limit;
  private int dbId;
  private RollUpDTO rollup;

  public String getName() {
     return name;
  }

  public ComputeDTO getCompute() {
    return compute;
  }

  public List<String> getGroupby() {
    return groupby;
  }

  public String getSortby() {
    return sortby;
  }

  public SearchDTO getSearch() {
    return search;
  }

  public List<FilterDTO> getFilter() {
    return filter;
  }

  public int getLimit() {
    return limit;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setCompute(ComputeDTO compute) {
    this.compute = compute;
  }

  /**
   * Turns null into a new empty ArrayList, so code reading the list after this call can iterate it
   * without a null check; a non-null list is stored as passed, not copied.
   */
  public void setGroupby(List<String> groupby) {
    if (groupby == null)
      groupby = new ArrayList<String>();
    this.groupby = groupby;
  }

  public void setSortby(String sortby) {
    this.sortby = sortby;
  }

  public void setSearch(SearchDTO search) {
    this.search = search;
  }

  /**
   * Unlike setGroupby, a null list is stored as null here.
   */
  public void setFilter(List<FilterDTO> filter) {
    this.filter = filter;
  }

  public void setLimit(int limit) {
    this.limit = limit;
  }

  public int getDbId() {
    return dbId;
  }

  public void setDbId(int dbId) {
    this.dbId = dbId;
  }

  public RollUpDTO getRollup() {
    return rollup;
  }

  public void setRollup(RollUpDTO rollup) {
    this.rollup = rollup;
  }

  @Override
  public String toString() {
    return "QueryDTO [name=" + name + ", compute=" + compute + ", groupby=" +
        groupby + ", sortby=" + sortby + ", search=" + search + ", filter=" + filter + ", limit=" + limit +
        ", dbId=" + dbId + ", rollup=" + rollup + "]";
  }
}
