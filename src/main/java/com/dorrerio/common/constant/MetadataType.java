package com.dorrerio.common.constant;

/**
 * Kind of cloud metadata asked of MetricDataService.getCloudMetadata.
 */
public enum MetadataType {
    /** Azure: the subscriptions the data source's credential can see, ID to display name. */
    SUBSCRIPTION
}
