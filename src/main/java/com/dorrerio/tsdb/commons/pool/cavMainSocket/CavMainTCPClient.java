/*
 * Runs a CavMainDataRequestTask for a request buffer and a test run, and turns every exception
 * into a TCPClientException.
 */
package com.dorrerio.tsdb.commons.pool.cavMainSocket;

import com.dorrerio.tsdb.exception.SocketClientException;
import com.dorrerio.tsdb.exception.TCPClientException;
import com.dorrerio.tsdb.util.TSDBErrorCode;

import java.nio.ByteBuffer;

public class CavMainTCPClient {
    /**
     * Runs the request on the calling thread and returns readData's buffer.
     */
    public ByteBuffer executeQueryAsync(ByteBuffer reqBuffer, int testRunNum) throws TCPClientException {
        try {
            CavMainDataRequestTask dataRequestTask = new CavMainDataRequestTask(reqBuffer, testRunNum);
            return dataRequestTask.readData();

        } catch (SocketClientException ex) {
            //Check if it is a wrapped socket exception
            if (ex.getCause() instanceof SocketClientException) {
                // The instanceof check has already proved the cause non-null, so the cause's HTTP
                // code, error code and messages are carried over.
                SocketClientException s = (SocketClientException) (ex.getCause()==null? ex: ex.getCause());
                throw new TCPClientException(s.getHttpCode(), s.getCode(), s.getMessage(), s.getDetailedMessage(), s);
            } else {
                // SocketClientExceptions without such a cause, such as a broken or timed-out
                // connection passed up by readData, are reported as a response-parse error that
                // keeps only their message text and the exception as cause.
                throw new TCPClientException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE, TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE, "Exception while processing user req/response:" + ex.getMessage(), ex);
            }
        } catch (Exception e) {
            // Any other exception is reported the same way, with its message appended.
            throw new TCPClientException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE, TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE, "Exception while processing user req/response:" + e.getMessage(), e);
        }
    }
}
