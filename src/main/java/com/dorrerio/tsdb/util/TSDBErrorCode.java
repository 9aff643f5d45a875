/*
 * Holds fixed integer codes and text messages that the TSDB API uses to report outcomes, as public
 * static final constants on a class that cannot be instantiated. Many entries pair an int code
 * with a String message. Most layout and dashboard entries add a third String: the MESSAGE
 * constant holds an upper-case key and the DETAIL constant holds readable text. A few entries pair
 * an application code with an HTTP status, and a closing block names plain HTTP status numbers;
 * the class has no state or behaviour of its own.
 */
package com.dorrerio.tsdb.util;

/*
 * This class provides the error codes and messages for the TSDB API
 * 
 * */

public final class TSDBErrorCode {

    /**
     * The private constructor and the final class together mean no instance or subclass can be
     * made, so every member is reached statically, for example TSDBErrorCode.OK_CODE.
     */
    private TSDBErrorCode() {

    }

    /**
     * Every int and String here is a compile-time constant, so Java copies its value into each
     * class that uses it when that class is compiled; after a value changes here, dependent
     * classes keep the old value until they are recompiled.
     */
    public static final int TSDB_GRAPH_NOT_FOUND_ERROR_OP_CODE = 4001;
    /**
     * An op code with no message constant of its own, unlike the code and message pairs that
     * follow.
     */
    public static final int TSDB_QUERY_ERROR_OP_CODE = 999;

    /*************************** Tomcat Error codes**********************************/
    public static final int OK_CODE = 200;
    /**
     * OK_CODE holds the same number as HTTP_CODE_200 further down, so a comparison against either
     * name gives the same result.
     */
    public static final String OK_MESSAGE = "OK";

    /**
     * Codes in this block run from 110 to 120 and are not declared in numeric order (115 comes
     * after 120), so a search for an unused number should check every constant rather than the
     * last one declared.
     */
    public static final int CONNECTION_NOT_ESTABLISHED_CODE = 110;
    public static final String CONNECTION_NOT_ESTABLISHED_MESSAGE = "Connection with TSDB could not be established.";

    public static final int CONNECTION_BROKEN_CODE = 111;
    public static final String CONNECTION_BROKEN_MESSAGE = "TSDB Broken Connection";

    public static final int CONNECTION_TIMEOUT_CODE = 112;
    public static final String CONNECTION_TIMEOUT_MESSAGE = "TSDB connection timeout";

    public static final int TSDB_RESPONSE_PARSE_CODE = 113;
    public static final String TSDB_RESPONSE_PARSE_MESSAGE = "TSDB response parse error";

    public static final int TSDB_REQUEST_PARSE_CODE = 114;
    /**
     * One code, 114, and one text cover both request parse failures and validation failures.
     */
    public static final String TSDB_REQUEST_PARSE_MESSAGE = "Request parsing error/validation error";


    public static final int TSDB_GENERAL_ERROR_CODE = 119;
    public static final String TSDB_GENERAL_ERROR_MESSAGE = "TSDB Tomcat general error";

    public static final int DATA_NOT_AVAILABLE_CODE = 120;
    public static final String DATA_NOT_AVAILABLE_MESSAGE = "Data Not Available";

    public static final int TIME_PERIOD_WRONG_CODE = 115;
    public static final String TIME_PERIOD_WRONG_MESSAGE = "Start time greater end time";

    /*********************** TSDB Error codes ********************/
    public static final int TSDB_INTERNAL_ERROR_CODE = 150;
    public static final String TSDB_INTERNAL_ERROR_MESSAGE = "Invalid metricId";

    public static final int PARTAIL_DATA_FROM_SERVER_CODE = 121;
    public static final String PARTAIL_DATA_FROM_SERVER_MESSAGE = "Partial Data from Server";

    public static final int COMPRESSION_ERROR_DATA_FROM_SERVER_CODE = 122;
    public static final String COMPRESSION_ERROR_DATA_FROM_SERVER_MESSAGE = "Error In Decompressing data from TSDB";

    /**
     * The code's name ends in OP_CODE while its message is named TSDB_INVALID_OP_CODE_MESSAGE, so
     * the two match by meaning rather than by a shared prefix.
     */
    public static final int TSDB_QUERY_INVALID_RESPONSE_OP_CODE = 123;
    public static final String TSDB_INVALID_OP_CODE_MESSAGE = "Invalid OpCode";

