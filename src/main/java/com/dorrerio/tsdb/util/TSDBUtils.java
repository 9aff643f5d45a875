/*
 * Encodes requests into and decodes responses from the ByteBuffers exchanged with the TSDB server.
 * It also maps request strings such as presets, operators and data sources to the byte codes the
 * wire format carries. Buffer methods read or write at the caller's current position and leave it
 * advanced, so callers must call them in the exact field order of the message; parseTxName alone
 * jumps to an absolute offset. Writers and readers share layouts in pairs, such as writeMsgHeader
 * with parseMsgHeader and writeVarDataForTags with parseTagsArrayTContext. The only shared state
 * is a lazily built thread pool and a socket helper, both configured from TSDBSocketConfiguration.
 */
package com.dorrerio.tsdb.util;

import com.dorrerio.tsdb.bufferresponse.dto.common.MessageHeader;
import com.dorrerio.tsdb.bufferresponse.dto.common.ResponseTime;
import com.dorrerio.tsdb.bufferresponse.dto.common.ResponseTimeHeader;
import com.dorrerio.tsdb.commons.pool.socket.SocketHelper;
import com.dorrerio.tsdb.commons.pool.socket.TSDBSocketConfiguration;
import com.dorrerio.tsdb.dto.common.BaseRequest;
import com.dorrerio.tsdb.dto.common.BaseResponse;
import com.dorrerio.tsdb.dto.common.Duration;
import com.dorrerio.tsdb.dto.common.Filter;
import com.dorrerio.tsdb.dto.common.GTag;
import com.dorrerio.tsdb.dto.common.GTagsContext;
import com.dorrerio.tsdb.dto.common.GroupByTagsDTO;
import com.dorrerio.tsdb.dto.common.MAttrCtx;
import com.dorrerio.tsdb.dto.common.MetricHealthDTO;
import com.dorrerio.tsdb.dto.common.Status;
import com.dorrerio.tsdb.dto.data.MetricOpSepc;
import com.dorrerio.tsdb.dto.data.TimeShiftObj;
import com.dorrerio.tsdb.dto.graph.GraphDescriptionCtx;
import com.dorrerio.tsdb.dto.graph.GraphResponseDTO;
import com.dorrerio.tsdb.dto.group.GroupDescriptionCtx;
import com.dorrerio.tsdb.dto.metadata.SubjectMeasureCtx;
import com.dorrerio.tsdb.exception.TSDBException;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.compress.compressors.lz4.FramedLZ4CompressorInputStream;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * All members are static, and the private constructor keeps the class from being instantiated.
 */
public class TSDBUtils {
  
  private static final Logger log = LogManager.getLogger(TSDBUtils.class);
  
  /**
   * Built on the first getExecutorServiceInstance call and returned unchanged on every later call.
   */
  static ExecutorService executor = null;
  /**
   * Replaced on each getSocketHelper call by whatever SocketHelper.getInstance returns for the
   * configured host and port.
   */
  static SocketHelper helper = null;
  static long corelationId;
  
   
  
  private TSDBUtils() {

  }

  /**
   * Lazily creates one fixed-size pool whose thread count comes from TSDBSocketConfiguration. The
   * method is synchronized, so concurrent first callers cannot each create a pool. Once the pool
   * exists, a later change to the configured thread count has no effect on it.
   */
  public static synchronized ExecutorService getExecutorServiceInstance() {
    
    if(executor == null) {
      executor = Executors.newFixedThreadPool(TSDBSocketConfiguration.getTotalExecutorThreads());
    }
    
    return executor;
  }
  
  /**
   * Reads host and port from TSDBSocketConfiguration on every call, so the next call picks up a
   * changed configuration. The result is also stored in the static helper field, and
   * synchronization keeps those updates from interleaving.
   */
  public static synchronized SocketHelper getSocketHelper() {
    
    if(log.isDebugEnabled())
      log.debug("host: {}, port: {}", TSDBSocketConfiguration.getHostAddress(), TSDBSocketConfiguration.getPort());
    
    helper = SocketHelper.getInstance(TSDBSocketConfiguration.getHostAddress(), TSDBSocketConfiguration.getPort()); 
    return helper;
  }
  
  /**
   * Writes the fixed 32-byte header in this order: size, opcode, version, flags, 8-byte
   * correlation id, offline file count, 2 reserved bytes, tr, aggregation flags, unit mask, then 4
   * bytes for the txName offset. parseMsgHeader reads the same layout. The skipped bytes are only
   * passed over by moving the position, so they keep whatever the buffer already held there.
   */
  public static ByteBuffer writeMsgHeader(ByteBuffer bb, int msgSize, byte version, byte flags, short offLineFileCount, int reserve, BaseRequest reqDTO) {
    
    bb.putInt(msgSize);
    bb.putShort(reqDTO.getOpType());
    bb.put(version);
    bb.put(flags);
    // Derives the id from the request id, or builds a random-plus-time id when none is set; see
    // getCorelationID.
    bb.putLong(getCorelationID(reqDTO.getRequestId()));  
    bb.putShort(offLineFileCount);
    bb.position(bb.position() + 2);
    
    bb.putInt(reqDTO.getTr());
    short aggrVal = getAggrValue(reqDTO);
    boolean notMergedData = reqDTO.isNotMergedData();
   
    // Combines the aggregation bit from getAggrValue with bit 5 (0x20) for not-merged data. For
    // example, aggrVal 1 gives 0x0800, and with notMergedData the short written is 0x0820.
    short finalAggrVal = 0;
    if (aggrVal > 0) {
    	finalAggrVal = aggrVal;
    }
    if (notMergedData) {
    	finalAggrVal |= 1 << 5; //chk for 5th bit
    }
    bb.putShort(finalAggrVal);
    bb.putShort(reqDTO.getUnitMask());
    bb.position(bb.position() + 4);   //TxName Offset
    
    return bb;
  }
  
  /**
   * Reads the 32-byte header written by writeMsgHeader, skipping the reserved bytes and the unit
   * mask. Any exception, such as a buffer with fewer than 32 bytes left, is logged. The partly
   * filled header is then returned, with the position left wherever reading stopped.
   */
  public static MessageHeader parseMsgHeader(ByteBuffer bb) {
    
    MessageHeader msgHeader = new MessageHeader();
      
    try {
      msgHeader.setMessageSize(bb.getInt());
      msgHeader.setOpcode(bb.getShort());
      msgHeader.setVersion(bb.get());
      msgHeader.setFlags(bb.get());
      msgHeader.setCorelationId(bb.getLong());
      msgHeader.setOffLineFileCount(bb.getShort());
      bb.position(bb.position() + 2); // reserve
      msgHeader.setTr(bb.getInt());
      msgHeader.setFlags2(bb.getShort());
      bb.position(bb.position() + 2); // Unit mask
      msgHeader.setTxNameOffset(bb.getInt());
      
    } catch (Exception e) {
      log.error("Caught exception in parseMsgHeader", e);
    }
    
    return msgHeader;
  }
  
