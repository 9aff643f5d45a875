/*
 * Turns parsed metric rows into one MetricDataResultDTO each, holding a single value and a single
 * timestamp. Each row is one map per SCVMM object, keyed by resource_id, the metric name and
 * Timestamp. Rows lacking a numeric metric value or a resource_id are dropped rather than failing
 * the batch.
 */
package com.dorrerio.spi.scvmm.handler;

import com.dorrerio.spi.dto.MetricDataResultDTO;
import com.dorrerio.tsdb.dto.common.SubjectTags;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ScvmmMetricDataResHandler {

    /**
     * Null or empty input yields an empty list. Example: {resource_id=abc, CPU=12, Timestamp=<ISO
     * instant>} with metricName CPU gives a DTO with id and label abc, values [12.0], region
     * onprem, namespace [SCVMM] and tags [[ResourceId=abc]].
     */
    public List<MetricDataResultDTO> handleMetricResponse(
            List<Map<String, Object>> rows,
            String metricName) {

        List<MetricDataResultDTO> results = new ArrayList<>();

        if (rows == null || rows.isEmpty()) {
            return results;
        }

        for (Map<String, Object> row : rows) {

            Object valueObj = row.get(metricName);

            // Any non-Number skips the row, including null and numeric strings such as "12".
            // Integer and Long values are widened to double.
            if (!(valueObj instanceof Number)) {
                continue;
            }

            double metricValue = ((Number) valueObj).doubleValue();

            Object ridObj = row.get("resource_id");
            if (ridObj == null) {
                continue;
            }

            String resourceId = String.valueOf(ridObj);

            // =========================
            // DTO
            // =========================
            MetricDataResultDTO dto = new MetricDataResultDTO();

            dto.setMetric(metricName);
            dto.setId(resourceId);
            dto.setLabel(resourceId);

            dto.setValues(Collections.singletonList(metricValue));

            dto.setRegion("onprem");

            dto.setNamespace(Collections.singletonList("SCVMM"));

            SubjectTags subjectTag = new SubjectTags();
            subjectTag.setKey("ResourceId");  
            subjectTag.setValue(resourceId);
            // Tags: List<List<SubjectTags>>
            List<SubjectTags> tagList = new ArrayList<>();
            tagList.add(subjectTag);

            List<List<SubjectTags>> finalTags = new ArrayList<>();
            finalTags.add(tagList);

            dto.setTags(finalTags);

            // Timestamps: List<Instant>
            Object tsObj = row.get("Timestamp");

            // A missing Timestamp falls back to the current time. A value that Instant.parse
            // rejects throws DateTimeParseException out of the whole call, and the rows already
            // built are not returned.
            Instant timestamp = tsObj != null
                    ? Instant.parse(String.valueOf(tsObj))
                    : Instant.now();

            dto.setTimestamps(Collections.singletonList(timestamp));

            results.add(dto);
        }

        return results;
    }
}
