/*
 * Serializes a tag-keys request into a 64000-byte little-endian buffer: message header, start and
 * end time in seconds, client and app id lengths, two skipped bytes, the id bytes and the mg id.
 * createByteBuffer drives writeDataBuffer, then writes the total length minus four at offset 0 and
 * flips the buffer for sending. The request DTO must be set, through the constructor or setReqDTO,
 * before createByteBuffer is called.
 */
package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.dto.common.Duration;
import com.dorrerio.tsdb.dto.tags.TagKeysReqDTO;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.util.TSDBErrorCode;
import com.dorrerio.tsdb.util.TSDBUtils;
import com.google.gson.Gson;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TagKeysRequestHandler {
    
    public TagKeysRequestHandler() {
        // default constructor
    }
    
    public TagKeysRequestHandler(TagKeysReqDTO reqDTO){
        this.reqDTO = reqDTO;
    }
    
    private static final Logger log = LogManager.getLogger(TagKeysRequestHandler.class);
    private TagKeysReqDTO reqDTO = null;
    private ByteBuffer bb = null;

    public TagKeysReqDTO getReqDTO() {
        return reqDTO;
    }

    public void setReqDTO(TagKeysReqDTO reqDTO) {
        this.reqDTO = reqDTO;
    }

    public ByteBuffer getBb() {
        return bb;
    }

    public void setBb(ByteBuffer bb) {
        this.bb = bb;
    }

    public static Logger getLog() {
        return log;
    }
    
    /**
     * Each call allocates a new buffer, so getBb returns the one from the latest call. A missing
     * DTO or more than 64000 bytes of data ends up as a TSDBException.
     */
    public ByteBuffer createByteBuffer() throws TSDBException{
        
        try{

            int packetSize = writeDataBuffer();

            // The absolute put leaves the position untouched; if 40 bytes were written, 36 is
            // stored, excluding the size field itself.
            bb.putInt(0, packetSize-4);
            bb.flip();

            if(log.isDebugEnabled()) {
                log.debug("msgSize: {}", packetSize);
                log.debug("bb.position: {}", bb.position());
            }

            return bb;
        }catch(Exception e){

            log.error("Exception has occured during Create Byte Buffer Method", e);

            log.error(" tag key request dto : {} ", new Gson().toJson(reqDTO));

            throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_REQUEST_PARSE_CODE,TSDBErrorCode.TSDB_REQUEST_PARSE_MESSAGE,"Exception has occured during Create Byte Buffer Method "+e.getMessage(), e);
        }        
    }
    
    private int writeDataBuffer(){

        bb = ByteBuffer.allocate(64000);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        TSDBUtils.writeMsgHeader(bb, 0, (byte) 1, (byte) 0, (short) 0, 10, reqDTO);

        Duration duration = reqDTO.getDuration();
        
        long startTime = duration.getSt();
	    long endTime = duration.getEt();
        
	    // Convert milliseconds to seconds and ensure proper casting
        int sTime = (int)(startTime / 1000L);
        // Integer division truncates, so 90500 ms becomes 90 s; a second count past the int range
        // wraps when cast.
        int eTime = (int)(endTime / 1000L);
        bb.putInt(sTime);
        bb.putInt(eTime);

        // append client id length and app id length
        TSDBUtils.writeClientAppIdLength(bb,reqDTO.getClientId(),reqDTO.getAppId());
        // These two bytes are skipped and stay zero from the fresh allocation, so the id bytes
        // start after them.
        bb.position(bb.position()+2);

        writeVarData();
        
        return bb.position();
    }

    private void writeVarData(){

        TSDBUtils.writeVarDataForClientAndAppId(bb,reqDTO.getClientId(),reqDTO.getAppId());

        bb.putInt((reqDTO.getMgId() == -1 ? -1 : reqDTO.getMgId()));
    }
}
