/*
 * Serves metric queries for the SCVMM data source by handing each one to a ScvmmAdapter built
 * around the MetricCloudClient that CloudClientAdapter returns for the configured DataSource. The
 * constructor runs authentication with NOOP, so the adapter exists as soon as an instance does.
 * Every later authentication call builds a new adapter in the scvmmAdapter field, and later
 * queries use it. The hierarchy, data, metadata and tag methods each read that field and return
 * whatever the adapter returns or throws.
 */
package com.dorrerio.spi.scvmm.service;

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
import com.dorrerio.spi.scvmm.adapter.ScvmmAdapter;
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

public class ScvmmMetricDataService implements MetricDataService{
    
    private static final Logger logger = LogManager.getLogger(ScvmmMetricDataService.class);
    private ScvmmAdapter scvmmAdapter;
    
    /**
     * Uses NOOP only to build the adapter: no authentication request reaches the client, and the
     * null result is dropped.
     */
    public ScvmmMetricDataService(CloudDataSource<DataSource> dsConfig){
        authentication(dsConfig, OperationType.NOOP);
    }
    
    @Override
    public DataSourceType getDataSourceType() {
        return DataSourceType.SCVMM;
    }

    @Override
    public DataSourceOpResponse authentication(CloudDataSource<DataSource> dsConfig, OperationType operationType) {
	    CloudClient cloudClient = CloudClientAdapter.getCloudClient(dsConfig.getDataSource());
        MetricCloudClient metricCloudClient = cloudClient.getMetricCloudClient();
        DataSourceOpResponse response = null;
        // With NOOP the client is not asked to authenticate and the method returns null. Any other
        // operation type returns the client's response. The adapter is rebuilt in both cases.
        if(operationType != OperationType.NOOP){
            response = metricCloudClient.getAuthentication(dsConfig.getDataSource(), operationType);
        }
        scvmmAdapter = new ScvmmAdapter(metricCloudClient);
        return response;
    }

    @Override
    public HierarchicalResponseDTO getMetricHierarchy(HierarchicalRequestDTO req) {
	    return scvmmAdapter.getCloudMetricHierarchy(req);
    }

    @Override
    public DataResponseDTO getMetricsData(DataContextRequestDTO req) {
        return scvmmAdapter.getCloudMetricData(req);
    }

	@Override
	public GetMetricDataResponseDTO getMetricsData(String region, long st, long et, int viewBy,
			List<List<SubjectTags>> subjectTags, List<String> nameSpaceList, String accountName, String cpmName,
			Map<String, String> tags, Map<String, Object> params) {
		
		// Passes accountName, cpmName, subjectTags, st, et, viewBy and params in the adapter's own
		// argument order, which differs from the order in this signature.
		return scvmmAdapter.getCloudMetricData(accountName, cpmName, subjectTags, st, et, viewBy, params);
	}

	@Override
	public Map<String, Object> getCloudMetadata(MetadataType metadataType) {
		return scvmmAdapter.getCloudMetadata(metadataType);
	}

	@Override
	public List<String> getTagKeys(List<MAttrCtx> mAttr) {
		return scvmmAdapter.getTagKeys(mAttr);
	}

	@Override
	public List<String> getTagValues(List<MAttrCtx> mAttr, String tagKey) {
		return scvmmAdapter.getTagValues(mAttr, tagKey);
	}
}
