/*
 * SCVMM data source, bound from documents whose dataSourceType is SCVMM; with callSuper false,
 * equals and hashCode ignore the inherited name.
 */
package com.dorrerio.scvmm.model;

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
public class ScvmmDataSource extends DataSource {

    private String host;
    private String domain;
    private String username;
    private String password;

    @Override
    public DataSourceType getDataSourceType() {
        return DataSourceType.SCVMM;
    }
}
