/*
 * Lombok's @Data generates the getters, setters, equals, hashCode and toString for these four
 * fields.
 */
package com.dorrerio.spi.dto;

import lombok.Data;

/**
 * Outcome of a data source operation: the HTTP code, the provider's code and its messages.
 */
@Data
public class ConnectionStatus {
    private int code;
    private int httpCode;
    private String msg;
    private String detailedMsg;
}
