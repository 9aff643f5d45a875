/*
 * Common base that CloudConnectionFactory binds stored documents onto; CloudClientAdapter keys its
 * cached clients by getDataSourceType plus name.
 */
package com.dorrerio;

import com.dorrerio.ccm.model.AwsCloudCostManagemetConfiguration;
import com.dorrerio.common.constant.DataSourceType;

import lombok.Data;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Base of the provider data sources. Each subclass names its provider through getDataSourceType.
 * Unknown keys of a stored document (its id, the derived dataSourceType) are skipped when binding.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class DataSource {

    private String name;

    private AwsCloudCostManagemetConfiguration awsCloudCostManagemetConfiguration;

    public abstract DataSourceType getDataSourceType();

    /**
     * This and getNamespace return null unless a subclass overrides them; GcpDataSource and
     * ScvmmDataSource do not.
     */
    public String getProvider() {
        return null;
    }

    public String getNamespace() {
        return null;
    }
}
