/*
 * Scaling settings for one cluster: consolidation and on-demand fallback flags, an aggression
 * level, two timing values, CPU and memory caps, and a list of allowed instance types. Every field
 * is a boxed type, so null marks a value that was never supplied, kept distinct from 0 or false.
 * Code that unboxes a null value, as in if (getConsolidation()), throws NullPointerException.
 */
package com.dorrerio.common.costOptimizationConfig;

import java.util.List;

public class ScalingBehaviorConfig {
    private Boolean consolidation;
    /**
     * No range is enforced, so any Integer, including a negative one, is stored as given.
     */
    private Integer aggression;
    /**
     * This class fixes no unit for the two timing values; it only stores the numbers.
     */
    private Integer ttlAfterEmpty;
    private Integer interruptionGrace;
    private Boolean fallbackOnDemand;
    private Integer maxCpu;
    /**
     * The memory cap is a whole number, so a fractional size cannot be stored.
     */
    private Integer maxMemoryGi;
    private List<String> instanceTypes;

    // Getters and setters
    public Boolean getConsolidation() {
        return consolidation;
    }

    public void setConsolidation(Boolean consolidation) {
        this.consolidation = consolidation;
    }

    public Integer getAggression() {
        return aggression;
    }

    public void setAggression(Integer aggression) {
        this.aggression = aggression;
    }

    public Integer getTtlAfterEmpty() {
        return ttlAfterEmpty;
    }

    public void setTtlAfterEmpty(Integer ttlAfterEmpty) {
        this.ttlAfterEmpty = ttlAfterEmpty;
    }

    public Integer getInterruptionGrace() {
        return interruptionGrace;
    }

    public void setInterruptionGrace(Integer interruptionGrace) {
        this.interruptionGrace = interruptionGrace;
    }

    public Boolean getFallbackOnDemand() {
        return fallbackOnDemand;
    }

    public void setFallbackOnDemand(Boolean fallbackOnDemand) {
        this.fallbackOnDemand = fallbackOnDemand;
    }

    public Integer getMaxCpu() {
        return maxCpu;
    }

    public void setMaxCpu(Integer maxCpu) {
        this.maxCpu = maxCpu;
    }

    public Integer getMaxMemoryGi() {
        return maxMemoryGi;
    }

    public void setMaxMemoryGi(Integer maxMemoryGi) {
        this.maxMemoryGi = maxMemoryGi;
    }

    public List<String> getInstanceTypes() {
        return instanceTypes;
    }

    public void setInstanceTypes(List<String> instanceTypes) {
        this.instanceTypes = instanceTypes;
    }
}
