/*
 * Serves as the Azure entry point of the CloudClient interface. A caller asks for the cost,
 * cost-saving or metric client, and getSubClient looks it up in subClients. On first use it asks
 * CloudClientImplAdapter for an implementation of that interface and keeps it for later calls.
 * Every sub-client is handed this instance, so all of them share it and the data source it was
 * built from.
 */
package com.dorrerio.spi.azure.client.impl;

import com.dorrerio.DataSource;
import com.dorrerio.azure.model.AzureDataSource;
import com.dorrerio.common.constant.DataSourceType;
import com.dorrerio.spi.BaseCloudClient;
import com.dorrerio.spi.CloudClient;
import com.dorrerio.spi.CostCloudClient;
import com.dorrerio.spi.CostSavingCloudClient;
import com.dorrerio.spi.MetricCloudClient;
import com.dorrerio.spi.adapter.CloudClientImplAdapter;
import com.dorrerio.spi.azure.client.AzureCloudClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Exposes this Azure connection as a CloudClient, building each sub-client on first request and
 * reusing it afterwards.
 */
public class AzureCloudClientImpl extends AzureCloudClient implements CloudClient {

    /**
     * Sub-clients by the interface asked for. computeIfAbsent builds at most one per interface and
     * keeps no null, so where the adapter returns null the next call tries again.
     */
    private final Map<Class<? extends BaseCloudClient>, BaseCloudClient> subClients = new ConcurrentHashMap<>();

    public AzureCloudClientImpl(DataSource dataSource) {
        // Throws ClassCastException unless dataSource is an AzureDataSource.
        super((AzureDataSource) dataSource);
    }

    @Override
    public DataSourceType getDataSourceType() {
        return DataSourceType.AZURE;
    }

    @Override
    public CostCloudClient getCostCloudClient() {
        return getSubClient(CostCloudClient.class);
    }

    @Override
    public CostSavingCloudClient getCostSavingCloudClient() {
        return getSubClient(CostSavingCloudClient.class);
    }

    @Override
    public MetricCloudClient getMetricCloudClient() {
        return getSubClient(MetricCloudClient.class);
    }

    private <T extends BaseCloudClient> T getSubClient(Class<T> type) {
        // The adapter gets this instance, the interface and AZURE. type.cast then checks that the
        // built object implements the interface asked for: it throws ClassCastException if not and
        // passes null through.
        return type.cast(subClients.computeIfAbsent(type, t -> CloudClientImplAdapter.getCloudClientImpl(this, t, getDataSourceType())));
    }
}
