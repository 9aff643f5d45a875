/*
 * Carries a byte threshold and an array of baseline values for pattern matching; the threshold
 * starts at -1 and the array at null.
 */
package com.dorrerio.tsdb.dto.metadata;

import java.util.Arrays;

public class PatternMatchCtx {
    private byte pThreshold = -1;
    private double[] baseLineData = null;

    public PatternMatchCtx(){}

    /**
     * Keeps the caller's array itself, so later writes to it show through getBaseLineData.
     */
    public PatternMatchCtx(byte pThreshold, double[] baseLineData) {
        this.pThreshold = pThreshold;
        this.baseLineData = baseLineData;
    }

    public byte getpThreshold() {
        return pThreshold;
    }

    public void setpThreshold(byte pThreshold) {
        this.pThreshold = pThreshold;
    }

    public double[] getBaseLineData() {
        return baseLineData;
    }

    public void setBaseLineData(double[] baseLineData) {
        this.baseLineData = baseLineData;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each baseline value, or null when none is set.
        return "PatternMatchCtx [pThreshold=" + pThreshold + ", baseLineData=" + Arrays.toString(baseLineData) + "]";
    }

}
