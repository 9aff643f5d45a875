/*
 * Builds a tree of hierarchy nodes from the subject tags of a request, one tree level per tag,
 * with values taken from GCP resources where needed. The '>'-separated dimension map is split into
 * keys that are paired with the tags by position. Recursion carries a context map of the dimension
 * values already chosen above each node. For levels in ALL mode, only resources that agree with
 * that context supply values, so each subtree is narrowed by its ancestors.
 */
package com.dorrerio.spi.gcp.handler;

import com.dorrerio.gcp.model.GCPResourceDTO;
import com.dorrerio.tsdb.dto.common.SubjectContext;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.common.TSDBRequestConstant;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalNodeDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class MetricHierarchyResHandler {
    
    /**
     * Build hierarchical structure from GCP resources
     *
     * @param subjectContext subject tags, one per hierarchy level
     * @param gcpResources resources to extract level values from
     * @param accountName account name
     * @param dimensionMap dimension keys separated by '>'
     * @return hierarchy
     */
    public static List<HierarchicalNodeDTO> buildHierarchy(SubjectContext subjectContext,
            List<GCPResourceDTO> gcpResources, String accountName, String dimensionMap) {

        // gcpResources is not checked here; it is only read when some level is in ALL mode.
        if (subjectContext == null || subjectContext.getTags().isEmpty() || dimensionMap == null) {
            return Collections.emptyList();
        }

        List<SubjectTags> subjectTags = subjectContext.getTags();
        // For example "account > resource.label.zone" becomes ["account", "resource.label.zone"],
        // so tag 0 pairs with "account" and tag 1 pairs with "resource.label.zone".
        List<String> dimensionKeys = Arrays.stream(dimensionMap.split(">"))
                .map(String::trim)
                .collect(Collectors.toList());

        // The walk starts at level 0 with an empty context, so the first level matches every
        // resource.
        return buildHierarchyRecursive(subjectTags, dimensionKeys, 0, gcpResources, new LinkedHashMap<>());
    }
    
    private static List<HierarchicalNodeDTO> buildHierarchyRecursive(List<SubjectTags> subjectTags,
            List<String> dimensionKeys, int levelIndex, List<GCPResourceDTO> gcpResources, Map<String, String> parentContext) {

        // The depth is the shorter of the two lists: three tags with two dimension keys give a
        // two-level tree, and the deepest nodes get an empty subject list.
        if (levelIndex >= subjectTags.size() || levelIndex >= dimensionKeys.size()) {
            return Collections.emptyList();
        }

        SubjectTags currentTag = subjectTags.get(levelIndex);
        String subKey = currentTag.getKey();
        String dimKey = dimensionKeys.get(levelIndex);
        String patternOrValue = currentTag.getValue();
        short mode = currentTag.getMode();
        // Any mode above 128 is shifted down by 128 before matching, so 129 is handled the same as
        // 1.
        if (mode > 128) mode -= 128;

        Set<String> valuesAtLevel;
        List<HierarchicalNodeDTO> nodes = new ArrayList<>();

        switch (mode) {
            case TSDBRequestConstant.SAME_MODE: // EXACT
                valuesAtLevel = Collections.singleton(patternOrValue);
                break;
            case TSDBRequestConstant.ALL_MODE: // ALL → do not apply wildcard here, just extract from resources
                valuesAtLevel = extractDistinctValuesAtLevel(dimKey, gcpResources, parentContext);
                break;
            case TSDBRequestConstant.PATTERN_MODE: // OR
                // A value such as "a | b" gives {"a", "b"}. Collectors.toSet keeps no order,
                // unlike the ALL branch, which keeps the order in which values were first seen.
                valuesAtLevel = Arrays.stream(patternOrValue.split("\\|"))
                        .map(String::trim)
                        .collect(Collectors.toSet());
                break;
            default:
                // An unknown mode gives no values, so this level and everything below it are
                // empty.
                valuesAtLevel = Collections.emptySet();
        }

        for (String value : valuesAtLevel) {
            HierarchicalNodeDTO node = new HierarchicalNodeDTO();
            node.setMetadata(subKey);
            node.setVector(value);
            node.setVectorList(Collections.emptyList());

            // Each child gets its own copy of the context, so values chosen in one branch never
            // leak into a sibling branch.
            Map<String, String> updatedContext = new LinkedHashMap<>(parentContext);
            updatedContext.put(dimKey, value);

            node.setSubjects(buildHierarchyRecursive(subjectTags, dimensionKeys, levelIndex + 1, gcpResources, updatedContext));
            nodes.add(node);
        }

        return nodes;
    }

    /**
     * A resource is used only if it matches every ancestor value. Resources with no value for this
     * key are dropped, and duplicates keep the position where they first appeared.
     */
    private static Set<String> extractDistinctValuesAtLevel(String dimKey, List<GCPResourceDTO> resources, Map<String, String> parentContext) {
        return resources.stream()
                .filter(resource -> matchesParentHierarchy(resource, parentContext))
                .map(resource -> extractHierarchyValueByKey(dimKey, resource))
                .filter(Objects::nonNull)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    private static boolean matchesParentHierarchy(GCPResourceDTO resource, Map<String, String> parentContext) {
        // An empty context matches every resource. Otherwise every key must be present on the
        // resource and equal to its value, ignoring case.
        for (Map.Entry<String, String> entry : parentContext.entrySet()) {
            String key = entry.getKey();
            String expectedValue = entry.getValue();

            String actualValue = extractHierarchyValueByKey(key, resource);
            if (actualValue == null || !actualValue.equalsIgnoreCase(expectedValue)) {
                return false;
            }
        }
        return true;
    }

    // Looks up a hierarchy value on the resource by account, resource label or metric label key
    public static String extractHierarchyValueByKey(String key, GCPResourceDTO resource) {
        if (key == null || resource == null) return null;

        if (key.equalsIgnoreCase("account")) {
            return resource.getAccountName();
        } else if (key.startsWith("resource.label.")) {
            return resource.getResourceLabels() != null ? resource.getResourceLabels().get(key) : null;
        } else if (key.startsWith("metric.label.")) {
            return resource.getMetricLabels() != null ? resource.getMetricLabels().get(key) : null;
        }

        return null;
    }
}
