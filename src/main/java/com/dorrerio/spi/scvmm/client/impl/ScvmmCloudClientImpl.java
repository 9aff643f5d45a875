/*
 * Binds an SCVMM data source to the platform's CloudClient interface. The remote command runner
 * and login probe come from ScvmmCloudClient. The cost, cost-saving and metric sub-clients are
 * each built lazily on first request by passing this instance and the SCVMM type to
 * CloudClientImplAdapter. Each is then cached in a volatile field, so every later call on the same
 * instance returns the same object.
 */
package com.dorrerio.spi.scvmm.client.impl;

import com.dorrerio.DataSource;
import com.dorrerio.common.constant.DataSourceType;
import com.dorrerio.scvmm.model.ScvmmDataSource;
import com.dorrerio.spi.CloudClient;
import com.dorrerio.spi.CostCloudClient;
import com.dorrerio.spi.CostSavingCloudClient;
import com.dorrerio.spi.MetricCloudClient;
import com.dorrerio.spi.adapter.CloudClientImplAdapter;
import com.dorrerio.spi.scvmm.client.ScvmmCloudClient;

public class ScvmmCloudClientImpl extends ScvmmCloudClient implements CloudClient {

    /**
     * Null until the matching getter first runs. It is volatile so that a thread seeing a non-null
     * value at the unlocked check also sees a fully built object.
     */
    private volatile CostCloudClient costCloudClient;
    private volatile CostSavingCloudClient costSavingCloudClient;
    private volatile MetricCloudClient metricCloudClient;
    
    public ScvmmCloudClientImpl(DataSource dataSource) {
        // The cast happens before the superclass is built, so a data source of any other type
        // fails here with ClassCastException.
        super((ScvmmDataSource) dataSource);
    }
    
    @Override
    public DataSourceType getDataSourceType() {
        return DataSourceType.SCVMM;
    }

    @Override
    public CostCloudClient getCostCloudClient() {
        if (this.costCloudClient == null) {
            // Double-checked locking on this. The unlocked check keeps later calls free of the
            // lock, and the second check inside the lock stops two racing threads from both
            // creating a client. The other two getters use the same pattern and share this lock.
            synchronized (this) {
                if (this.costCloudClient == null) {
                    this.costCloudClient = (CostCloudClient) CloudClientImplAdapter.getCloudClientImpl(this, CostCloudClient.class, getDataSourceType());
                }
            }
        }
        return this.costCloudClient;
    }

    @Override
    public CostSavingCloudClient getCostSavingCloudClient() {
        if (this.costSavingCloudClient == null) {
            synchronized (this) {
                if (this.costSavingCloudClient == null) {
                    this.costSavingCloudClient =
                            (CostSavingCloudClient) CloudClientImplAdapter.getCloudClientImpl(
                                this,
                                CostSavingCloudClient.class,
                                getDataSourceType()
                            );
                }
            }
        }
        return this.costSavingCloudClient;
    }

    @Override
    public MetricCloudClient getMetricCloudClient() {
        if (this.metricCloudClient == null) {
            synchronized (this) {
                if (this.metricCloudClient == null) {
                    this.metricCloudClient =
                            (MetricCloudClient) CloudClientImplAdapter.getCloudClientImpl(
                                this,
                                MetricCloudClient.class,
                                getDataSourceType()
                            );
                }
            }
        }
        return this.metricCloudClient;
    }
}
