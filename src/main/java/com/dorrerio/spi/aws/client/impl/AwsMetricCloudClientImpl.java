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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import software.amazon.awssdk.services.cloudwatch.model.Metric;

/**
 * Metric client backed by an AwsCloudClient: CloudWatch in each region whose client passed
 * authentication. The hierarchy-posting and response-map hooks have nothing to do for CloudWatch.
 */
public class AwsMetricCloudClientImpl implements MetricCloudClient {

	private static final Logger logger = LogManager.getLogger(AwsMetricCloudClientImpl.class);

	private final AwsCloudClient awsCloudClient;

	/**
	 * The cast throws unless cloudClient is an AwsCloudClient. Construction probes the data source's
	 * regions with NOOP, so the CloudWatch clients of the regions that answer are ready; a failed
	 * probe does not stop construction.
	 */
	public AwsMetricCloudClientImpl(CloudClient cloudClient) {
		this.awsCloudClient = (AwsCloudClient) cloudClient;
		getAuthentication(awsCloudClient.getAwsDataSource(), OperationType.NOOP);
	}

	@Override
	public CloudClient getCloudClient() {
		return (CloudClient) awsCloudClient;
	}

	@Override
	public DataSourceType getDataSourceType() {
		return DataSourceType.AWS;
	}

	@Override
	public DataSourceOpResponse getAuthentication(DataSource dataSource, OperationType operationType) {
		return awsCloudClient.authentication(dataSource, operationType);
	}

	@Override
	public HierarchyPosting getHierarchyPosting() {
		return null;
	}

	/**
	 * The authenticated regions in which CloudWatch lists any metric of the namespace nsMetric. A
	 * region whose call fails is left out.
	 */
	@Override
	public List<String> getRegions(String nsMetric, String accountName) {
		List<String> regions = new ArrayList<>();
		awsCloudClient.getCloudWatchMap().forEach((region, cloudWatch) -> {
			try {
				if (!cloudWatch.listMetrics(r -> r.namespace(nsMetric)).join().metrics().isEmpty()) {
					regions.add(region);
				}
			} catch (Exception e) {
				logger.error("CloudWatch listMetrics failed for account {} in region {}", accountName, region, e);
			}
		});
		return regions;
	}

	@Override
	public String getSubkey(String namespaceCPMName, String subKey) {
		return "";
	}

	/**
	 * For the metric cpmName of the namespace in the region: each dimension name, each of its values,
	 * and the positions (in ListMetrics order, all pages) of the metrics that have that value.
	 */
	@Override
	public ConcurrentHashMap<String, ConcurrentHashMap<String, List<Integer>>> generateDimensionMap(String region, String cpmName, String namespace) {
		ConcurrentHashMap<String, ConcurrentHashMap<String, List<Integer>>> dimensionMap = new ConcurrentHashMap<>();
		List<Metric> metrics = new ArrayList<>();
		awsCloudClient.getCloudWatch(region).listMetricsPaginator(r -> r.namespace(namespace).metricName(cpmName)).metrics().subscribe(metrics::add).join();
		for (int i = 0; i < metrics.size(); i++) {
			final int index = i;
			metrics.get(i).dimensions().forEach(d -> dimensionMap.computeIfAbsent(d.name(), k -> new ConcurrentHashMap<>())
					.computeIfAbsent(d.value(), k -> new ArrayList<>()).add(index));
		}
		return dimensionMap;
	}

	@Override
	public void generateDimMap(SubjectContext subjectCtx, List<MAttrCtx> mAttr, List<String> nameSpaceList) {
	}

	@Override
	public void generateResponseMap(SubjectContext subjectCtx, List<MAttrCtx> mAttr, List<String> nameSpaceList, String accountName) {
	}
}
