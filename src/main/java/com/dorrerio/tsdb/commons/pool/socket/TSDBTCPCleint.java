/*
 * Runs one TSDB query as a DataRequestTask on the shared executor from TSDBUtils and blocks until
 * the task returns its response ByteBuffer. The three shorter overloads pass -1, -1L and/or null
 * to the four-argument method. Every failure reaches the caller as a TCPClientException.
 */
package com.dorrerio.tsdb.commons.pool.socket;

import com.dorrerio.tsdb.dto.common.BaseRequest;
import com.dorrerio.tsdb.exception.SocketClientException;
import com.dorrerio.tsdb.exception.TCPClientException;
import com.dorrerio.tsdb.util.TSDBErrorCode;
import com.dorrerio.tsdb.util.TSDBUtils;

import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class TSDBTCPCleint {

  public TSDBTCPCleint() {

  }

  public ByteBuffer executeQueryAsync(ByteBuffer reqBuffer) throws TCPClientException {
    return executeQueryAsync(reqBuffer, -1, -1L, null);
  }

  public ByteBuffer executeQueryAsync(ByteBuffer reqBuffer, BaseRequest req) throws TCPClientException {
    return executeQueryAsync(reqBuffer, -1, -1L, req);
  }

  public ByteBuffer executeQueryAsync(ByteBuffer reqBuffer, int max_retry, long recovery_timeout) throws TCPClientException {
    return executeQueryAsync(reqBuffer, max_retry, recovery_timeout, null);
  }

  /**
   * A null req selects the task constructors that take no BaseRequest; with max_retry -1,
   * recovery_timeout is never passed on.
   */
  public ByteBuffer executeQueryAsync(ByteBuffer reqBuffer, int max_retry, long recovery_timeout, BaseRequest req) throws TCPClientException {
    try {
      ExecutorService executorService = TSDBUtils.getExecutorServiceInstance();
      Callable<ByteBuffer> callable;

      // max_retry of -1 means the task's default retry settings are used
      if(max_retry == -1) {
        if(req != null)
          callable = new DataRequestTask(reqBuffer, req);
        else
          callable = new DataRequestTask(reqBuffer);
      }else {
        if(req != null)
          callable = new DataRequestTask(reqBuffer, max_retry, recovery_timeout, req);
        else
          callable = new DataRequestTask(reqBuffer, max_retry, recovery_timeout);
      }

      Future<ByteBuffer> resFuture = executorService.submit(callable);
      // get() has no timeout, so the caller waits as long as the task runs; an interrupt reaches
      // the general catch below.
      return resFuture.get();
    } catch (ExecutionException ex) {
      // Errors from the task arrive wrapped in ExecutionException; a SocketClientException cause
      // keeps its HTTP code, error code and messages in the new exception.
      if (ex.getCause() instanceof SocketClientException) {
        // The instanceof check already proves the cause is non-null, so this always casts
        // getCause().
        SocketClientException cause =
                (SocketClientException) ((ex.getCause() == null) ? ex : ex.getCause());
        throw new TCPClientException(cause.getHttpCode(), cause.getCode(), cause.getMessage(),
                cause.getDetailedMessage(), cause);
      } else {
        // Any other task failure is reported as HTTP 500 with the response-parse error code and
        // the original message appended.
        throw new TCPClientException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE,
                TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE,
                "Exception while processing user req/response:" + ex.getMessage(), ex);
      }
    } catch (Exception e) {
      throw new TCPClientException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE,
              TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE,
              "Exception while processing user req/response:" + e.getMessage(), e);
    }
  }
  
  
  
}
