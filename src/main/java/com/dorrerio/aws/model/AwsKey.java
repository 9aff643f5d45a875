/*
 * An access and secret key pair as a Lombok-generated bean.
 */
package com.dorrerio.aws.model;

import lombok.Data;

@Data
public class AwsKey {
    private String accessKey;
    private String secretKey;
}
