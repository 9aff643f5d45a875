/*
 * Encodes a metadata request DTO into a little-endian binary packet for a TSDB socket.
 * createByteBuffer calls init to allocate a fresh buffer and record the opcode and preset.
 * writeDataBuffer then writes the message header, a fixed common block and the variable-length
 * data. Afterwards the total length minus four is written at index 0 and the buffer is flipped for
 * reading. The opcode (6, 7 or 8) held in instance state decides which fields every writer emits,
 * so init must run before the writers. Any exception is logged with the DTO as JSON and rethrown
 * as a TSDBException.
 */
package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.commons.pool.socket.TSDBSocketConfiguration;
import com.dorrerio.tsdb.dto.common.GTagsContext;
import com.dorrerio.tsdb.dto.common.MeasureCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.metadata.MetaDataRequestDTO;
import com.dorrerio.tsdb.dto.metadata.SubjectMeasureCtx;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.util.TSDBErrorCode;
import com.dorrerio.tsdb.util.TSDBUtils;
import com.google.gson.Gson;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MetaDataRequestHandler {

  private static final Logger log = LogManager.getLogger(MetaDataRequestHandler.class);

  private short messageHeaderOffset = -1;
  private int messageSize = -1;
  /**
   * Set from the DTO's op type in init and read by every writer to choose the packet layout.
   */
  private short opcode;
  private MetaDataRequestDTO reqDTO = null;
  /**
   * Replaced on each createByteBuffer call; the same instance is returned to the caller.
   */
  private ByteBuffer bb = null;
  /**
   * Stored only for getPreset; the common block calls findPreset again on its own.
   */
  private byte preset;

  /**
   * The lookup-index sections for opcodes 7 and 8 read this stored DTO, not the argument of
   * createByteBuffer, so both should be the same object.
   */
  public MetaDataRequestHandler(MetaDataRequestDTO reqDTO) {
    this.reqDTO = reqDTO;
  }

  public ByteBuffer createByteBuffer(MetaDataRequestDTO reqDTO) throws TSDBException {
    try {
        init(reqDTO);
        int packetSize = writeDataBuffer(bb, reqDTO);
        // Absolute put, so position is unchanged; the prefix excludes its own four bytes, e.g. 120
        // bytes written gives 116 at index 0, overwriting whatever the header put there.
        bb.putInt(0, (packetSize - Integer.BYTES));
        // Sets limit to the end of the packet and position to 0 so the caller reads exactly the
        // written bytes.
        bb.flip();
        if (log.isDebugEnabled()) {
          log.debug("packetSize: {}", packetSize);
        }

      return this.bb;
    } catch (Exception e) {
      log.error(" load call request dto {} ", new Gson().toJson(reqDTO));
      throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_REQUEST_PARSE_CODE, TSDBErrorCode.TSDB_REQUEST_PARSE_MESSAGE,
          "Exception has occured in createByteBuffer method" + e.getMessage(), e);
    }
  }

  private void init(MetaDataRequestDTO reqDTO) {
    // Fixed capacity; a request that writes past it throws BufferOverflowException, which
    // createByteBuffer wraps.
    this.bb = ByteBuffer.allocate(64000);
    bb.order(ByteOrder.LITTLE_ENDIAN);
    setOpcode(reqDTO.getOpType());
    setPreset(TSDBUtils.findPreset(reqDTO.getDuration()));
  }

  private int writeDataBuffer(ByteBuffer bb, MetaDataRequestDTO reqDTO) {
    // Version byte is 3 when subject values use the 2-byte form, else 1; the same flag is passed
    // down to every subject value encoding.
    boolean isSubjects2Bytes = TSDBSocketConfiguration.SUBJECT_FIELD_2_BYTES;
    int version = 1;
    if (isSubjects2Bytes) {
      version = 3;
    }
    TSDBUtils.writeMsgHeader(bb, 0, (byte) version, (byte) 0,
        (short) 0, 10, reqDTO);
    writeMetaDataCommonInfo(reqDTO, bb);
    writeVarData(reqDTO, bb, isSubjects2Bytes);
    // Position equals the bytes written because the buffer starts fresh at 0.
    return bb.position();
  }

  private void writeMetaDataCommonInfo(MetaDataRequestDTO reqDTO, ByteBuffer bb) {

    // time calculation
    int sTime = (int) (reqDTO.getDuration().getSt() / 1000);
    // Milliseconds are truncated to whole seconds, e.g. 1500 gives 1.
    int eTime = (int) (reqDTO.getDuration().getEt() / 1000);

    bb.putInt(sTime);
    bb.putInt(eTime);
    bb.putInt(reqDTO.getDuration().getViewBy());

    short limit = reqDTO.getLimit(); // limit is only sent for opcode 8
    // Either branch writes two bytes, so the block keeps the same size for all opcodes.
    if (getOpcode() == 8) {
      bb.putShort(limit);
    } else {
      bb.putShort((short) 0); //Reserve
    }

    bb.putShort((short) 0); // Reserve
    // UTF-8 bytes, +1 for the null terminator, e.g. "abc" gives 4. The length must fit in one byte.
    int clientIdLen = reqDTO.getClientId().getBytes(StandardCharsets.UTF_8).length + 1;
    this.bb.put((byte) clientIdLen);
    int appIdLen = reqDTO.getAppId().getBytes(StandardCharsets.UTF_8).length + 1;
    this.bb.put((byte) appIdLen);
    bb.put(TSDBUtils.findPreset(reqDTO.getDuration()));
    // Each known case writes five bytes after the preset (6: 1+1+1+1+1 skipped, 7: 1+2+2, 8:
    // 1+2+1+1), keeping the block fixed; the default case writes none, leaving it five bytes
    // shorter.
    switch (getOpcode()) {
      case 6:
        bb.put((byte) reqDTO.getGrpBy().getSubject().getTags().size());
        bb.put((byte)3);// Reserver for Levels
        // This presence byte matches writeVarData, which writes the opcode 6 filter only when ft
        // is non-null.
        if (reqDTO.getFt() != null)
          bb.put((byte) 1);
        else
          bb.put((byte) 0);
        bb.put(reqDTO.getExclOverall() == -1 ? (byte) -1 : reqDTO.getExclOverall());
        bb.position(this.bb.position() + 1); // Reserve byte
        break;
      case 7:
        // The mask is cut to one byte; the highest bit it can set, 0x10, still fits.
        bb.put((byte) getFlagsTypeBitMask(reqDTO.getFlags()));//Flags Type bit mask small int
        // This count must equal the number of lookup blocks written at the end of
        // writeVarDataForSubMeasure.
        this.bb.putShort((short) this.reqDTO.getMetricSetToLookup().getIndicesInfo().size());
        bb.position(this.bb.position() + 2); // Reserve two bytes
        break;
      case 8:
        bb.put((byte) getFlagsTypeBitMask(reqDTO.getFlags()));//Flags Type bit mask small int
        this.bb.putShort((short) this.reqDTO.getMetricSetToLookup().getIndicesInfo().size());
        this.bb.put(this.reqDTO.getPatternMatch().getpThreshold()); // small int
        bb.position(this.bb.position() + 1); // Reserve byte
        break;
      default:
        if (log.isDebugEnabled())
          log.debug("Invalid Message Type for Data Request");
        break;
    }

  }
  
  private void writeVarData(MetaDataRequestDTO reqDTO, ByteBuffer bb, boolean isSubjects2Bytes) {
    
    TSDBUtils.writeVarDataForClientAndAppId(bb, reqDTO.getClientId(), reqDTO.getAppId()); //Client ID, Appp ID
    if (getOpcode() == 7) {
      // An odd mask means FLAG_FILTER (0x1) is set, so a 24-byte filter (1+1+6 reserved+8+8)
      // follows; ft must then be non-null.
      if (getFlagsTypeBitMask(reqDTO.getFlags()) % 2 != 0) 
        writeMetricFilter(bb, getFilterTypeBitMask(reqDTO.getFt().getTyp()), TSDBUtils.findMtOperatorType(reqDTO.getFt().getOpt()), 6, reqDTO.getFt().getVal1(), reqDTO.getFt().getVal2());
      // Opcodes 7 and 8 write the group-by subject's tag count here, ahead of the tags themselves.
      bb.put((byte)reqDTO.getGrpBy().getSubject().getTags().size());
    } else if (getOpcode() == 8) {
      // Count as a short, then eight bytes per value, e.g. three values take 2+24 bytes.
      bb.putShort((short) reqDTO.getPatternMatch().getBaseLineData().length);
      for (int i = 0; i < reqDTO.getPatternMatch().getBaseLineData().length; i++) {
        bb.putDouble(reqDTO.getPatternMatch().getBaseLineData()[i]);
      }
      bb.put((byte)reqDTO.getGrpBy().getSubject().getTags().size());
    } else {
      if (getOpcode() == 6 && reqDTO.getFt() != null) {
        writeMetricFilter(bb, getFilterTypeBitMask(reqDTO.getFt().getTyp()), TSDBUtils.findMtOperatorType(reqDTO.getFt().getOpt()), 6, reqDTO.getFt().getVal1(), reqDTO.getFt().getVal2());
      }
    }
    writeVarDataForSubMeasure(bb, reqDTO.getGrpBy(), isSubjects2Bytes);
  }

  private void writeVarDataForSubMeasure(ByteBuffer bb, SubjectMeasureCtx subjectMeasureCTX, boolean isSubjects2Bytes) {
    SubjectContext subjectContext = subjectMeasureCTX.getSubject();
    MeasureCtx measure = subjectMeasureCTX.getMeasure();
    GTagsContext gTags = subjectMeasureCTX.getgTags();
    // Each tag is written as key, value (2-byte form if configured) and a mode byte, in list
    // order.
    for (SubjectTags tags : subjectContext.getTags()) {
      TSDBUtils.encodeNullTerminatedString(bb, tags.getKey());
      TSDBUtils.encodeNullTerminatedString(bb, tags.getValue(), isSubjects2Bytes);
      bb.put((byte) tags.getMode());
    }
    String mgtString = "MGType";
    String mgString = "MGroup";
    String metricString = "Metric";
    // Opcode 7 skips the group-by measure entirely; any other opcode, including unknown ones,
    // takes this branch.
    if (getOpcode() != 7) {
      if (getOpcode() == 8) {// Pattern match
        // For opcode 8 the group tags and levels byte come before MGType; for opcode 6 the group
        // tags come after MGroup.
        TSDBUtils.writeVarDataForTags(bb, gTags);// GroupBy Gtags
        bb.put((byte)3);// Reserver for Levels
      }
      TSDBUtils.encodeNullTerminatedString(bb, mgtString);
      TSDBUtils.encodeNullTerminatedString(bb, measure.getMgType());
      bb.putInt(measure.getMgTypeId());
      TSDBUtils.encodeNullTerminatedString(bb, mgString);
      TSDBUtils.encodeNullTerminatedString(bb, measure.getMg());
      bb.putInt(measure.getMgId());
      if (getOpcode() == 6) {
        TSDBUtils.writeVarDataForTags(bb, gTags);
      }
      TSDBUtils.encodeNullTerminatedString(bb, metricString);
      if (getOpcode() == 6) {// Metric list
        bb.put((byte) measure.getMetrics().length);
        for (int i = 0; i < measure.getMetrics().length; i++) {
          TSDBUtils.encodeNullTerminatedString(bb, measure.getMetrics()[i]);
          // An empty id array writes -1 for every metric; otherwise it must hold at least as many
          // ids as metric names.
          if (measure.getMetricIds().length > 0) bb.putInt(measure.getMetricIds()[i]);
          else bb.putInt(-1);
        }
      }
      if (getOpcode() == 8) {// Metric for pattern match
        TSDBUtils.encodeNullTerminatedString(bb, measure.getMetric());
        if(measure.getMetricId() != -1)bb.putInt(measure.getMetricId());
        else bb.putInt(-1);
      }
    }
    
    // Lookup indices
    if (getOpcode() == 7 || getOpcode() == 8) {
      if (getOpcode() == 7) {
        TSDBUtils.writeVarDataForTags(bb, gTags);// GroupBy Gtags
        TSDBUtils.writeVarDataForMAttr(bb, subjectMeasureCTX);//GroupBy line subject Mattr
      }
      // One block per lookup index, each laid out like a group-by entry: subject tags, group tags,
      // levels byte, MGType, MGroup and a metric list.
      for (int j = 0; j < this.reqDTO.getMetricSetToLookup().getIndicesInfo().size(); j++) {
        byte sumMemCount = (byte) this.reqDTO.getMetricSetToLookup().getIndicesInfo().get(j).getSubject().getTags().size();
            bb.put(sumMemCount);
            for (int k = 0; k < sumMemCount; k++) {
              SubjectTags indicesTags = this.reqDTO.getMetricSetToLookup().getIndicesInfo().get(j).getSubject().getTags().get(k);
                TSDBUtils.encodeNullTerminatedString(bb, indicesTags.getKey());
                TSDBUtils.encodeNullTerminatedString(bb, indicesTags.getValue(), isSubjects2Bytes);
                bb.put((byte) indicesTags.getMode());
            }
            GTagsContext indicesGTags = this.reqDTO.getMetricSetToLookup().getIndicesInfo().get(j).getgTags();
            TSDBUtils.writeVarDataForTags(bb, indicesGTags);// GroupBy Gtags
            bb.put((byte)3);// Reserver for levels
            MeasureCtx indicesMeasure = this.reqDTO.getMetricSetToLookup().getIndicesInfo().get(j).getMeasure();// GroupByKey Measure data;
            TSDBUtils.encodeNullTerminatedString(bb, mgtString);
            TSDBUtils.encodeNullTerminatedString(bb, indicesMeasure.getMgType());
            bb.putInt(indicesMeasure.getMgTypeId());
            TSDBUtils.encodeNullTerminatedString(bb, mgString);
            TSDBUtils.encodeNullTerminatedString(bb, indicesMeasure.getMg());
            bb.putInt(indicesMeasure.getMgId());
            TSDBUtils.encodeNullTerminatedString(bb, metricString);
            bb.put((byte) indicesMeasure.getMetrics().length);
            for (int i = 0; i < indicesMeasure.getMetrics().length; i++) {
              TSDBUtils.encodeNullTerminatedString(bb, indicesMeasure.getMetrics()[i]);
              if (indicesMeasure.getMetricIds().length > 0) bb.putInt(indicesMeasure.getMetricIds()[i]);
              else  bb.putInt(-1);
            }
        }
      }
    }
  
  /**
   * Writes the type's low byte, the operator, skips reserve bytes left zero by the fresh buffer,
   * then two doubles; a null value fails on unboxing and surfaces as TSDBException.
   */
  private ByteBuffer writeMetricFilter(ByteBuffer bb, short typ, byte opt, int reserve,
      Double val1, Double val2) {
    bb.put((byte) typ);
    bb.put(opt);
    bb.position(bb.position() + reserve);
    bb.putDouble(val1);
    bb.putDouble(val2);
    return bb;
  }

  /**
   * Each entry is a bit index from 0 to 7 turned into its bit, e.g. [0, 2] gives 1|4 = 5; an index
   * outside that range throws.
   */
  public static short getFilterTypeBitMask(List<Byte> filterType) {
    int[] bitMask = {1, 2, 4, 8, 16, 32, 64, 128};
    short bitValue = 0;
    for (int i = 0; i < filterType.size(); i++) {
      bitValue |= bitMask[filterType.get(i)];
    }

    return bitValue;
  }

  /**
   * Known flags keep their own bit, 8 is remapped to 0x10, and any other value is ORed in raw,
   * e.g. {1, 8} gives 0x11 = 17, which is odd and so triggers the filter.
   */
  public static short getFlagsTypeBitMask(int[] flagsType) {
    final int FLAG_FILTER = 0x1;
    final int FLAG_ExactMatch = 0x2;
    final int FLAG_ExcludeOverall = 0x4;
    final int FLAG_InverseMatch = 0x10;
    short bitValue = 0;
    for (int i = 0; i < flagsType.length; i++) {
      switch (flagsType[i]) {
        case FLAG_FILTER:
          bitValue |= FLAG_FILTER;
          break;
        case FLAG_ExactMatch:
          bitValue |= FLAG_ExactMatch;
          break;
        case FLAG_ExcludeOverall:
          bitValue |= FLAG_ExcludeOverall;
          break;
        case 8: // inverse match is requested as 8 but sent as 0x10
          bitValue |= FLAG_InverseMatch;
          break;
        default:
          bitValue |= flagsType[i];
          break;
      }
    }
    return bitValue;
  }

  /**
   * Starts at -1 and is changed only through its setter.
   */
  public short getMessageHeaderOffset() {
    return this.messageHeaderOffset;
  }

  public void setMessageHeaderOffset(short messageHeaderOffset) {
    this.messageHeaderOffset = messageHeaderOffset;
  }

  public int getMessageSize() {
    return this.messageSize;
  }

  public void setMessageSize(int messageSize) {
    this.messageSize = messageSize;
  }

  public MetaDataRequestDTO getReqDTO() {
    return this.reqDTO;
  }

  public void setReqDTO(MetaDataRequestDTO reqDTO) {
    this.reqDTO = reqDTO;
  }

  /**
   * After createByteBuffer this is the flipped packet; the next call replaces it.
   */
  public ByteBuffer getBb() {
    return this.bb;
  }

  public void setBb(ByteBuffer bb) {
    this.bb = bb;
  }

  public Logger getLog() {
    return log;
  }

  public byte getPreset() {
    return preset;
  }

  public void setPreset(byte preset) {
    this.preset = preset;
  }

  /**
   * Valid only after init has copied it from the DTO; before that it is 0, which matches no case.
   */
  public short getOpcode() {
    return opcode;
  }

  public void setOpcode(short opcode) {
    this.opcode = opcode;
  }
}
