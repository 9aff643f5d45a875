/*
 * Bean that every DataSource holds; its one property is the bucket name.
 */
package com.dorrerio.ccm.model;

import lombok.Data;

/**
 * Where AWS exports its cost data.
 */
@Data
public class AwsCloudCostManagemetConfiguration {
    private String exportAWSS3BucketName;
}
