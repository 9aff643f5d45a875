/*
 * Holds one container resource-bounds entry: lists of workload and container names, minimum and
 * maximum CPU and memory, and a controlled-values setting. Every value is kept exactly as
 * supplied, with no parsing or validation.
 */
package com.dorrerio.common.costOptimizationConfig;

import java.util.List;

public class ContainerResource {
    /**
     * The setter keeps the caller's list rather than a copy, so later changes to that list show
     * through the getter.
     */
    private List<String> workload;
    private List<String> containerName;
    /**
     * The CPU and memory bounds stay text, so their units are whatever the source wrote, and
     * nothing checks that the minimum is below the maximum.
     */
    private String minimumCpu;
    private String maximumCpu;
    private String minimumMemory;
    private String maximumMemory;
    private String controlledValues;

    // Getters and Setters
    public List<String> getWorkload() { return workload; }
    public void setWorkload(List<String> workload) { this.workload = workload; }

    public List<String> getContainerName() { return containerName; }
    public void setContainerName(List<String> containerName) { this.containerName = containerName; }

    public String getMinimumCpu() { return minimumCpu; }
    public void setMinimumCpu(String minimumCpu) { this.minimumCpu = minimumCpu; }

    public String getMaximumCpu() { return maximumCpu; }
    public void setMaximumCpu(String maximumCpu) { this.maximumCpu = maximumCpu; }

    public String getMinimumMemory() { return minimumMemory; }
    public void setMinimumMemory(String minimumMemory) { this.minimumMemory = minimumMemory; }

    public String getMaximumMemory() { return maximumMemory; }
    public void setMaximumMemory(String maximumMemory) { this.maximumMemory = maximumMemory; }

    public String getControlledValues() { return controlledValues; }
    public void setControlledValues(String controlledValues) { this.controlledValues = controlledValues; }
}
