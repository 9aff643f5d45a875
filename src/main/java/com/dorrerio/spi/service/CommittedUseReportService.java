/*
 * Contract for fetching an account's committed use reports for the period between a start and an
 * end instant.
 */
package com.dorrerio.spi.service;

import com.dorrerio.DataSource;
import com.dorrerio.spi.dto.CommittedUseReport;

import java.time.Instant;
import java.util.List;

public interface CommittedUseReportService {
    List<CommittedUseReport> getCommittedUseReports(DataSource accountDetails, Instant startTime, Instant endTime) throws Exception;
}
