/*
 * Implements the AWS metric client as a thin wrapper around an AwsCloudClient. Authentication is
 * the only live operation: it is delegated to the wrapped client, and the constructor runs it once
 * with NOOP before the object is handed out. Every other hook returns a fixed value or does
 * nothing. Callers therefore get no hierarchy, no regions, an empty subkey and no dimension map,
 * and must cope with the null values.
 */
package com.dorrerio.spi.aws.client.impl;

import com.dorrerio.DataSource;
import com.dorrerio.cds.model.HierarchyPosting;
import com.dorrerio.common.constant.DataSourceType;
import com.dorrerio.common.constant.OperationType;
import com.dorrerio.spi.CloudClient;
import com.dorrerio.spi.MetricCloudClient;
import com.dorrerio.spi.aws.client.AwsCloudClient;
import com.dorrerio.spi.dto.DataSourceOpResponse;
import com.dorrerio.tsdb.dto.common.MAttrCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Metric client backed by an AwsCloudClient: CloudWatch in each region whose client passed
 * authentication. The hierarchy, region and dimension hooks return empty values or null.
 */
public class AwsMetricCloudClientImpl implements MetricCloudClient {

	private final AwsCloudClient awsCloudClient;

	/**
	 * The cast throws unless cloudClient is an AwsCloudClient. Construction probes the data source's
	 * regions with NOOP, so the CloudWatch clients of the regions that answer are ready; a failed
	 * probe does not stop construction.
	 */
	public AwsMetricCloudClientImpl(CloudClient cloudClient) {
		this.awsCloudClient = (AwsCloudClient) cloudClient;
		// The response is discarded, so a failed probe leaves nothing recorded here; later
		// operations rely on whatever state authentication left in the wrapped client.
		getAuthentication(awsCloudClient.getAwsDataSource(), OperationType.NOOP);
	}

	@Override
	public CloudClient getCloudClient() {
		// This cast always succeeds, because the constructor received this same object typed as a
		// CloudClient.
		return (CloudClient) awsCloudClient;
	}

	@Override
	public DataSourceType getDataSourceType() {
		return DataSourceType.AWS;
	}

	@Override
	public DataSourceOpResponse getAuthentication(DataSource dataSource, OperationType operationType) {
		// The dataSource argument is passed through as given and may differ from the wrapped
		// client's own data source.
		return awsCloudClient.authentication(dataSource, operationType);
	}

	@Override
	public HierarchyPosting getHierarchyPosting() {
		// Returns null rather than an empty posting, so callers must check for null before using
		// the result.
		return null;
	}

	@Override
	public List<String> getRegions(String nsMetric, String accountName) {
		// The result is always empty, whatever namespace or account is passed.
		return Collections.emptyList();
	}

	@Override
	public String getSubkey(String namespaceCPMName, String subKey) {
		return "";
	}

	@Override
	public ConcurrentHashMap<String, ConcurrentHashMap<String, List<Integer>>> generateDimensionMap(String region, String cpmName, String namespace) {
		// Returns null, not an empty map, so callers that iterate over the result must guard
		// against null.
		return null;
	}

	@Override
	public void generateDimMap(SubjectContext subjectCtx, List<MAttrCtx> mAttr, List<String> nameSpaceList) {
	}

	@Override
	public void generateResponseMap(SubjectContext subjectCtx, List<MAttrCtx> mAttr, List<String> nameSpaceList, String accountName) {
	}
}
