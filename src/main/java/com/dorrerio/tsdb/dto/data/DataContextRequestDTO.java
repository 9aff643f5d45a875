/*
 * Request body that extends BaseRequest with an int filter array, a restore-derived switch, a byte
 * array of derived flags, a DataContext, two long counters, an optional HoneycombRequestDTO and a
 * debug dump string. Both argument constructors set everything except debugDump; the second also
 * sets honeycomb, which the first leaves null. toString prints both arrays element by element and
 * nests dataCtx and honeycomb through their own toString.
 */
package com.dorrerio.tsdb.dto.data;

import com.dorrerio.tsdb.dto.common.BaseRequest;

import java.util.Arrays;

public class DataContextRequestDTO extends BaseRequest {

	/**
	 * Has no default, so it stays null under the no-argument constructor until setDataFilter runs.
	 */
	private int[] dataFilter;
	private boolean restoreDerived;
	/**
	 * Held as a byte array here, while DataContext holds derivedFlag as a short and
	 * DataResponseDTO holds it as an int, so copying between them needs a conversion.
	 */
	private byte[] derivedFlag = null;
	private DataContext dataCtx = null;
	/**
	 * Both counters start at 0 and change only through the constructors or their setters.
	 */
	private long avgCount = 0;
	private long avgCounter = 0;
	private HoneycombRequestDTO honeycomb;
	/**
	 * Defaults to the literal NA rather than null, and no constructor sets it, so only
	 * setDebugDump replaces it.
	 */
	private String debugDump = "NA";

	public String getDebugDump() {
		return debugDump;
	}

	public void setDebugDump(String debugDump) {
		this.debugDump = debugDump;
	}

	public DataContextRequestDTO() {
		super();
	}

	public DataContextRequestDTO(int[] dataFilter, boolean restoreDerived, byte[] derivedFlag, DataContext dataCtx,
			long avgCount, long avgCounter) {
		super();
		this.dataFilter = dataFilter;
		this.restoreDerived = restoreDerived;
		this.derivedFlag = derivedFlag;
		this.dataCtx = dataCtx;
		this.avgCount = avgCount;
		this.avgCounter = avgCounter;
	}

	public DataContextRequestDTO(int[] dataFilter, boolean restoreDerived, byte[] derivedFlag, DataContext dataCtx,
			long avgCount, long avgCounter, HoneycombRequestDTO honeycomb) {
		super();
		this.dataFilter = dataFilter;
		this.restoreDerived = restoreDerived;
		this.derivedFlag = derivedFlag;
		this.dataCtx = dataCtx;
		this.avgCount = avgCount;
		this.avgCounter = avgCounter;
		this.honeycomb = honeycomb;
	}

	public int[] getDataFilter() {
		return dataFilter;
	}

	public void setDataFilter(int[] dataFilter) {
		this.dataFilter = dataFilter;
	}

	public boolean isRestoreDerived() {
		return restoreDerived;
	}

	public void setRestoreDerived(boolean restoreDerived) {
		this.restoreDerived = restoreDerived;
	}

	public byte[] getDerivedFlag() {
		return derivedFlag;
	}

	public void setDerivedFlag(byte[] derivedFlag) {
		this.derivedFlag = derivedFlag;
	}

	public DataContext getDataCtx() {
		return dataCtx;
	}

	public void setDataCtx(DataContext dataCtx) {
		this.dataCtx = dataCtx;
	}

	public long getAvgCount() {
		return avgCount;
	}

	public void setAvgCount(long avgCount) {
		this.avgCount = avgCount;
	}

	public long getAvgCounter() {
		return avgCounter;
	}

	public void setAvgCounter(long avgCounter) {
		this.avgCounter = avgCounter;
	}

	public HoneycombRequestDTO getHoneycomb() {
		return honeycomb;
	}

	public void setHoneycomb(HoneycombRequestDTO honeycomb) {
		this.honeycomb = honeycomb;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("DataContextRequestDTO [dataFilter=");
		// Arrays.toString prints null for a null array and otherwise lists each element in
		// brackets.
		builder.append(Arrays.toString(dataFilter));
		builder.append(", restoreDerived=");
		builder.append(restoreDerived);
		builder.append(", derivedFlag=");
		builder.append(Arrays.toString(derivedFlag));
		builder.append(", dataCtx=");
		builder.append(dataCtx);
		builder.append(", avgCount=");
		builder.append(avgCount);
		builder.append(", avgCounter=");
		builder.append(avgCounter);
		builder.append(", honeycomb=");
		builder.append(honeycomb);
		builder.append(", debugDump=");
		builder.append(debugDump);
		builder.append("]");
		return builder.toString();
	}

}
