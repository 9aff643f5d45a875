/*
 * Provider constants that CloudConnectionFactory reads by name and the adapters switch on to pick
 * implementations.
 */
package com.dorrerio.common.constant;

public enum DataSourceType {
    AWS, AZURE, GCP, SCVMM
}
