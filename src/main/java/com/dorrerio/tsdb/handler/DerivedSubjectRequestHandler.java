/*
 * Encodes a derived-subject request into a little-endian byte message for TSDB. createByteBuffer
 * first runs init, which allocates a new 64000-byte buffer and takes the preset and opcode from
 * the argument. It then runs writeDataBuffer, which writes the header, time range, group id,
 * length fields and strings from the DTO held since construction. Finally it patches the length at
 * offset 0 and flips the buffer.
 */
package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.dto.common.Duration;
import com.dorrerio.tsdb.dto.derivedsubject.DerivedSubjectReqDTO;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.util.TSDBErrorCode;
import com.dorrerio.tsdb.util.TSDBUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DerivedSubjectRequestHandler {

  private static final Logger log = LogManager.getLogger(DerivedSubjectRequestHandler.class);

  private int msgSize;
  private short opcode;
  private DerivedSubjectReqDTO reqDTO;
  private ByteBuffer bb;
  private byte preset;

  public DerivedSubjectRequestHandler(DerivedSubjectReqDTO reqDTO) {
    this.reqDTO = reqDTO;
  }

  /**
   * The 400 validation errors pass through; any other exception surfaces as a 500 with code 114.
   */
  public ByteBuffer createByteBuffer(DerivedSubjectReqDTO reqDTO) throws TSDBException {
    try {
      if (log.isDebugEnabled()) {
        log.debug("Data Request DTO: {}", reqDTO);
      }

      // Must run first, because it creates bb and sets the preset that is written near the end of
      // the fixed part.
      init(reqDTO);

      setMsgSize(writeDataBuffer(bb));

      // The length field excludes its own 4 bytes, so 60 bytes written gives 56.
      bb.putInt(0, msgSize - 4);

      // Flip leaves position at 0 and the limit at the written size, so only the message is read
      // from the buffer.
      bb.flip();

    } catch (TSDBException e) {
      throw e;
    } catch (Exception e) { // Catch request parsing errors
      throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_REQUEST_PARSE_CODE, TSDBErrorCode.TSDB_REQUEST_PARSE_MESSAGE, "Exception has occured in createByteBuffer method" + e.getMessage(), e);
    }
    return bb;
  }

  private void init(DerivedSubjectReqDTO reqDTO) {
    bb = ByteBuffer.allocate(64000);
    bb.order(ByteOrder.LITTLE_ENDIAN);
    setPreset(TSDBUtils.findPreset(reqDTO.getDuration()));
    setOpcode(reqDTO.getOpType());
  }

  // Writes header, time range and metric group data; returns the written size
  private int writeDataBuffer(ByteBuffer bb) throws TSDBException {
    Duration duration = this.reqDTO.getDuration();

    // createByteBuffer later overwrites the first 4 bytes with the real length.
    TSDBUtils.writeMsgHeader(bb, 0, (byte) 1, (byte) 0, (short) 0, 10, this.reqDTO);

    writeDataOpSpecT(bb, duration.getSt(), duration.getEt(), this.reqDTO.getTr());

    /////////////////////////////Glb Mg ID Validations///////////////////
    if (this.reqDTO.getGlbMgId() != null && this.reqDTO.getGlbMgId().length() > 0) {

      // Parsing hex String to byte Array
      byte glbMgIdAsByteArray[] = TSDBUtils.hexStringToByteArray(this.reqDTO.getGlbMgId());

      if (glbMgIdAsByteArray.length != 4) {
        throw new TSDBException(TSDBErrorCode.HTTP_CODE_400, TSDBErrorCode.TSDB_REQUEST_PARSE_CODE, TSDBErrorCode.TSDB_REQUEST_PARSE_MESSAGE, "Metric Group Id size is too large");
      }

      bb.put(glbMgIdAsByteArray);

    } else {

      throw new TSDBException(TSDBErrorCode.HTTP_CODE_400, TSDBErrorCode.TSDB_REQUEST_PARSE_CODE, TSDBErrorCode.TSDB_REQUEST_PARSE_MESSAGE, "Metric Group Id doesn not exist");
    }

    // Both lengths count the terminating null written below, so "app1" gives 5. The byte cast
    // wraps once the UTF-8 length reaches 255.
    bb.put((byte) (this.reqDTO.getClientId().getBytes(StandardCharsets.UTF_8).length + 1));
    bb.put((byte) (this.reqDTO.getAppId().getBytes(StandardCharsets.UTF_8).length + 1));
    bb.putShort(this.reqDTO.getDerivedMetricId());

    if (log.isDebugEnabled()) {
      log.debug("preset: {}", getPreset());
    }

    bb.put(getPreset());
    // Group name length including its null, or 0 when the name is null or empty, matching the
    // condition under which the name is written below.
    bb.put(this.reqDTO.getGrpName() != null && !this.reqDTO.getGrpName().isEmpty() ? (byte) (this.reqDTO.getGrpName().getBytes(StandardCharsets.UTF_8).length + 1) : 0x00);
    // The two skipped bytes stay zero because init allocated a new buffer.
    bb.position(bb.position() + 2);// allocating memory for stringindex array, due to alignment
    // Strings follow in the same order as their length fields: client id, app id, then the
    // optional group name.
    bb.put((this.reqDTO.getClientId() + "\0").getBytes(StandardCharsets.UTF_8));
    bb.put((this.reqDTO.getAppId() + "\0").getBytes(StandardCharsets.UTF_8));

    if (this.reqDTO.getGrpName() != null && !this.reqDTO.getGrpName().isEmpty()) {
      bb.put((this.reqDTO.getGrpName() + "\0").getBytes(StandardCharsets.UTF_8));
    }
    return bb.position();
  }

  private ByteBuffer writeDataOpSpecT(ByteBuffer bb, long startTime, long endTime, int tr) {
    // Milliseconds become seconds by integer division, so 5999 ms gives 5. The int cast overflows
    // past Integer.MAX_VALUE seconds.
    int sTime = (int) (startTime / 1000L);
    int eTime = (int) (endTime / 1000L);

    log.info("sTime after dividing by 1000: {}, eTime after dividing by 1000: {}", sTime, eTime);

    if (log.isDebugEnabled()) {
      log.debug("before sTime position: {}", bb.position());
    }

    bb.putInt(sTime);

    if (log.isDebugEnabled()) {
      log.debug("before eTime position: {}", bb.position());
    }

    bb.putInt(eTime);

    if (log.isDebugEnabled()) {
      log.debug("after eTime position: {}", bb.position());
    }

    bb.putInt(tr);

    return bb;
  }

  public int getMsgSize() {
    return msgSize;
  }

  public void setMsgSize(int msgSize) {
    this.msgSize = msgSize;
  }

  public short getOpcode() {
    return opcode;
  }

  public void setOpcode(short opcode) {
    this.opcode = opcode;
  }

  public byte getPreset() {
    return preset;
  }

  public void setPreset(byte preset) {
    this.preset = preset;
  }
}
