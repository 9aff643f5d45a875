/*
 * Shared constants: the sixteen hexadecimal digit characters and a default buffer-size divider.
 */
package com.dorrerio.tsdb.util;

public class TSDBConstant
{
	public static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
	public static final int BUFFER_SIZE_DIVIDER_DEFAULT_VALUE = 150;
}
