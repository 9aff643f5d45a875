/*
 * Class with no fields or methods; its instances carry no state.
 */
package com.dorrerio.common.costOptimizationConfig;

public class ProvisionerConfig {
}
