/*
 * Holds a subset of the request fields (duration, opType, cctx, tr) with the same defaults as
 * BaseRequest, -1 for opType and tr and null for references, plus widgetId, widgetName and
 * favNamePath; BaseResponse carries one through its requestAttribute field.
 */
package com.dorrerio.tsdb.dto.common;

import com.dorrerio.tsdb.dto.data.Cctx;

public class RequestAttribute {
  private Duration duration = null;
  private short opType = -1;
  private Cctx cctx = null;
  private String widgetId = null;
  /**
   * -1 marks tr as unset; the matching field on GlobalTimeperiodItem is a String defaulting to
   * "-1", so values moved between them need conversion.
   */
  private int tr = -1;
  private String favNamePath = null;
  private String widgetName = null;
  
  public String getWidgetName() {
	return widgetName;
}

public void setWidgetName(String widgetName) {
	this.widgetName = widgetName;
}

public String getFavNamePath() {
	return favNamePath;
}

public void setFavNamePath(String favNamePath) {
	this.favNamePath = favNamePath;
}

public Duration getDuration() {
	return duration;
  }
  
  public void setDuration(Duration duration) {
	  this.duration = duration;
  }
  
  public short getOpType() {
    return opType;
  }
  
  public void setOpType(short opType) {
    this.opType = opType;
  }
  
  public Cctx getCctx() {
    return cctx;
  }
  
  public String getWidgetId() {
	return widgetId;
  }

  public void setWidgetId(String widgetId) {
	this.widgetId = widgetId;
  }

  public void setCctx(Cctx cctx) {
    this.cctx = cctx;
  }
  
  public int getTr() {
	return tr;
}

public void setTr(int tr) {
	this.tr = tr;
}

@Override
  public String toString() {
    // Prints every field, with unset references shown as the text "null".
    StringBuilder builder = new StringBuilder();
    builder.append("RequestAttribute [duration=");
    builder.append(duration);
    builder.append(", opType=");
    builder.append(opType);
    builder.append(", cctx=");
    builder.append(cctx);
    builder.append(", widgetId=");
    builder.append(widgetId);
    builder.append(", tr=");
    builder.append(tr);
    builder.append(", favNamePath=");
    builder.append(favNamePath);
    builder.append(", widgetName=");
    builder.append(widgetName);
    builder.append("]");
    return builder.toString();
  }
  
 
}
