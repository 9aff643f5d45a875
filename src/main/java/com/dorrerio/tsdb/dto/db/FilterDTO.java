/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.dorrerio.tsdb.dto.db;

public class FilterDTO
{
}
