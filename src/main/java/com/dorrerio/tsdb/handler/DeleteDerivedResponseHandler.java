/*
 * Turns the TSDB reply to a delete-derived request into a BaseResponse. createResponseDTO
 * delegates to parseResponseToBufferresponse, which reads the message header and then the
 * response-time header from the buffer's current position and branches on the opcode. The error
 * opcode yields the TSDB error status. An opcode equal to the request's opType yields the response
 * time and transaction name with no status set. Any other opcode yields a 400 status. Parsing
 * failures come back as a 500 TSDBException.
 */
package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.bufferresponse.dto.common.MessageHeader;
import com.dorrerio.tsdb.bufferresponse.dto.common.ResponseTimeHeader;
import com.dorrerio.tsdb.dto.common.BaseResponse;
import com.dorrerio.tsdb.dto.common.Status;
import com.dorrerio.tsdb.dto.deleteDerived.DeleteDerivedReqDTO;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.util.TSDBErrorCode;
import com.dorrerio.tsdb.util.TSDBUtils;

import java.nio.ByteBuffer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteDerivedResponseHandler {

  private static final Logger log = LogManager.getLogger(DeleteDerivedResponseHandler.class);

  public BaseResponse parseResponseToBufferresponse(DeleteDerivedReqDTO reqDTO, ByteBuffer repBuffer) throws TSDBException {

    BaseResponse baseResponse = new BaseResponse();
    try {

      // A null reply gives an empty BaseResponse rather than an error.
      if (repBuffer == null) {
        return baseResponse;
      }
      MessageHeader messageHeader = TSDBUtils.parseMsgHeader(repBuffer);

      if (log.isDebugEnabled()) {
        log.debug("Message Header:{}", messageHeader);
      }

      // Must follow parseMsgHeader, because both read sequentially from the same buffer.
      ResponseTimeHeader responseTimeHeader = TSDBUtils.parseRtHeader(repBuffer);

      if (messageHeader.getOpcode() == TSDBErrorCode.TSDB_QUERY_ERROR_OP_CODE) {
        // setting status where response from TSDB contains error
        baseResponse.setStatus(TSDBUtils.parseTSDBErrorMessage(repBuffer, responseTimeHeader.getTsdbNodes(), responseTimeHeader.getRespTime()));
        baseResponse.setRsTime(responseTimeHeader.getRespTime());
        baseResponse.setTxName(TSDBUtils.parseTxName(repBuffer, messageHeader.getTxNameOffset()));
        return baseResponse; // returning here as no need to parse futher
      }
      if (messageHeader.getOpcode() == reqDTO.getOpType()) {
        // The node count and the response-time holder from the header go to parseTsdbResponseTime,
        // and its return value is not kept. rsTime below is read from that same holder.
        TSDBUtils.parseTsdbResponseTime(repBuffer, responseTimeHeader.getTsdbNodes(), responseTimeHeader.getRespTime());

        baseResponse.setRsTime(responseTimeHeader.getRespTime());

        baseResponse.setTxName(TSDBUtils.parseTxName(repBuffer, messageHeader.getTxNameOffset()));

      } else {
        baseResponse.setStatus(new Status(TSDBErrorCode.HTTP_CODE_400, TSDBErrorCode.TSDB_QUERY_INVALID_RESPONSE_OP_CODE, TSDBErrorCode.TSDB_INVALID_OP_CODE_MESSAGE, "Invalid OpCode (" + messageHeader.getOpcode() + ") sent from TSDB in Response of Delte Derived API"));
        baseResponse.setRsTime(responseTimeHeader.getRespTime());
        baseResponse.setTxName(TSDBUtils.parseTxName(repBuffer, messageHeader.getTxNameOffset()));
        return baseResponse;
      }

    } catch (Exception e) {
      // Any exception from the header or body parsers is wrapped as a 500 with the response-parse
      // code.
      throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE, TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE, "Exception has occured in getDataDTO method" + e.getMessage(), e);
    }
    return baseResponse;
  }

  public BaseResponse createResponseDTO(DeleteDerivedReqDTO reqDTO, ByteBuffer repBuffer) throws TSDBException {

    BaseResponse baseRes = new BaseResponse();
    try {
      baseRes = parseResponseToBufferresponse(reqDTO, repBuffer);
    } catch (TSDBException e) {
      // TSDBExceptions from parsing pass through unchanged, so their HTTP status and code are
      // kept.
      throw e;
    } catch (Exception e) {
      throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE, TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE, "Exception has occured in createByteBuffer method" + e.getMessage(), e);
    }
    if (log.isDebugEnabled()) {
      log.debug("TSDB RES: {}", baseRes);
    }
    return baseRes;
  }
}