  /**
   * Reads an 8-byte response-time header: a 4-byte query head, a one-byte node count and three
   * alignment bytes.
   */
  public static ResponseTimeHeader parseRtHeader(ByteBuffer bb) {
    
    ResponseTimeHeader responseHeader = new ResponseTimeHeader();
    
    responseHeader.setQueryHead(bb.getInt());
    responseHeader.setTsdbNodes(bb.get());
    bb.position(bb.position() + 3); //reserved field to keep alignment
    
    return responseHeader;
  }

  /**
   * Like parseRtHeader, but it consumes only 5 bytes, so the byte right after the node count is
   * the next one read.
   */
  public static ResponseTimeHeader parseRtHeaderForDataCall(ByteBuffer bb) {
	    
	    ResponseTimeHeader responseHeader = new ResponseTimeHeader();
	    
	    responseHeader.setQueryHead(bb.getInt());
	    responseHeader.setTsdbNodes(bb.get());
	    
	    return responseHeader;
  }
  
 
  
  /**
   * Reads count 6-byte entries, each a short TSDB id followed by an int response time, and appends
   * them to list in wire order. A count of zero reads nothing.
   */
  public static void parseTsdbResponseTime(ByteBuffer bb, int count, List<ResponseTime> list) {
	    
	    for(int j = 0; j < count; j++) {
	      ResponseTime tsdbRepTime = new ResponseTime();
	      tsdbRepTime.setTsdbId(bb.getShort());
	      tsdbRepTime.setResponseTime(bb.getInt());
	      if(log.isDebugEnabled())  
	        log.debug("tsdbRepTime: {}", tsdbRepTime);
	      list.add(tsdbRepTime);
	    }
	  }

  /**
   * Reads the same 6-byte entries into map keyed by id, widening each int time to long with its
   * sign kept. A repeated id overwrites the earlier time, so the map can end with fewer than count
   * entries.
   */
  public static void parseTsdbResponseTime(ByteBuffer bb, int count, HashMap<Short, Long> map) {
	    
	    for(int j = 0; j < count; j++) {
	      map.put(bb.getShort(), (long) bb.getInt());
	    }
  }
  
  
  /**
   * Maps the preset name to its byte code. Null yields -1, any name starting with PHASE yields 29,
   * and an unmatched name falls through to 0, the same code as LIVE0. The codes do not follow name
   * order: LIVE11 gives 12 while PAST1 gives 11.
   */
  public static byte findPreset(Duration duration) {

    String presetStr = duration.getPreset();
    
    if(null == presetStr)
      return -1;
    
    // Checked before the switch, so PHASE-prefixed names with any suffix all share one code.
    if (presetStr.startsWith("PHASE")) {
  	  return 29;
    }    
    
    byte preset = 0;

    switch (presetStr) {

    case "LIVE0":
      preset = 0;
      break;

    case "LIVE1":
      preset = 1;
      break;

    case "LIVE2":
      preset = 2;
      break;

    case "LIVE3":
      preset = 3;
      break;

    case "LIVE4":
      preset = 4;
      break;

    case "LIVE5":
      preset = 5;
      break;

    case "LIVE6":
      preset = 6;
      break;

    case "LIVE7":
      preset = 7;
      break;

    case "LIVE8":
      preset = 8;
      break;

    case "LIVE9":
      preset = 9;
      break;

    case "LIVE10":
      preset = 10;
      break;

    case "LIVE11":
      preset = 12;
      break;

    case "LIVE12":
      preset = 13;
      break;

    case "LIVE13":
      preset = 14;
      break;

    case "LIVE14":
      preset = 15;
      break;
    case "LIVE15":
      preset = 20;
      break;
      
    case "LIVE16":
        preset = 25;
        break;    

    case "PAST1":
      preset = 11;
      break;

    case "PAST2":
      preset = 16;
      break;

    case "PAST3":
      preset = 17;
      break;
      
    case "PAST4":
        preset = 18;
        break;
        
    case "PAST5":
        preset = 19;
        break;
        
    case "PAST6":
        preset = 21;
        break;
        
    case "PAST7":
        preset = 22;
        break;
        
    case "PAST8":
        preset = 23;
        break;
        
    case "PAST9":
        preset = 24;
        break;
        
    case "PAST10":
        preset = 26;
        break;
        
    case "Black Friday":
        preset = 27;
        break;
        
    case "WS":
        preset = 28;
        break;
        
    case "Good Friday":
        preset = 30;
        break;
        
    case "New Years Day":
        preset = 31;
        break;
        
    case "President's Day":
        preset = 32;
        break;
        
    case "Thanks Giving Day":
        preset = 33;
        break;
        
    case "Valentines Day":
        preset = 34;
        break;
    }
    if(log.isDebugEnabled())
      log.debug("Preset: {} ",preset);
    
    return preset;
  }

  /**
   * Lower-cases the operator first, so "TOP" and "top" both give 7; the symbols are unaffected.
   * Null and any unlisted operator give -1.
   */
  public static byte findMtOperatorType(String operator) {

    if(null == operator)
      return -1;
    
    byte mtOperator ;

    switch (operator.toLowerCase()) {
    case "=":
      mtOperator = 1;
      break;
    case ">":
      mtOperator = 2;
      break;
    case ">=":
      mtOperator = 3;
      break;
    case "<":
      mtOperator = 4;
      break;
    case "<=":
      mtOperator = 5;
      break;
    case "in-between":
      mtOperator = 6;
      break;

    case "top":
      mtOperator = 7;
      break; 

    case "bottom":
      mtOperator = 8;
      break; 

    default:
      mtOperator = -1;
    }

    if(log.isDebugEnabled())
      log.debug("mtOperator: {} ", mtOperator);
    
    return mtOperator;
  }
  
  /**
   * Formats each byte with %02X, giving two upper-case hex digits per byte, so {10, -1} becomes
   * "0AFF". byteArrayToHexString builds the same two-characters-per-byte layout through a lookup
   * table instead.
   */
  public static String byteArrayToHexStringOld(byte[] byteArray) {
    
    StringBuilder string = new StringBuilder();
    for (byte typeValue : byteArray) {
        string.append(String.format("%02X", typeValue));
    }
    return string.toString();
  }
  
