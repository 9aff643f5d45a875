/*
 * Per-data-source connection that CloudClientAdapter creates and caches; metric clients reach it
 * back through MetricCloudClient.getCloudClient.
 */
package com.dorrerio.spi;

import com.dorrerio.common.constant.DataSourceType;

/**
 * A provider's connection for one data source. Each getter returns that provider's implementation
 * of the asked interface, or null where the provider has none.
 */
public interface CloudClient {

    DataSourceType getDataSourceType();

    CostCloudClient getCostCloudClient();

    CostSavingCloudClient getCostSavingCloudClient();

    MetricCloudClient getMetricCloudClient();
}
