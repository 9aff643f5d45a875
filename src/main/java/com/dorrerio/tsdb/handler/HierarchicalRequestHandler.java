/*
 * Serializes a HierarchicalRequestDTO into a little-endian request buffer. createByteBuffer calls
 * writeDataBuffer, which allocates a buffer and writes the message header, the fixed operation
 * data and then the variable data. createByteBuffer then patches the first int with the packet
 * size and flips the buffer for sending. The bb field is replaced on each call, and reqDTO must be
 * set through the constructor or setter beforehand.
 */
package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.commons.pool.socket.TSDBSocketConfiguration;
import com.dorrerio.tsdb.dto.common.SubjectContext;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalRequestDTO;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.util.TSDBErrorCode;
import com.dorrerio.tsdb.util.TSDBUtils;
import com.google.gson.Gson;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HierarchicalRequestHandler 
{
  
  public HierarchicalRequestHandler() {
  }

  public HierarchicalRequestHandler(HierarchicalRequestDTO reqDTO) {
    this.reqDTO = reqDTO;
  }

  private static final Logger log = LogManager.getLogger(HierarchicalRequestHandler.class);
  private HierarchicalRequestDTO reqDTO = null;
  private ByteBuffer bb = null;

  public HierarchicalRequestDTO getReqDTO() {
    return reqDTO;
  }

  public void setReqDTO(HierarchicalRequestDTO reqDTO) {
    this.reqDTO = reqDTO;
  }

  public ByteBuffer getBb() {
    return bb;
  }

  public void setBb(ByteBuffer bb) {
    this.bb = bb;
  }

  public Logger getLog() {
    return log;
  }
 
  /**
   * The stored size excludes the 4-byte length field itself, so a 100-byte packet stores 96 at
   * offset 0. The flip sets the limit to the written length and the position to 0.
   */
  public ByteBuffer createByteBuffer() throws TSDBException 
  {
    try {
      int packetSize = writeDataBuffer();
      bb.putInt(0, (packetSize - 4));
      bb.flip();

      if (log.isDebugEnabled()) {
        log.debug("msgSize: {}", packetSize);
        log.debug("bb.position(): {}", bb.position());
      }

    } catch (Exception e) {
      log.error("Exception has occured during Create Byte Buffer Method",e);
      log.error(" hierarchical req dto {} ", new Gson().toJson(reqDTO));
      throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_REQUEST_PARSE_CODE, TSDBErrorCode.TSDB_REQUEST_PARSE_MESSAGE , "Exception has occured during Create Byte Buffer Method " +e.getMessage(),e);
    }
    return bb;
  }
  
  /**
   * Writes the hierarchical request into a newly allocated buffer.
   * @return size of the written packet in bytes
   */
  private int writeDataBuffer() throws TSDBException 
  {
    // The capacity is fixed at 64000 bytes. A larger request raises BufferOverflowException, which
    // createByteBuffer wraps as a TSDBException.
    bb = ByteBuffer.allocate(64000); 
    bb.order(ByteOrder.LITTLE_ENDIAN);
    
    // Version 4 signals 2-byte subject value lengths and version 2 signals 1-byte lengths.
    // writeVarData receives the same flag, so the header and the body agree.
    boolean isSubjects2Bytes= TSDBSocketConfiguration.SUBJECT_FIELD_2_BYTES;
    int version = 2;
    if(isSubjects2Bytes){version = 4;}
    
    TSDBUtils.writeMsgHeader(bb, 0, (byte)version, (byte) 0,
        (short) 0, 10, reqDTO);
    
    writeOpData();
    writeVarData(isSubjects2Bytes);
    return bb.position();
  }

  private void writeOpData() throws TSDBException 
  {

    // Integer division converts milliseconds to seconds and truncates, so 1500 ms becomes 1.
    int sTime = (int) (reqDTO.getDuration().getSt() / 1000);
    int    eTime  = (int) (reqDTO.getDuration().getEt() / 1000) ;
    
    bb.putInt(sTime);
    bb.putInt(eTime);
    bb.putInt(reqDTO.getTr() == -1 ? -1 : reqDTO.getTr());
    
    //added for global metric in HIER..
    bb.putInt(reqDTO.getMgId() == -1 ? -1 : reqDTO.getMgId());
    
    
    // Each length counts the UTF-8 bytes and a terminating NUL, so "abc" gives 4.
    int cidLen = reqDTO.getClientId().getBytes(StandardCharsets.UTF_8).length + 1;
    bb.put((byte) cidLen);
    int apidLen = reqDTO.getAppId().getBytes(StandardCharsets.UTF_8).length + 1;
    bb.put((byte) apidLen);
     
    
    
    // A null subject writes a member count of 0, which matches writeVarData writing no subject
    // entries.
    if(reqDTO.getSubject()!=null)
      {
      short numMembers;
      
      numMembers = (short)reqDTO.getSubject().getTags().size();
      bb.putShort(numMembers);
      log.info("Member Count in Request for Hierarchical API is {}",numMembers);
      }
    else
    {
      bb.putShort((short)0);
    }

    // When the level is -2, the second condition is always true (-2 differs from -1), so any level
    // of -2 throws.
    if(reqDTO.getLevels() == -2 && (reqDTO.getLevels() !=-1 || !reqDTO.getSubject().getTags().isEmpty()))
      throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_REQUEST_PARSE_CODE, TSDBErrorCode.TSDB_REQUEST_PARSE_MESSAGE , "Invalid level in Hierarchichal Request");
    
    // A level of -1 is written as byte 0xFF.
    bb.put((byte)(reqDTO.getLevels()==-1 ? ((byte)-1) : reqDTO.getLevels()));
    bb.put(TSDBUtils.findPreset(reqDTO.getDuration()));
    bb.put(reqDTO.getActiveOnly());
    // The skipped byte is left as zero because ByteBuffer.allocate zero-fills.
    bb.position(bb.position()+1); // for padding
  }
  
  /**
   * Writes the client and app ids, then the subject entries, then the tags, in the order the
   * counts and lengths in the op data describe.
   */
  private void writeVarData(boolean isSubjects2Bytes)
  {
    TSDBUtils.writeVarDataForClientAndAppId(bb, reqDTO.getClientId(), reqDTO.getAppId());
      //subject
    
      SubjectContext subject = reqDTO.getSubject();
      if(subject!=null)
      {
        subject.getTags().forEach(v ->{
          // Each subject entry is written as: key length, key plus NUL, value length (1 or 2
          // bytes), value plus NUL, then a mode byte. Lengths count UTF-8 bytes.
          byte typeLen = (byte)(v.getKey().getBytes(StandardCharsets.UTF_8).length+1);
          bb.put(typeLen);
          String type = (v.getKey()) + "\0";
          bb.put(type.getBytes(StandardCharsets.UTF_8));
          
          int valLen =(v.getValue().getBytes(StandardCharsets.UTF_8).length)+1;
          if(isSubjects2Bytes){
            // For example, key "os", value "linux" and mode 1 are written as 3, "os\0", 6 (as 1 or
            // 2 bytes depending on the flag), "linux\0", 1.
            bb.putShort((short)valLen);
          }else{
            bb.put((byte)valLen);
          }
          String val = (v.getValue()) + "\0";
          bb.put(val.getBytes(StandardCharsets.UTF_8));
          bb.put((byte)v.getMode());
        });
      }
      
      // The tags go last, after all subject entries.
      TSDBUtils.writeVarDataForTags(bb, reqDTO.getgTags());  
  }
}
