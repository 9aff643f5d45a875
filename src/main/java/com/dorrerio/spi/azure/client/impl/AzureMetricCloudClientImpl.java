/*
 * Answers metric calls for an Azure data source. getAuthentication passes the data source and
 * operation straight to the wrapped client's authentication. getCloudClient hands that same client
 * back as a CloudClient, so callers can reach its other sub-clients through it.
 */
package com.dorrerio.spi.azure.client.impl;

import com.dorrerio.DataSource;
import com.dorrerio.cds.model.HierarchyPosting;
import com.dorrerio.common.constant.DataSourceType;
import com.dorrerio.common.constant.OperationType;
import com.dorrerio.spi.CloudClient;
import com.dorrerio.spi.MetricCloudClient;
import com.dorrerio.spi.azure.client.AzureCloudClient;
import com.dorrerio.spi.dto.DataSourceOpResponse;
import com.dorrerio.tsdb.dto.common.MAttrCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Metric client backed by an AzureCloudClient, whose credential and resource managers the
 * AzureAdapter uses. The hierarchy and dimension hooks below return empty values, null or nothing.
 */
public class AzureMetricCloudClientImpl implements MetricCloudClient {

    private final AzureCloudClient azureCloudClient;

    /**
     * The cast throws unless cloudClient is an AzureCloudClient. Unlike SCVMM no login is tried
     * here: AzureMetricDataService's NOOP pass wraps this client without requesting a token.
     */
    public AzureMetricCloudClientImpl(CloudClient cloudClient) {
        this.azureCloudClient = (AzureCloudClient) cloudClient;
    }

    @Override
    public CloudClient getCloudClient() {
        // The cast succeeds only when the wrapped object also implements CloudClient, as
        // AzureCloudClientImpl does; a plain AzureCloudClient subclass would throw
        // ClassCastException here.
        return (CloudClient) this.azureCloudClient;
    }

    @Override
    public DataSourceType getDataSourceType() {
        return DataSourceType.AZURE;
    }

    @Override
    public DataSourceOpResponse getAuthentication(DataSource dataSource, OperationType operationType) {
        // The whole response, status codes included, comes from AzureCloudClient.authentication;
        // nothing is checked or changed on the way.
        return this.azureCloudClient.authentication(dataSource, operationType);
    }

    @Override
    public HierarchyPosting getHierarchyPosting() {
        // Callers get null, not an empty posting, so they must check it before use.
        return null;
    }

    @Override
    public List<String> getRegions(String nsMetric, String accountName) {
        return Collections.emptyList();
    }

    @Override
    public String getSubkey(String namespaceCPMName, String subKey) {
        // An empty string, never null, whatever the arguments.
        return "";
    }

    @Override
    public ConcurrentHashMap<String, ConcurrentHashMap<String, List<Integer>>> generateDimensionMap(
        String region, String cpmName, String namespace) {
        // null rather than an empty map, so callers must check it before iterating.
        return null;
    }

    /**
     * Does nothing; the context, attributes and namespace list are left as they were.
     */
    @Override
    public void generateDimMap(SubjectContext subjectCtx, List<MAttrCtx> mAttr, List<String> nameSpaceList) {
    }

    /**
     * Also does nothing, so no response map is filled for any account.
     */
    @Override
    public void generateResponseMap(
        SubjectContext subjectCtx, List<MAttrCtx> mAttr, List<String> nameSpaceList, String accountName) {
    }
}
