package com.dorrerio.spi;

import com.dorrerio.CloudDataSource;
import com.dorrerio.ccm.model.DiskResources;
import com.dorrerio.ccm.model.InstanceType;

import java.util.List;
import java.util.Map;

/**
 * A single implementation serves base, committed-use plan, committed-use report and resource
 * lookup operations for cost saving.
 */
public interface CostSavingCloudClient extends BaseCloudClient, CommittedUsePlanCloudClient, CommittedUseReportCloudClient {

    /**
     *
     * @param params parameters
     * @return vpc details
     */
    Map<String, Object> describeVpcs(Map<String, Object> params);

    /**
     * API: ec2.describeInstances
     *
     * @param params parameters
     * @return Map<String, Object>
     */
    Map<String, Object> describeInstances(Map<String, Object> params);

    /*
     * API: rds.describeDBInstances
     *
     * @param params parameters
     *
     * @return Map<String, Object>
     */
    Map<String, Object> describeRdsInstances(Map<String, Object> params);

    /**
     * API: rds.describeDBSnapshots
     *
     * @param params parameters
     * @return Map<String, Object>
     */
    Map<String, Object> describeRdsSnapshots(Map<String, Object> params);


    /**
     * Unlike the other describe methods, this one returns typed InstanceType objects instead of a
     * raw response map.
     */
    List<InstanceType> describeInstanceTypes(Map<String, Object> params);

    /**
     * API: ec2.describeVolumes
     *
     * @param params parameters
     * @return Map<String, Object>
     */
    Map<String, Object> describeVolumes(Map<String, Object> params);

    /**
     *
     * API: ec2.describeSnapshots
     *
     * @param params parameters
     * @return Map<String, Object>
     */
    Map<String, Object> describeSnapshots(Map<String, Object> params);

    /**
     *
     * API: s3.getPublicAccessBlock
     *
     * @param params parameters
     * @return Map<String, Object>
     */
    Map<String, Object> getPublicAccessBlock(Map<String, Object> params);

    /**
     * API: s3.getBucketPolicyStatus
     *
     * @param params parameters
     * @return Map<String, Object>
     */
    Map<String, Object> getBucketPolicyStatus(Map<String, Object> params);

    /**
     *
     * API: s3.getBucketAcl
     *
     * @param params parameters
     * @return Map<String, Object>
     */
    Map<String, Object> getBucketAcl(Map<String, Object> params);

    /**
     * API: s3.getBucketLocation
     *
     * @param bucketName {{String}}
     * @return Map<String, Object>
     */
    Map<String, Object> getBucketLocation(String bucketName);

    /*
      * API: s3.getBucketTagging
     *
     * @param params {Map<String, Object>}
     * @return Map<String, Object>
     */
    Map<String, Object> getBucketTagging(Map<String, Object> params);

    /**
     * @param params {Map<String, Object>}
     * @return Object
     */
    Object describeSqlInstances(Map<String, Object> params);

    /**
     * @param params {Map<String, Object>}
     * @return Object
     */
    Object describeSqlBackups(Map<String, Object> params);

    /**
     * @param params {Map<String, Object>}
     * @return Object
     */
    Object describeBigQueryDatasets(Map<String, Object> params);

    /**
     * @param params {Map<String, Object>}
     * @return Object
     */
    Object describeCloudFunctions(Map<String, Object> params);

    /**
     * @param params {Map<String, Object>}
     * @return Object
     */
    Object describeRedisInstances(Map<String, Object> params);

    /**
     * @param params {Map<String, Object>}
     * @return Object
     */
    Object describeCdnBackendServices(Map<String, Object> params);

    /**
     * @param params {Map<String, Object>}
     * @return Object
     */
    Object describeGkeClusters(Map<String, Object> params);

    /**
     * @param params {Map<String, Object>}
     * @return Object
     */
    Object describeGkeNodePools(Map<String, Object> params);

    /**
     * API: s3.listBuckets
     * @return Map<String, Object>
     */
    java.util.Map<String, Object> listBuckets();

    /**
     * API: ec2.describeAddresses
     * @param params {Map<String, Object>}
     * @return Map<String, Object>
     */
    Map<String, Object> describeAddresses(Map<String, Object> params);

    /**
     * API: ec2.describeInstances
     * @param instanceIds {List<String>}
     * @param params {Map<String, Object>}
     * @return Map<String, Object>
     */
    Map<String, Object> describeInstancesByIds(List<String> instanceIds, Map<String, Object> params);

    /**
     * Looks up pricing for one resource, identified by type and name, using the given data source.
     * Results come back as string key/value pairs.
     */
    Map<String, String> fetchPricingBySku(CloudDataSource<?> cloudDataSource, String resourceType, String resourceName) throws Exception;

    /**
     * Filter params are string-valued here, unlike the object maps taken by the describe methods.
     * Each list entry is one pricing record.
     */
    List<Map<String, Object>> fetchPricingData(CloudDataSource<?> cloudDataSource, Map<String, String> params) throws Exception;

    /**
     * The region, zone and disk listings return plain Object, so callers must know the
     * implementation's concrete type before casting.
     */
    Object listRegions();

    /**
     * Scoped to one region, so a region value from listRegions is a typical input.
     */
    Object listZones(String region);

    /**
     * Scoped to one zone, so a zone value from listZones is a typical input.
     */
    Object listDisks(String zone);

    /**
     * Fetches all resource SKUs based on the provided parameters.
     *
     * @param params A map containing the parameters for fetching SKUs.
     *
     * @return A list of DiskResources objects containing the details of the fetched SKUs.
     */
    List<DiskResources> getAllResourceSkus(Map<String, Object> params);
}
