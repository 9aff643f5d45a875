/*
 * Proxy settings kept as a bean whose accessors Lombok's @Data generates.
 */
package com.dorrerio.aws.model;

import lombok.Data;

@Data
public class AwsDataSourceProxy {
    private String proxyhost;
    private Integer proxyPort;
    private String proxyUserName;
    private String proxyPassword;
}
