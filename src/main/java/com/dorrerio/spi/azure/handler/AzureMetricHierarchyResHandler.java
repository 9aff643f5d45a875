/*
 * Builds the subject tree for an Azure metric from the listed resources, using the request
 * handler's subject filter and dimension lookup. Each matching resource walks down from the roots,
 * one DimensionMap key per level. At each level it finds or adds the child whose vector is its
 * value, so resources sharing a prefix share nodes.
 */
package com.dorrerio.spi.azure.handler;

import com.azure.resourcemanager.resources.models.GenericResource;
import com.dorrerio.tsdb.dto.common.SubjectContext;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalNodeDTO;

import java.util.ArrayList;
import java.util.List;

public class AzureMetricHierarchyResHandler {

    /**
     * Builds the hierarchy of the resources that fit the subject: level i holds the distinct
     * values of DimensionMap key i (its node's metadata is subject tag i's key), in the order the
     * resources come. A resource without a value at some level ends its branch there.
     *
     * @param subjectContext subject tags, one per hierarchy level
     * @param resources Azure resources to take the level values from
     * @param accountName data source name, the value of the "account" key
     * @param dimensionMap dimension keys separated by '>'
     * @return hierarchy
     */
    public static List<HierarchicalNodeDTO> buildHierarchy(SubjectContext subjectContext,
            List<GenericResource> resources, String accountName, String dimensionMap) {
        List<HierarchicalNodeDTO> roots = new ArrayList<>();
        // A null or empty subject, or a null DimensionMap, yields an empty tree rather than an
        // error.
        if (subjectContext == null || subjectContext.getTags().isEmpty() || dimensionMap == null) {
            return roots;
        }
        List<SubjectTags> tags = subjectContext.getTags();
        String[] dimKeys = dimensionMap.split(">");
        for (GenericResource resource : resources) {
            // A resource that fails any same or pattern level is left out of the tree entirely.
            if (!AzureMetricDataReqHandler.matchesSubject(resource, tags, dimKeys, accountName)) {
                continue;
            }
            // level always holds the child list the next value goes into, starting at the roots.
            List<HierarchicalNodeDTO> level = roots;
            // Depth stops at the shorter of the tag and key lists.
            for (int i = 0; i < Math.min(tags.size(), dimKeys.length); i++) {
                String value = AzureMetricDataReqHandler.dimensionValue(dimKeys[i], resource, accountName);
                if (value == null) {
                    break;
                }
                // Example: resources in rg1/eastus and then rg1/westus give one rg1 root with two
                // children.
                level = childNode(level, tags.get(i).getKey(), value).getSubjects();
            }
        }
        return roots;
    }

    private static HierarchicalNodeDTO childNode(List<HierarchicalNodeDTO> nodes, String metadata, String value) {
        for (HierarchicalNodeDTO node : nodes) {
            // Values compare case-sensitively, unlike subject matching, so "RG1" and "rg1" become
            // two nodes. The first resource to reach a value sets its node's metadata.
            if (node.getVector().equals(value)) {
                return node;
            }
        }
        HierarchicalNodeDTO node = new HierarchicalNodeDTO();
        node.setMetadata(metadata);
        node.setVector(value);
        nodes.add(node);
        return node;
    }
}
