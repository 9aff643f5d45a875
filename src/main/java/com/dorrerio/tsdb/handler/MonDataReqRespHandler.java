/*
 * Builds a little-endian monitor query packet from a request context and turns the reply buffer
 * into the response context. createByteBuffer writes the shared message header and then, depending
 * on the request's op type, either the RTC filter or the four-list filter, and finally stores the
 * packet length in the first int. createResponseDTO reads the message and response-time headers
 * and records an error status when the reply opcode is the error code or differs from the
 * request's. Otherwise it parses one counter row per record, or a single string for RTC calls.
 * Both directions read the same reqDTO, whose op type selects the layout, and the response DTO
 * passed to the constructor is filled in place and returned.
 */
package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.bufferresponse.dto.common.MessageHeader;
import com.dorrerio.tsdb.bufferresponse.dto.common.ResponseTimeHeader;
import com.dorrerio.tsdb.dto.common.Status;
import com.dorrerio.tsdb.dto.data.MonRequestContextDTO;
import com.dorrerio.tsdb.dto.data.MonResponseContextDTO;
import com.dorrerio.tsdb.dto.data.MonitorCountertDTO;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.util.TSDBErrorCode;
import com.dorrerio.tsdb.util.TSDBUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MonDataReqRespHandler {

  private static final Logger log = LogManager.getLogger(MonDataReqRespHandler.class);
  private MonRequestContextDTO reqDTO = null;
  private MonResponseContextDTO dataResponseDTO = null;
  /**
   * Request buffer; init replaces it on every createByteBuffer call, so it only holds the latest
   * packet handed to the caller.
   */
  private ByteBuffer bb = null;

  public MonDataReqRespHandler(MonRequestContextDTO reqDTO, MonResponseContextDTO responseContextDTO) {
    this.reqDTO = reqDTO;
    this.dataResponseDTO = responseContextDTO;
  }

  // DataRequest
  public ByteBuffer createByteBuffer() throws TSDBException {
    try {
      init();
      // The header and filters are written from offset 0, so the final position is the packet size
      // in bytes.
      int packetSize = writeDataBuffer();

      // The absolute put overwrites the int at offset 0 with the size minus those 4 bytes and
      // leaves the position alone, so flip still ends at packetSize; a 60-byte packet stores 56.
      bb.putInt(0, packetSize-4);
      // Sets the limit to the written length and rewinds to 0, so the caller reads the packet from
      // its start.
      bb.flip();
      if(log.isDebugEnabled()){
        log.debug("packetSize: {}", packetSize);
      }
      return bb;
    } catch (Exception e) {
      // Any failure is wrapped as a request-parse error with HTTP 500, including
      // BufferOverflowException when the strings overrun the 64000-byte buffer.
      throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_REQUEST_PARSE_CODE, TSDBErrorCode.TSDB_REQUEST_PARSE_MESSAGE,
          "Exception has occured in createByteBuffer method" + e.getMessage(), e);
    }
  }

  private void init() {
    // Fixed capacity of 64000 bytes, zero-filled by allocate, so skipped padding bytes go out as
    // zeros; all multi-byte values are little-endian.
    bb = ByteBuffer.allocate(64000);
    bb.order(ByteOrder.LITTLE_ENDIAN);
  }

  private int writeDataBuffer() {
    // The filter fields start wherever this shared header writer leaves the position.
    TSDBUtils.writeMsgHeader(bb, 0, (byte) 1, (byte) 0, (short) 0, 10, reqDTO);

    // after this writing varData
    if(reqDTO.getOpType() == MonRequestContextDTO.MON_RTC_CALL){
      // RTC calls send technology names and gMonIds with an operation byte; every other op type
      // sends the four-list filter.
      writeRTCFilter();
    }else{
      writeFilter();
    }
    return bb.position();
  }

  private void writeFilter() {
    if (log.isDebugEnabled()) {
      log.debug("reqDTO: {}", reqDTO);
    }

    // Fixed part is four list counts, an int from getTr, one status-count byte and 7 padding
    // bytes, 28 bytes in all; the string lists then follow in the same order as their counts.
    bb.putInt(reqDTO.getTechList().size());
    bb.putInt(reqDTO.getTierList().size());
    bb.putInt(reqDTO.getServerList().size());
    bb.putInt(reqDTO.getMonList().size());

    bb.putInt(reqDTO.getTr() == -1 ? -1 : reqDTO.getTr());
    // The cast to byte keeps only the low 8 bits of the status count.
    bb.put((byte)reqDTO.getStatusCount());
    
    // Skips 7 bytes without writing; they stay zero from allocation.
    bb.position(bb.position()+7);
  
    
    if (reqDTO.getTechList().size() != 0) {
      for (int i = 0; i < reqDTO.getTechList().size(); i++) {
        // Each string is sent as an int length that includes the NUL, followed by the bytes and
        // the NUL. For example, "web" is sent as 4 and then w, e, b, 0. The length counts the
        // UTF-8 bytes written.
        bb.putInt(reqDTO.getTechList().get(i).getBytes(StandardCharsets.UTF_8).length + 1);
        bb.put((reqDTO.getTechList().get(i) + "\0").getBytes(StandardCharsets.UTF_8));
      }
    }
    // Tier, server and monitor names use the same length-plus-NUL encoding and must keep this
    // order to match the counts written above.
    if (reqDTO.getTierList().size() != 0) {
      for (int i = 0; i < reqDTO.getTierList().size(); i++) {
        bb.putInt(reqDTO.getTierList().get(i).getBytes(StandardCharsets.UTF_8).length + 1);
        bb.put((reqDTO.getTierList().get(i) + "\0").getBytes(StandardCharsets.UTF_8));
      }
    }

    if (reqDTO.getServerList().size() != 0) {
      for (int i = 0; i < reqDTO.getServerList().size(); i++) {
        bb.putInt(reqDTO.getServerList().get(i).getBytes(StandardCharsets.UTF_8).length + 1);
        bb.put((reqDTO.getServerList().get(i) + "\0").getBytes(StandardCharsets.UTF_8));
      }
    }

    if (reqDTO.getMonList().size() != 0) {
      for (int i = 0; i < reqDTO.getMonList().size(); i++) {
        bb.putInt(reqDTO.getMonList().get(i).getBytes(StandardCharsets.UTF_8).length + 1);
        bb.put((reqDTO.getMonList().get(i) + "\0").getBytes(StandardCharsets.UTF_8));
      }
    }

    // Logged at info level on every non-RTC request.
    log.info("bb.position: {}", bb.position());
  }

  public Logger getLog() {
    return log;
  }
  

  private void writeRTCFilter() {
  
   if (log.isDebugEnabled()) { 
     log.debug("reqDTO: {}", reqDTO);
   }
    
    // RTC fixed part is two counts, the operation byte and 7 padding bytes, 16 bytes before the
    // strings.
    bb.putInt(reqDTO.getTechList().size());
    bb.putInt(reqDTO.getgMonIdList().size());
    bb.put(reqDTO.getOperation());
    
    bb.position(bb.position()+7);
    
    if (reqDTO.getTechList().size() != 0) {
      for (int i = 0; i < reqDTO.getTechList().size(); i++) {
        bb.putInt(reqDTO.getTechList().get(i).getBytes(StandardCharsets.UTF_8).length + 1);
        bb.put((reqDTO.getTechList().get(i) + "\0").getBytes(StandardCharsets.UTF_8));
      }
    }
      
    // gMonIds follow all technology names, matching the count order above.
    if (reqDTO.getgMonIdList().size() != 0) {
      for (int i = 0; i < reqDTO.getgMonIdList().size(); i++) {
        bb.putInt(reqDTO.getgMonIdList().get(i).getBytes(StandardCharsets.UTF_8).length + 1);
        bb.put((reqDTO.getgMonIdList().get(i) + "\0").getBytes(StandardCharsets.UTF_8));
      }
    }
  }
  

  // DataResponse
  public MonResponseContextDTO createResponseDTO(ByteBuffer repBuffer) throws TSDBException {
    try {
      // Set first so the opcode is present even when the buffer is null or parsing throws.
      dataResponseDTO.setOpCode(reqDTO.getOpType());
      if (repBuffer != null) {
        return parseResponseToBufferResponse(repBuffer);
      } else {
        if (log.isDebugEnabled()) {
          log.debug("Monitor counter not recieved from TSDB to parse.");
        }
      }
    } catch (TSDBException e) {
      // Rethrown as is so its own codes are not wrapped again by the generic handler below.
      throw e;
    } catch (Exception e) {
      throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE, TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE,
          "Exception has occured during parsing of monitor counter." + e.getMessage(), e);
    }
    if (log.isDebugEnabled()) {
      log.debug("TSDB TREE RESPONSE: {}", dataResponseDTO);
    }
    return dataResponseDTO;
  }

  private MonResponseContextDTO parseResponseToBufferResponse(ByteBuffer repBuffer) throws TSDBException {
    try {

      if (repBuffer != null) {

        // The message header and then the response-time header are read in this order, each
        // advancing the buffer position.
        MessageHeader messageHeader = TSDBUtils.parseMsgHeader(repBuffer);
        ResponseTimeHeader responseTimeHeader = TSDBUtils.parseRtHeader(repBuffer);

        // For the error opcode only the error message, response time and tx name are read; the row
        // data is not parsed.
        if (messageHeader.getOpcode() == TSDBErrorCode.TSDB_QUERY_ERROR_OP_CODE) {
          dataResponseDTO.setStatus(TSDBUtils.parseTSDBErrorMessage(repBuffer, responseTimeHeader.getTsdbNodes(), responseTimeHeader.getRespTime()));
          dataResponseDTO.setRsTime(responseTimeHeader.getRespTime());
          dataResponseDTO.setTxName(TSDBUtils.parseTxName(repBuffer, messageHeader.getTxNameOffset()));
          return dataResponseDTO;

        } else if (messageHeader.getOpcode() != reqDTO.getOpType()) {

          // A reply whose opcode differs from the request's gets an HTTP 400 status naming both,
          // and its body is skipped.
          dataResponseDTO.setStatus( new Status(TSDBErrorCode.HTTP_CODE_400, TSDBErrorCode.TSDB_QUERY_INVALID_RESPONSE_OP_CODE, TSDBErrorCode.TSDB_INVALID_OP_CODE_MESSAGE,"Invalid OpCode (" + messageHeader.getOpcode() + ") sent from TSDB in Response of Data API against request opcode "
              + reqDTO.getOpType()));
          dataResponseDTO.setRsTime(responseTimeHeader.getRespTime());
          dataResponseDTO.setTxName(TSDBUtils.parseTxName(repBuffer, messageHeader.getTxNameOffset()));
          return dataResponseDTO;
        }

        // RTC replies carry one length-prefixed string instead of rows.
        if(reqDTO.getOpType() != MonRequestContextDTO.MON_RTC_CALL)
        parseVarData(repBuffer);
        else
          dataResponseDTO.setRtcMsg(getString(repBuffer));
        
        dataResponseDTO.setRsTime(responseTimeHeader.getRespTime());
        // The tx name is located through the offset given in the message header.
        dataResponseDTO.setTxName(TSDBUtils.parseTxName(repBuffer, messageHeader.getTxNameOffset()));

      }
    } catch (Exception e) {
      // A TSDBException from getString is also caught here and wrapped, so callers see this outer
      // message.
      throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE, TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE,
          "Exception has occured in getDataDTO method" + e.getMessage(), e);
    }
    return dataResponseDTO;
  }

  private void parseVarData(ByteBuffer repBuffer) throws TSDBException {

     // The 12-byte block header: row_count drives the row loop and num_var_data_count sets how
     // many strings each status-details row carries.
     int meta_data_value = repBuffer.getInt();
    int row_count = repBuffer.getInt();

    short num_var_count = repBuffer.getShort();
    short num_var_data_count = repBuffer.getShort();
   
    ArrayList<MonitorCountertDTO> dataDTOs = new ArrayList<>();

    // Each row is a key string followed by fields chosen by op type; an op type not matched below
    // reads nothing after the key.
    for (int i = 0; i < row_count; i++) {
      MonitorCountertDTO countertDTO = new MonitorCountertDTO();
      
      // Each row starts with colon-separated key=value pairs. For example,
      // "TECHNOLOGY=Java:TIER=T1" sets tech to "Java" and tier to "T1", and "INSTANCE=" an empty
      // instance. Unknown keys are ignored. A known key with no "=" throws, and the exception is
      // wrapped as 113.
      String vec = getString(repBuffer);
      String vecColon[] = vec.split(":");
      String vecEq[];
      
      for(int ii = 0; ii < vecColon.length; ii++){
         // The -1 limit keeps a trailing empty value, so "INSTANCE=" yields two elements and index
         // 1 is the empty string instead of an out-of-range error.
         vecEq = vecColon[ii].split("=", -1);
         
         if(vecEq[0].equals("TECHNOLOGY"))
         countertDTO.setTechName(vecEq[1]);
         
         if(vecEq[0].equals("TIER"))
         countertDTO.setTierName(vecEq[1]);
         
         if(vecEq[0].equals("SERVER"))
         countertDTO.setServerName(vecEq[1]);
         
         if(vecEq[0].equals("INSTANCE"))
         countertDTO.setInstName(vecEq[1]);
         
         if(vecEq[0].equals("NUM_EVENT_SIZE"))
         countertDTO.setEventSize(vecEq[1]);
         
         if(vecEq[0].equals("EVENT_THRESHOLD_TIME"))
         countertDTO.setEventThresholdTime(vecEq[1]);
         
      }

      // Each op type reads its longs in the exact reply order; every getLong takes 8 bytes, so a
      // technology-stats row is the key string plus 64 bytes.
      if(reqDTO.getOpType() == MonRequestContextDTO.MON_TECHNOLOGY_STATS){
      countertDTO.setiCount(repBuffer.getLong());
      countertDTO.settCount(repBuffer.getLong());
      countertDTO.setsCount(repBuffer.getLong());
      countertDTO.setmTCount(repBuffer.getLong());
      countertDTO.setmRCount(repBuffer.getLong());
      countertDTO.setmFCount(repBuffer.getLong());
      countertDTO.setmDCount(repBuffer.getLong());
      countertDTO.setEventPresent(repBuffer.getLong());
      }else
         if(reqDTO.getOpType() == MonRequestContextDTO.MON_TECHNOLOGY_STATS_TIER){
            // Tier rows carry six longs, 48 bytes, with no second count after the first.
            countertDTO.setiCount(repBuffer.getLong());
            countertDTO.setsCount(repBuffer.getLong());
            countertDTO.setmTCount(repBuffer.getLong());
            countertDTO.setmRCount(repBuffer.getLong());
            countertDTO.setmFCount(repBuffer.getLong());
            countertDTO.setmDCount(repBuffer.getLong());
         }else
            if(reqDTO.getOpType() == MonRequestContextDTO.MON_TECHNOLOGY_STATS_SERVER){

               // Server rows carry five longs, 40 bytes.
               countertDTO.setiCount(repBuffer.getLong());
               countertDTO.setmTCount(repBuffer.getLong());
               countertDTO.setmRCount(repBuffer.getLong());
               countertDTO.setmFCount(repBuffer.getLong());
               countertDTO.setmDCount(repBuffer.getLong());
            }
      else
         if(reqDTO.getOpType() == MonRequestContextDTO.MON_STATUS_DETAILS){
            // The first four strings fill the monitor name, gMonId, error code and error message
            // in that order. With fewer than four, the later fields stay unset; any past the fourth
            // are read and dropped.
            for(int m = 0; m < num_var_data_count; m++) {
              
             if(m == 0) {
               countertDTO.setMonName(getString(repBuffer));
             } else if (m == 1){
               countertDTO.setgMonId(getString(repBuffer));
             } else if(m == 2) {
               countertDTO.setErrorCode(getString(repBuffer));
             } else if (m == 3) {
               countertDTO.setErrorMsg(getString(repBuffer));
             } else {
               getString(repBuffer);
             }
            }
               
            
            // Four longs follow the variable strings, so all the strings must be consumed first.
            countertDTO.setStatus(repBuffer.getLong());
            countertDTO.setStartTime(repBuffer.getLong());
            countertDTO.setReConnectTime(repBuffer.getLong());
            countertDTO.setEventPresent(repBuffer.getLong());
         }
      else
         if(reqDTO.getOpType() == MonRequestContextDTO.MON_STATUS_LOW_DETAILS){

            // A name string followed by five longs.
            countertDTO.setMonName(getString(repBuffer));
            countertDTO.setmTCount(repBuffer.getLong());
            countertDTO.setmRCount(repBuffer.getLong());
            countertDTO.setmFCount(repBuffer.getLong());
            countertDTO.setmDCount(repBuffer.getLong());
            countertDTO.setEventPresent(repBuffer.getLong());
         }
      else
         if(reqDTO.getOpType() == MonRequestContextDTO.MON_STATUS_OVERALL){
            // Thirteen longs, 104 bytes, in an order unlike the other op types.
            countertDTO.setmTCount(repBuffer.getLong());
            countertDTO.setmRCount(repBuffer.getLong());
            countertDTO.settCount(repBuffer.getLong());
            countertDTO.setsCount(repBuffer.getLong());
            countertDTO.setiCount(repBuffer.getLong());
            countertDTO.setmFCount(repBuffer.getLong());
            countertDTO.setfTCount(repBuffer.getLong());
            countertDTO.setfSCount(repBuffer.getLong());
            countertDTO.setfICount(repBuffer.getLong());
            countertDTO.setmDCount(repBuffer.getLong());
            countertDTO.setdTCount(repBuffer.getLong());
            countertDTO.setdSCount(repBuffer.getLong());
            countertDTO.setdICount(repBuffer.getLong());   
         }
      else
         if(reqDTO.getOpType() == MonRequestContextDTO.MON_EVENT_DETAILS){
            // A message string, then timestamp and severity as longs.
            countertDTO.setEventMessage(getString(repBuffer));
            countertDTO.setTimestamp(repBuffer.getLong());
            countertDTO.setSeverity(repBuffer.getLong());
         }
      
      dataDTOs.add(countertDTO);
    }
    // With row_count 0 the response still gets an empty list.
    dataResponseDTO.setArrayList(dataDTOs);
  }
  
  /**
   * Reads an int length and that many bytes, decoded with the platform default charset; no NUL is
   * stripped, a zero length gives an empty string, and a length past the remaining bytes throws
   * BufferUnderflowException.
   */
  private String getString(ByteBuffer repBuffer) throws TSDBException {
 
    final int monLen = repBuffer.getInt();
    if (log.isDebugEnabled()) {
      log.debug("valLen: {}", monLen);
    }
    if (monLen < 0) {
      throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE, TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE,
          "monLen tag value length Cannot be less than zero");
    }

    final byte[] mon = new byte[monLen];
    repBuffer.get(mon, 0, monLen);
    return new String(mon);
  }
  
  
}