    /**
     * This entry carries two ints: an application code, 5004, and in the _HTTPCODE constant an
     * HTTP status, 503, the standard Service Unavailable.
     */
    public static final int TSDB_RECOVERY_IN_PROGRESS_CODE = 5004;
    public static final int TSDB_RECOVERY_IN_PROGRESS_HTTPCODE = 503;
    public static final String TSDB_RECOVERY_IN_PROGRESS_MESSAGE = "Recovery in Progress";

    /**
     * Code 9002 is paired with HTTP status 500, the same number as HTTP_CODE_500 below.
     */
    public static final int TSDB_CONNECTION_ERROR_CODE = 9002;
    public static final int TSDB_CONNECTION_ERROR_HTTPCODE = 500;
    public static final String CMT_TEST_RUN_ERROR = "CMT Test run error";
    
	/**
	 * From here each layout outcome has up to three constants: an int code (151 to 159, then 163),
	 * a _MESSAGE key whose text mostly repeats the constant name, and a _MESSAGE_DETAIL or _DETAIL
	 * string with readable text.
	 */
	public static final int DUPLICATE_LAYOUT_NAME = 151;
	public static final String DUPLICATE_LAYOUT_NAME_MESSAGE = "DUPLICATE_LAYOUT_NAME";
	public static final String DUPLICATE_LAYOUT_NAME_MESSAGE_DETAIL = "Layout is already available";
	public static final int LAYOUT_SUCCESSFULY_SAVED = 152;
	public static final String LAYOUT_SUCCESSFULY_SAVED_MESSAGE = "LAYOUT_SUCCESSFULY_SAVED";
	public static final String LAYOUT_SUCCESSFULY_SAVED_MESSAGE_DETAIL = "Layout is saved successfully";
	public static final int EXCEPTION_IN_LAYOUT_SAVING = 153;
	public static final String EXCEPTION_IN_LAYOUT_SAVING_MESSAGE = "EXCEPTION_IN_LAYOUT_SAVING";
	public static final String EXCEPTION_IN_LAYOUT_SAVING_MESSAGE_DETAIL = "Error while saving layout";
	public static final int SUCCESSFULY_DELETED = 154;
	public static final String SUCCESSFULY_DELETED_MESSAGE = "LAYOUT_SUCCESSFULY_DELETED";
	public static final String SUCCESSFULY_DELETED_MESSAGE_DETAIL = "Layout is deleted successfully";
	public static final int EXCEPTION_IN_LAYOUT_DELETING = 155;
	public static final String EXCEPTION_IN_LAYOUT_DELETING_MESSAGE = "EXCEPTION_IN_LAYOUT_DELETING";
	public static final String EXCEPTION_IN_LAYOUT_DELETING_MESSAGE_DETAIL = "Error while deleting layout";
	public static final int EXCEPTION_IN_LOAD_LAYOUT = 156;
	public static final String EXCEPTION_IN_LOAD_LAYOUT_MESSAGE = "EXCEPTION_IN_LOAD_LAYOUT";
	public static final String EXCEPTION_IN_LOAD_LAYOUT_MESSAGE_DETAIL = "Layout file is not present";
	public static final int LAYOUT_SUCCESSFULLY_LOAD = 157;
	public static final String LAYOUT_SUCCESSFULLY_LOAD_MESSAGE = "LAYOUT_SUCCESSFULLY_LOAD";
	public static final String LAYOUT_SUCCESSFULLY_LOAD_MESSAGE_DETAIL = "Layout is loaded successfully";
	public static final int NO_LAYOUT_AVAILABLE = 158;
	public static final String NO_LAYOUT_AVAILABLE_MESSAGE = "NO_LAYOUT_AVAILABLE_MESSAGE";
	public static final String NO_LAYOUT_AVAILABLE_MESSAGE_DETAIL = "Layout is not available";
	public static final int LAYOUT_EXCEPTION = 159;
	public static final String LAYOUT_EXCEPTION_MESSAGE = "NO_LAYOUT_AVAILABLE_MESSAGE";
	public static final String LAYOUT_EXCEPTION_MESSAGE_DETAIL = "Layout is not available";
	/**
	 * Numbering jumps from 159 to 163; this class declares nothing with the values in between.
	 */
	public static final int NO_WRITE_ACCESS_FOR_LAYOUT = 163;
	public static final String NO_WRITE_ACCESS_FOR_LAYOUT_MESSAGE = "NO_WRITE_ACCESS_FOR_LAYOUT";
	public static final String NO_WRITE_ACCESS_FOR_LAYOUT_DETAIL = "User has not write permission";
	
