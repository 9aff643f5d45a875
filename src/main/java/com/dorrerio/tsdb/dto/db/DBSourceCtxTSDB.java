/*
 * Extends BaseSourceCtx with a source type, a structured QueryDTO and the settings used alongside
 * a custom query string: a default-database flag, an epoch flag, a millisecond factor and an epoch
 * time. All fields are plain mutable state with no validation. toString prints these fields first
 * and then the inherited ones, read through the base-class getters.
 */
package com.dorrerio.tsdb.dto.db;

public class DBSourceCtxTSDB extends BaseSourceCtx {

  private String type;

  private QueryDTO query;


  // below properties for custom query
  private String customQuery;
  private boolean defaultDatabase;
  /**
   * True unless setUseEpoc(false) is called.
   */
  private boolean useEpoc = true;
  /**
   * Defaults to 1000; setMillisec stores any value as given, including 0 or negatives.
   */
  private int millisec = 1000;
  /**
   * Defaults to -1 until setEpochTime is called.
   */
  private long epochTime = -1;
  

  public String getCustomQuery()
  {
  	return customQuery;
  }
  
  public void setCustomQuery(String customQuery) 
  {
  	this.customQuery = customQuery;
  }
  
  
  public long getEpochTime() {
	return epochTime;
  }

  public void setEpochTime(long epochTime) {
    this.epochTime = epochTime;
  }

  public boolean isUseEpoc() {
    return useEpoc;
  }

  public void setUseEpoc(boolean useEpoc) {
    this.useEpoc = useEpoc;
  }

  public int getMillisec() {
    return millisec;
  }

  public void setMillisec(int millisec) {
    this.millisec = millisec;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public QueryDTO getQuery() {
    return query;
  }

  public void setQuery(QueryDTO query) {
    this.query = query;
  }

  public boolean isDefaultDatabase() {
    return defaultDatabase;
  }

  public void setDefaultDatabase(boolean defaultDatabase) {
    this.defaultDatabase = defaultDatabase;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("DBSourceCtxTSDB [type=");
    builder.append(type);
    builder.append(", query=");
    builder.append(query);
    builder.append(", customQuery=");
    builder.append(customQuery);
    builder.append(", defaultDatabase=");
    builder.append(defaultDatabase);
    builder.append(", useEpoc=");
    builder.append(useEpoc);
    builder.append(", millisec=");
    builder.append(millisec);
    builder.append(", epochTime=");
    builder.append(epochTime);
    // The base-class fields are private, so they are read here through their public getters.
    builder.append(", getDataSource()=");
    builder.append(getDataSource());
    builder.append(", getTr()=");
    builder.append(getTr());
    builder.append(", getDuration()=");
    builder.append(getDuration());
    builder.append(", getTimeShift()=");
    builder.append(getTimeShift());
    builder.append("]");
    return builder.toString();
  }

  

}
