package com.dorrerio.common.constant;

/**
 * Kind of cloud metadata asked of MetricDataService.getCloudMetadata.
 */
public enum MetadataType {
}
