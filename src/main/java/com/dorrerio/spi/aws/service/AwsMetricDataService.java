package com.dorrerio.spi.aws.service;

import com.dorrerio.CloudDataSource;
import com.dorrerio.DataSource;
import com.dorrerio.common.constant.DataSourceType;
import com.dorrerio.common.constant.MetadataType;
import com.dorrerio.common.constant.OperationType;
import com.dorrerio.configdb.crudFactory.CrudRepository;
import com.dorrerio.configdb.dbManagerFactory.DBManagerFactory;
import com.dorrerio.spi.CloudClient;
import com.dorrerio.spi.MetricCloudClient;
import com.dorrerio.spi.adapter.CloudClientAdapter;
import com.dorrerio.spi.aws.adapter.AwsAdapter;
import com.dorrerio.spi.dto.DataSourceOpResponse;
import com.dorrerio.spi.dto.GetMetricDataResponseDTO;
import com.dorrerio.spi.service.MetricDataService;
import com.dorrerio.tsdb.dto.common.MAttrCtx;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.data.DataContextRequestDTO;
import com.dorrerio.tsdb.dto.data.DataResponseDTO;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalRequestDTO;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalResponseDTO;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AwsMetricDataService implements MetricDataService {

  private static final Logger logger = LogManager.getLogger(AwsMetricDataService.class);

  /**
   * Initialized when the class loads, so DBManagerFactory must already be able to supply its
   * manager and repository at that point.
   */
  public static CrudRepository curdRepository = DBManagerFactory.getDBManagerInstance().getRepository();

  private AwsAdapter awsAdapter;

  /**
   * NOOP skips the remote authentication call and always builds the adapter, so a newly
   * constructed service is ready for metric calls.
   */
  public AwsMetricDataService(CloudDataSource<DataSource> dsConfig) {
    authentication(dsConfig, OperationType.NOOP);
  }

  @Override
  public DataSourceType getDataSourceType() {
    return DataSourceType.AWS;
  }

  @Override
  public DataSourceOpResponse authentication(CloudDataSource<DataSource> dsConfig, OperationType operationType) {
    logger.info("dsConfig:{}", dsConfig);
    CloudClient cloudClient = CloudClientAdapter.getCloudClient(dsConfig.getDataSource());
    MetricCloudClient metricCloudClient = cloudClient.getMetricCloudClient();
    DataSourceOpResponse dataSourceOpResponse = null;
    // For any other operation type, the adapter is built only when authentication answers HTTP
    // 201. Otherwise awsAdapter keeps its previous value. For NOOP the returned response is null.
    if (operationType != OperationType.NOOP) {
      // The operationType parameter only decides whether to call here. The type actually sent is
      // the one carried by dsConfig.
      dataSourceOpResponse = metricCloudClient.getAuthentication(dsConfig.getDataSource(), dsConfig.getOperationType());
      // The connection status may be null, so it is checked before reading the HTTP code.
      if (dataSourceOpResponse.getConnectionStatus() != null && dataSourceOpResponse.getConnectionStatus().getHttpCode() == 201) {
        awsAdapter = new AwsAdapter(metricCloudClient);
      }
    } else {
      awsAdapter = new AwsAdapter(metricCloudClient);
    }

    return dataSourceOpResponse;
  }

  @Override
  public HierarchicalResponseDTO getMetricHierarchy(HierarchicalRequestDTO hierarchicalReqDTO) {
    // This and the other adapter calls depend on an earlier authentication having set awsAdapter.
    HierarchicalResponseDTO responseObj = awsAdapter.getCloudMetricHierarchy(hierarchicalReqDTO);
    logger.info("Subject Info: {}", responseObj);
    return responseObj;
  }

  @Override
  public DataResponseDTO getMetricsData(DataContextRequestDTO dataCtxReq) {
    logger.info("Data Request Info: {}", dataCtxReq.toString());
    DataResponseDTO dataResObj = awsAdapter.getCloudMetricData(dataCtxReq);
    // The response is converted to a string only when debug logging is on, so large payloads are
    // not formatted otherwise.
    if (logger.isDebugEnabled()) {
        logger.debug("Data Response Info: {}", dataResObj.toString());
    }
    return dataResObj;
  }

  /**
   * Overloaded method to fetch metrics data based on individual parameters. The call is delegated to the
   * AWS adapter; tags and params are not used.
   *
   * @param region The region from which to fetch the metrics data.
   * @param st The start time.
   * @param et The end time.
   * @param viewBy The aggregation level or view by which to fetch the data.
   * @param subjectTags A list of lists containing the subject tags to filter the metrics data.
   * @param nameSpaceList A list of namespaces to fetch.
   * @param accountName The name of the account.
   * @param cpmName The name of the CPM associated with the account.
   * @param tags A map containing custom tags associated with the request.
   * @param params A map of additional parameters for the request.
   * @return A {@link GetMetricDataResponseDTO} object containing the metrics data.
   */
  @Override
  public GetMetricDataResponseDTO getMetricsData(String region, long st, long et, int viewBy, List<List<SubjectTags>> subjectTags, List<String> nameSpaceList, String accountName,
      String cpmName, Map<String, String> tags, Map<String, Object> params) {

    return awsAdapter.getCloudMetricData(region, st, et, viewBy, subjectTags, nameSpaceList, accountName, cpmName);
  }

  @Override
  public Map<String, Object> getCloudMetadata(MetadataType metadataType) {
    // AWS provides no metadata here. Every metadataType gets the same empty, immutable map.
    return Collections.emptyMap();
  }
  @Override
  public List<String> getTagKeys(List<MAttrCtx> mAttr) {
    return awsAdapter.getTagKeys(mAttr);
  }

  @Override
  public List<String> getTagValues(List<MAttrCtx> mAttr, String tagKey) {
    return awsAdapter.getTagValues(mAttr, tagKey);
  }
}
