/*
 * Exposes AWS as a CloudClient whose cost, cost-saving and metric getters all go through one cache
 * keyed by the interface asked for. On the first request for an interface, CloudClientImplAdapter
 * is called with this object, the requested interface and the AWS type, and its result is shared
 * by every later caller of the same getter. The data source must be an AwsDataSource, since the
 * constructor hands it straight to AwsCloudClient.
 */
package com.dorrerio.spi.aws.client.impl;

import com.dorrerio.DataSource;
import com.dorrerio.aws.model.AwsDataSource;
import com.dorrerio.common.constant.DataSourceType;
import com.dorrerio.spi.BaseCloudClient;
import com.dorrerio.spi.CloudClient;
import com.dorrerio.spi.CostCloudClient;
import com.dorrerio.spi.CostSavingCloudClient;
import com.dorrerio.spi.MetricCloudClient;
import com.dorrerio.spi.adapter.CloudClientImplAdapter;
import com.dorrerio.spi.aws.client.AwsCloudClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Exposes this AWS connection (its per-region SDK clients) as a CloudClient, building each
 * sub-client on first request and reusing it afterwards.
 */
public class AwsCloudClientImpl extends AwsCloudClient implements CloudClient {

	/**
	 * Keyed by the interface class, not the implementation class, so each getter maps to exactly
	 * one entry; ConcurrentHashMap lets getters run from several threads without outside locking.
	 */
	private final Map<Class<? extends BaseCloudClient>, BaseCloudClient> clients = new ConcurrentHashMap<>();

	public AwsCloudClientImpl(DataSource dataSource) {
		// Throws ClassCastException unless dataSource is an AwsDataSource.
		super((AwsDataSource) dataSource);
	}

	@Override
	public DataSourceType getDataSourceType() {
		// This value is also what client passes to the adapter, so it decides which
		// implementations get built.
		return DataSourceType.AWS;
	}

	@Override
	public CostCloudClient getCostCloudClient() {
		return client(CostCloudClient.class);
	}

	@Override
	public CostSavingCloudClient getCostSavingCloudClient() {
		return client(CostSavingCloudClient.class);
	}

	@Override
	public MetricCloudClient getMetricCloudClient() {
		return client(MetricCloudClient.class);
	}

	/**
	 * computeIfAbsent builds each sub-client at most once, also when threads ask at the same time. A
	 * null from the adapter is not kept, so the next call asks again.
	 */
	private <T extends BaseCloudClient> T client(Class<T> type) {
		// type.cast throws ClassCastException if the adapter returns an object that does not
		// implement the requested interface; a null result passes through the cast and reaches the
		// caller as null.
		return type.cast(clients.computeIfAbsent(type, t -> CloudClientImplAdapter.getCloudClientImpl(this, type, getDataSourceType())));
	}
}
