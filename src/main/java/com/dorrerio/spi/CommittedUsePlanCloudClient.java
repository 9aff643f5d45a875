package com.dorrerio.spi;

import com.dorrerio.spi.dto.CommittedUsePlan;

import java.util.List;
import java.util.Map;

/**
 * Interface for Committed Use Plan related operations for cloud clients.
 * This interface provides methods to manage committed use plans.
 * It includes methods to fetch plans, update plans, create new plans.
 */
public interface CommittedUsePlanCloudClient {

    /**
     * Fetches a list of committed use plans that match the specified filter.
     *
     * @param filter Filter to apply when fetching plans
     * @return List of CommittedUsePlan objects
     * @throws Exception If an error occurs during the fetch operation
     */
    List<CommittedUsePlan> fetchPlans(String filter) throws Exception;

    /**
     * Retrieves the details of a specific committed use plan by its ID.
     *
     * @param planId The ID of the plan to retrieve
     * @return The CommittedUsePlan object
     * @throws Exception If an error occurs during the retrieval operation
     */
    CommittedUsePlan getPlan(String planId) throws Exception;

    /**
     * Creates a new committed use plan with the specified details.
     *
     * @param planDetails A map containing details for the new plan.
     * @return The created CommittedUsePlan object.
     * @throws Exception If an error occurs during creation.
     */
    CommittedUsePlan createPlan(Map<String, Object> planDetails) throws Exception;

    /**
     * Updates an existing plan with the specified details.
     *
     * @param planId The unique ID of the plan to update.
     * @param planDetails A map containing the updated plan details.
     * @return The updated CommittedUsePlan object.
     * @throws Exception If an error occurs during update.
     */
    CommittedUsePlan updatePlan(String planId, Map<String, Object> planDetails) throws Exception;
}
