/*
 * Lombok generates accessors, equals and hashCode over key, value and mode.
 */
package com.dorrerio.tsdb.dto.common;

import lombok.Data;

/**
 * One global tag: key, value and the mode byte sent with it.
 */
@Data
public class GTag
{
	private String key;
	private String value;
	private byte mode;
}
