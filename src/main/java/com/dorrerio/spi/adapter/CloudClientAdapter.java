/*
 * Caches CloudClients in a static ConcurrentHashMap and builds a missing one by switching on the
 * data source's type. A client is built from the first data source seen under its key; later data
 * sources with the same provider and name reuse that client and the settings it was built with.
 */
package com.dorrerio.spi.adapter;

import com.dorrerio.DataSource;
import com.dorrerio.spi.CloudClient;
import com.dorrerio.spi.aws.client.impl.AwsCloudClientImpl;
import com.dorrerio.spi.gcp.client.impl.GcpCloudClientImpl;
import com.dorrerio.spi.azure.client.impl.AzureCloudClientImpl;
import com.dorrerio.spi.scvmm.client.impl.ScvmmCloudClientImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the provider's CloudClient for a data source. One client is kept per data source, known by
 * its provider and name, so every authentication of that data source reaches the same client and
 * the state it keeps.
 */
public class CloudClientAdapter {

    private static final Map<String, CloudClient> cloudClients = new ConcurrentHashMap<>();

    private CloudClientAdapter() {}

    public static CloudClient getCloudClient(DataSource dataSource) {
        // Example: an AWS data source named prod gives "AWS:prod"; a null name gives "AWS:null".
        String key = dataSource.getDataSourceType() + ":" + dataSource.getName();
        // computeIfAbsent builds at most one client per key even under concurrent calls; if the
        // constructor throws, nothing is stored and the exception reaches the caller.
        return cloudClients.computeIfAbsent(key, k -> createCloudClient(dataSource));
    }

    private static CloudClient createCloudClient(DataSource dataSource) {
        switch (dataSource.getDataSourceType()) {
            case SCVMM:
                return new ScvmmCloudClientImpl(dataSource);
            case AWS:
                return new AwsCloudClientImpl(dataSource);
            case GCP:
                return new GcpCloudClientImpl(dataSource);
            case AZURE:
                return new AzureCloudClientImpl(dataSource);
            default:
                // Reached only by a DataSourceType constant with no case above.
                throw new IllegalArgumentException("No cloud client for data source type " + dataSource.getDataSourceType());
        }
    }
}
