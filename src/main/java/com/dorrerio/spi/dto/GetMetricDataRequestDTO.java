/*
 * Carries the inputs of a metric data request: data source, region, st and et values, a view
 * setting, nested subject tag groups, namespaces, account and cpm names, tag pairs and open-ended
 * parameters.
 */
package com.dorrerio.spi.dto;

import com.dorrerio.common.constant.DataSourceType;
import com.dorrerio.tsdb.dto.common.SubjectTags;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class GetMetricDataRequestDTO {
	
	private DataSourceType dataSourceType;
	private String region;
	private long st;
	private long et;
	private int viewBy;
	private List<List<SubjectTags>> subjectTags;
	private List<String> nameSpaceList;
	private String accountName;
	private String cpmName;
	private Map<String, String> tags;
	private Map<String, Object> params;
}