	/**
	 * Dashboard outcomes follow the same code, key and detail pattern as layouts, with codes from
	 * 210 to 223.
	 */
	public static final int DUPLICATE_DASHBOARD_NAME = 210;
	public static final String DUPLICATE_DASHBOARD_NAME_MESSAGE = "DUPLICATE_DASHBOARD_NAME";
	public static final String DUPLICATE_DASHBOARD_NAME_MESSAGE_DETAIL = "Dashboard is already available";
	public static final int DASHBOARD_SUCCESSFULY_SAVED = 211;
	/**
	 * The strings that mention a dashboard mapping entry are declared two lines below under
	 * SUCCESSFULLY_ENTRY_IN_DASHBOARD_MAPPING_FILE_FOR_IMPORT names, not under a name built from
	 * this constant, so search by meaning rather than prefix.
	 */
	public static final int DASHBOARD_MAPPING_ENTRY_SUCCESSFULY_SAVED = 223;
	public static final String DASHBOARD_SUCCESSFULY_SAVED_MESSAGE = "DASHBOARD_SUCCESSFULY_SAVED";
	public static final String DASHBOARD_SUCCESSFULY_SAVED_MESSAGE_DETAIL = "Dashboard is saved successfully";
	public static final String SUCCESSFULLY_ENTRY_IN_DASHBOARD_MAPPING_FILE_FOR_IMPORT_MESSAGE = "SUCCESSFULLY_ENTRY_IN_DASHBOARD_MAPPING_FILE_FOR_IMPORT";
	public static final String SUCCESSFULLY_ENTRY_IN_DASHBOARD_MAPPING_FILE_FOR_IMPORT_MESSAGE_DETAIL = "Successfully Entry in Dashboard Mapping File For Import";
	public static final int EXCEPTION_IN_DASHBOARD_SAVING = 212;
	public static final String EXCEPTION_IN_DASHBOARD_SAVING_MESSAGE = "EXCEPTION_IN_DASHBOARD_SAVING";
	public static final String EXCEPTION_IN_DASHBOARD_SAVING_MESSAGE_DETAIL = "Error while saving dashboard";
	public static final int DASHBOARD_SUCCESSFULY_DELETED = 213;
	public static final String DASHBOARD_SUCCESSFULY_DELETED_MESSAGE = "DASHBOARD_SUCCESSFULY_DELETED";
	public static final String DASHBOARD_SUCCESSFULY_DELETED_MESSAGE_DETAIL = "Dashboard is deleted successfully";
	public static final int EXCEPTION_IN_DASHBOARD_DELETING = 214;
	public static final String EXCEPTION_IN_DASHBOARD_DELETING_MESSAGE = "EXCEPTION_IN_DASHBOARD_DELETING";
	public static final String EXCEPTION_IN_DASHBOARD_DELETING_MESSAGE_DETAIL = "Error while deleting dashboard";
	public static final int NO_DASHBOARD_AVAILABLE = 215;
	public static final String NO_DASHBOARD_AVAILABLE_MESSAGE = "NO_DASHBOARD_AVAILABLE";
	public static final String NO_DASHBOARD_AVAILABLE_MESSAGE_DETAIL = "Dashboard is not available on specific path";
	public static final int DASHBOARD_PATH_IS_NOT_AVAL_ON_SERVER = 216;
	public static final String DASHBOARD_PATH_IS_NOT_AVAL_ON_SERVER_MESSAGE = "DASHBOARD_PATH_IS_NOT_AVAL_ON_SERVER";
	public static final String DASHBOARD_PATH_IS_NOT_AVAL_ON_SERVER_MESSAGE_DETAIL = "Dashboard path is not available on server";
	public static final int DASHBOARD_EXCEPTION = 217;
	public static final String DASHBOARD_EXCEPTION_MESSAGE = "DASHBOARD_EXCEPTION_MESSAGE";
	public static final int DASHBOARD_MULTIDC_SUPPORT_NOT_AVAILABLE = 217;
	public static final String DASHBOARD_MULTIDC_SUPPORT_NOT_AVAILABLE_MESSAGE = "DASHBOARD_MULTIDC_SUPPORT_NOT_AVAILABLE";
	public static final String DASHBOARD_MULTIDC_SUPPORT_NOT_AVAILABLE_MESSAGE_DETAIL = "Dashboard multidc support is not available";
	public static final int NO_WRITE_ACCESS_FOR_DASHBOARD = 218;
	public static final String NO_WRITE_ACCESS_FOR_DASHBOARD_MESSAGE = "NO_WRITE_ACCESS_FOR_DASHBOARD";
	public static final String NO_WRITE_ACCESS_FOR_DASHBOARD_DETAIL = "User has not write permission";
	
