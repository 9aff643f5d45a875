/*
 * Shared string and mode constants for requests.
 */
package com.dorrerio.tsdb.dto.common;

public class TSDBRequestConstant {

	public static final String VERSION_FOR_ETAG_PROVIDED_BY_TSDB = "version_for_etag_provided_by_tsdb";
	public static final String DEFAULT = "Default";
	public static final String OK = "OK";
	public static final String TSDB_FLAG = "netstorm.execution.tsdb";
	
	/**
	 * The short modes are separate bits, 1, 2 and 4; 130 is 128 plus 2, the ALL_MODE bit with bit
	 * 128 added.
	 */
	public static final short ALL_MODE = 2;
	public static final short ALL_MODE_WITH_SHOW_TOGETHER = 130;
	public static final short SAME_MODE = 1;
	public static final short PATTERN_MODE = 4;
	
	public static final String PATTERN = "Pattern";
	public static final String SAME = "Same";
	public static final String ALL = "All";

	/**
	 * Flag values kept as the strings "0" and "1".
	 */
	public static final String OFF = "0";
	public static final String ON = "1";
	
	public static final String DEFAULT_VECTOR_SEPARATOR = ">";
}
