/*
 * Builds the parts of a Cloud Monitoring ListTimeSeries query from subject tags and a
 * ">"-separated dimension map. Two static builders produce filter strings that start with a
 * metric.type clause and append AND-joined label clauses. createRequest wraps a filter, a
 * millisecond time range, an alignment period, an aligner, a reducer and optional group-by fields
 * into one request. Aligners come either from fixed numeric codes in GCP_ALIGNER_MAP, filled once
 * in the static block, or from a loose parameter map. Every method is static and builds new
 * collections on each call.
 */
package com.dorrerio.spi.gcp.handler;

import com.dorrerio.gcp.model.GCPResourceDTO;
import com.dorrerio.spi.gcp.adapter.GcpAdapter;
import com.dorrerio.tsdb.dto.common.GroupByTagsDTO;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.common.TSDBRequestConstant;
import com.google.monitoring.v3.Aggregation;
import com.google.monitoring.v3.ListTimeSeriesRequest;
import com.google.monitoring.v3.ProjectName;
import com.google.monitoring.v3.TimeInterval;
import com.google.protobuf.Duration;
import com.google.protobuf.Timestamp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MetricDataReqHandler {

  private static Logger logger = LogManager.getLogger(GcpAdapter.class);


  /**
   * Maps numeric aggregation codes to per-series aligners and is read only by getGcpAligners, so
   * codes outside 0 to 3 have no aligner.
   */
  private static final Map<Integer, Aggregation.Aligner> GCP_ALIGNER_MAP = new HashMap<>();

  static {
    GCP_ALIGNER_MAP.put(0, Aggregation.Aligner.ALIGN_MEAN); // AVG
    GCP_ALIGNER_MAP.put(1, Aggregation.Aligner.ALIGN_MIN); // MIN
    GCP_ALIGNER_MAP.put(2, Aggregation.Aligner.ALIGN_MAX); // MAX
    GCP_ALIGNER_MAP.put(3, Aggregation.Aligner.ALIGN_COUNT); // COUNT
  }

  /**
   * Walks the dimension-map levels and subjectTags by the same index, skipping index 0, and adds
   * one AND clause for each label key that passes the checks below. Example: dimensionMap
   * "p>resource.label.zone", a SAME_MODE tag with value "a" at index 1, and a resource whose
   * labels contain "resource.label.zone" give metric.type="m" AND resource.label.zone="a".
   */
  public static String buildGcpSubjectMonitoringFilter(
      String metricType,
      String dimensionMap,
      List<SubjectTags> subjectTags,
      List<GCPResourceDTO> resources) {

    StringBuilder filter = new StringBuilder();
    filter.append("metric.type=\"").append(metricType).append("\"");

    String[] keys = dimensionMap.split(">");
    Map<String, Set<String>> labelKeyToValues = new LinkedHashMap<>();

    for (int level = 1; level < keys.length; level++) {
      // Levels past the end of subjectTags are ignored, so the shorter of the two lists limits how
      // many clauses can be added.
      if (level < subjectTags.size()) {
        String labelKey = keys[level];
        SubjectTags tag = subjectTags.get(level);

        if (tag != null && tag.getValue() != null) {
          short mode = tag.getMode();
          // Modes above 128 are reduced by 128 before the comparisons, so 130 is compared as 2.
          if (mode > 128)
            mode -= 128;

          if (mode == TSDBRequestConstant.ALL_MODE) { // Skip "Others"
            continue;
          }

          // Collect resource values from metadata
          Set<String> valuesFromResources = new HashSet<>();
          for (GCPResourceDTO resource : resources) {
            String val = null;
            if (labelKey.startsWith("resource.label.")) {
              // Lookups use the full prefixed key, such as "resource.label.zone", not the bare
              // label name.
              val = resource.getResourceLabels().get(labelKey);
            } else if (labelKey.startsWith("metric.label.")) {
              val = resource.getMetricLabels().get(labelKey);
            }
            if (val != null) {
              valuesFromResources.add(val.trim());
            }
          }

          // If no values found in metadata, skip this label
          if (valuesFromResources.isEmpty()) {
            continue;
          }

          // Modes other than SAME_MODE and PATTERN_MODE leave this set empty, so that level adds
          // no clause.
          Set<String> finalValues = new HashSet<>();

          // This branch is only reached when the resources gave some value for this key, but the
          // tag value itself is not checked against those values.
          if (mode == TSDBRequestConstant.SAME_MODE) {
            // Explicit value from tag config → include even if not in metadata
            finalValues.add(tag.getValue().trim());
          } else if (mode == TSDBRequestConstant.PATTERN_MODE) {
            // Pipe-separated values → match only values present in resource metadata
            String[] patterns = tag.getValue().split("\\|");
            for (String p : patterns) {
              String pattern = p.trim();
              // Example: the tag value "a | b|c" with resource values {a, c} keeps a and c,
              // because each pattern is trimmed before the exact match.
              if (valuesFromResources.contains(pattern)) {
                finalValues.add(pattern);
              }
            }
          }

          // Add to labelKeyToValues if any valid values
          if (!finalValues.isEmpty()) {
            // The LinkedHashMap keeps clauses in dimension-map order, but values come from a
            // HashSet, so their order inside an OR group is not fixed.
            labelKeyToValues.put(labelKey, finalValues);
          }
        }
      }
    }

    // Build query string
    for (Map.Entry<String, Set<String>> entry : labelKeyToValues.entrySet()) {
      String key = entry.getKey();
      Set<String> values = entry.getValue();

      if (values.size() == 1) {
        filter.append(" AND ")
            .append(key)
            .append("=\"")
            .append(values.iterator().next())
            .append("\"");
      } else {
        List<String> orConditions = values.stream()
            .map(v -> key + "=\"" + v + "\"")
            .collect(Collectors.toList());
        filter.append(" AND (")
            .append(String.join(" OR ", orConditions))
            .append(")");
      }
    }

    return filter.toString();
  }

  /**
   * Uses each tag's own key and value directly and needs no resource metadata. All levels are
   * merged, so the same key at two levels becomes one OR group. Example: [[zone=a],[zone=b,
   * host=h]] gives metric.type="m" AND (zone="a" OR zone="b") AND host="h".
   */
  public static String buildGcpSubjectFilter(String metricType, List<List<SubjectTags>> tags) {
    List<String> filterParts = new ArrayList<>();

    // Metric type filter
    if (metricType != null && !metricType.isEmpty()) {
      filterParts.add("metric.type=\"" + metricType + "\"");
    }

    // If tags are null, return only the metric type filter
    if (tags == null) {
      // If metricType is also null or empty, this returns an empty string.
      return String.join(" AND ", filterParts);
    }

    // Build key=value pairs and group values per key
    Map<String, Set<String>> keyToValues = new LinkedHashMap<>();

    for (List<SubjectTags> levelTags : tags) {
      if (levelTags == null) {
        continue; // Skip null levels
      }
      for (SubjectTags tag : levelTags) {
        if (tag != null && tag.getKey() != null && tag.getValue() != null) {
          String key = tag.getKey().trim();
          String value = tag.getValue().trim();
          if (!key.isEmpty() && !value.isEmpty()) {
            // Values are deduplicated per key and kept in first-seen order; keys or values that
            // are blank after trimming are dropped.
            keyToValues.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(value);
          }
        }
      }
    }

    // Construct filter for each key
    for (Map.Entry<String, Set<String>> entry : keyToValues.entrySet()) {
      String key = entry.getKey();
      Set<String> values = entry.getValue();

      if (values.size() == 1) {
        // Only one value → key="value"
        filterParts.add(key + "=\"" + values.iterator().next() + "\"");
      } else {
        // Multiple values → (key="v1" OR key="v2" ...)
        String orGroup =
            values.stream().map(val -> key + "=\"" + val + "\"").collect(Collectors.joining(" OR "));
        filterParts.add("(" + orGroup + ")");
      }
    }

    // Final filter string
    return String.join(" AND ", filterParts);
  }


  public static ListTimeSeriesRequest createRequest(
      String projectId,
      String filter,
      long startMillis,
      long endMillis,
      int viewBy,
      Aggregation.Aligner aligner,
      Aggregation.Reducer reducer,
      ListTimeSeriesRequest.TimeSeriesView view,
      List<String> groupByFields) {

    // Convert milliseconds to seconds for Timestamp
    long startSec = startMillis / 1000;
    // Integer division drops the sub-second part, so 1999 ms becomes 1 s, and nanos stay zero.
    long endSec = endMillis / 1000;

    TimeInterval interval =
        TimeInterval.newBuilder()
            .setStartTime(Timestamp.newBuilder().setSeconds(startSec).build())
            .setEndTime(Timestamp.newBuilder().setSeconds(endSec).build())
            .build();

    // viewBy is used as the alignment period in seconds.
    Aggregation.Builder aggregationBuilder = Aggregation.newBuilder()
        .setAlignmentPeriod(Duration.newBuilder().setSeconds(viewBy).build())
        .setPerSeriesAligner(aligner)
        .setCrossSeriesReducer(reducer);

    // Group-by fields are set only when present; otherwise the request is not grouped.
    if (groupByFields != null && !groupByFields.isEmpty()) {
      aggregationBuilder.addAllGroupByFields(groupByFields);
    }

    return ListTimeSeriesRequest.newBuilder()
        .setName(ProjectName.of(projectId).toString())
        .setFilter(filter)
        .setInterval(interval)
        .setAggregation(aggregationBuilder.build())
        .setView(view)
        .build();
  }

  /**
   * Unknown codes are dropped instead of failing, so {0, 3, 7} yields [ALIGN_MEAN, ALIGN_COUNT];
   * duplicate codes yield duplicate aligners.
   */
  public static List<Aggregation.Aligner> getGcpAligners(int[] codes) {
    return Arrays.stream(codes)
        .boxed()
        .map(GCP_ALIGNER_MAP::get)
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
  }


  /**
   * Turns group-by tag keys into label fields by position: the first subject tag whose key matches
   * case-insensitively gives an index, and the dimension-map field at that index is used. Example:
   * tag keys [Project, Zone], dimensionMap "p>resource.label.zone" and group-by "zone" give
   * ["resource.label.zone"]. Unmatched keys and indexes past the end of the map add nothing.
   */
  public static List<String> extractGroupByLabelsFromDimensionMap(
      List<SubjectTags> subjectTags,
      String dimensionMap,
      List<GroupByTagsDTO> groupBySubjectTags) {

    List<String> labels = new ArrayList<>();

    // Null check before even looping
    if (subjectTags == null || dimensionMap == null || groupBySubjectTags == null) {
      return labels; // empty list
    }

    // Split the dimensionMap into individual keys
    String[] dimensionFields = dimensionMap.split(">");

    for (GroupByTagsDTO groupBy : groupBySubjectTags) {
      String groupKey = groupBy.getKey();
      int index = -1;

      // Find the index of the matching key in subjectTags
      for (int i = 0; i < subjectTags.size(); i++) {
        if (subjectTags.get(i).getKey().equalsIgnoreCase(groupKey)) {
          index = i;
          break;
        }
      }

      // If found and index is within bounds, add corresponding field
      if (index >= 0 && index < dimensionFields.length) {
        labels.add(dimensionFields[index]);
      }
    }

    return labels;
  }


  /**
   * Falls back to ALIGN_MEAN when params is null, has no ALIGNER entry, holds some other type, or
   * holds an out-of-range integer.
   */
  public static Aggregation.Aligner resolveAligner(Map<String, Object> params) {
    Aggregation.Aligner aligner = Aggregation.Aligner.ALIGN_MEAN; // Default fallback

    try {
      if (params != null && params.containsKey("ALIGNER")) {
        Object alignerObj = params.get("ALIGNER");

        if (alignerObj instanceof Aggregation.Aligner) {
          aligner = (Aggregation.Aligner) alignerObj;

        } else if (alignerObj instanceof String) {
          // Strings are upper-cased and then matched against enum constant names, so "align_max"
          // resolves. An unknown name throws, and the exception is caught below.
          aligner = Aggregation.Aligner.valueOf(((String) alignerObj).toUpperCase());

        } else if (alignerObj instanceof Integer) {
          int ordinal = (Integer) alignerObj;
          Aggregation.Aligner[] values = Aggregation.Aligner.values();
          // Integers index the values() array by declaration position, not by the protobuf enum
          // number.
          if (ordinal >= 0 && ordinal < values.length) {
            aligner = values[ordinal];
          }
        }
      }
    } catch (Exception e) {
      logger.error("Failed to resolve aligner, using default ALIGN_MEAN. Error: {}", e.getMessage(), e);
      aligner = Aggregation.Aligner.ALIGN_MEAN;
    }
    return aligner;
  }


}
