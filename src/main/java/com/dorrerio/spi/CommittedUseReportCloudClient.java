package com.dorrerio.spi;

import com.dorrerio.spi.dto.CommittedUseReport;

import java.time.Instant;
import java.util.List;

/**
 * Interface for Committed Use Report operations in cloud environments.
 * This interface provides a method to fetch committed use reports for resources.
 * It allows specifying the start time, end time, account name, and CPM name for the report generation.
 */
public interface CommittedUseReportCloudClient {
    /**
     * Fetches committed use reports for resources within a specified time range.
     *
     * @param startTime   The start time of the report period.
     * @param endTime     The end time of the report period.
     * @param accountName The name of the account for which the report is fetched.
     * @param cpmName     The name of the CPM for which the report is fetched.
     * @return A list of CommittedUseReport objects containing the report data.
     * @throws Exception If an error occurs while fetching the reports.
     */
    List<CommittedUseReport> fetchReports(Instant startTime, Instant endTime, String accountName, String cpmName) throws Exception;
}
