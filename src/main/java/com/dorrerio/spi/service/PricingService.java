package com.dorrerio.spi.service;

import com.dorrerio.CloudDataSource;
import com.dorrerio.ccm.model.PricingAttr;
import com.dorrerio.ccm.model.PricingDocument;
import com.dorrerio.common.constant.DataSourceType;

import java.util.List;
import java.util.Map;

/**
 * Each implementation reports its provider through getDataSourceType. fetchAndUpdatePricingData
 * declares Exception, so callers must catch or propagate any checked exception.
 */
public interface PricingService {
    /**
     * Returns the service/cloud provider type.
     */
    DataSourceType getDataSourceType();
    
    /**
     * fetchAndUpdatePricingData Method Used To Fetch Pricing Records.
     *
     * @param ds The cloud data source configuration.
     * @param pricingAttr The pricing attributes for cloud pricing record.
     * @param region The cloud region name.
     * @param serviceCode The cloud service name.
     * @param productFamily The cloud product family name.
     * @param instanceType THe cloud instance type.
     * @param extra The extra parameters.
     * @return List<PricingDocument>
     */
    List<PricingDocument> fetchAndUpdatePricingData(CloudDataSource<?> ds, PricingAttr pricingAttr, String region, String serviceCode, 
	                                                String productFamily, String instanceType, Map<String, Object> extra) throws Exception;
}
