package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.dto.deleteDerived.DeleteDerivedReqDTO;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.util.TSDBErrorCode;
import com.dorrerio.tsdb.util.TSDBUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds the little-endian request for deleting a derived metric: header, fixed op fields,
 * padding, then the strings.
 */
public class DeleteDerivedRequestHandler {

  private static final Logger log = LogManager.getLogger(DeleteDerivedRequestHandler.class);

  private int msgSize;
  private short opcode;
  private DeleteDerivedReqDTO reqDTO;
  private ByteBuffer bb;
  private byte preset;

  public DeleteDerivedRequestHandler(DeleteDerivedReqDTO reqDTO) {
    this.reqDTO = reqDTO;
  }

  /**
   * Builds from the DTO held by this handler; the argument is not read. The 400 validation errors
   * from writeOpData pass through; any other exception surfaces as a 500 with code 114.
   */
  public ByteBuffer createByteBuffer(DeleteDerivedReqDTO reqDTO) throws TSDBException {
    try {
      int packetSize = writeDataBuffer();

      // message size excludes the 4-byte length field itself
      bb.putInt(0, packetSize - 4);
      // Sets the limit to the written size so only those bytes are sent.
      bb.flip();
      
      if (log.isDebugEnabled()) {
        log.debug("msgSize: {}", packetSize);
        log.debug("bb.position(): {}", bb.position());
      }
      
      return bb;
    } catch (TSDBException e) {
      throw e;
    } catch (Exception e) { // Catch request parsing errors
      throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_REQUEST_PARSE_CODE, TSDBErrorCode.TSDB_REQUEST_PARSE_MESSAGE, "Exception has occured in createByteBuffer method" + e.getMessage(), e);
    }
  }

  private int writeDataBuffer() throws TSDBException {

    // The whole request must fit in 64000 bytes, or a put throws BufferOverflowException.
    bb = ByteBuffer.allocate(64000);
    bb.order(ByteOrder.LITTLE_ENDIAN);

    TSDBUtils.writeMsgHeader(bb, 0, (byte) 1, (byte) 0, (short) 0, 10, reqDTO);

    writeOpData();
    writeVarData();

    return bb.position();
  }

  private void writeOpData() throws TSDBException {

    bb.putInt(reqDTO.getTr());
    ///////////////////////////// Glb Mg ID Validations///////////////////
    byte glbMgIdAsByteArray[] = null;

    // Outside an existing tree the id is a hex string that must decode to exactly 4 bytes. Inside
    // one it is parsed as a decimal int, and a null id is sent as -1.
    if (!reqDTO.isFromExistingTree()) { // Need to convert it to byte array and integer based on existingTree flag
      if (reqDTO.getGlbMgId() == null || reqDTO.getGlbMgId().length() <= 0) {
        throw new TSDBException(TSDBErrorCode.HTTP_CODE_400, TSDBErrorCode.TSDB_REQUEST_PARSE_CODE, TSDBErrorCode.TSDB_REQUEST_PARSE_MESSAGE, "Metric Group Id doesn not exist");
      }

      // Parsing hex String to byte Array
      glbMgIdAsByteArray = TSDBUtils.hexStringToByteArray(reqDTO.getGlbMgId());

      if (glbMgIdAsByteArray.length != 4) {
        throw new TSDBException(TSDBErrorCode.HTTP_CODE_400, TSDBErrorCode.TSDB_REQUEST_PARSE_CODE, TSDBErrorCode.TSDB_REQUEST_PARSE_MESSAGE, "Metric Group Id size is too large");
      }
    }

    if (!reqDTO.isFromExistingTree()) {
      bb.put(glbMgIdAsByteArray);
    } else {
      if (reqDTO.getGlbMgId() != null) {
        bb.putInt(Integer.parseInt(reqDTO.getGlbMgId()));
      } else {
        bb.putInt(-1);
      }
    }

    // Lengths count the terminating null written in writeVarData. The byte cast wraps for strings
    // of 255 bytes or more.
    bb.put((byte) (reqDTO.getClientId().getBytes(StandardCharsets.UTF_8).length + 1));
    bb.put((byte) (reqDTO.getAppId().getBytes(StandardCharsets.UTF_8).length + 1));
    // Any negative id is sent as -1.
    bb.putShort(reqDTO.getDerivedMetricId() < 0 ? (short) -1 : reqDTO.getDerivedMetricId());
    bb.put(reqDTO.getFlag());

    // rollup level length including terminating null, 0 when absent
    bb.put(reqDTO.getRollUpLevel() != null && !reqDTO.getRollUpLevel().isEmpty() ? (byte) (reqDTO.getRollUpLevel().getBytes(StandardCharsets.UTF_8).length + 1) : 0x00);
    // Two bytes are skipped and stay zero from allocate; the strings start after them.
    bb.position(bb.position() + 2);// allocating memory for stringindex array, due to alignment
  }

  private void writeVarData() {

    TSDBUtils.writeVarDataForClientAndAppId(bb, reqDTO.getClientId(), reqDTO.getAppId());
    if (reqDTO.getRollUpLevel() != null && !reqDTO.getRollUpLevel().isEmpty()) {
      bb.put((reqDTO.getRollUpLevel() + "\0").getBytes(StandardCharsets.UTF_8));
    }

    // Group and metric names use a 1-byte length without terminator, unlike the strings above; a
    // null name sends only length 0.
    bb.put(reqDTO.getMgName() != null ? (byte) reqDTO.getMgName().getBytes(StandardCharsets.UTF_8).length : (byte)0x00);

    if (reqDTO.getMgName() != null) {
      bb.put(reqDTO.getMgName().getBytes(StandardCharsets.UTF_8));
    }

    bb.put(reqDTO.getMetricName() != null ? (byte) reqDTO.getMetricName().getBytes(StandardCharsets.UTF_8).length : (byte)0x00);

    if (reqDTO.getMetricName() != null) {
      bb.put(reqDTO.getMetricName().getBytes(StandardCharsets.UTF_8));
    }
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

  public DeleteDerivedReqDTO getReqDTO() {
    return reqDTO;
  }

  public void setReqDTO(DeleteDerivedReqDTO reqDTO) {
    this.reqDTO = reqDTO;
  }

  public ByteBuffer getBb() {
    return bb;
  }

  public void setBb(ByteBuffer bb) {
    this.bb = bb;
  }

  public byte getPreset() {
    return preset;
  }

  public void setPreset(byte preset) {
    this.preset = preset;
  }

  public static Logger getLog() {
    return log;
  }

  private void init(DeleteDerivedReqDTO reqDTO) {
    bb = ByteBuffer.allocate(64000);
    bb.order(ByteOrder.LITTLE_ENDIAN);
    setPreset(TSDBUtils.findPreset(reqDTO.getDuration()));
    setOpcode(reqDTO.getOpType());
  }
}
