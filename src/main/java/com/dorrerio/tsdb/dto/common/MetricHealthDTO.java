/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.dorrerio.tsdb.dto.common;

public class MetricHealthDTO
{
}
