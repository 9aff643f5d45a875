/*
 * Builds the little-endian phase-list request packet: the shared message header, client and app id
 * lengths, two padding bytes, then the id data. createByteBuffer runs init, which allocates the
 * buffer and copies the op type into opcode, then stores the packet length minus 4 in the first
 * int and flips the buffer for reading.
 */
package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.dto.common.PhaseListReqDTO;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.util.TSDBErrorCode;
import com.dorrerio.tsdb.util.TSDBUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PhaseListRequestHandler {

  private static final Logger log = LogManager.getLogger(PhaseListRequestHandler.class);
  private short opcode;
  private PhaseListReqDTO reqDTO = null;
  private ByteBuffer bb = null;

  public PhaseListRequestHandler(PhaseListReqDTO reqDTO) {
    this.reqDTO = reqDTO;
  }

  /**
   * Encodes the argument, not the field set by the constructor.
   */
  public ByteBuffer createByteBuffer(PhaseListReqDTO reqDTO) throws TSDBException {
    try {
      init(reqDTO);
      int packetSize = writeDataBuffer(bb, reqDTO);
      // The int at offset 0 gets the size excluding itself, e.g. 40 bytes stores 36.
      bb.putInt(0, packetSize-4);
      bb.flip();

      if(log.isDebugEnabled()){
        log.debug("packetSize: {}", packetSize);
      }

      return bb;
    } catch (Exception e) {
      throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_REQUEST_PARSE_CODE, TSDBErrorCode.TSDB_REQUEST_PARSE_MESSAGE,
          "Exception has occured in createByteBuffer method" + e.getMessage(), e);
    }
  }

  private void init(PhaseListReqDTO reqDTO) {
    bb = ByteBuffer.allocate(64000);
    bb.order(ByteOrder.LITTLE_ENDIAN);
    setOpcode(reqDTO.getOpType());
  }

  private int writeDataBuffer(ByteBuffer bb, PhaseListReqDTO reqDTO) {

    TSDBUtils.writeMsgHeader(bb, 0, (byte) 1, (byte) 0, (short) 0, 10, reqDTO);
    TSDBUtils.writeClientAppIdLength(bb, reqDTO.getClientId(), reqDTO.getAppId());
    // Two padding bytes, zero from allocation, separate the lengths from the id data.
    bb.position(bb.position() + 2);
    writeVarData(reqDTO);

    return bb.position();
  }

  private void writeVarData(PhaseListReqDTO reqDTO) {

    TSDBUtils.writeVarDataForClientAndAppId(bb, reqDTO.getClientId(), reqDTO.getAppId());

  }

  public short getOpcode() {
    return opcode;
  }

  public void setOpcode(short opcode) {
    this.opcode = opcode;
  }

  public PhaseListReqDTO getReqDTO() {
    return reqDTO;
  }

  public void setReqDTO(PhaseListReqDTO reqDTO) {
    this.reqDTO = reqDTO;
  }

}
