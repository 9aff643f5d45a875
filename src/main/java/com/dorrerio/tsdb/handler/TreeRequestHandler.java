/*
 * Serializes a tree request into a little-endian binary packet. createByteBuffer calls
 * writeDataBuffer, which allocates a new 64000-byte buffer and writes the message header, then the
 * fixed operation fields, then variable data chosen by op type, and returns the end position as
 * the packet size. createByteBuffer then patches the first int with that size and flips the buffer
 * for reading. Each build replaces bb, so a buffer given through setBb is discarded, and
 * writeOpData reads reqDTO, so it must be set before createByteBuffer is called.
 */
package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.commons.pool.socket.TSDBSocketConfiguration;
import com.dorrerio.tsdb.dto.common.MeasureCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.tree.TreeRequestDTO;
import com.dorrerio.tsdb.util.TSDBUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TreeRequestHandler {
	
	public TreeRequestHandler() {
  }

	public TreeRequestHandler(TreeRequestDTO reqDTO) {
		this.reqDTO = reqDTO;
	}

	private static final Logger log = LogManager.getLogger(TreeRequestHandler.class);

	private TreeRequestDTO reqDTO = null;

	private ByteBuffer bb = null;

	public TreeRequestDTO getReqDTO() {
		return reqDTO;
	}

	public void setReqDTO(TreeRequestDTO reqDTO) {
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

	public ByteBuffer createByteBuffer() {

		int packetSize = writeDataBuffer();

		// The length field excludes its own 4 bytes, so a 120-byte packet stores 116. The absolute
		// putInt leaves the position at the end, so flip still covers the whole packet.
		bb.putInt(0, packetSize - 4);
		/* Preparing ByteBuffer of required size */
		bb.flip();// writing ByteBuffer

		if (log.isDebugEnabled()) {
			log.debug("msgSize: {},bb.position: {}", packetSize, bb.position());
		}

		return bb;
	}

	private int writeDataBuffer() {

		bb = ByteBuffer.allocate(64000);
		bb.order(ByteOrder.LITTLE_ENDIAN);

		// first write the header
		int version = 1;
		// The subject-field width setting selects header version 3 instead of 1. It is also passed
		// to the subject encoder for search level 5.
		boolean isSubjects2Bytes = TSDBSocketConfiguration.SUBJECT_FIELD_2_BYTES;
		if (isSubjects2Bytes)
			version = 3;

		TSDBUtils.writeMsgHeader(bb, 0, (byte) version, (byte) 0, (short) 0, 10, reqDTO);

		writeOpData();

		// Op type 1 writes only the client and app ids. Type 2 adds the node id decoded from hex.
		// Type 3 adds either a subject/measure lookup or a search pattern. Any other type gets
		// only the header and op data.
		switch (reqDTO.getOpType()) {

		case 1:
			TSDBUtils.writeVarDataForClientAndAppId(bb, reqDTO.getClientId(), reqDTO.getAppId());
			break;

		case 2:
			TSDBUtils.writeVarDataForClientAndAppId(bb, reqDTO.getClientId(), reqDTO.getAppId());
			bb.put(TSDBUtils.hexStringToByteArray(reqDTO.getId()));
			break;

		case 3:
			TSDBUtils.writeVarDataForClientAndAppId(bb, reqDTO.getClientId(), reqDTO.getAppId());
			// search level 5 requests a subject/measure lookup instead of a text pattern
			if (reqDTO.getSearchLevel() == 5)
				writeRequestSubjectMeasure(isSubjects2Bytes);
			else
				writeSearchPattern();
			break;
		default:
			if (log.isDebugEnabled())
				log.debug("Invalid Message Type for Tree Request");
		}

		return bb.position();
	}

	private void writeOpData() {

		if (log.isDebugEnabled())
			log.debug("reqDTO: {}", reqDTO);

		// Start and end are divided by 1000 and truncated to int, so 1500 becomes 1.
		int sTime = (int) (reqDTO.getDuration().getSt() / 1000L);
		int eTime = (int) (reqDTO.getDuration().getEt() / 1000L);

		bb.putInt(sTime);
		bb.putInt(eTime);
		bb.putInt(reqDTO.getTr() == -1 ? -1 : reqDTO.getTr());
		// Both lengths count the UTF-8 bytes and the terminating null and are cast to a byte, so ids
		// longer than 254 bytes wrap.
		int clientIdLen = reqDTO.getClientId().getBytes(StandardCharsets.UTF_8).length + 1;
		bb.put((byte) clientIdLen); // gtLen
		int appIdLen = reqDTO.getAppId().getBytes(StandardCharsets.UTF_8).length + 1; // paLen
		bb.put((byte) appIdLen);
		bb.put(TSDBUtils.findPreset(reqDTO.getDuration()));

		// padding byte
		if (1 == reqDTO.getOpType()) {
			// Op type 1 leaves this byte zero from allocation, where types 2 and 3 write their
			// level byte.
			bb.position(bb.position() + 1);
		}
		if (2 == reqDTO.getOpType()) {
			bb.put(reqDTO.getExpandLevel());
		}
		// Op type 3 writes the level, a short limit and the mode, then skips 5 bytes of padding.
		if (3 == reqDTO.getOpType()) {
			bb.put(reqDTO.getSearchLevel());
			bb.putShort(reqDTO.getSearchLimit());
			bb.put(reqDTO.getSearchMode());

			// padding byte
			bb.position(bb.position() + 5);
		}

		if (log.isDebugEnabled())
			log.debug("bb.position: {}", bb.position());
	}

	private void writeSearchPattern() {
		String sPattern = reqDTO.getSearchPattern() + "\0";
		// getBytes() uses the platform default charset, and the appended \0 supplies the
		// terminator.
		bb.put(sPattern.getBytes());
	}

	private void writeRequestSubjectMeasure(boolean isSubjects2Bytes) {

		MeasureCtx measureObj = reqDTO.getMeasure();
		SubjectContext subObj = reqDTO.getSubject();
		List<SubjectTags> subTags = subObj.getTags();
		String mgtString = "mgType";
		String mgString = "mg";
		String metricString = "metric";

		// The tag count is cast to one byte, so counts above 255 wrap.
		byte subLevelCount = (byte) subTags.size();
		bb.put(subLevelCount);

		for (SubjectTags keyVal : subTags) {

			TSDBUtils.encodeNullTerminatedString(bb, keyVal.getKey());
			TSDBUtils.encodeNullTerminatedString(bb, keyVal.getValue(), isSubjects2Bytes);
			// Each tag is written as its key, then its value, whose width follows the 2-byte
			// setting, then its mode byte.
			bb.put((byte) keyVal.getMode());
		}

		// measure
		if (log.isTraceEnabled())
			log.trace(" measure position: {}", bb.position());

		// The count of 3 announces the mgType, mg and metric entries. Each entry is written as a
		// label string, its value string and an int id.
		bb.put((byte) 3);

		TSDBUtils.encodeNullTerminatedString(bb, mgtString);
		TSDBUtils.encodeNullTerminatedString(bb, measureObj.getMgType());
		bb.putInt(measureObj.getMgTypeId());

		TSDBUtils.encodeNullTerminatedString(bb, mgString);
		TSDBUtils.encodeNullTerminatedString(bb, measureObj.getMg());
		bb.putInt(measureObj.getMgId());

		TSDBUtils.encodeNullTerminatedString(bb, metricString);
		TSDBUtils.encodeNullTerminatedString(bb, measureObj.getMetric());
		bb.putInt(measureObj.getMetricId());

		if (log.isTraceEnabled())
			log.trace("in subMetric final pos is : {}", bb.position());

		// The global tags follow the measure section.
		TSDBUtils.writeVarDataForTags(bb, reqDTO.getgTags());
	}
}
