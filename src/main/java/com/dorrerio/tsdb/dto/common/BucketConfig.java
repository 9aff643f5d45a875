/*
 * Holds the two long arrays st and et by reference, so later changes to a passed array show
 * through the getters; toString prints their contents, or "null".
 */
package com.dorrerio.tsdb.dto.common;

import java.util.Arrays;

public class BucketConfig {
	private long[] st;
	private long[] et;

	public BucketConfig() {
	}

	public BucketConfig(long[] st, long[] et) {
		this.st = st;
		this.et = et;
	}

	public long[] getSt() {
		return st;
	}

	public void setSt(long[] st) {
		this.st = st;
	}

	public long[] getEt() {
		return et;
	}

	public void setEt(long[] et) {
		this.et = et;
	}

	@Override
	public String toString() {
		return "BucketConfig [st=" + Arrays.toString(st) + ", et=" + Arrays.toString(et) + "]";
	}
}
