/*
 * Metric operations a provider implements; CloudClientImplAdapter builds each implementation over
 * a CloudClient, and AwsAdapter takes one to reach that client's shared state.
 */
package com.dorrerio.spi;

import com.dorrerio.DataSource;
import com.dorrerio.cds.model.HierarchyPosting;
import com.dorrerio.common.constant.DataSourceType;
import com.dorrerio.common.constant.OperationType;
import com.dorrerio.spi.dto.DataSourceOpResponse;
import com.dorrerio.tsdb.dto.common.MAttrCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A provider's metric client, reached through CloudClient.getMetricCloudClient.
 */
public interface MetricCloudClient extends BaseCloudClient {

    /**
     * The CloudClient this client was built over; AwsAdapter casts it to AwsCloudClient to get its
     * per-region CloudWatch clients.
     */
    CloudClient getCloudClient();

    DataSourceType getDataSourceType();

    DataSourceOpResponse getAuthentication(DataSource dataSource, OperationType operationType);

    HierarchyPosting getHierarchyPosting();

    List<String> getRegions(String nsMetric, String accountName);

    String getSubkey(String namespaceCPMName, String subKey);

    ConcurrentHashMap<String, ConcurrentHashMap<String, List<Integer>>> generateDimensionMap(
        String region, String cpmName, String namespace);

    void generateDimMap(SubjectContext subjectCtx, List<MAttrCtx> mAttr, List<String> nameSpaceList);

    void generateResponseMap(
        SubjectContext subjectCtx, List<MAttrCtx> mAttr, List<String> nameSpaceList, String accountName);
}
