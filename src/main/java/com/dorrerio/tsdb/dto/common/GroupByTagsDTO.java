/*
 * Lombok generates accessors, equals and hashCode over key and value.
 */
package com.dorrerio.tsdb.dto.common;

import lombok.Data;

/**
 * One group-by entry: the tag key and its value pattern.
 */
@Data
public class GroupByTagsDTO
{
	private String key;
	private String value;
}
