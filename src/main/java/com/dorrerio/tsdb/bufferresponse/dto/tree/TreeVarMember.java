/*
 * Lombok generates accessors, equals and hashCode over key and value; the no-arg constructor
 * leaves both null.
 */
package com.dorrerio.tsdb.bufferresponse.dto.tree;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One member of a tree node's subject vector as it comes on the wire: level key and value.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TreeVarMember
{
	private String key;
	private String value;
}
