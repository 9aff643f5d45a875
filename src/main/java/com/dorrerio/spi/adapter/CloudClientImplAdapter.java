/*
 * Maps a provider and a requested interface to a new implementation wrapping the given
 * CloudClient; MetricCloudClient is the only interface with implementations, one per provider.
 */
package com.dorrerio.spi.adapter;

import com.dorrerio.common.constant.DataSourceType;
import com.dorrerio.spi.BaseCloudClient;
import com.dorrerio.spi.CloudClient;
import com.dorrerio.spi.MetricCloudClient;
import com.dorrerio.spi.aws.client.impl.AwsMetricCloudClientImpl;
import com.dorrerio.spi.gcp.client.impl.GcpMetricCloudClientImpl;
import com.dorrerio.spi.azure.client.impl.AzureMetricCloudClientImpl;
import com.dorrerio.spi.scvmm.client.impl.ScvmmMetricCloudClientImpl;

/**
 * Gives a provider's implementation of one of the CloudClient interfaces, built over that
 * CloudClient, or null where the provider has none.
 */
public class CloudClientImplAdapter {

    private CloudClientImplAdapter() {}

    public static BaseCloudClient getCloudClientImpl(CloudClient cloudClient, Class<? extends BaseCloudClient> type,
            DataSourceType dataSourceType) {
        // The switch uses the dataSourceType argument, not cloudClient's own type, so callers must
        // pass matching values; type is compared by exact class, and each call builds a new
        // instance, unlike CloudClientAdapter's cached clients.
        switch (dataSourceType) {
            case SCVMM:
                return type == MetricCloudClient.class ? new ScvmmMetricCloudClientImpl(cloudClient) : null;
            case AWS:
                return type == MetricCloudClient.class ? new AwsMetricCloudClientImpl(cloudClient) : null;
            case GCP:
                return type == MetricCloudClient.class ? new GcpMetricCloudClientImpl(cloudClient) : null;
            case AZURE:
                return type == MetricCloudClient.class ? new AzureMetricCloudClientImpl(cloudClient) : null;
            default:
                return null;
        }
    }
}
