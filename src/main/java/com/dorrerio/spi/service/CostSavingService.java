/*
 * Joins resource discovery, pricing access, and the committed use plan and report contracts into
 * one cost-saving contract that also extends DataService. Each discover_ method returns the
 * CloudResource list for one kind of resource.
 */
package com.dorrerio.spi.service;

import com.dorrerio.ccm.model.CloudResource;
import com.dorrerio.spi.DataService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public interface CostSavingService extends DataService, CommittedUsePlanService, CommittedUseReportService {
        
    public List<CloudResource> discover_volumes();
    public List<CloudResource> discover_instances();
    public List<CloudResource> discover_snapshots();
    public List<CloudResource> discover_ip_addresses();
    public List<CloudResource> discover_buckets();
    public List<CloudResource> discover_rds_instances();
    public List<CloudResource> discover_rds_snapshots();
    public Map<String, String> getSnapshotToAmiIdMap(String region);
    public PricingService getPricingService();
    public List<String> getDiskList();
    public List<String> getVolumeIds(String instanceId);
    
    /**
     * getMethodList method used to return the discovery method list.
     * @return List<String>
     */    
    default List<String> getMethodList() {
        // Each string matches a discover_ method name, so renaming a method means updating its
        // string here. The two rds discovery methods are not in this default list.
        return Arrays.asList("discover_volumes", "discover_instances", "discover_snapshots", "discover_ip_addresses", "discover_buckets");
    }
}
