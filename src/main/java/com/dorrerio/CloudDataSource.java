/*
 * Pairs a typed data source with an operation; CloudConnectionFactory builds one with NOOP, and
 * DataService.authentication receives one.
 */
package com.dorrerio;

import com.dorrerio.common.constant.OperationType;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A data source together with the operation asked for it.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CloudDataSource<T extends DataSource> {
    private T dataSource;
    private OperationType operationType;
}
