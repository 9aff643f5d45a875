/*
 * Top-level cost-optimization settings that gather virtual-machine action entries, VPA entries and
 * Kubernetes cluster entries (kprList), plus four on/off switches. It is a plain bean whose
 * getters and setters only read and write fields. Lists are kept by reference, and nothing checks
 * that a switch agrees with its list: for example, enableVPA can be false while vpaConfig is
 * non-empty.
 */
package com.dorrerio.common.costOptimizationConfig;

import java.util.List;

public class CostOptimizationConfig {
    private List<VirtualMachineOptimizationConfig> virtualMachines;
    private List<VPAConfig> vpaConfig;

    /**
     * Each element groups the provisioner, network, placement and scaling blocks for one cluster.
     * The list is null until it is set.
     */
    private List<KubernetesClusterOptimization> kprList;


    /**
     * These are primitive booleans, so an absent value reads as false and never as null.
     */
    private boolean visibilityEnabled;
    private boolean optimizationEnabled;
    private boolean enableClusterAutoscaler;
    private boolean enableVPA;

    // Getters and Setters
    public List<VirtualMachineOptimizationConfig> getVirtualMachines() {
        return virtualMachines;
    }

    public void setVirtualMachines(List<VirtualMachineOptimizationConfig> virtualMachines) {
        this.virtualMachines = virtualMachines;
    }

    public List<VPAConfig> getVpaConfig() {
        return vpaConfig;
    }

    public void setVpaConfig(List<VPAConfig> vpaConfig) {
        this.vpaConfig = vpaConfig;
    }

    public List<KubernetesClusterOptimization> getKprList() {
        return kprList;
    }

    public void setKprList(List<KubernetesClusterOptimization> kprList) {
        this.kprList = kprList;
    }

    public boolean isVisibilityEnabled() {
        return visibilityEnabled;
    }

    public void setVisibilityEnabled(boolean visibilityEnabled) {
        this.visibilityEnabled = visibilityEnabled;
    }

    public boolean isOptimizationEnabled() {
        return optimizationEnabled;
    }

    public void setOptimizationEnabled(boolean optimizationEnabled) {
        this.optimizationEnabled = optimizationEnabled;
    }

    public boolean isEnableClusterAutoscaler() {
        return enableClusterAutoscaler;
    }

    public void setEnableClusterAutoscaler(boolean enableClusterAutoscaler) {
        this.enableClusterAutoscaler = enableClusterAutoscaler;
    }

    public boolean isEnableVPA() {
        return enableVPA;
    }

    public void setEnableVPA(boolean enableVPA) {
        this.enableVPA = enableVPA;
    }
}
