/*
 * Lombok holder with both constructors; the all-args one takes aggrType, aggrBy and level in that
 * order.
 */
package com.dorrerio.tsdb.dto.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Aggregation of a derived view expression: type, aggregate-by and the level it applies to.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Aggregation
{
	private byte aggrType;
	private byte aggrBy;
	private String level;
}
