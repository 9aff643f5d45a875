/*
 * Contract for listing an account's committed use plans and for updating one plan by id from a map
 * of fields, returning the updated plan.
 */
package com.dorrerio.spi.service;

import com.dorrerio.DataSource;
import com.dorrerio.spi.dto.CommittedUsePlan;

import java.util.List;
import java.util.Map;

public interface CommittedUsePlanService {
    
    List<CommittedUsePlan> getCommittedUsePlans(DataSource accountDetails) throws Exception;
    CommittedUsePlan updateCommittedUsePlan(DataSource accountDetails, String committedUsePlanId, Map<String, Object> updateRequestDTO) throws Exception;
}
