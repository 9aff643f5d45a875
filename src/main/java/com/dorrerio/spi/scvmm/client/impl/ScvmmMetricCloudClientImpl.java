/*
 * Serves as the metric-side client for SCVMM by wrapping an ScvmmCloudClient and forwarding
 * authentication and PowerShell execution to it. Construction runs a NOOP authentication, which
 * goes past the DELETE shortcut and so runs the hostname probe on the host. Its response is
 * discarded, so a failed login does not stop construction. executeMetricCommand is the only path
 * here that sends caller-supplied script text to the host. The remaining interface methods return
 * null or empty values, or do nothing.
 */
package com.dorrerio.spi.scvmm.client.impl;

import com.dorrerio.DataSource;
import com.dorrerio.cds.model.HierarchyPosting;
import com.dorrerio.common.constant.DataSourceType;
import com.dorrerio.common.constant.OperationType;
import com.dorrerio.spi.CloudClient;
import com.dorrerio.spi.MetricCloudClient;
import com.dorrerio.spi.dto.DataSourceOpResponse;
import com.dorrerio.spi.scvmm.client.ScvmmCloudClient;
import com.dorrerio.tsdb.dto.common.MAttrCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScvmmMetricCloudClientImpl implements MetricCloudClient {

    private static final Logger logger = LogManager.getLogger(ScvmmMetricCloudClientImpl.class);

    private final ScvmmCloudClient scvmmCloudClient;

    public ScvmmMetricCloudClientImpl(CloudClient cloudClient) {
        // The client passed in must be an ScvmmCloudClient, such as ScvmmCloudClientImpl; anything
        // else throws ClassCastException before authentication is attempted.
        this.scvmmCloudClient = (ScvmmCloudClient) cloudClient;
        getAuthentication(this.scvmmCloudClient.getScvmmDataSource(), OperationType.NOOP);
    }

    @Override
    public CloudClient getCloudClient() {
        return (CloudClient) this.scvmmCloudClient;
    }

    @Override
    public DataSourceType getDataSourceType() {
        return DataSourceType.SCVMM;
    }

    @Override
    public DataSourceOpResponse getAuthentication(DataSource dataSource, OperationType operationType) {
        // For any operation but DELETE, the wrapped client also replaces its stored data source
        // with the one passed here before probing.
        return this.scvmmCloudClient.authentication(dataSource, operationType);
    }

    public String executeMetricCommand(String psCommand) {
        logger.debug("Executing SCVMM metric command: {}", psCommand);
        try {
            // Returns the script's trimmed stdout. Timeouts, nonzero exit codes and process start
            // failures all arrive as exceptions; each is logged with its stack trace and rethrown
            // unchecked with the cause kept.
            return scvmmCloudClient.runCommand(psCommand);
        } catch (Exception e) {
            logger.error("Failed to execute SCVMM metric command", e);
            throw new RuntimeException("SCVMM metric command execution failed", e);
        }
    }

    @Override
    public HierarchyPosting getHierarchyPosting() {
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
        return null;
    }

    @Override
    public void generateDimMap(SubjectContext subjectCtx, List<MAttrCtx> mAttr, List<String> nameSpaceList) {
    }

    @Override
    public void generateResponseMap(
        SubjectContext subjectCtx, List<MAttrCtx> mAttr, List<String> nameSpaceList, String accountName) {
    }
}
