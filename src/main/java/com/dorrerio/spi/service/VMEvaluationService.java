/*
 * Contract for evaluating a CloudResource VM on spot eligibility, state, redundancy and
 * interruption risk, and for looking up spot prices.
 */
package com.dorrerio.spi.service;

import com.dorrerio.ccm.model.CloudResource;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Logger;

public interface VMEvaluationService {
        
    /**
     * Fields of an interface are implicitly public static final, so all implementers share this
     * one logger.
     */
    Logger logger = Logger.getLogger(VMEvaluationService.class.getName());
    
    boolean isSpotEligible(CloudResource vmItem);
    boolean isStateful(CloudResource vmItem);
    boolean hasRedundancy(CloudResource vmItem);
    double getHistoricalInterruptionRisk(CloudResource vmItem);
    Map<String, Object> getSpotPricePerHour(String region, String instanceType, String productDescription, String availabilityZone) throws IOException;
    
}
