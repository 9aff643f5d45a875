/*
 * Parses a phase-list reply into a root GlobalTimeperiodItem labelled "Specified Phase" with id
 * "SP", whose items are one entry per phase. After the message and response-time headers, an error
 * opcode or any opcode other than 301 yields a status with no items. Otherwise parseVariableData
 * skips the per-node timing data and reads the phase records, converting times to milliseconds and
 * giving each item the same fixed view state. A null buffer returns an empty item. The stored
 * reqDTO is only read by its getter and toString.
 */
package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.bufferresponse.dto.common.MessageHeader;
import com.dorrerio.tsdb.bufferresponse.dto.common.ResponseTimeHeader;
import com.dorrerio.tsdb.dto.common.GlobalTimeperiodItem;
import com.dorrerio.tsdb.dto.common.GlobalTimeperiodItemState;
import com.dorrerio.tsdb.dto.common.PhaseListReqDTO;
import com.dorrerio.tsdb.dto.common.Status;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.util.TSDBErrorCode;
import com.dorrerio.tsdb.util.TSDBUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PhaseListResponseHandler {

  private static final Logger log = LogManager.getLogger(PhaseListResponseHandler.class);

  private PhaseListReqDTO reqDTO = null;

  public PhaseListResponseHandler() {

  }

  public PhaseListResponseHandler(PhaseListReqDTO reqDTO) {
    this.reqDTO = reqDTO;
  }

  public PhaseListReqDTO getReqDTO() {
    return reqDTO;
  }

  public void setReqDTO(PhaseListReqDTO reqDTO) {
    this.reqDTO = reqDTO;
  }

  /**
   * TSDBException is logged and rethrown unchanged; any other exception is logged and wrapped as a
   * response-parse error with HTTP 500.
   */
  public GlobalTimeperiodItem createResponseDTO(ByteBuffer resBuffer) throws TSDBException {
    GlobalTimeperiodItem phaseListResponseDTO = null;

    try {
      phaseListResponseDTO = parseResponseToBufferResponse(resBuffer);
    } catch (TSDBException e) {
      log.error("Exception has occured in createResponseDTO method.", e);
      throw e;
    } catch (Exception e) {
      log.error("Exception has occured in createResponseDTO method", e);
      throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE, TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE,
          "Exception has occured in createResponseDTO method" + e.getMessage(), e);
    }

    if (log.isDebugEnabled()) {
      log.debug("TSDB phaseList RESPONSE: {}", phaseListResponseDTO);
    }

    return phaseListResponseDTO;
  }

  public GlobalTimeperiodItem parseResponseToBufferResponse(ByteBuffer repBuffer) throws TSDBException {
    GlobalTimeperiodItem phaseListRes = new GlobalTimeperiodItem();
    try {
      
      if (repBuffer != null) {
        if (log.isDebugEnabled()) {
          log.debug("Parsing response ByteBuffer to PhaseListBufferResponse ..........");
        }

        MessageHeader parseMsgHeader = TSDBUtils.parseMsgHeader(repBuffer);
        ResponseTimeHeader responseTimeHeader = TSDBUtils.parseRtHeader(repBuffer);

        // The error status here is built from getTsdbRespTime, while the item's rsTime uses
        // getRespTime.
        if (parseMsgHeader.getOpcode() == TSDBErrorCode.TSDB_QUERY_ERROR_OP_CODE) {

          phaseListRes.setStatus(TSDBUtils.parseTSDBErrorMessage(repBuffer, responseTimeHeader.getTsdbNodes(), responseTimeHeader.getTsdbRespTime()));
          phaseListRes.setRsTime(responseTimeHeader.getRespTime());
          phaseListRes.setTxName(TSDBUtils.parseTxName(repBuffer, parseMsgHeader.getTxNameOffset()));
          return phaseListRes;

        } else if (parseMsgHeader.getOpcode() != 301) {
          // Any reply that is not the error opcode or 301 is reported as an invalid-opcode HTTP
          // 400 status.
          parseMsgHeader.setOpcode((short) TSDBErrorCode.TSDB_QUERY_ERROR_OP_CODE);
          phaseListRes.setStatus(new Status(TSDBErrorCode.HTTP_CODE_400, TSDBErrorCode.TSDB_QUERY_INVALID_RESPONSE_OP_CODE, TSDBErrorCode.TSDB_INVALID_OP_CODE_MESSAGE,
              "Invalid OpCode sent from TSDB in Response of Phase List API"));
          phaseListRes.setRsTime(responseTimeHeader.getRespTime());
          phaseListRes.setTxName(TSDBUtils.parseTxName(repBuffer, parseMsgHeader.getTxNameOffset()));
          return phaseListRes;
        }

        // parseVariableData sets the tx name itself and it is set again just below from the same
        // offset.
        parseVariableData(repBuffer, phaseListRes, responseTimeHeader, parseMsgHeader);
        phaseListRes.setRsTime(responseTimeHeader.getRespTime());
        phaseListRes.setTxName(TSDBUtils.parseTxName(repBuffer, parseMsgHeader.getTxNameOffset()));
        return phaseListRes;
      } else {
        if (log.isDebugEnabled()) {
          log.debug("after parsing the Phase List response from TSDB: {}", phaseListRes);
        }

        return phaseListRes;
      }
    } catch (Exception e) {
      log.error("Exception has occured in parse response to buffer response method", e);
      throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE, TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE,
          "Exception has occured in parse response to buffer response method" + e.getMessage(), e);
    }
  }

  public void parseVariableData(ByteBuffer bb, GlobalTimeperiodItem phaseListResDTO, ResponseTimeHeader responseTimeHeader,
      MessageHeader messageHeader) {

    int tsdbCount = responseTimeHeader.getTsdbNodes();
    // Consumes the per-node response-time data so the buffer is positioned at the phase count.
    TSDBUtils.parseTsdbResponseTime(bb, tsdbCount, responseTimeHeader.getRespTime());

    phaseListResDTO.setLabel("Specified Phase");
    phaseListResDTO.setId("SP");
    ArrayList<GlobalTimeperiodItem> globalTimeperiodItems = new ArrayList<GlobalTimeperiodItem>();
    // Each phase record is int start, int end, short index, one unsigned name-length byte, one
    // padding byte and the name, 12 bytes plus the name.
    short num_phases = bb.getShort();

    for (int i = 0; i < num_phases; i++) {

      int st = bb.getInt();
      int et = bb.getInt();

      if (log.isDebugEnabled()) {

        log.debug("Phase Start Time: {} , Phase End Time: {}", st, et);
      }

      // Seconds to milliseconds; the 1000L multiplier keeps the product in long, so 90 becomes
      // 90000 without int overflow.
      long phase_st = st * 1000L;
      long phase_et = et * 1000L;

      short phase_idx = bb.getShort();
      // Masked so lengths of 128 to 255 stay positive; a byte of 0xC8 gives 200.
      int phase_name_len = bb.get() & 0xFF;
      bb.position(bb.position() + 1);

      byte arPhaseNamValue[] = new byte[phase_name_len];
      bb.get(arPhaseNamValue, 0, phase_name_len);
      String phase_name = new String(arPhaseNamValue);

      if (log.isDebugEnabled()) {

        log.debug("Phase Name =: {} , phase_idx: {}", phase_name, phase_idx);
      }

      if (phase_name != null) {
        phase_name = phase_name.trim();
        String phaseName = phase_name;
        phaseName = phaseName.toLowerCase();
        // The name is trimmed, and " Phase" is appended unless it already ends with "phase" in any
        // case: "Ramp" becomes "Ramp Phase", while "Warmup phase" is kept as is.
        if (!phaseName.endsWith("phase")) {
          phase_name = phase_name + " " + "Phase";
        }
      }

      GlobalTimeperiodItem phaseItem = new GlobalTimeperiodItem();

      phaseItem.setLabel(phase_name);
      // The index keeps ids distinct for equal names, e.g. "PHASE_Ramp Phase_2".
      phaseItem.setId("PHASE_" + phase_name + "_" + phase_idx);
      phaseItem.setSt(phase_st);
      phaseItem.setEt(phase_et);

      // pc is true only when the end time is positive; an end of 0 gives false.
      if (phase_et <= 0) {
        phaseItem.setPc(false);
      } else {
        phaseItem.setPc(true);
      }
      phaseItem.setState(createStateObj());
      // Phases with a start of 0 or less are dropped, but their bytes are already consumed, so the
      // next record stays aligned.
      if (phase_st > 0) {
        globalTimeperiodItems.add(phaseItem);
      }
    }
    phaseListResDTO.setItems(globalTimeperiodItems);
    phaseListResDTO.setTxName(TSDBUtils.parseTxName(bb, messageHeader.getTxNameOffset()));
  }

  /**
   * A new state object for each phase, so items share no mutable state.
   */
  private GlobalTimeperiodItemState createStateObj() {

    GlobalTimeperiodItemState state = new GlobalTimeperiodItemState();
    state.setSvb("60");
    state.setVb(createVb());
    state.setOnline(true);
    state.setDiscontinued(true);
    state.setIncCurrData(false);
    return state;
  }

  /**
   * Three rows, each a letter followed by two numeric strings: S 1 10, M 60 600 and H 3600 14400,
   * in that order.
   */
  private ArrayList<ArrayList<String>> createVb() {

    ArrayList<ArrayList<String>> vbList = new ArrayList<ArrayList<String>>();
    ArrayList<String> innerVbListForSec = new ArrayList<String>();
    innerVbListForSec.add("S");
    innerVbListForSec.add("1");
    innerVbListForSec.add("10");
    vbList.add(innerVbListForSec);

    ArrayList<String> innerVbListForMinute = new ArrayList<String>();
    innerVbListForMinute.add("M");
    innerVbListForMinute.add("60");
    innerVbListForMinute.add("600");
    vbList.add(innerVbListForMinute);

    ArrayList<String> innerVbListForHour = new ArrayList<String>();
    innerVbListForHour.add("H");
    innerVbListForHour.add("3600");
    innerVbListForHour.add("14400");

    vbList.add(innerVbListForHour);
    return vbList;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("PhaseListResponseHandler [reqDTO=");
    builder.append(reqDTO);
    builder.append("]");
    return builder.toString();
  }

}
