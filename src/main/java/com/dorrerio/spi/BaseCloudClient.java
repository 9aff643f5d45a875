package com.dorrerio.spi;

/**
 * Common type of the provider implementations that CloudClientImplAdapter hands out.
 */
public interface BaseCloudClient {
}
