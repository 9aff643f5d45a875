/*
 * Each constant keys its own map in CacheManagerService, so equal keys under different types never
 * collide.
 */
package com.dorrerio.common.constant;

public enum CacheType {
    GCP_RESOURCE
}