  /**
   * Masks each byte to 0..255, then indexes TSDBConstant.HEX_ARRAY with the high nibble and then
   * the low nibble. A byte of -1 becomes v = 255 and picks entry 15 twice. The output is always
   * twice the input length.
   */
  public static String byteArrayToHexString(byte[] byteArray) {
    
    final char[] hexArray = TSDBConstant.HEX_ARRAY;
    
    char[] hexChars = new char[byteArray.length * 2];
    
    for ( int j = 0; j < byteArray.length; j++ ) {
        int v = byteArray[j] & 0xFF;
        hexChars[j * 2] = hexArray[v >>> 4];
        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
    }
    return new String(hexChars);
}
  
  
 /**
  * Parses each pair of characters as base 16, so "0aff" gives {10, -1}. The array length is
  * length/2, so a trailing odd character is ignored. A non-hex pair throws NumberFormatException.
  */
 public  static byte[] hexStringToByteArray(String globalId) {

    byte[] byteArray = new byte[globalId.length() / 2];
    for (int i = 0; i < byteArray.length; i++) {
      int index = i * 2;
      int j = Integer.parseInt(globalId.substring(index, index + 2), 16);
      byteArray[i] = (byte) j;
    }
    return byteArray;
 }

      
 
 /**
  * Reads an id whose byte length depends on typeId: 3 bytes for 0 and 1, 23 for 3, and 19 for 2, 4
  * to 8 and 10. Returns two hex digits of typeId followed by the id bytes in hex, so typeId 2
  * gives a 40-character string. typeId itself is not read here; the buffer advances by the id
  * length only.
  */
 public static String getIdByType(byte typeId, ByteBuffer bb) {
     
   byte[] type = null;

   switch(typeId) {
    case 0:
      type = new byte[3];
      bb.get(type, 0, 3);
      break;
    case 1:
      type = new byte[3];
      bb.get(type, 0, 3);
      break;
    case 3:
      type = new byte[23];
      bb.get(type, 0, 23);
      break;
    case 2:
      type = new byte[19];
      bb.get(type, 0, 19);
      break; 
    case 4:
      type = new byte[19];
      bb.get(type, 0, 19);
      break;
    case 5:
      type = new byte[19];
      bb.get(type, 0, 19);
      break;
    case 6:
      type = new byte[19];
      bb.get(type, 0, 19);
      break;
    case 7:
      type = new byte[19];
      bb.get(type, 0, 19);
      break;
    case 8:
      type = new byte[19];
      bb.get(type, 0, 19);
      break;
    case 10:
      type = new byte[19];
      bb.get(type, 0, 19);
      break;       
   }
   
  StringBuilder string = new StringBuilder();
  string.append(String.format("%02X", typeId));
  string.append(byteArrayToHexString(type));
   
  return string.toString();
 }
 
 /**
  * Decodes an error reply: int code, short HTTP code, 2 reserved bytes, count response-time
  * entries, then a message and a detail message. Each message is prefixed by an unsigned 2-byte
  * length. When a length does not fit the remaining bytes, a fixed text replaces that message and
  * its bytes are not consumed. Text uses the platform default charset.
  */
 public static Status parseTSDBErrorMessage(ByteBuffer bb, int count, List<ResponseTime> list) {
   
   if(log.isDebugEnabled()) {
     log.debug("ByteBuffer size for Error Status {}", bb.limit());
   }
   
   Status error = new Status();
   
   error.setCode(bb.getInt());
   error.setHttpCode(bb.getShort());
   
   bb.position(bb.position() + 2); // reserved
   
   parseTsdbResponseTime(bb, count, list);
   
   //parse Error Status
   
   int errorMsgLen = bb.getShort() & 0xffff;
   
   // The message needs strictly more remaining bytes than its length, while the detail check below
   // accepts an exact fit.
   if(bb.remaining() > errorMsgLen) {
     byte [] errorMsg = new byte[errorMsgLen];
     bb.get(errorMsg);
     error.setMsg(new String(errorMsg));
   } else {
     error.setMsg("TSDB Error Message Length is more than  byte buffer Size");
   }
      
   int detailErrorMsgLen = bb.getShort() & 0xffff;
   
   if(bb.remaining() >= detailErrorMsgLen) {
     byte [] detailErrorMsg = new byte[detailErrorMsgLen];
     bb.get(detailErrorMsg);
     error.setDetailedMsg(new String(detailErrorMsg));
   } else {
     error.setDetailedMsg("TSDB Error Detail Message Length is more than  byte buffer Size");
   }
   
   return error;
 }

 
 /**
  * Same layout as the list overload, but response times go into a map keyed by TSDB id, so a
  * duplicate id keeps only its last time.
  */
 public static Status parseTSDBErrorMessage(ByteBuffer bb, int count, HashMap<Short, Long> map) {
	   
	   if(log.isDebugEnabled()) {
	     log.debug("ByteBuffer size for Error Status {}", bb.limit());
	   }
	   
	   Status error = new Status();
	   
	   error.setCode(bb.getInt());
	   error.setHttpCode(bb.getShort());
	   
	   bb.position(bb.position() + 2); // reserved
	   
	   parseTsdbResponseTime(bb, count, map);
	   
	   //parse Error Status
	   
	   int errorMsgLen = bb.getShort() & 0xffff;
	   
	   if(bb.remaining() > errorMsgLen) {
	     byte [] errorMsg = new byte[errorMsgLen];
	     bb.get(errorMsg);
	     error.setMsg(new String(errorMsg));
	   } else {
	     error.setMsg("TSDB Error Message Length is more than  byte buffer Size");
	   }
	      
	   int detailErrorMsgLen = bb.getShort() & 0xffff;
	   
	   if(bb.remaining() >= detailErrorMsgLen) {
	     byte [] detailErrorMsg = new byte[detailErrorMsgLen];
	     bb.get(detailErrorMsg);
	     error.setDetailedMsg(new String(detailErrorMsg));
	   } else {
	     error.setDetailedMsg("TSDB Error Detail Message Length is more than  byte buffer Size");
	   }
	   
	   return error;
	 }
 
 /**
  * Each id is written in UTF-8 followed by a zero byte.
  */
 public static ByteBuffer writeVarDataForClientAndAppId(ByteBuffer bb, String clientId, String appId) {
   
   // The zero byte is appended before encoding, so "ab" is written as the three bytes 61 62 00.
   bb.put((clientId + '\0').getBytes(StandardCharsets.UTF_8));
   bb.put((appId + '\0').getBytes(StandardCharsets.UTF_8));
   
   return bb;
 }
 
