package com.dorrerio.tsdb.dto.data;

/**
 * The class name is spelled ResposneTime, while toString labels it ResponseTime, so searching logs
 * by class name will not match.
 */
public class ResposneTime {

	private String tsdbId;
	private int tsdbTime;
	
	/**
	 * Leaves tsdbId null and tsdbTime at 0.
	 */
	public ResposneTime(){
		
	}
	
	/**
	 * @param tsdbId
	 * @param tsdbTime
	 */
	public ResposneTime(String tsdbId, int tsdbTime) {
		super();
		this.tsdbId = tsdbId;
		this.tsdbTime = tsdbTime;
	}

	/**
	 * @return the tsdbId
	 */
	public String getTsdbId() {
		return tsdbId;
	}

	/**
	 * @param tsdbId the tsdbId to set
	 */
	public void setTsdbId(String tsdbId) {
		this.tsdbId = tsdbId;
	}

	/**
	 * @return the tsdbTime
	 */
	public int getTsdbTime() {
		return tsdbTime;
	}

	/**
	 * @param tsdbTime the tsdbTime to set
	 */
	public void setTsdbTime(int tsdbTime) {
		this.tsdbTime = tsdbTime;
	}

	@Override
	public String toString() {
		// The label printed here is "ResponseTime", not the class name.
		return "ResponseTime [tsdbId=" + tsdbId + ", tsdbTime=" + tsdbTime + "]";
	}	
	
}
