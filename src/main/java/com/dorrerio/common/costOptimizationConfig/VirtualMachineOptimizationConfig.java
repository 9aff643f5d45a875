/*
 * Pairs an action category with a type for virtual-machine optimization. Both are free-text
 * strings that are never checked.
 */
package com.dorrerio.common.costOptimizationConfig;

public class VirtualMachineOptimizationConfig {
    private String actionCategory;
    private String type;

    // Getters and Setters
    public String getActionCategory() { return actionCategory; }
    public void setActionCategory(String actionCategory) { this.actionCategory = actionCategory; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
