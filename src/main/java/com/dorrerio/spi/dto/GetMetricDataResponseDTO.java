/*
 * A Lombok data holder: @Data supplies accessors, equals, hashCode and toString, and each field
 * stays null or zero until set.
 */
package com.dorrerio.spi.dto;

import java.util.List;

import lombok.Data;

/**
 * Reply of the raw-argument metric data call: one result per series, with a code and message.
 */
@Data
public class GetMetricDataResponseDTO {
    private int code;
    private String statusMessage;
    private List<MetricDataResultDTO> metricDataResults;
}
