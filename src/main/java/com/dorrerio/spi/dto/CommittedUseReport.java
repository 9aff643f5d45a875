/*
 * Maps one committed-use report stored in MongoDB, with Lombok generating accessors, equals,
 * hashCode and toString; each record holds a percentage and a cost impact for one provider,
 * account, plan, report type and date, plus free-form string details.
 */
package com.dorrerio.spi.dto;

import com.dorrerio.common.constant.DataSourceType;

import java.time.Instant;
import java.util.Map;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Once this unique index exists, the database rejects a second document with the same provider,
 * account, plan, report type and report date.
 */
@Document(collection = "committed_use_report")
@CompoundIndexes(
    value = { 
        @CompoundIndex(
            name = "report_unique_idx", 
            def = "{'provider': 1, 'accountId': 1, 'planId': 1, 'reportType': 1, 'reportDate': 1}", 
            unique = true) }
)
@Data
public class CommittedUseReport {
    @Id
    private String id;
    private DataSourceType provider;
    private String DataSourceName;
    private String accountId;
    private String planId; 
    private String planKey;  
    private ReportType reportType;
    private String planType;
    private Instant reportDate;
    private double percentage;
    private double costImpact;
    private Map<String, String> reportDetails; 
    
    public enum ReportType {
        UTILIZATION,
        COVERAGE
    }
}
