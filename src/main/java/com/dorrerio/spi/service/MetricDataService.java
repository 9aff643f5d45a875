/*
 * Sets out the metric operations a data source provider supplies: a metric hierarchy, metric data
 * in two request forms, cloud metadata by type, and tag key and value lookups filtered by MAttrCtx
 * lists. getDataSourceType and authentication, which implementations also override, are not
 * declared here and so come through DataService.
 */
package com.dorrerio.spi.service;

import com.dorrerio.common.constant.MetadataType;
import com.dorrerio.spi.DataService;
import com.dorrerio.spi.dto.GetMetricDataResponseDTO;
import com.dorrerio.tsdb.dto.common.MAttrCtx;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.data.DataContextRequestDTO;
import com.dorrerio.tsdb.dto.data.DataResponseDTO;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalRequestDTO;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalResponseDTO;

import java.util.List;
import java.util.Map;

/**
 *  Service Provider Interface (SPI) for Metric data operations.
 * 
 */
public interface MetricDataService extends DataService {
    HierarchicalResponseDTO getMetricHierarchy(HierarchicalRequestDTO req);    
    DataResponseDTO getMetricsData(DataContextRequestDTO req);
    /**
     * Flat-argument form of getMetricsData, covering the time range from st to et, that returns a
     * GetMetricDataResponseDTO instead of a DataResponseDTO.
     */
    GetMetricDataResponseDTO getMetricsData(String region, long st, long et, int viewBy, List<List<SubjectTags>> subjectTags, List<String> nameSpaceList, String accountName, String cpmName, Map<String, String> tags, Map<String, Object> params);
    Map<String, Object> getCloudMetadata(MetadataType metaType);
	List<String> getTagKeys(List<MAttrCtx> mAttr);
	List<String> getTagValues(List<MAttrCtx> mAttr, String tagKey);
}
