package com.dorrerio.gcp.model;

import com.dorrerio.DataSource;
import com.dorrerio.common.constant.DataSourceType;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@ToString
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class GcpDataSource extends DataSource {

    private String projectId;

    @Override
    public DataSourceType getDataSourceType() {
        return DataSourceType.GCP;
    }
}
