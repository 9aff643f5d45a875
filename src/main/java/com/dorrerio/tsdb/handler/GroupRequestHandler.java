/*
 * Serializes a GroupRequestDTO into a little-endian request packet in a 64000-byte buffer.
 * createByteBuffer drives writeDataBuffer, which writes the message header, the fixed op fields,
 * the member count and preset, and then the variable data. It then patches the message size at
 * offset 0 and flips the buffer for reading. The lengths and counts written early must match the
 * variable data written later, so the write order is fixed.
 */
package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.dto.group.GroupRequestDTO;
import com.dorrerio.tsdb.dto.metadata.SubjectMeasureCtx;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.util.TSDBErrorCode;
import com.dorrerio.tsdb.util.TSDBUtils;
import com.google.gson.Gson;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GroupRequestHandler {

	private static final Logger log = LogManager.getLogger(GroupRequestHandler.class);
	private GroupRequestDTO reqDTO = null;
	/**
	 * Replaced with a new buffer on each createByteBuffer call.
	 */
	private ByteBuffer bb = null;

	public Logger getLog() {
		return log;
	}

	public GroupRequestDTO getReqDTO() {
		return reqDTO;
	}

	public void setReqDTO(GroupRequestDTO reqDTO) {
		this.reqDTO = reqDTO;
	}

	public GroupRequestHandler() {
	}

	public ByteBuffer getBb() {
		return bb;
	}

	public void setBb(ByteBuffer bb) {
		this.bb = bb;
	}

	public GroupRequestHandler(GroupRequestDTO reqDTO) {
		this.reqDTO = reqDTO;
	}

	public ByteBuffer createByteBuffer ()throws TSDBException{
		try {
			// The position after writing is the packet size. The absolute putInt at 0 stores it
			// minus its own 4 bytes, so 120 bytes written gives 116.
			int packetSize= writeDataBuffer();

			/**
			 * msgSize(place holder) of 4 bytes.
			 */
			bb.putInt(0,packetSize-4);

			// flip sets the limit to the packet end and the position to 0, so readers see exactly
			// the packet.
			bb.flip();
			if(log.isDebugEnabled()) {
				log.debug("msgSize: {}" ,packetSize);
				log.debug("bb.position: {}" ,bb.position());
			}

		} catch (Exception e) {
			log.error("Exception has occured during Create Byte Buffer Method",e);
			log.error(" group req dto {} ",new Gson().toJson(reqDTO));
			// Writing past 64000 bytes or a null DTO field ends here as a request parse error.
			throw new TSDBException(TSDBErrorCode.HTTP_CODE_500,TSDBErrorCode.TSDB_REQUEST_PARSE_CODE ,TSDBErrorCode.TSDB_REQUEST_PARSE_MESSAGE,"Exception has occured during Create Byte Buffer Method " +e.getMessage(),e);
		}
		return bb;
	}


	private int writeDataBuffer() {

		bb = ByteBuffer.allocate(64000);
		bb.order(ByteOrder.LITTLE_ENDIAN);

		/** Write Msg Header */
		TSDBUtils.writeMsgHeader(bb, 0, (byte) 3, (byte) 0, (short)0, 10, reqDTO);

		/**
		 * Write Operation Specific Data.
		 */
		writeOpData();

		writeNumMember();

		writeVarData();

		return bb.position();
	}

	private void writeOpData() {
		/** Write Limit */
		
		if ((reqDTO.getReqMetrics() & 1) ==0 && (reqDTO.getReqMetrics() & 2) == 0) {
			// The limit is 0 unless bit 0 or bit 1 of reqMetrics is set.
			bb.putShort((short)0);
		} else {
			bb.putShort(reqDTO.getMetricSuggestionLimit());
		}

		bb.position(bb.position()+6); // skip 6 reserved bytes
		
		byte flag = reqDTO.getReqMetrics();
		
		if(reqDTO.getCountMetrics())  // request only the metrics count
		{
			// Adds bit 0x20 to the metric flags.
			flag|=(1 << 5);
		}

		bb.put(flag); // metric_flags
		
		String groupAtt = reqDTO.getAttr();
		
		if (groupAtt != null) {
			// The length counts a trailing NUL, matching the attribute written at the end of
			// writeVarData.
			bb.put((byte)(groupAtt.getBytes().length + 1));
		} else {
			bb.put((byte)0);
		}

		// Written as a short; the ids themselves follow as ints in writeVarData.
		bb.putShort((short) reqDTO.getMgIds().size()); //No_of_mgIds

		int cidLen = reqDTO.getClientId().getBytes(StandardCharsets.UTF_8).length + 1;
		bb.put((byte)cidLen);

		int apidLen = reqDTO.getAppId().getBytes(StandardCharsets.UTF_8).length + 1 ;
		bb.put((byte)apidLen);
		
	}

	private void writeNumMember() {
		if (reqDTO.getSelVector() != null && reqDTO.getSelVector().length() > 0 ) {
			// "a>b>c" gives 3; String.split drops trailing empty parts, so "a>b>" gives 2,
			// matching the parts writeVarData writes.
			int numOfMembers = reqDTO.getSelVector().split(">").length;
			bb.put((byte)numOfMembers);
		} else {
			// -1 (0xFF) marks that there is no selection vector.
			bb.put((byte)-1);
		}
		bb.put(TSDBUtils.findPreset(reqDTO.getDuration()));
	}

	private void writeVarData() {

		/** Write client id and app id */
		TSDBUtils.writeVarDataForClientAndAppId(bb, reqDTO.getClientId(), reqDTO.getAppId());

		/** Write Selection Vector */
		if (reqDTO.getSelVector() != null && !reqDTO.getSelVector().equals("")) {

			String[] vectors = reqDTO.getSelVector().split(">");
			for (String vector: vectors){    
				if(vector != null) { 
					
					bb.put((byte)(vector.getBytes(StandardCharsets.UTF_8).length+1));
					// Each part is a length byte that counts its UTF-8 bytes and the NUL, followed
					// by those NUL-terminated bytes.
					bb.put((vector+"\0").getBytes(StandardCharsets.UTF_8));
				}
			}
		} 

		/** Write mg ids */
		if(reqDTO.getMgIds().size() != 0) {
			for(int i = 0; i< reqDTO.getMgIds().size(); i++) {

				int mg_id = reqDTO.getMgIds().get(i);
				// Four bytes per id, in list order.
				bb.putInt(mg_id);
			}
		}

		/** Write GroupBy Attribute */
		SubjectMeasureCtx subMesCTX = reqDTO.getGrpBy();

		if(subMesCTX != null) {
			TSDBUtils.writeVarDataForMAttr(bb, subMesCTX);
		} else {
			// A single zero byte stands for no group-by attribute.
			bb.put((byte)0);
		}

		/** Write Group Attribute */
		if(reqDTO.getAttr()!=null) {
			// NUL-terminated; its length was written earlier in writeOpData.
			bb.put((reqDTO.getAttr()+"\0").getBytes());
		}
	}
}
