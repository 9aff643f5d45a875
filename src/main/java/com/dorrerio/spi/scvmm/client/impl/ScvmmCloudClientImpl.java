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

/**
 * Exposes this SCVMM connection as a CloudClient, building each sub-client on first request and
 * reusing it afterwards.
 */
public class ScvmmCloudClientImpl extends ScvmmCloudClient implements CloudClient {

    /**
     * These fields are volatile so that the double-checked locking below publishes a fully built
     * client to other threads.
     */
    private volatile CostCloudClient cccl;
    private volatile CostSavingCloudClient csccl;
    private volatile MetricCloudClient mccl;
    
    public ScvmmCloudClientImpl(DataSource dataSource) {
        // Throws ClassCastException unless dataSource is an ScvmmDataSource.
        super((ScvmmDataSource) dataSource);
    }
    
    @Override
    public DataSourceType getDataSourceType() {
        return DataSourceType.SCVMM;
    }

    @Override
    public CostCloudClient getCostCloudClient() {
        // The outer check skips the lock once the field is set, and the inner check stops two
        // threads from both creating a client. If the adapter returns null, the next call tries
        // again.
        if (this.cccl == null) {
            synchronized (this) {
                if (this.cccl == null) {
                    this.cccl = (CostCloudClient) CloudClientImplAdapter.getCloudClientImpl(this, CostCloudClient.class, getDataSourceType());
                }
            }
        }
        return this.cccl;
    }

    @Override
    public CostSavingCloudClient getCostSavingCloudClient() {
        if (this.csccl == null) {
            synchronized (this) {
                if (this.csccl == null) {
                    this.csccl =
                            (CostSavingCloudClient) CloudClientImplAdapter.getCloudClientImpl(
                                this,
                                CostSavingCloudClient.class,
                                getDataSourceType()
                            );
                }
            }
        }
        return this.csccl;
    }

    @Override
    public MetricCloudClient getMetricCloudClient() {
        if (this.mccl == null) {
            synchronized (this) {
                if (this.mccl == null) {
                    this.mccl =
                            (MetricCloudClient) CloudClientImplAdapter.getCloudClientImpl(
                                this,
                                MetricCloudClient.class,
                                getDataSourceType()
                            );
                }
            }
        }
        return this.mccl;
    }
}
