/*
 * Plain holder of four numbers: two ints and two shorts, set either all at once through the
 * four-argument constructor or one by one through setters.
 */
package com.dorrerio.tsdb.bufferresponse.dto.data;

public class DataFrequencySpec {
	private int startTs;
	private int freq;
	private short mtCount;
	private short sampleCount;

	/**
	 * Leaves all four values at zero.
	 */
	public DataFrequencySpec() {
		super();
	}

	/**
	 * Arguments come in the order startTs, freq, mtCount, sampleCount; int values must be cast to
	 * short by the caller, and anything above 32767 wraps, e.g. (short) 40000 becomes -25536.
	 */
	public DataFrequencySpec(int startTs,int freq, short mtCount, short sampleCount) {
		super();
		this.startTs = startTs;
		this.freq = freq;
		this.mtCount = mtCount;
		this.sampleCount = sampleCount;
	}

	public int getStartTs() {
		return startTs;
	}

	public void setStartTs(int startTs) {
		this.startTs = startTs;
	}

	public int getFreq() {
		return freq;
	}

	public void setFreq(int freq) {
		this.freq = freq;
	}

	public short getMtCount() {
		return mtCount;
	}

	public void setMtCount(short mtCount) {
		this.mtCount = mtCount;
	}

	public short getSampleCount() {
		return sampleCount;
	}

	public void setSampleCount(short sampleCount) {
		this.sampleCount = sampleCount;
	}
	
	@Override
	public String toString() {
		return "DataFrequencySpec [startTs=" + startTs + ", freq=" + freq
				+ ", mtCount=" + mtCount + ", sampleCount=" + sampleCount
				+ "]";
	}

}
