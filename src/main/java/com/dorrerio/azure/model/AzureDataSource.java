/*
 * Holds the settings of an Azure data source: client and tenant ids, a client secret and the
 * subscriptions to read. Lombok generates accessors, constructors, toString and an equality that
 * ignores superclass fields.
 */
package com.dorrerio.azure.model;

import com.dorrerio.DataSource;
import com.dorrerio.common.constant.DataSourceType;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@ToString
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
@AllArgsConstructor
public class AzureDataSource extends DataSource {

    private String clientId;
    private String tenantId;
    private String clientSecret;
    private List<String> subscriptionIds;
    /**
     * A primitive, so it defaults to false with the no-args constructor.
     */
    private boolean allSubscriptionsSelected;

    @Override
    public DataSourceType getDataSourceType() {
        return DataSourceType.AZURE;
    }

    @Override
    public String getProvider() {
        return null;
    }

    @Override
    public String getNamespace() {
        return null;
    }
}
