/*
 * Serves a GCP data source to callers that only know CloudClient, obtaining each cost, cost-saving
 * and metric sub-client from CloudClientImplAdapter by interface class plus getDataSourceType().
 * All three getters lock this object, so two threads asking at once for the same sub-client
 * trigger a single adapter lookup and then share the cached result.
 */
package com.dorrerio.spi.gcp.client.impl;

import com.dorrerio.DataSource;
import com.dorrerio.common.constant.DataSourceType;
import com.dorrerio.gcp.model.GcpDataSource;
import com.dorrerio.spi.CloudClient;
import com.dorrerio.spi.CostCloudClient;
import com.dorrerio.spi.CostSavingCloudClient;
import com.dorrerio.spi.MetricCloudClient;
import com.dorrerio.spi.adapter.CloudClientImplAdapter;
import com.dorrerio.spi.gcp.client.GcpCloudClient;

/**
 * Exposes this GCP connection as a CloudClient, building each sub-client on first request and
 * reusing it afterwards.
 */
public class GcpCloudClientImpl extends GcpCloudClient implements CloudClient {

	/** Built on first request under this object's lock; a null from the adapter is asked again. */
	private CostCloudClient costCloudClient;
	private CostSavingCloudClient costSavingCloudClient;
	private MetricCloudClient metricCloudClient;

	public GcpCloudClientImpl(DataSource dataSource) {
		// Any DataSource that is not a GcpDataSource fails here with ClassCastException.
		super((GcpDataSource) dataSource);
	}

	@Override
	public DataSourceType getDataSourceType() {
		return DataSourceType.GCP;
	}

	@Override
	public synchronized CostCloudClient getCostCloudClient() {
		if (costCloudClient == null) {
			// The adapter receives this client, the wanted interface and GCP; its result is cast
			// to that interface, so an object of another type fails with ClassCastException.
			costCloudClient = (CostCloudClient) CloudClientImplAdapter.getCloudClientImpl(this, CostCloudClient.class, getDataSourceType());
		}
		return costCloudClient;
	}

	@Override
	public synchronized CostSavingCloudClient getCostSavingCloudClient() {
		if (costSavingCloudClient == null) {
			costSavingCloudClient = (CostSavingCloudClient) CloudClientImplAdapter.getCloudClientImpl(this, CostSavingCloudClient.class, getDataSourceType());
		}
		return costSavingCloudClient;
	}

	@Override
	public synchronized MetricCloudClient getMetricCloudClient() {
		if (metricCloudClient == null) {
			metricCloudClient = (MetricCloudClient) CloudClientImplAdapter.getCloudClientImpl(this, MetricCloudClient.class, getDataSourceType());
		}
		return metricCloudClient;
	}
}
