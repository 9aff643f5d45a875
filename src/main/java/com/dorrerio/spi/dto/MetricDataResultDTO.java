/*
 * A Lombok data holder, filled per resource by the Azure response handler. values and timestamps
 * are parallel lists paired by index.
 */
package com.dorrerio.spi.dto;

import com.dorrerio.tsdb.dto.common.SubjectTags;

import java.time.Instant;
import java.util.List;

import lombok.Data;

/**
 * One series of a metric: its id and label, the subject tags, and values paired with timestamps.
 */
@Data
public class MetricDataResultDTO {
    private String id;
    private String label;
    private String metric;
    private String region;
    private List<String> namespace;
    /**
     * Subject tags grouped by level, one inner list per level.
     */
    private List<List<SubjectTags>> tags;
    private List<Double> values;
    private List<Instant> timestamps;
}
