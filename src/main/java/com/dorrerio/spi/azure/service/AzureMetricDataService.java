/*
 * Serves Azure metric requests through an AzureAdapter built over the data source's metric cloud
 * client. authentication decides when that adapter is replaced: NOOP always wraps the current
 * client, while other types authenticate first and keep the old adapter unless the response's HTTP
 * code is 201. Every query method delegates to the adapter, so authentication must have set it
 * before any query; the constructor does this with NOOP.
 */
package com.dorrerio.spi.azure.service;

import com.dorrerio.CloudDataSource;
import com.dorrerio.DataSource;
import com.dorrerio.common.constant.DataSourceType;
import com.dorrerio.common.constant.MetadataType;
import com.dorrerio.common.constant.OperationType;
import com.dorrerio.spi.CloudClient;
import com.dorrerio.spi.MetricCloudClient;
import com.dorrerio.spi.adapter.CloudClientAdapter;
import com.dorrerio.spi.azure.adapter.AzureAdapter;
import com.dorrerio.spi.dto.DataSourceOpResponse;
import com.dorrerio.spi.dto.GetMetricDataResponseDTO;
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

public class AzureMetricDataService  implements MetricDataService {

	private static final Logger logger = LogManager.getLogger(AzureMetricDataService.class);
	/**
	 * Null until authentication sets it; the query methods call it without a check.
	 */
	private AzureAdapter azureAdapter;
	
	public AzureMetricDataService(CloudDataSource<DataSource> dsConfig) {
		// NOOP builds the adapter without calling getAuthentication, and the returned response is
		// discarded.
		authentication(dsConfig, OperationType.NOOP);
	}
	
	@Override
	public DataSourceType getDataSourceType() {
		return DataSourceType.AZURE;
	}

	@Override
	public DataSourceOpResponse authentication(CloudDataSource<DataSource> dsConfig, OperationType operationType) {
		logger.info("dsConfig:{}", dsConfig);
		CloudClient cloudClient = CloudClientAdapter.getCloudClient(dsConfig.getDataSource());
		MetricCloudClient metricCloudClient = cloudClient.getMetricCloudClient();
		// Stays null for NOOP, so callers get null rather than a status.
		DataSourceOpResponse dataSourceOpResponse = null;
		// NOOP reuses the existing client without authenticating again
		if(operationType != OperationType.NOOP) {
			// The operation type sent to the client comes from dsConfig, not from the parameter,
			// which only decides whether this branch runs.
			dataSourceOpResponse = metricCloudClient.getAuthentication(dsConfig.getDataSource(), dsConfig.getOperationType());
			// Example: a 401 or 500 status leaves azureAdapter as it was, so queries keep using
			// the previous client. If no adapter was ever set, they throw NullPointerException.
			if(dataSourceOpResponse.getConnectionStatus() != null && dataSourceOpResponse.getConnectionStatus().getHttpCode() == 201) {
				azureAdapter = new AzureAdapter(metricCloudClient);
			}
		}else {
			azureAdapter = new AzureAdapter(metricCloudClient);
		}
		return dataSourceOpResponse;
	}

	@Override
	public HierarchicalResponseDTO getMetricHierarchy(HierarchicalRequestDTO hierarchicalReqDTO) {
		
		return azureAdapter.getCloudMetricHierarchy(hierarchicalReqDTO);
	}

	@Override
	public DataResponseDTO getMetricsData(DataContextRequestDTO dataCtxReq) {
		
		return azureAdapter.getCloudMetricData(dataCtxReq);
	}

	@Override
	public GetMetricDataResponseDTO getMetricsData(String region, long st, long et, int viewBy,
			List<List<SubjectTags>> subjectTags, List<String> nameSpaceList, String accountName, String cpmName,
			Map<String, String> tags, Map<String, Object> params) {

		// Passes only the account name, cpmName, subject tags, time range, viewBy and params;
		// region, nameSpaceList and tags are not used here.
		return azureAdapter.getCloudMetricData(accountName, cpmName, subjectTags, st, et, viewBy, params);
	}

	@Override
	public Map<String, Object> getCloudMetadata(MetadataType metadataType) {
		return azureAdapter.getCloudMetadata(metadataType);
	}

	@Override
	public List<String> getTagKeys(List<MAttrCtx> mAttr) {
		return azureAdapter.getTagKeys(mAttr);
	}

	@Override
	public List<String> getTagValues(List<MAttrCtx> mAttr, String tagKey) {
		return azureAdapter.getTagValues(mAttr, tagKey);
	}

}
