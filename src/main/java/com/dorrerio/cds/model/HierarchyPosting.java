/*
 * Class with no members; MetricCloudClient.getHierarchyPosting returns it.
 */
package com.dorrerio.cds.model;

public class HierarchyPosting {
}