 /**
  * Each length is the UTF-8 byte count plus one for the zero written by
  * writeVarDataForClientAndAppId, cast to one byte, so ids of 255 bytes or more wrap.
  */
 public static ByteBuffer writeClientAppIdLength(ByteBuffer bb, String clientId, String appId) {
   //TODO: add validation for overflow of byte
   
   int cidLen = clientId.getBytes(StandardCharsets.UTF_8).length + 1; //plus one for null terminated string
   // For example, an id made of one two-byte UTF-8 character gives a length of 2 + 1 = 3.
   bb.put((byte)cidLen);
   
   int apidLen = appId.getBytes(StandardCharsets.UTF_8).length + 1; //plus one for null terminated string
   bb.put((byte)apidLen);
   
   return bb;
 }

 
/**
 * Builds the 8-byte correlation id. A request id of "UI_42" or "42" yields 42, and a non-numeric
 * remainder throws NumberFormatException. With no request id, a random value from 1 to 31999 is
 * shifted into bits 48 and up and ORed with the current epoch milliseconds. Those milliseconds fit
 * in the low 48 bits, so the two parts do not overlap.
 */
public static long getCorelationID(String reqId) {
   
   long corrId = 0;
   
   if (reqId != null) {
  
     if(reqId.startsWith("UI_")){
       corrId = Long.parseLong(reqId.split("UI_")[1]);
     } else {
       corrId = Long.parseLong(reqId);
     }
 
   } else {
     int upper = 32000;
     int lower = 1;

     // random value in the upper 16 bits, current time in millis below
     long curTime = System.currentTimeMillis();
    
     long r = 0;
     
     r = (long) (Math.random() * (upper-lower)) + lower;
     corrId = r << 48 | curTime;
     
   }
   
   return corrId;
 }
  
