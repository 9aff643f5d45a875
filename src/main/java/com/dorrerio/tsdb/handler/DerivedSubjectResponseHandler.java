/*
 * Decodes the TSDB reply to a derived-subject request into a DerivedSubjectResDTO.
 * parseResponseToBufferresponse reads, in order, the message header and the response-time header.
 * For opcode 18 it then reads a member count, padding, per-node response times, member records and
 * the transaction name. createResponseDTO copies the status, response times, members and
 * transaction name into the DTO. An error opcode or an unexpected opcode ends parsing early with a
 * status, and other failures become a 500 TSDBException.
 */
package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.bufferresponse.dto.common.ResponseTime;
import com.dorrerio.tsdb.bufferresponse.dto.derivedsubject.BufferResponse;
import com.dorrerio.tsdb.dto.common.Status;
import com.dorrerio.tsdb.dto.derivedsubject.DerivedSubject;
import com.dorrerio.tsdb.dto.derivedsubject.DerivedSubjectResDTO;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.util.TSDBErrorCode;
import com.dorrerio.tsdb.util.TSDBUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DerivedSubjectResponseHandler {

  private static final Logger log = LogManager.getLogger(DerivedSubjectResponseHandler.class);

  public DerivedSubjectResDTO createResponseDTO(ByteBuffer repBuffer) throws TSDBException {
    DerivedSubjectResDTO derivedResDTO = null;
    try {
      BufferResponse bufferRes = parseResponseToBufferresponse(repBuffer);
      if (bufferRes != null) {
        derivedResDTO = new DerivedSubjectResDTO();
        // Also reached for unexpected opcodes, because the parser rewrites them to the error
        // opcode; in that case only the status is filled in.
        if (bufferRes.getMessageHeader().getOpcode() == TSDBErrorCode.TSDB_QUERY_ERROR_OP_CODE) { // Error
          derivedResDTO.setStatus(bufferRes.getTsdbError()); // setting status where respone from TSDB contains error
          return derivedResDTO; // no need to parse further
        }
        // Maps each TSDB id to its response time. Collectors.toMap throws on a duplicate id, which
        // the catch below turns into a 500.
        derivedResDTO.setRsTime(
            bufferRes.getResponseHeader().getTsdbRespTime().stream().collect(Collectors.toMap(ResponseTime::getTsdbId, ResponseTime::getResponseTime)));

        derivedResDTO.setDerivedSubList(bufferRes.getDerivedSub());
        derivedResDTO.setTxName(bufferRes.getTxName());

      } else {
        if (log.isDebugEnabled()) {
          log.debug("Derived subject Data not recieved from TSDB to parse.");
        }
      }

    } catch (TSDBException e) {
      throw e;
    } catch (Exception e) { // Catch request parsing errors
      throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE, TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE, "Exception has occured during parsing Derived Subject DTO parsing." + e.getMessage(), e);
    }
    if (log.isDebugEnabled()) {
      log.debug("DERIVED SUBJECT RESPONSE: {}", derivedResDTO);
    }
    return derivedResDTO;
  }

  public BufferResponse parseResponseToBufferresponse(ByteBuffer bb) throws TSDBException {
    BufferResponse bufferResponse = new BufferResponse();
    try {
      if (bb != null) {
        if (log.isDebugEnabled()) {
          log.debug("Parsing response ByteBuffer to DerivedSubjectBufferResponse ..........");
        }

        bufferResponse.setMessageHeader(TSDBUtils.parseMsgHeader(bb));
        bufferResponse.setResponseHeader(TSDBUtils.parseRtHeader(bb));

        if (bufferResponse.getMessageHeader().getOpcode() == TSDBErrorCode.TSDB_QUERY_ERROR_OP_CODE) {
          bufferResponse.setTsdbError(TSDBUtils.parseTSDBErrorMessage(bb, bufferResponse.getResponseHeader().getTsdbNodes(),
              bufferResponse.getResponseHeader().getTsdbRespTime()));// setting status where respone from TSDB contains error
          return bufferResponse; // no need to parse further
        }
        // Any opcode other than 18 is rewritten to the error opcode and given a 400 status, so
        // createResponseDTO takes its error branch.
        if (bufferResponse.getMessageHeader().getOpcode() != 18) {
          bufferResponse.getMessageHeader().setOpcode((short) TSDBErrorCode.TSDB_QUERY_ERROR_OP_CODE);
          bufferResponse.setTsdbError(new Status(TSDBErrorCode.HTTP_CODE_400, TSDBErrorCode.TSDB_QUERY_INVALID_RESPONSE_OP_CODE, TSDBErrorCode.TSDB_INVALID_OP_CODE_MESSAGE, "Invalid OpCode sent from TSDB in Response of Tree API"));
          return bufferResponse;
        }
        bufferResponse.setMemCount(bb.getShort());// 2 bytes Derived MemCount
        // Six bytes of padding follow the 2-byte count, and the variable data starts right after
        // them.
        bb.position(bb.position() + 6); // 6 byte alignment
        parseVariableData(bb, bufferResponse);// tsdb response times, subject names and child names
        bufferResponse.setTxName(TSDBUtils.parseTxName(bb, bufferResponse.getMessageHeader().getTxNameOffset()));
      } else {
        if (log.isDebugEnabled()) {
          log.debug("after parsing the Derived sub C response from TSDB: {}", bufferResponse);
        }
      }

    } catch (Exception e) { // Catch request parsing errors
      // Wraps every exception here as a 500 with the response-parse code, including TSDBExceptions
      // from the utility parsers.
      throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE, TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE, "Exception has occured during parsing DerivedSubjectBufferResponse parsing." + e.getMessage(), e);
    }

    return bufferResponse;
  }

  // responseHeader.tsdbNodes gives the number of TSDB response times to read
  public void parseVariableData(ByteBuffer bb, BufferResponse bufferRes) {
    int tsdbCount = bufferRes.getResponseHeader().getTsdbNodes();

    TSDBUtils.parseTsdbResponseTime(bb, tsdbCount, bufferRes.getResponseHeader().getTsdbRespTime());

    List<DerivedSubject> memList = new ArrayList<DerivedSubject>();
    // Each member is a 1-byte name length, the name, a 2-byte child count and then that many
    // length-prefixed child names. For example, 3, "cpu", 2 is followed by two children.
    for (int i = 0; i < bufferRes.getMemCount(); i++) {
      DerivedSubject subject = new DerivedSubject();
      // Masking reads each length as unsigned from 0 to 255, so the byte 0xC8 means 200 rather
      // than -56.
      int typeLen = bb.get() & 0xFF;
      byte type[] = new byte[typeLen];
      bb.get(type, 0, typeLen);
      // The String constructor without a charset decodes the bytes with the platform default.
      subject.setSubject(new String(type));
      // The child count is also read as unsigned, from 0 to 65535.
      int subCount = bb.getShort() & 0xFFFF;
      for (int j = 0; j < subCount; j++) {
        int subLen = bb.get() & 0xFF;
        byte sub[] = new byte[subLen];
        bb.get(sub, 0, subLen);
        subject.getDerivedChild().add(new String(sub));
      }
      memList.add(subject);
    }

    bufferRes.setDerivedSub(memList);
  }

}
