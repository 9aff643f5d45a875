/*
 * Lombok holder with both constructors; the all-args one takes key, then value.
 */
package com.dorrerio.tsdb.dto.tree;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One subject level of a tree node: the level's key (e.g. Tier) and the node's value at it.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TagAttr
{
	private String key;
	private String value;
}
