/*
 * Has no members beyond those inherited from Object, so holds nothing.
 */
package com.dorrerio.tsdb.dto.logs;

public class Buckfield
{
}
