/*
 * An empty DTO with no fields, methods or behaviour of its own.
 */
package com.dorrerio.spi.dto;

public class CommittedUsePlan {
}
