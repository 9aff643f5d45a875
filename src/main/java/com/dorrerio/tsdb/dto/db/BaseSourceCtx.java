/*
 * Shared base for data-source contexts, holding a source name, a time-range id, a Duration and an
 * int time shift; DBSourceCtxTSDB extends it and reads these fields through the getters below.
 */
package com.dorrerio.tsdb.dto.db;

import com.dorrerio.tsdb.dto.common.Duration;

public class BaseSourceCtx {

  private String dataSource;

  /**
   * Starts at -1 until setTr is called.
   */
  private int tr = -1; // time_range id

  private Duration duration; // duration (e.g., last 1 minutes, last 1 hour etc.)

  /**
   * Starts at 0 until setTimeShift is called.
   */
  private int timeShift = 0;

  public String getDataSource() {
    return dataSource;
  }

  public void setDataSource(String dataSource) {
    this.dataSource = dataSource;
  }

  public int getTr() {
    return tr;
  }

  public void setTr(int tr) {
    this.tr = tr;
  }

  public Duration getDuration() {
    return duration;
  }

  public void setDuration(Duration duration) {
    this.duration = duration;
  }

  public int getTimeShift() {
    return timeShift;
  }

  public void setTimeShift(int timeShift) {
    this.timeShift = timeShift;
  }
}
