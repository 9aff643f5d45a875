/*
 * Pairs a short tsdbId with a long response time. The no-arg constructor leaves both at -1, the
 * value set by the field initializers.
 */
package com.dorrerio.tsdb.bufferresponse.dto.common;

public class ResponseTime {
  private short tsdbId = -1;
  private long  responseTime = -1;
  
  public ResponseTime(){
  
  }
  /**
   * The rt argument is stored as responseTime.
   */
  public ResponseTime(short tsdbId,long rt)
  {
    this.tsdbId = tsdbId;
    this.responseTime = rt;
  }
  
  public short getTsdbId() {
    return tsdbId;
  }
  
  public void setTsdbId(short tsdbId) {
    this.tsdbId = tsdbId;
  }
  
  public long getResponseTime() {
    return responseTime;
  }
  
public void setResponseTime(long rt) {
    this.responseTime = rt;
  }
@Override
public String toString() {
	return "ResponseTime [tsdbId=" + tsdbId + ", responseTime=" + responseTime + "]";
}
  
  
}
