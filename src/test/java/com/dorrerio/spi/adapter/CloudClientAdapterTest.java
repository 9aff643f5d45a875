package com.dorrerio.spi.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dorrerio.CloudDataSource;
import com.dorrerio.DataSource;
import com.dorrerio.common.constant.DataSourceType;
import com.dorrerio.common.constant.OperationType;
import com.dorrerio.scvmm.model.ScvmmDataSource;
import com.dorrerio.spi.CloudClient;
import com.dorrerio.spi.CostCloudClient;
import com.dorrerio.spi.MetricCloudClient;
import com.dorrerio.spi.scvmm.service.ScvmmMetricDataService;

import org.junit.jupiter.api.Test;

class CloudClientAdapterTest {

    private static ScvmmDataSource scvmm(String name) {
        ScvmmDataSource ds = new ScvmmDataSource();
        ds.setName(name);
        return ds;
    }

    @Test
    void oneCloudClientIsKeptPerDataSource() {
        CloudClient first = CloudClientAdapter.getCloudClient(scvmm("keep-a"));
        assertSame(first, CloudClientAdapter.getCloudClient(scvmm("keep-a")));
        assertNotSame(first, CloudClientAdapter.getCloudClient(scvmm("keep-b")));
        assertEquals(DataSourceType.SCVMM, first.getDataSourceType());
    }

    @Test
    void implAdapterGivesTheProviderMetricClientAndNullWhereThereIsNone() {
        CloudClient client = CloudClientAdapter.getCloudClient(scvmm("impl"));
        assertNull(CloudClientImplAdapter.getCloudClientImpl(client, CostCloudClient.class, DataSourceType.SCVMM));
        MetricCloudClient metric = client.getMetricCloudClient();
        assertSame(client, metric.getCloudClient());
        assertSame(metric, client.getMetricCloudClient());

        // The service reaches the same chain; no SCVMM host answers here, so the login fails.
        CloudDataSource<DataSource> cds = new CloudDataSource<>(scvmm("impl"), OperationType.CREATE);
        assertEquals(401, new ScvmmMetricDataService(cds).authentication(cds, OperationType.CREATE)
                .getConnectionStatus().getCode());
    }
}
