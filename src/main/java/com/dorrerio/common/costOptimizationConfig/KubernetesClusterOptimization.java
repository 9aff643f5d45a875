/*
 * Groups the four setting blocks for one Kubernetes cluster: provisioner, network, workload
 * placement and scaling behaviour. Each block is held by reference and starts as null. Callers
 * must check a block before reading nested values, as in getScaling().getMaxCpu().
 */
package com.dorrerio.common.costOptimizationConfig;

public class KubernetesClusterOptimization {
    private ProvisionerConfig provisioner;
    private NetworkConfig network;
    private WorkloadPlacementConfig placement;
    private ScalingBehaviorConfig scaling;


    public ProvisionerConfig getProvisioner() {
        return provisioner;
    }

    public void setProvisioner(ProvisionerConfig provisioner) {
        this.provisioner = provisioner;
    }

    public NetworkConfig getNetwork() {
        return network;
    }

    public void setNetwork(NetworkConfig network) {
        this.network = network;
    }

    public WorkloadPlacementConfig getPlacement() {
        return placement;
    }

    public void setPlacement(WorkloadPlacementConfig placement) {
        this.placement = placement;
    }

    public ScalingBehaviorConfig getScaling() {
        return scaling;
    }

    public void setScaling(ScalingBehaviorConfig scaling) {
        this.scaling = scaling;
    }
}
