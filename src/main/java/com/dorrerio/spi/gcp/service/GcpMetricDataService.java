/*
 * Serves GCP metric requests for one data source through a GcpAdapter built around the source's
 * metric cloud client. The constructor runs authentication in NOOP mode, which creates the adapter
 * without a credential check. Later calls with another operation type check credentials, and
 * replace the adapter only if that succeeds. The hierarchy and data methods all go through
 * gcpAdapter, so they rely on it having been set.
 */
package com.dorrerio.spi.gcp.service;

import com.dorrerio.CloudDataSource;
import com.dorrerio.DataSource;
import com.dorrerio.common.constant.DataSourceType;
import com.dorrerio.common.constant.MetadataType;
import com.dorrerio.common.constant.OperationType;
import com.dorrerio.spi.CloudClient;
import com.dorrerio.spi.MetricCloudClient;
import com.dorrerio.spi.adapter.CloudClientAdapter;
import com.dorrerio.spi.dto.DataSourceOpResponse;
import com.dorrerio.spi.dto.GetMetricDataResponseDTO;
import com.dorrerio.spi.gcp.adapter.GcpAdapter;
import com.dorrerio.spi.service.MetricDataService;
import com.dorrerio.tsdb.dto.common.MAttrCtx;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.data.DataContextRequestDTO;
import com.dorrerio.tsdb.dto.data.DataResponseDTO;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalRequestDTO;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalResponseDTO;

import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GcpMetricDataService implements MetricDataService {

    private static final Logger logger = LogManager.getLogger(GcpMetricDataService.class);
    /**
     * The constructor sets this, and a successful non-NOOP authentication replaces it. A failed
     * authentication leaves the earlier adapter in place.
     */
    private GcpAdapter gcpAdapter;

    /**
     * Authenticate cloud region with data Source Credentials
     *
     * @param dsConfig data source configuration
     */
    public GcpMetricDataService(CloudDataSource<DataSource> dsConfig) {
        authentication(dsConfig, OperationType.NOOP);
    }

    @Override
    public DataSourceType getDataSourceType() {
        return DataSourceType.GCP;
    }

    /**
     * Authenticate cloud region with data Source Credentials unless
     * operationType is NOOP.
     *
     * @param dsConfig data source configuration
     * @param operationType operation type
     * @return authentication response, or null for NOOP
     */
    @Override
    public DataSourceOpResponse authentication(CloudDataSource<DataSource> dsConfig, OperationType operationType) {
        logger.info("Authenticating GCP data source, operationType:{}", operationType);
        // A new client is resolved from the data source on every call, so a replaced adapter
        // always wraps the latest client.
        CloudClient cloudClient = CloudClientAdapter.getCloudClient(dsConfig.getDataSource());

        MetricCloudClient metricCloudClient = cloudClient.getMetricCloudClient();
        DataSourceOpResponse dataSourceOpResponse = null;
        //create connection according to the operation type
        if (operationType != OperationType.NOOP) {
            // The operationType argument only decides whether to check. The operation type passed
            // to the client comes from dsConfig.
            dataSourceOpResponse = metricCloudClient.getAuthentication(dsConfig.getDataSource(), dsConfig.getOperationType());

            //if connection is successful create instance
            //otherwise return the dataSourceOpResponse with failure message and connection Status
            if (dataSourceOpResponse.getConnectionStatus() != null
                    && dataSourceOpResponse.getConnectionStatus().getHttpCode() == 201) {
                gcpAdapter = new GcpAdapter(metricCloudClient);
            }
        } else {
            //Create Gcp adapter (put this object in member)
            gcpAdapter = new GcpAdapter(metricCloudClient);
        }
        return dataSourceOpResponse;
    }

    @Override
    public HierarchicalResponseDTO getMetricHierarchy(HierarchicalRequestDTO hierarchicalReqDTO) {
        return gcpAdapter.getCloudMetricHierarchy(hierarchicalReqDTO);
    }
    
    @Override
    public DataResponseDTO getMetricsData(DataContextRequestDTO dataCtxReq) {
        return gcpAdapter.getCloudMetricData(dataCtxReq);
    }

    @Override
    public Map<String, Object> getCloudMetadata(MetadataType metadataType) {
        return null;
    }
    
    @Override
    public List<String> getTagKeys(List<MAttrCtx> mAttr) {
        return null;
    }

    @Override
    public List<String> getTagValues(List<MAttrCtx> mAttr, String tagKey) {
        return null;
    }

    @Override
    public GetMetricDataResponseDTO getMetricsData(String region, long st, long et, int viewBy, List<List<SubjectTags>> subjectTags, List<String> nameSpaceList, String accountName, String cpmName, Map<String, String> tags, Map<String, Object> params) {
        // region, nameSpaceList and accountName are not passed on, and the adapter receives the
        // remaining arguments in a different order from this method's parameters.
        return gcpAdapter.getCloudMetricData(st, et, viewBy, subjectTags, tags, cpmName, params);
    }
}
