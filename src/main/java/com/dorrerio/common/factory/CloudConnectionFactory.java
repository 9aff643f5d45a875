/*
 * Parses the stored JSON once into a tree, reads the provider name from it, picks the matching
 * DataSource subclass and binds the same tree onto it. The result is wrapped in a CloudDataSource,
 * so every caller gets one entry point for all four providers.
 */
package com.dorrerio.common.factory;

import com.dorrerio.CloudDataSource;
import com.dorrerio.DataSource;
import com.dorrerio.aws.model.AwsDataSource;
import com.dorrerio.azure.model.AzureDataSource;
import com.dorrerio.common.constant.DataSourceType;
import com.dorrerio.common.constant.OperationType;
import com.dorrerio.gcp.model.GcpDataSource;
import com.dorrerio.scvmm.model.ScvmmDataSource;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Turns a stored data source document into a typed data source. The document names its provider in
 * "dataSourceType" (AWS, AZURE, GCP or SCVMM); a loaded data source carries operation NOOP.
 */
public class CloudConnectionFactory {

    private static final ObjectMapper objectMapper = new ObjectMapper();

    private CloudConnectionFactory() {}

    public static CloudDataSource<DataSource> getDataSourceDTO(String json) throws Exception {
        JsonNode document = objectMapper.readTree(json);
        // path gives a missing node whose getTextValue is null when the key is absent, and
        // valueOf(null) throws NullPointerException; an unknown name throws
        // IllegalArgumentException. Both leave through the throws clause.
        DataSourceType type = DataSourceType.valueOf(document.path("dataSourceType").getTextValue());
        Class<? extends DataSource> dataSourceClass;
        switch (type) {
            case AWS:
                dataSourceClass = AwsDataSource.class;
                break;
            case AZURE:
                dataSourceClass = AzureDataSource.class;
                break;
            case GCP:
                dataSourceClass = GcpDataSource.class;
                break;
            // Only SCVMM reaches here, since valueOf has already rejected any name outside the
            // enum.
            default:
                dataSourceClass = ScvmmDataSource.class;
                break;
        }
        // readValue on the JsonNode binds the parsed tree without parsing the text a second time.
        return new CloudDataSource<>(objectMapper.readValue(document, dataSourceClass), OperationType.NOOP);
    }
}
