/*
 * Cost client type; CloudClientImplAdapter returns null when asked for it.
 */
package com.dorrerio.spi;

public interface CostCloudClient extends BaseCloudClient {
}
