/*
 * Value object for one GCP series; Lombok's equals and hashCode cover all five fields, including
 * both label maps.
 */
package com.dorrerio.gcp.model;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One monitored GCP series header: label keys carry their "metric.label." / "resource.label." prefix.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class GCPResourceDTO {
    private String accountName;
    private String projectId;
    private String metricType;
    private Map<String, String> metricLabels;
    private Map<String, String> resourceLabels;
}
