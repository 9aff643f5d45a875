/*
 * Wraps a single ConnectionStatus; @Data generates its accessors and value methods.
 */
package com.dorrerio.spi.dto;

import lombok.Data;

@Data
public class DataSourceOpResponse {
    private ConnectionStatus connectionStatus;
}
