/*
 * Encodes a group metadata request into a little-endian ByteBuffer that starts with a length
 * prefix. createByteBufferForGroupMetaData gets a fresh buffer from initGroupMetaRequest. It then
 * writes the message header, the fixed common fields and the variable query section in that order,
 * and finally patches the length and flips the buffer. The common fields announce what later
 * sections hold (string lengths, filter presence, entry count), so they must agree with what
 * writeGroupMetaDataQuery writes afterwards. The buffer, opcode and preset are kept in fields and
 * replaced on each call.
 */
package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.dto.common.GTagsContext;
import com.dorrerio.tsdb.dto.common.MeasureCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.metadata.GroupMetaDataRequest;
import com.dorrerio.tsdb.dto.metadata.SubjectMeasureCtx;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.util.TSDBErrorCode;
import com.dorrerio.tsdb.util.TSDBUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GroupMetaDataReqHandler {

	private static final Logger log = LogManager.getLogger(GroupMetaDataReqHandler.class);

	private short messageHeaderOffset = -1;
	private int messageSize = -1;
	private short opcode;
	private GroupMetaDataRequest reqDTO;
	private ByteBuffer bb = null;
	private byte preset;

	public GroupMetaDataReqHandler(GroupMetaDataRequest reqDTO){
		this.reqDTO = reqDTO;
	}

	/**
	 * Works from the reqDTO passed in, not the one given to the constructor.
	 */
	public ByteBuffer createByteBufferForGroupMetaData(GroupMetaDataRequest reqDTO) throws TSDBException {

		try {

			initGroupMetaRequest(reqDTO);
			// The buffer starts at position 0, so the returned position is the total byte count.
			int packetSize = writeGroupMetaDataInBuffer(this.bb,reqDTO);
			// The first 4 bytes hold the size of everything after them: a 120-byte packet stores
			// 116. The absolute put leaves the position unchanged.
			bb.putInt(0,packetSize-4);
			// flip sets the limit to the bytes written and rewinds to 0, so the caller reads
			// exactly the packet.
			bb.flip();

			if(log.isDebugEnabled()) {
				log.debug("packetSize: {}", packetSize);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a BufferOverflowException when the request exceeds 64000
			// bytes, is reported as a request parse error with HTTP 500.
			throw new TSDBException(TSDBErrorCode.HTTP_CODE_500,TSDBErrorCode.TSDB_REQUEST_PARSE_CODE,TSDBErrorCode.TSDB_REQUEST_PARSE_MESSAGE, "Exception has occurred in createByteBuffer method"+e.getMessage(),e);
		}

		return bb;

	}

	private int writeGroupMetaDataInBuffer(ByteBuffer bb, GroupMetaDataRequest reqDTO){
		TSDBUtils.writeMsgHeader(bb,0,(byte)2,(byte)0,(short)0,10,reqDTO);

		writeGroupMetaDataCommonInfo(reqDTO,bb);

		writeGroupMetaDataQuery(reqDTO,bb);

		return bb.position();
	}

	private void initGroupMetaRequest(GroupMetaDataRequest reqDTO) {

		// Each request gets a new 64000-byte buffer whose unwritten bytes are zero, which is what
		// skipped padding holds.
		this.bb = ByteBuffer.allocate(64000);
		this.bb.order(ByteOrder.LITTLE_ENDIAN);
		setOpcode(reqDTO.getOpType());
		setPreset(TSDBUtils.findPreset(reqDTO.getDuration()));
	}

	/**
	 * The client and app id strings come first, then the filter block only when a filter exists,
	 * matching the flag in the common info, then one subject/measure entry per group query.
	 */
	private void writeGroupMetaDataQuery(GroupMetaDataRequest reqDTO, ByteBuffer bb){
		TSDBUtils.writeVarDataForClientAndAppId(bb, reqDTO.getClientId(),reqDTO.getAppId());

		if(reqDTO.getFt() != null){
			writeMetricFilter(bb,getFilterTypeBitMask(reqDTO.getFt().getTyp()),
					TSDBUtils.findMtOperatorType(reqDTO.getFt().getOpt()),reqDTO.getFt().getVal1(),
					reqDTO.getFt().getVal2());
		}
		writeSubjectAndMeasureForGroupQuery(bb,reqDTO.getGrpQuery());
	}

	/**
	 * Writes a fixed 24-byte block: a type-mask byte, an operator byte, 6 zero padding bytes and
	 * two doubles. A null val1 or val2 fails on unboxing.
	 */
	private void writeMetricFilter(ByteBuffer bb,short typ,byte opt,Double val1,Double val2){
		bb.put((byte)typ);
		bb.put(opt);
		bb.position(bb.position()+6);
		bb.putDouble(val1);
		bb.putDouble(val2);
	}

	/**
	 * Each list value is a bit index from 0 to 7: [0, 3] gives 1 | 8 = 9. Any index outside 0–7
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static short getFilterTypeBitMask(List<Byte> filterType){
		int[] BITMASK = { 1,2,4,8,16,32,64,128 };
		short bitValue = 0;

		for (Byte aByte : filterType)
			bitValue |= BITMASK[aByte];

		return bitValue;
	}

	/**
	 * Maps flag codes 1, 2, 4 and 8 to bits 1, 2, 4 and 16, OR-ing them together, so {1, 8} gives
	 * 17. Any other code resets the result to 0 and drops the bits gathered so far, so {1, 3, 2}
	 * gives 2.
	 */
	public static short getFlagsTypeBitMask(int[] flagsType){
		int FLAG_FILTER = 1;
		int FLAG_ExactMatch = 2;
		int FLAG_ExcludeOverall = 4;
		int FLAG_InverseMatch = 16;
		short bitValue = 0;

		for (int j : flagsType) {
			switch (j) {
				case 1:
					bitValue |= FLAG_FILTER;
					break;
				case 2:
					bitValue |= FLAG_ExactMatch;
					break;
				case 4:
					bitValue |= FLAG_ExcludeOverall;
					break;
				case 8:
					bitValue |= FLAG_InverseMatch;
					break;
				default:
					bitValue = 0;
					break;
			}
		}
		return bitValue;
	}

	private void writeSubjectAndMeasureForGroupQuery(ByteBuffer bb, List<SubjectMeasureCtx> grpQuery){

		// Loop for subject subjectAndMeasureTab
		for (SubjectMeasureCtx query : grpQuery) {
			writeSubjectAndMeasure(bb,query.getSubject(),query.getMeasure(),query.getgTags());
		}
	}

	private void writeSubjectAndMeasure(ByteBuffer bb, SubjectContext subjectContext, MeasureCtx measure,GTagsContext gTags) {

		// Counts are written as single bytes, so 256 tags would be written as 0.
		bb.put((byte) subjectContext.getTags().size());

		for (SubjectTags tags : subjectContext.getTags()) {
			TSDBUtils.encodeNullTerminatedString(bb, tags.getKey());
			TSDBUtils.encodeNullTerminatedString(bb, tags.getValue());
			bb.put((byte) tags.getMode());
		}

		// The count is fixed at three because exactly three measure entries follow: MGType with
		// its id, MGroup with its id, and Metric with its list of names.
		int measureSize = 3;
		bb.put((byte) measureSize);
		String mgtString = "MGType";
		String mgString = "MGroup";
		String metricString = "Metric";

		TSDBUtils.encodeNullTerminatedString(bb, mgtString);
		TSDBUtils.encodeNullTerminatedString(bb, measure.getMgType());
		bb.putInt(measure.getMgTypeId());

		TSDBUtils.encodeNullTerminatedString(bb, mgString);
		TSDBUtils.encodeNullTerminatedString(bb, measure.getMg());
		bb.putInt(measure.getMgId());

		TSDBUtils.encodeNullTerminatedString(bb, metricString);
		bb.put((byte) measure.getMetrics().length);

		for (int i = 0; i < measure.getMetrics().length; i++) {
			// The length counts the UTF-8 bytes and the trailing NUL: "cpu" is written as 4 followed
			// by "cpu\0".
			int metricValLen = measure.getMetrics()[i].getBytes(StandardCharsets.UTF_8).length + 1;
			bb.put((byte) metricValLen);
			String metricVal = measure.getMetrics()[i] + "\0";
			bb.put(metricVal.getBytes(StandardCharsets.UTF_8));

			// When no metric ids are given, every metric is written with id -1.
			if (measure.getMetricIds().length > 0)
				bb.putInt(measure.getMetricIds()[i]);
			else
				bb.putInt(-1);
		}
		TSDBUtils.writeVarDataForTags(bb, gTags);

	}

	private void writeGroupMetaDataCommonInfo(GroupMetaDataRequest reqDTO, ByteBuffer bb) {

		// Start and end are divided by 1000 and truncated to int, so 5999 becomes 5.
		int sTime = (int) (reqDTO.getDuration().getSt() / 1000);
		int eTime = (int) (reqDTO.getDuration().getEt() / 1000);
		bb.putInt(sTime);
		bb.putInt(eTime);
		bb.putInt(reqDTO.getDuration().getViewBy());
		bb.putInt(reqDTO.getTr());

		// Both lengths count the UTF-8 bytes and the NUL; the strings themselves are written later
		// by writeVarDataForClientAndAppId.
		int clientIdLen = reqDTO.getClientId().getBytes(StandardCharsets.UTF_8).length + 1;
		// this.bb is the same buffer as the bb parameter when the call comes through
		// writeGroupMetaDataInBuffer.
		this.bb.put((byte) clientIdLen);
		int appIdLen = reqDTO.getAppId().getBytes(StandardCharsets.UTF_8).length + 1;
		this.bb.put((byte) appIdLen);
		// The preset is computed again from the duration rather than read from the preset field.
		bb.put(TSDBUtils.findPreset(reqDTO.getDuration()));
		// This flag tells the reader whether the block written by writeMetricFilter follows the id
		// strings.
		if (reqDTO.getFt() != null) {
			bb.put((byte) 1);
		}
		else {
			bb.put((byte) 0);
		}

		// The entry count goes out as a short and matches the number of entries
		// writeSubjectAndMeasureForGroupQuery writes.
		bb.putShort((short)reqDTO.getGrpQuery().size());
		bb.putShort(reqDTO.getLimit());

	}

	public int getMessageSize() {
		return messageSize;
	}

	public void setMessageSize(int messageSize) {
		this.messageSize = messageSize;
	}

	public short getOpcode() {
		return opcode;
	}

	public void setOpcode(short opcode) {
		this.opcode = opcode;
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
}
