/*
 * Declares no fields or methods; every instance holds no state.
 */
package com.dorrerio.tsdb.dto.metadata;

public class IndicesInfoCtx
{
}