  /*
   * Assumes the data is compressed using framed LZ4
   */
  public static byte[] uncomressedLZ4ByteBuffer(byte[] compressedArray)throws TSDBException {
    
    // Reads the framed LZ4 stream to its end in 1 KB chunks; the true flag lets the decoder
    // continue across concatenated frames. Any failure, including input that is not LZ4, is
    // wrapped in a TSDBException carrying HTTP code 500 and the compression error code.
    try (FramedLZ4CompressorInputStream inStream =
        new FramedLZ4CompressorInputStream(new ByteArrayInputStream(compressedArray),true);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();){
      
      byte[] buffer = new byte[1024];
      int n = 0;
      while (-1 != (n = inStream.read(buffer))) {
        outStream.write(buffer, 0, n);
      }
      
      byte[] deCompressedArray= outStream.toByteArray();
      
      if(log.isDebugEnabled())
        log.debug("Decompresed array Size :{}",deCompressedArray.length);
      
      return deCompressedArray;
      
    }catch(Exception e) {
        throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.COMPRESSION_ERROR_DATA_FROM_SERVER_CODE, TSDBErrorCode.COMPRESSION_ERROR_DATA_FROM_SERVER_MESSAGE,
            "Exception While Decompressing : " + e.getMessage(), e);
    }
    
    
  }
  

  /**
   * Moves the buffer to the absolute txNameOffset, then reads a one-byte unsigned length (0 to
   * 255) and that many bytes as platform-charset text. An offset outside the limit returns the
   * fixed not-available string without moving the position. A length running past the limit also
   * returns that string, but the position has already moved.
   */
  public static String parseTxName(ByteBuffer repBuffer, int txNameOffset) {
    
    //field_txName_len = 1 byte
    if(txNameOffset < 0 || txNameOffset >= repBuffer.limit())
      return "txname_not_available_in_tsdb";
    
    try {
  
      repBuffer.position(txNameOffset);
      int txNameLen = repBuffer.get() & 0xff;
      byte[] txName = new byte[txNameLen];
      repBuffer.get(txName, 0, txNameLen);
      return new String(txName);
      
    }catch(Exception e) {
      log.error("Exception While reading txName",e);
      return "txname_not_available_in_tsdb";
    }
  }
  
 /**
  * Lazily creates the response's time map, then stores value under key cast to short, so a key of
  * 70000 wraps to 4464. A repeated key replaces its earlier value.
  */
 public static void setTomcatMethodRsTime(BaseResponse tsdbResponse,int key,long value) {
  
   if ( tsdbResponse.getRsTime()== null) {
     tsdbResponse.setRsTime(new HashMap<Short, Long>());
   }
   
   Map<Short, Long> map = tsdbResponse.getRsTime() ;
   
   map.put((short)key,value);
   tsdbResponse.setRsTime(map);
   
 }
 
 /**
  * Writes tag sequences in the layout parseTagsArrayTContext reads. First comes a sequence count
  * byte, then per sequence a tag count byte. Each tag is a length-prefixed key, a length-prefixed
  * value and a mode byte cast from its short. A null context, outer list or inner list is written
  * as a single 0 count, which the reader sees as empty. Counts and lengths are cast to one byte,
  * so they round-trip only up to 255.
  */
 public static void writeVarDataForTags(ByteBuffer bb, GTagsContext gtags) {
   
   if(gtags != null) {
     List<List<GTag>> gTag = gtags.getgTag();
     if(gTag != null) {
       bb.put((byte)gTag.size());
       for(int i = 0; i < gTag.size(); i++) {
         List<GTag> gTagList = gTag.get(i);
         if(gTagList != null) {
           bb.put((byte)gTagList.size());
           for(int j = 0; j < gTagList.size(); j++) {
             GTag tag = gTagList.get(j);
             
             // Key and value go through encodeNotNullTerminatedString, so they carry no terminator
             // and use the platform default charset.
             TSDBUtils.encodeNotNullTerminatedString(bb, tag.getKey());
             TSDBUtils.encodeNotNullTerminatedString(bb, tag.getValue());
             short mode = tag.getMode();
             bb.put((byte)mode);
           }
         }else {
           bb.put((byte)0);
         }
         
       }
     } else {
       bb.put((byte)0);
     }
   }else {
     bb.put((byte)0);
   }
   
   
  }
  /**
   * Reads the sequence count as unsigned, then one tag sequence per count through parseTagt. A
   * count of 0 yields an empty outer list rather than null.
   */
  public static GTagsContext parseTagsArrayTContext(ByteBuffer bb) {

    GTagsContext gTagsCtx = new GTagsContext();

    int numTagSequence = bb.get() & 0xff;

    List<List<GTag>> tagArraytList = new ArrayList<>();

    for (int i = 0; i < numTagSequence; i++) {
      tagArraytList.add(parseTagt(bb));
    }
    gTagsCtx.setgTag(tagArraytList);
    return gTagsCtx;
  }

  /*
   * This method is used to parse TagArrayType T. It has an array of Tags; each tag
   * contains Key/Value pair, Tag format: <totalTagMemberCount><TagNameLen><TagName><TagValueLen><TagValue><Mode>
   */
  private static List<GTag> parseTagt(ByteBuffer bb) {

    // Each count and length byte is masked with 0xff so 128 to 255 read as positive: 0x80 gives
    // 128, not -128.
    int tagMemberCount = bb.get() & 0xff;

    List<GTag> gTagList = new ArrayList<>();
    
    for (int i = 0; i < tagMemberCount; i++) {
      int tagNameLen = bb.get()&  0xff;
      byte[] tag = new byte[tagNameLen];
      bb.get(tag, 0, tagNameLen);
      String key = new String(tag);

      int tagValueLen = bb.get()&  0xff;
      byte[] value = new byte[tagValueLen];
      bb.get(value, 0, tagValueLen);
      String val = new String(value);

      // The mode byte is kept signed, unlike the counts and lengths.
      byte mode = bb.get();
      GTag gTag = new GTag();
      gTag.setKey(key);
      gTag.setValue(val);
      gTag.setMode(mode);
      gTagList.add(gTag);
    }
    return gTagList;
  }
  
  
  /*
   * Parses a single tag sequence (see parseTagt) into a GTagsContext
   */
  public static GTagsContext parseGTags(ByteBuffer bb) {

    GTagsContext gTagsCtx = new GTagsContext();

    List<List<GTag>> tagsList = new ArrayList<>(); // size would always be one
    // Unlike parseTagsArrayTContext, no sequence count precedes this list; reading starts directly
    // at the tag count byte.
    tagsList.add(parseTagt(bb));
    gTagsCtx.setgTag(tagsList);
    return gTagsCtx;
  }
  
  

 /**
  * Delegates with a one-byte length prefix.
  */
 public static void encodeNullTerminatedString(ByteBuffer bb, String str){
   encodeNullTerminatedString(bb, str, false);
 }

 /**
  * Writes a length that counts the trailing zero, then the string bytes and the zero, in the
  * platform default charset. "ab" becomes 03 61 62 00, or 00 03 61 62 00 when isSubjects2Bytes
  * selects a two-byte length.
  */
 public static void  encodeNullTerminatedString(ByteBuffer bb, String str, boolean isSubjects2Bytes ){

   int strLength = str.getBytes().length + 1; //plus one for null terminated string

   String strName = str + '\0';
   
   if(isSubjects2Bytes)
     bb.putShort((short) strLength);
   else
     bb.put((byte) strLength);

   bb.put(strName.getBytes());

 }

 /**
  * Same encoding as encodeNullTerminatedString, always with a two-byte length prefix.
  */
 public static void  encodeNullTerminatedStringToShort(ByteBuffer bb, String str){
 
   int strLength = str.getBytes().length + 1; //plus one for null terminated string

   String strName = str + '\0';
 
     bb.putShort((short) strLength);

   bb.put(strName.getBytes());

 }
 
 /**
  * Same encoding with a four-byte length, so "ab" becomes 00 00 00 03 61 62 00.
  */
 public static void  encodeNullTerminatedStringToInt(ByteBuffer bb, String str){
 
   int strLength = str.getBytes().length + 1; //plus one for null terminated string

   String strName = str + '\0';
 
     bb.putInt(strLength);

   bb.put(strName.getBytes());

 }
 
 /**
  * Delegates with a one-byte length prefix.
  */
 public static void encodeNotNullTerminatedString(ByteBuffer bb, String str){
   encodeNotNullTerminatedString(bb, str, false);
 }
 /**
  * Writes the byte length, then the bytes with no terminator, so "ab" becomes 02 61 62 and an
  * empty string writes only a 0 length. Both the length and the bytes come from the platform
  * default charset, so they agree.
  */
 public static void  encodeNotNullTerminatedString(ByteBuffer bb, String str, boolean isSubjects2Bytes){
   int strLength = str.getBytes().length;
   
    if(isSubjects2Bytes)
      bb.putShort((short) strLength);
    else
      bb.put((byte) strLength);


    bb.put(str.getBytes());
    
 }
 
  /**
   * Turns the request's aggregation code into one flag bit in the high byte: 0 gives 0x0100, 2
   * gives 0x0200, 3 gives 0x0400, 1 gives 0x0800 and 4 gives 0x1000. A null request, aggregation
   * switched off, or an unlisted code gives 0. writeMsgHeader then sets no aggregation bit.
   */
  public static short getAggrValue(BaseRequest reqDTO) {
    short aggrValue = 0;
    if (reqDTO != null) {
      if (reqDTO.isAggr()) {
        byte aggrVal = reqDTO.getAggrVal();
        switch (aggrVal) {
        case 0:
          aggrValue = 0x0100;
          break;
        case 1:
          aggrValue = 0x0800;
          break;
        case 2:
          aggrValue = 0x0200;
          break;
        case 3:
          aggrValue = 0x0400;
          break;
        case 4:
          aggrValue = 0x1000;
          break;
        default:
          aggrValue = 0;
        }
      }
    }
    return aggrValue;
  }
  
 /**
  * Produces the unsigned value of the short by keeping the low 15 bits and setting bit 15 back
  * when the input was negative. So -1 becomes 0x7fff | 0x8000 = 65535 and -32768 becomes 32768,
  * the same result as sVal & 0xffff.
  */
 public static int convertShortToInt(short sVal) {
    
    boolean isNegative = sVal < 0;
    int mask = 0x7fff;
    int iVal2 = sVal & mask;
    int mask1 = 0;
    if (isNegative) {
      mask1 = 0x8000;
    }
    int iVal3 = iVal2 | mask1;
    return iVal3;
    
  }

 /**
  * Writes the attribute count byte, then per attribute the mode byte followed by a length-prefixed
  * key and value without terminators. This mode-first order differs from tags, which put the mode
  * last. A null list writes a single 0.
  */
 public static void writeVarDataForMAttr(ByteBuffer bb, SubjectMeasureCtx subjectMeasureCTX){
   List<MAttrCtx> mAttr = subjectMeasureCTX.getmAttr();
   if(mAttr != null) {
     bb.put((byte) mAttr.size());
     for (int i = 0; i < mAttr.size(); i++) {
       short mode = mAttr.get(i).getMode();
       bb.put((byte)mode);
       MAttrCtx mAttrList = mAttr.get(i);
       encodeNotNullTerminatedString(bb, mAttrList.getKey());
       encodeNotNullTerminatedString(bb, mAttrList.getValue());
     }
   }else{
     bb.put((byte)0);
   }
 }
  
  /*
   * This method is used to parse MAttr varDate field
   */
 public static void parseVariableDataForMAttr(ByteBuffer bb, GroupDescriptionCtx groupDescriptionCtx){
   
   // Reads the layout written by writeVarDataForMAttr (count, then mode, key and value per
   // attribute) and replaces the context's attribute list. The list is empty rather than null when
   // the count is 0. Lengths are read unsigned and text uses the platform default charset.
   int numAttr = bb.get() & 0xff;
   
   ArrayList<MAttrCtx> mAttr = new ArrayList<>();
   for(int i=0; i < numAttr ; i++){
     MAttrCtx attr = new MAttrCtx ();
     
     byte mode = bb.get();
     attr.setMode(mode);
     
     int attrKeyLen = bb.get() & 0xff;
     byte[] attrKey = new byte[attrKeyLen];
     bb.get(attrKey, 0, attrKeyLen);
     String key = new String(attrKey);
     
     int attrValLen = bb.get() & 0xff;
     byte[] attrValue = new byte[attrValLen];
     bb.get(attrValue, 0, attrValLen);
     String val = new String(attrValue);
     attr.setKey(key);
     attr.setValue(val);
     mAttr.add(attr);
   }
   
   groupDescriptionCtx.setmAttr(mAttr);
  }

 /**
  * Same decoding as the GroupDescriptionCtx overload, storing the list on a graph description.
  */
 public static void parseVariableDataForMAttr(ByteBuffer bb, GraphDescriptionCtx graphDescriptionCtx){
   
   int numAttr = bb.get() & 0xff;
   
   ArrayList<MAttrCtx> mAttr = new ArrayList<>();
   for(int i=0; i < numAttr ; i++){
     MAttrCtx attr = new MAttrCtx ();
     
     byte mode = bb.get();
     attr.setMode(mode);
     
     int attrKeyLen = bb.get() & 0xff;
     byte[] attrKey = new byte[attrKeyLen];
     bb.get(attrKey, 0, attrKeyLen);
     String key = new String(attrKey);
     
     int attrValLen = bb.get() & 0xff;
     byte[] attrValue = new byte[attrValLen];
     bb.get(attrValue, 0, attrValLen);
     String val = new String(attrValue);
     attr.setKey(key);
     attr.setValue(val);
     mAttr.add(attr);
   }
   
   graphDescriptionCtx.setmAttr(mAttr);
  }
 
 /**
  * Same decoding again, storing the list on a graph response.
  */
 public static void parseVariableDataForMAttr(ByteBuffer bb, GraphResponseDTO graphResDTO) {
   int numAttr = bb.get() & 0xff;

   ArrayList<MAttrCtx> mAttr = new ArrayList<>();
   for (int i = 0; i < numAttr; i++) {
     MAttrCtx attr = new MAttrCtx();

     byte mode = bb.get();
     attr.setMode(mode);

     int attrKeyLen = bb.get() & 0xff;
     byte[] attrKey = new byte[attrKeyLen];
     bb.get(attrKey, 0, attrKeyLen);
     String key = new String(attrKey);

     int attrValLen = bb.get() & 0xff;
     byte[] attrValue = new byte[attrValLen];
     bb.get(attrValue, 0, attrValLen);
     String val = new String(attrValue);
     attr.setKey(key);
     attr.setValue(val);
     mAttr.add(attr);
   }

   graphResDTO.setmAttr(mAttr);
 }
 
 /**
  * Builds the spec that writeMetricOpSpec uses when given null: aggregation type 0, three decimal
  * places, and roll-up index 0 (mask 1 in getDataFilterBitMask). It also has no transformations,
  * no filter and an empty health object. One empty list instance is set as both the group-by-tag
  * and group-by-subject list, so anything added through one getter appears in the other.
  */
 public static  MetricOpSepc setDefaultValueForMetricOpSpec() {
  
   MetricOpSepc mOpSpec = new MetricOpSepc();
   List<GroupByTagsDTO> grpByTagsDto;
   mOpSpec.setAggrType((byte)0);
   mOpSpec.setAggrSubType((byte)0);
   mOpSpec.setDecimalPlaces((byte)3);
   mOpSpec.setUnitMask((short)0);
   grpByTagsDto = new ArrayList<>();
   mOpSpec.setGrpBySubCount(grpByTagsDto);
   mOpSpec.setGrpByTagCount(grpByTagsDto);
   mOpSpec.setAggrArg(0);
   short[] rollUpBy = {0};
   mOpSpec.setRollUpBy(rollUpBy);
   mOpSpec.setAutoRollUpValue((short)0);
   int[] transformation = {};
   mOpSpec.setTransformation(transformation);
   Filter ft = null;
   mOpSpec.setFt(ft);
   MetricHealthDTO metricHealthVal = new MetricHealthDTO ();
   mOpSpec.setMetricHealthVal(metricHealthVal);
   
   return mOpSpec;
 }
 
 /**
  * Matches exact upper-case names: DATABASE, RUM and LOADTEST share code 1, LOG gives 2 and
  * CLOUD_COST gives 3. Null, TSDB or any other name gives 0. writeMetricOpSpec sends external
  * context only when the code is not 0.
  */
 public static byte getDataSourceType(String dataSource){
   
   if(dataSource == null)
     return 0; //default TSDB
 
   switch (dataSource){
     case "TSDB": return 0;
     case "DATABASE": return 1;
     case "RUM": return 1;
     case "LOADTEST": return 1;
     case "LOG": return 2;
     case "CLOUD_COST": return 3;
     default: return 0;
   }
 }

 /**
  * Serializes the context to JSON with a new Gson instance. Null input returns null, and so does
  * any serialization failure after it is logged; writeMetricOpSpec encodes null as a zero length.
  */
 public static String getExternalCtxStringify(Object externalCtx) {

   try {
     if (externalCtx == null)
       return null;
     else {
       Gson gson = new Gson();
       String externalData = gson.toJson(externalCtx);
       return externalData;
     }
   } catch (Exception e) {
     log.error("Exception while converting externalCtx to json string", e);
     return null;
   }
 }
 
 /**
  * Writes one metric operation. The 32-byte fixed part holds aggregation type, sub type, decimals,
  * flags, unit, two group-by counts, aggregation argument, roll-up mask, transform count,
  * data-source type, external-data length, time shift in seconds and 4 reserved bytes. Then come
  * the optional 24-byte filter, group-by tag pairs, group-by subject names, transform codes,
  * formula and external JSON. Each count written up front comes from the same list used for its
  * entries later.
  */
 public static  void writeMetricOpSpec(ByteBuffer bb, MetricOpSepc metricOpSpecObj, int count, Object externalCtx, Duration durationObj) {
       
    if(metricOpSpecObj == null)
      metricOpSpecObj = setDefaultValueForMetricOpSpec();
    
    // A missing formula is filled from count (0 gives "A", 27 gives "AB") and written back into
    // the caller's spec object.
    if(metricOpSpecObj.getFormula() == null)
    {
       String str = TSDBUtils.getAlphabeticString(count);
       metricOpSpecObj.setFormula(str);
    }
    
    Filter filterObj = metricOpSpecObj.getFt();
    byte aggrType = metricOpSpecObj.getAggrType();
    // For type -1 the auto roll-up value is sent in its place, or 3 when that value is 0.
    if(aggrType == -1)
    {
      
      short autoRollUpValue = metricOpSpecObj.getAutoRollUpValue();
      if(autoRollUpValue == 0)
         bb.put((byte)3); //Default
      else
        bb.put((byte)autoRollUpValue);
    }
    else
    bb.put(aggrType);
    bb.put(metricOpSpecObj.getAggrSubType());
    bb.put(metricOpSpecObj.getDecimalPlaces());
    
    // get flag
    byte flag = (byte) ((filterObj != null) ? 1 : 0);
    // Flag bit 0 marks a filter block after the fixed part and bit 1 marks skip-data, so both
    // together give 3.
    if (metricOpSpecObj.isSkipData()) {
      flag |= 1 << 1;
    }
    bb.put(flag);
    
    short unitID = metricOpSpecObj.getUnitMask();
    bb.putShort(unitID);
    
    int groupByTagsCount = 0;
    // A null list writes a 0 count, and since groupByTagsCount stays 0, no entries follow later.
    if(metricOpSpecObj.getGrpByTagCount() != null) {
      groupByTagsCount = metricOpSpecObj.getGrpByTagCount().size();
      bb.put((byte)groupByTagsCount);
    }else {
      bb.put((byte)0);
    }
    
    
    int groupBySubjectsCount = 0;
    if(metricOpSpecObj.getGrpBySubCount() != null) {
      groupBySubjectsCount = metricOpSpecObj.getGrpBySubCount().size();
      bb.put((byte)groupBySubjectsCount);
    }else {
      bb.put((byte)0);
    }
    
    bb.putLong(metricOpSpecObj.getAggrArg());
    
    // Turns roll-up indexes into a bit mask. Entries of -1 are replaced in the spec's own array by
    // the auto roll-up value.
    Short rollUp = getDataFilterBitMask (metricOpSpecObj.getRollUpBy(),metricOpSpecObj.getAutoRollUpValue());
    bb.putShort(rollUp);
    
    
    int tranform = 0;
    if(metricOpSpecObj.getTransformation() != null) {
      tranform = metricOpSpecObj.getTransformation().length;
      bb.put((byte)tranform);
    }else {
      bb.put((byte)0);
    }

    String externalData = null;
    // For code 0 the external length is 0 and no JSON follows. Otherwise the length is the UTF-8
    // size of the JSON, or 0 when there is none, and the same bytes are appended at the end.
    byte dataSourceType = TSDBUtils.getDataSourceType(metricOpSpecObj.getDataSourceType());
    bb.put(dataSourceType);
    if(dataSourceType == 0) { 
      bb.putInt(0); //Skipping for TSDB
    } else {

     externalData = TSDBUtils.getExternalCtxStringify(externalCtx);
      if (externalData == null)
        bb.putInt(0);
      else
        bb.putInt(externalData.getBytes(StandardCharsets.UTF_8).length);
    }
    
	  try {
		// The shift is the start time minus the shifted start, in whole seconds. A single
		// one-day-back shift (type 1, value -1) gives 86400 where no daylight-saving change falls
		// in that day, and a positive value gives a negative shift. Several shifts are chained,
		// each applied to the previous result, and later ones are skipped once that result is 0 or
		// less.
		if(metricOpSpecObj.gettShift() != null &&  metricOpSpecObj.gettShift().size() > 0) {
			long shifttedTimeInSec = 0;
			if(metricOpSpecObj.gettShift().size() == 1) {
				long backTime = calculateBackTime(durationObj.getSt(), metricOpSpecObj.gettShift().get(0).gettZone(), 
						metricOpSpecObj.gettShift().get(0).getUiTZone(),
						metricOpSpecObj.gettShift().get(0).getType(), metricOpSpecObj.gettShift().get(0).getValue());
				// Integer division truncates toward zero, dropping any sub-second part.
				shifttedTimeInSec = (durationObj.getSt() - backTime) / 1000;
			} else {
				long backTime = 0;
				for(int i = 0; i < metricOpSpecObj.gettShift().size(); i++) {
					TimeShiftObj t = metricOpSpecObj.gettShift().get(i);
					
					if(i == 0) {
						backTime = calculateBackTime(durationObj.getSt(), 
								t.gettZone(), t.getUiTZone(), t.getType(), t.getValue());
					} else {
						if(backTime > 0) {
							backTime = calculateBackTime(backTime, 
									t.gettZone(), t.getUiTZone(), t.getType(), t.getValue());
						}
					}
				}
				shifttedTimeInSec = (durationObj.getSt() - backTime) / 1000;
			}
			int shiftedTimeInt = (int) shifttedTimeInSec;
			bb.putInt(shiftedTimeInt);
		} else {
			bb.putInt(0); //ts(0)
		}
	} catch (Exception e) {
		// Any exception, such as an unknown shift type from calculateBackTime, writes 0 instead.
		// The put is the last step in the try block, so a failed computation never writes the
		// field twice.
		log.error("Exception coming while parsing Time Shift ", e);
		bb.putInt(0); //ts(0)
	}
	  
    // The 4 reserved bytes are skipped, not written.
    bb.position(bb.position() + 4); // reserved
    
    if(filterObj != null) {
      if(log.isDebugEnabled())
        log.debug("inside mt filter");
      
      
     // Filter types become a bit mask and the operator a byte code. Five reserved bytes pad the
     // block before the two doubles, making it 3 + 5 + 16 = 24 bytes.
     TSDBUtils.writeMetricFilter(bb, TSDBUtils.getFilterTypeBitMask(filterObj.getTyp()), TSDBUtils.findMtOperatorType(filterObj.getOpt()), 5, filterObj.getVal1(), filterObj.getVal2(), filterObj.isShowDiscMetrics());
    }
    
    for(int i = 0; i < groupByTagsCount; i++) {
      byte[] tagName = metricOpSpecObj.getGrpByTagCount().get(i).getKey().getBytes(StandardCharsets.UTF_8);
      byte[] tagValue = metricOpSpecObj.getGrpByTagCount().get(i).getValue().getBytes(StandardCharsets.UTF_8);
      int tagNameLength = tagName.length;
      int tagValueLength = tagValue.length;
      // An empty key or value writes neither a length byte nor any bytes.
      if(tagNameLength != 0) {
        bb.put((byte)tagNameLength);
        bb.put(tagName);
      }
      if(tagValueLength != 0) {
        bb.put((byte)tagValueLength);
        bb.put(tagValue);
      }
     } 
    
    for(int i = 0; i < groupBySubjectsCount; i++) {
      byte[] subjectName = metricOpSpecObj.getGrpBySubCount().get(i).getKey().getBytes(StandardCharsets.UTF_8);
      int subNameLength = subjectName.length;
      if(subNameLength != 0) {
        bb.put((byte)subNameLength);
        bb.put(subjectName);
      }
     }
    
    for(int i = 0; i < tranform; i++) {
      // Each transformation code is cast to one byte.
      bb.put((byte)metricOpSpecObj.getTransformation()[i]);
    }
    
    String formula = metricOpSpecObj.getFormula();
    if(formula != null) {
      int formulaLength = formula.getBytes(StandardCharsets.UTF_8).length;
      // The formula carries a two-byte length. An empty formula writes nothing at all, not even a
      // zero length.
      if(formulaLength != 0) {
        bb.putShort((short)formulaLength);
        bb.put(formula.getBytes(StandardCharsets.UTF_8));
      }
    }    
    
    if(externalData != null) {
      bb.put(externalData.getBytes(StandardCharsets.UTF_8));
    }
    
 }
 
 public static void writeMopspecDefault(ByteBuffer bb, MetricOpSepc metricOpSpecObj) {
    
 }
 
  /**
   * ORs one bit per roll-up index, so {0, 3} gives 1 | 8 = 9; indexes must be 0 to 13. An entry of
   * -1 is overwritten in the caller's array by autoRollUpValue before use, so the array has
   * changed after the call.
   */
  public static short getDataFilterBitMask(short[] rollUpBy,short autoRollUpValue) {
    
    int bitMask[] = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192};

    short bitValue = 0;

    for (int i = 0; i < rollUpBy.length; i++) {
      if(rollUpBy[i] == -1)
      {
        rollUpBy[i] = autoRollUpValue;
      }
      bitValue |= bitMask[rollUpBy[i]];
    }
    return bitValue;
  
  }

  /**
   * Writes type, operator and isShowDiscMetrics as 1 or 0, skips reserve bytes without writing
   * them, then both values as 8-byte doubles. Both values are unboxed, so neither may be null.
   */
  public static ByteBuffer writeMetricFilter(ByteBuffer bb, byte typ, byte opt, int reserve, Double val1, Double val2, boolean isShowDiscMetrics) {

    if (log.isDebugEnabled()) {
      log.debug("writing filetr type");
    }
    
    bb.put(typ);
    bb.put(opt);
    
    byte showDiscMetrics = (byte) ( isShowDiscMetrics ? 1 : 0);
    bb.put(showDiscMetrics);
    
    bb.position(bb.position() + reserve);
    
    bb.putDouble(val1);
    bb.putDouble(val2);
    return bb;
  }
  
  /**
   * ORs one bit per filter type index, so [0, 2] gives 1 | 4 = 5; indexes must be 0 to 7. The
   * short result is cast to one byte, so index 7 yields -128.
   */
  public static byte getFilterTypeBitMask(List<Byte> filterType) {
    
    int bitMask[] = {1, 2, 4, 8, 16, 32, 64, 128};

    short bitValue = 0;

    for (int i = 0; i < filterType.size(); i++) {
      bitValue |= bitMask[filterType.get(i)];
    }
    return (byte) bitValue;
  
  }
  
  // isByteType = true: one byte holds the length of the string
  // otherwise two bytes hold the length of the string
  public static String parseTSDBRespString(ByteBuffer resBuffer,boolean isByteType) {
    // Lengths are read unsigned, so one-byte lengths reach 255 and two-byte lengths 65535. No
    // terminator is stripped, a zero length returns an empty string, and text uses the platform
    // default charset.
    String nameVal = null;
    int nameLen = 0;

    if(isByteType) {
      nameLen = resBuffer.get()&  0xff;
    }else {
      nameLen = resBuffer.getShort()& 0xffff;
    }
    
    byte[] name = new byte[nameLen];
    resBuffer.get(name, 0, nameLen);
    nameVal = new String(name);

    return nameVal;

  }
  
  
  /*
   * Alphabetic char sequence  
   */
  public static String getAlphabeticString(int index){
    
    //0 =  'A', 1 = 'B', ...., 25 = 'Z', 26 = AA, 27 = AB, ...
    
    StringBuilder sb = new StringBuilder();
    
    // Works as bijective base 26: incrementing first and decrementing inside the loop makes 26 map
    // to "AA" rather than "BA". Tracing 27: index becomes 28, then 27 gives remainder 1 ("B") and
    // index 1, then 0 gives remainder 0 ("A"), producing "AB". Inputs below 0 return an empty
    // string.
    index++;
    while (index > 0) {
      index--;
      int remainder = index % 26;
        sb.insert(0, (char) ('A' + remainder));
      index /= 26;
    }
    return sb.toString();
    
  }
  
  
  /*
   * targetTZ is the external timezone field (like GMT-05:00).
   * 
   * if the external timezone is null or empty, uiTimeZone is used.
   * 
   * type is the shift unit: 0=hour,1=day,2=week,3=month
   */

  public static long calculateBackTime(long inputEpochMillis, String targetTZ, String uiTimeZone, int type,
      int shiftValue) {

    // Java's TimeZone.getTimeZone maps an unrecognized id to GMT, so a malformed zone string
    // shifts in GMT instead of failing.
    String timeZone = (targetTZ != null && !targetTZ.isEmpty()) ? targetTZ : uiTimeZone;

    // Calendar.add works in that zone, so hour, day, week and month shifts follow its
    // daylight-saving rules and month lengths. A month shift from the 31st lands on the last day
    // of a shorter month. A negative shiftValue moves back in time.
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
    calendar.setTimeInMillis(inputEpochMillis);
    switch (type) {
      case 0:
        calendar.add(Calendar.HOUR_OF_DAY, shiftValue);
        break;
      case 1:
        calendar.add(Calendar.DAY_OF_MONTH, shiftValue);
        break;
      case 2:
        calendar.add(Calendar.WEEK_OF_YEAR, shiftValue);
        break;
      case 3:
        calendar.add(Calendar.MONTH, shiftValue);
        break;
      default:
        // writeMetricOpSpec catches this and writes a zero shift.
        throw new IllegalArgumentException("Invalid type. Use 0=hour,1=day,2=week,3=month");
    }
    long shiftedMillis = calendar.getTimeInMillis();
    return shiftedMillis;
  }

  /*
   * This method will convert Time Shift value into seconds based on Unit Value
   */
  
  public static int getTimeInSeconds(byte unit, byte value) {
    // value is a signed byte (-128 to 127), so the largest result, 127 weeks, is 76,809,600
    // seconds and cannot overflow an int. For example, unit 2 with value 3 gives 10800.
    switch (unit) {
      case 0: // seconds
        return value;
      case 1: // minutes
        return value * 60;
      case 2: // hours
        return value * 60 * 60;
      case 3: // days
        return value * 24 * 60 * 60;
      case 4: // weeks
        return value * 7 * 24 * 60 * 60;
      default:
        throw new IllegalArgumentException("Invalid unit value: " + unit);
    }
  }
}
