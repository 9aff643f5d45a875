/*
 * Ties metric operations to one GcpCloudClient: only authentication is forwarded to it, and every
 * other method answers on its own without any call to GCP.
 */
package com.dorrerio.spi.gcp.client.impl;

import com.dorrerio.DataSource;
import com.dorrerio.cds.model.HierarchyPosting;
import com.dorrerio.common.constant.DataSourceType;
import com.dorrerio.common.constant.OperationType;
import com.dorrerio.spi.CloudClient;
import com.dorrerio.spi.MetricCloudClient;
import com.dorrerio.spi.dto.DataSourceOpResponse;
import com.dorrerio.spi.gcp.client.GcpCloudClient;
import com.dorrerio.tsdb.dto.common.MAttrCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Metric client backed by a GcpCloudClient; GcpAdapter reads its data source and Cloud Monitoring
 * client through getCloudClient(). The hierarchy and dimension hooks return empty values or null.
 */
public class GcpMetricCloudClientImpl implements MetricCloudClient {

	private final GcpCloudClient gcpCloudClient;

	public GcpMetricCloudClientImpl(CloudClient cloudClient) {
		// The constructor requires a GcpCloudClient; anything else fails here with
		// ClassCastException.
		this.gcpCloudClient = (GcpCloudClient) cloudClient;
	}

	@Override
	public CloudClient getCloudClient() {
		// The cast back succeeds when the wrapped client is a GcpCloudClientImpl, which implements
		// CloudClient.
		return (CloudClient) this.gcpCloudClient;
	}

	@Override
	public DataSourceType getDataSourceType() {
		return DataSourceType.GCP;
	}

	@Override
	public DataSourceOpResponse getAuthentication(DataSource dataSource, OperationType operationType) {
		// Both arguments pass through unchanged, and the GCP client's response is returned as is.
		return this.gcpCloudClient.authentication(dataSource, operationType);
	}

	@Override
	public HierarchyPosting getHierarchyPosting() {
		// Callers get null, not an empty posting, so they must check before use.
		return null;
	}

	@Override
	public List<String> getRegions(String nsMetric, String accountName) {
		return Collections.emptyList();
	}

	@Override
	public String getSubkey(String namespaceCPMName, String subKey) {
		return "";
	}

	@Override
	public ConcurrentHashMap<String, ConcurrentHashMap<String, List<Integer>>> generateDimensionMap(
			String region, String cpmName, String namespace) {
		// Returns null rather than an empty map; callers iterating the result must check first.
		return null;
	}

	/**
	 * Leaves subjectCtx and both lists as they were.
	 */
	@Override
	public void generateDimMap(SubjectContext subjectCtx, List<MAttrCtx> mAttr, List<String> nameSpaceList) {
	}

	@Override
	public void generateResponseMap(
			SubjectContext subjectCtx, List<MAttrCtx> mAttr, List<String> nameSpaceList, String accountName) {
	}
}