	/**
	 * Codes and strings for user/system defaults are interleaved: the failure strings for both
	 * saving and removing follow code 220, code 222 appears later next to 221, and the two
	 * failure-detail names spell DASHBOARD__ with two underscores.
	 */
	public static final int DASHBOARD_USER_PROJECT_SAVED = 219;
	public static final String DASHBOARD_USER_PROJECT_SUCCESSFULY_SAVED_MESSAGE = "DASHBOARD_USER_PROJECT_SUCCESSFULY_SAVED_MESSAGE";
	public static final String DASHBOARD_USER_PROJECT_SUCCESSFULY_SAVED_MESSAGE_DETAIL = "Dashboard is saved successfully as user/system default";
	public static final int EXCEPTION_IN_DASHBOARD_USER_PROJECT_SAVING = 220;
	public static final String EXCEPTION_IN_DASHBOARD_USER_PROJECT_SAVING_MESSAGE = "EXCEPTION_IN_DASHBOARD_USER_PROJECT_SAVING_MESSAGE";
	public static final String EXCEPTION_IN_DASHBOARD_USER_PROJECT_REMOVING_MESSAGE = "EXCEPTION_IN_DASHBOARD_USER_PROJECT_REMOVING_MESSAGE";
	public static final String EXCEPTION_IN_DASHBOARD__USER_PROJECT_SAVING_MESSAGE_DETAIL = "Dashboard is not set as user/system default";
	public static final String EXCEPTION_IN_DASHBOARD__USER_PROJECT_REMOVING_MESSAGE_DETAIL = "Dashboard is not removed from user/system default";
	
	public static final int DASHBOARD_USER_PROJECT_REMOVED = 221;
	public static final int EXCEPTION_IN_DASHBOARD_USER_PROJECT_REMOVING = 222;
	public static final String DASHBOARD_USER_PROJECT_SUCCESSFULY_REMOVED_MESSAGE = "DASHBOARD_USER_PROJECT_SUCCESSFULY_REMOVED_MESSAGE";
	public static final String DASHBOARD_USER_PROJECT_SUCCESSFULY_REMOVED_MESSAGE_DETAIL = "Dashboard is removed successfully from user/system default";
	
	/**
	 * The limit 128 exists only inside this text; no constant in this class holds it as a number.
	 */
	public static final String VARIABLE_COMPONETS_SIZE_ERROR_MSG = "Variable components size should not be more than 128.";
	public static final String DERIVED_RESTORE_ERROR_MSG = "Exception has occured during restoring derived metric data from file";
	public static final String DERIVED_DELETE_ERROR_MSG = "Exception has occured during delete derived metric data from file";
    /**
     * The text ends at the word "at", with no trailing space and no path of its own.
     */
    public static final String DIR_ERROR_MSG = "Unable to create directory at";
    public static final String EXCEPTION_IN_DUPLICATE_DASHBOARD_NAME_MESSAGE_DETAIL = "Dashboard is already present. please use a different name.";
    
    public static final String NO_CONTENT = "No Content"; 

    
    //HTTP Status Code message
    public static final int HTTP_CODE_200 = 200; // Ok
    
    /**
     * Some of these repeat numbers declared above under other names, such as 200 as OK_CODE and
     * 500 as TSDB_CONNECTION_ERROR_HTTPCODE, so either name yields the same int.
     */
    public static final int HTTP_CODE_500 = 500; // Internal Server Error
    
    public static final int HTTP_CODE_504 = 504; // Gateway Timeout
    
    public static final int HTTP_CODE_400 = 400; // Bad Request
    
    public static final int HTTP_CODE_206 = 206; // Partial Content
    
    public static final int HTTP_CODE_404 = 404; // Not Found
    
    /**
     * 204 is the standard No Content status, which matches the NO_CONTENT text declared above.
     */
    public static final int HTTP_CODE_204 =204;

}
