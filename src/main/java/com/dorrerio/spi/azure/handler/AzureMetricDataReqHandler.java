/*
 * Holds the stateless request-side rules for Azure metric queries. dimensionValue reads one
 * property of a GenericResource, and matchesSubject and matchesTags use it to decide whether a
 * resource belongs to a request. getAggregations and getInterval turn the request's data filter
 * and view-by step into query parameters. The response and hierarchy handlers call dimensionValue
 * too, so a key names the same property when resources are filtered, grouped and labelled.
 */
package com.dorrerio.spi.azure.handler;

import com.azure.resourcemanager.resources.fluentcore.arm.ResourceUtils;
import com.azure.resourcemanager.resources.models.GenericResource;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.common.TSDBRequestConstant;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Selects Azure resources for a request and shapes the Azure Monitor metrics query. A dimension key
 * (a level of DimensionMap, or a raw subject tag key) names one property of a resource: "account"
 * (the data source name), "subscription" (ID), "resourceGroup", "location", "resourceType",
 * "resource" (name), or "tag.&lt;name&gt;" for one of the resource's Azure tags.
 */
public class AzureMetricDataReqHandler {

  /** Data filter codes 0 to 3 (avg, min, max, count) as Azure Monitor aggregation names. */
  private static final String[] AGGREGATIONS = {"Average", "Minimum", "Maximum", "Count"};

  /** Time grains Azure Monitor accepts for a metrics query, shortest first. */
  private static final Duration[] GRAINS = {Duration.ofMinutes(1), Duration.ofMinutes(5), Duration.ofMinutes(15),
      Duration.ofMinutes(30), Duration.ofHours(1), Duration.ofHours(6), Duration.ofHours(12), Duration.ofDays(1)};

  /** The resource's value for a dimension key, or null when it has none (an unknown key or tag). */
  public static String dimensionValue(String key, GenericResource resource, String accountName) {
    // Keys are trimmed but compared case-sensitively: " resource " works, "Resource" gives null.
    String k = key.trim();
    if (k.startsWith("tag.")) {
      Map<String, String> tags = resource.tags();
      // The tag name after the four-character prefix is looked up as is, so "tag.env" reads tag
      // env; a resource without tags gives null.
      return tags == null ? null : tags.get(k.substring(4));
    }
    switch (k) {
      case "account": return accountName;
      // Parsed from the full resource ID rather than read from a field.
      case "subscription": return ResourceUtils.subscriptionFromResourceId(resource.id());
      case "resourceGroup": return resource.resourceGroupName();
      case "location": return resource.regionName();
      case "resourceType": return resource.type();
      case "resource": return resource.name();
      // Unknown keys give null, which fails SAME and PATTERN matching and is dropped from group
      // keys and labels.
      default: return null;
    }
  }

  /**
   * Whether the resource fits the subject, tag i against dimension key i: mode 1 is one value, mode
   * 4 a '|' separated list, and mode 2 (all), any other mode or a
   * tag without value matches every resource. Modes above
   * 128 carry a high flag that is dropped first.
   */
  public static boolean matchesSubject(GenericResource resource, List<SubjectTags> tags, String[] dimKeys, String accountName) {
    // Only as many levels as both lists have are checked; extra tags or keys are ignored.
    for (int level = 0; level < Math.min(tags.size(), dimKeys.length); level++) {
      SubjectTags tag = tags.get(level);
      short mode = tag.getMode();
      // For example, mode 129 becomes 1 and is then treated as one value.
      if (mode > 128)
        mode -= 128;
      // Skipping here is what lets these levels match every resource.
      if ((mode != TSDBRequestConstant.SAME_MODE && mode != TSDBRequestConstant.PATTERN_MODE) || tag.getValue() == null) {
        continue;
      }
      String value = dimensionValue(dimKeys[level], resource, accountName);
      // For "a|b" in pattern mode the allowed values are a and b. In same mode the value is not
      // split, so "a|b" must equal the resource value as a whole.
      List<String> allowed = mode == TSDBRequestConstant.SAME_MODE ? List.of(tag.getValue()) : Arrays.asList(tag.getValue().split("\\|"));
      // Comparison trims the allowed value and ignores case. equalsIgnoreCase(null) is false, so a
      // resource lacking the property fails the level.
      if (allowed.stream().noneMatch(v -> v.trim().equalsIgnoreCase(value))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Raw subject tags of every level merged by key: the resource must have one of a key's values
   * for each key. Null levels and tags and blank keys or values are skipped.
   */
  public static boolean matchesTags(GenericResource resource, List<List<SubjectTags>> tags, String accountName) {
    if (tags == null) {
      return true;
    }
    // Tags of all levels go into one map, so the same key at two levels widens the allowed values:
    // {env: prod} and {env: test} give env -> [prod, test]. Keys and values are trimmed, and modes
    // are not looked at.
    Map<String, List<String>> valuesByKey = tags.stream().filter(Objects::nonNull).flatMap(List::stream)
        .filter(t -> t != null && t.getKey() != null && t.getValue() != null && !t.getKey().isBlank() && !t.getValue().isBlank())
        .collect(Collectors.groupingBy(t -> t.getKey().trim(), Collectors.mapping(t -> t.getValue().trim(), Collectors.toList())));
    // allMatch on an empty map is true, so without usable tags every resource matches. A resource
    // value that is null fails its key.
    return valuesByKey.entrySet().stream().allMatch(e -> e.getValue().stream()
        .anyMatch(v -> v.equalsIgnoreCase(dimensionValue(e.getKey(), resource, accountName))));
  }

  /** Aggregation names for the data filter codes; unknown codes are dropped, and none gives all four. */
  public static String getAggregations(int[] dataFilter) {
    // distinct keeps the order of first occurrence: {2, 0, 2, 9} gives "Maximum,Average".
    String names = dataFilter == null ? "" : Arrays.stream(dataFilter).filter(c -> c >= 0 && c < AGGREGATIONS.length)
        .distinct().mapToObj(c -> AGGREGATIONS[c]).collect(Collectors.joining(","));
    // An empty result, from null, an empty array or only unknown codes, falls back to
    // "Average,Minimum,Maximum,Count".
    return names.isEmpty() ? String.join(",", AGGREGATIONS) : names;
  }

  /** The shortest grain Azure Monitor accepts that is at least viewBy seconds (at most one day). */
  public static Duration getInterval(int viewBySeconds) {
    // Example: 300 s gives 5 minutes and 301 s gives 15 minutes; zero or a negative value gives 1
    // minute.
    for (Duration grain : GRAINS) {
      if (grain.getSeconds() >= viewBySeconds) {
        return grain;
      }
    }
    // Anything above one day is capped at one day rather than rejected.
    return GRAINS[GRAINS.length - 1];
  }
}
