/*
 * Contract of provider data services; authentication gets a CloudDataSource, which carries its own
 * operationType, plus a separate operationType argument.
 */
package com.dorrerio.spi;

import com.dorrerio.CloudDataSource;
import com.dorrerio.DataSource;
import com.dorrerio.common.constant.DataSourceType;
import com.dorrerio.common.constant.OperationType;
import com.dorrerio.spi.dto.DataSourceOpResponse;

/**
 * Base of the data services: the provider it serves and the authentication of a data source.
 */
public interface DataService {

    DataSourceType getDataSourceType();

    DataSourceOpResponse authentication(CloudDataSource<DataSource> dsConfig, OperationType operationType);
}
