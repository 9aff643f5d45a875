/*
 * Holds per-node response times in one of two forms, a map keyed by short id or a list of
 * ResponseTime, together with queryHead and a tsdbNodes count. Each collection constructor fills
 * only one form, and the other keeps its empty initial collection.
 */
package com.dorrerio.tsdb.bufferresponse.dto.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResponseTimeHeader
{
  private int queryHead = -1;
  private byte tsdbNodes = -1;
  private HashMap<Short, Long> respTime = new HashMap<Short, Long>();
  private List<ResponseTime> tsdbRespTime = new ArrayList<ResponseTime>();
  
  public ResponseTimeHeader()
  {
  
  }
  /**
   * Stores the caller's map itself, so a later change made through either reference shows in both.
   */
  public ResponseTimeHeader(int queryHead,byte tsdbCount, HashMap<Short, Long> tsdbRespTime)
  {
    this.queryHead = queryHead;
    this.tsdbNodes = tsdbCount;
    this.respTime = tsdbRespTime;
  }
  public ResponseTimeHeader(int queryHead,byte tsdbCount, List<ResponseTime> tsdbRespTime)
  {
    this.queryHead = queryHead;
    this.tsdbNodes = tsdbCount;
    this.tsdbRespTime = tsdbRespTime;
  }
  public int getQueryHead() {
    return queryHead;
  }
  
  public void setQueryHead(int queryHead) {
    this.queryHead = queryHead;
  }
  
  public byte getTsdbNodes() {
    return tsdbNodes;
  }
  
  public void setTsdbNodes(byte tsdbCount) {
    this.tsdbNodes = tsdbCount;
  }
  
  public List<ResponseTime> getTsdbRespTime() {
    return tsdbRespTime;
  }
  
  public void setTsdbRespTime(List<ResponseTime> tsdbRespTime) {
    this.tsdbRespTime = tsdbRespTime;
  }
  public HashMap<Short, Long> getRespTime() {
    return respTime;
  }
  
  public void setRespTime(HashMap<Short, Long> respTime) {
    this.respTime = respTime;
  }
  /**
   * Only the map is printed, under the label tsdbRespTime, so a header built from a list prints an
   * empty map here.
   */
  @Override
  public String toString()
  {
    return "ResponseHeader [queryHead=" + queryHead + ", tsdbNodes=" + tsdbNodes + ", tsdbRespTime=" + respTime + "]";
  }
  
  
  
}
