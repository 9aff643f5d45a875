// Stand-in for the TSDB server (stubs/tsdb): an error the server answers with opcode 999.
package tsdb;

/**
 * An error reply: TSDB error code, HTTP code, message and detailed message.
 */
public class TsdbError extends Exception {
	final int code;
	final short httpCode;
	final String detail;

	public TsdbError(int code, int httpCode, String msg, String detail) {
		super(msg);
		this.code = code;
		this.httpCode = (short) httpCode;
		this.detail = detail;
	}

	/** Code 4001 is TSDBErrorCode.TSDB_GRAPH_NOT_FOUND_ERROR_OP_CODE. */
	static TsdbError notFound(String what) {
		return new TsdbError(4001, 404, "Data Not Available", what + " is not held by TSDB");
	}
}
