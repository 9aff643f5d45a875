/*
 * Builds a little-endian request packet for a derived view expression from the DTO held in the
 * reqDTO field. createByteBuffer drives writeDataBuffer, which writes the message header, then
 * fixed op data (ids, one-byte string lengths, type and a pad byte), then the NUL-terminated
 * strings whose lengths were just written. It then patches a length prefix at offset 0 and flips
 * the buffer for reading. Each call allocates a fresh 64000-byte buffer into the bb field, so
 * getBb returns the last packet built.
 */
package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.commons.pool.socket.TSDBSocketConfiguration;
import com.dorrerio.tsdb.dto.derivedViewExpression.DerivedViewExpressionReqDTO;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.util.TSDBErrorCode;
import com.dorrerio.tsdb.util.TSDBUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @description : this class is used to write data for Derived view 
 * 
 * */
public class DerivedViewExpRequestHandler {
private static final Logger log = LogManager.getLogger(DerivedViewExpRequestHandler.class);
	
	private int msgSize;
	private short opcode;
	private ByteBuffer bb;
	private DerivedViewExpressionReqDTO reqDTO; 
	private byte preset;
	
	/**
	 * The packet is built from the reqDTO field, set by the constructor or setReqDTO. Any failure
	 * is rethrown as a request-parse TSDBException with HTTP 500, for example a non-numeric metric
	 * group id, a null client id, or more than 64000 bytes.
	 */
	public ByteBuffer createByteBuffer(DerivedViewExpressionReqDTO reqDTO) throws TSDBException {
		
		try {
			
			int packetSize = writeDataBuffer(); // fill buffer and return length of whole packet
			// The prefix excludes its own four bytes, so a 120-byte packet stores 116. flip then
			// sets the limit to 120 and the position to 0, so the position logged below is 0.
			bb.putInt(0, (packetSize) - 4);
			bb.flip();
		
			if(log.isDebugEnabled()) {
				log.debug("msgSize: {}" , packetSize);
				log.debug("bb.position(): {}", bb.position());
			}
		}
		catch (Exception e) {
			throw new TSDBException(TSDBErrorCode.HTTP_CODE_500 , TSDBErrorCode.TSDB_REQUEST_PARSE_CODE , TSDBErrorCode.TSDB_REQUEST_PARSE_MESSAGE, "Exception has occured in createByteBuffer method" + e.getMessage() , e);
		}
		
		return bb;
	}
	
	/**
	 * @description : This method is used to write op data and variable data.
	 * @return : <b>bb</b> : This method returns position of ByteBuffer.
	 * @throws TSDBException
	 */
	private int writeDataBuffer() throws TSDBException {
		bb = ByteBuffer.allocate(64000);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		
		byte version;
		boolean isSubjects2Bytes = TSDBSocketConfiguration.SUBJECT_FIELD_2_BYTES;
		
		// The header version is 3 when subject fields are configured as two bytes, otherwise 1.
		version = (isSubjects2Bytes) ? (byte) 3 : 1;
		// The header goes first at offset 0, and op data and variable data follow in that order.
		// writeVarData must emit the strings in the same order their length bytes are written in
		// writeOpData.
		TSDBUtils.writeMsgHeader(bb , 0 , version, (byte)0, (short)0, (byte)10 , reqDTO); 
		writeOpData();
		writeVarData();
		return bb.position();
	}
	
	/**
	 * @description: This method is used to write Op data. 
	 */
	private void writeOpData() throws TSDBException {
		
		bb.putInt(reqDTO.getTr());
		bb.putInt(Integer.parseInt(reqDTO.getMetricGroupId()));
		// Any negative metric id is sent as -1.
		bb.putShort(reqDTO.getMetricId() < 0 ? (short)-1 : reqDTO.getMetricId());
		// String lengths count the UTF-8 bytes and the trailing NUL and are cast to byte. A 255-byte
		// id gives 256, which is stored as 0.
		byte clientIdLen = (byte) (reqDTO.getClientId().getBytes(StandardCharsets.UTF_8).length +  1);
		byte appIdLen = (byte) (reqDTO.getAppId().getBytes(StandardCharsets.UTF_8).length + 1);
		bb.put(clientIdLen);
		bb.put(appIdLen);
		// A null or empty name gets length 0, and writeVarData then omits its bytes using the same
		// test.
		byte mgNameLen = (byte) ((reqDTO.getMgName() != null && !reqDTO.getMgName().isEmpty()) ? reqDTO.getMgName().getBytes(StandardCharsets.UTF_8).length + 1 : 0) ;
		byte metricNameLen =  (byte) ((reqDTO.getMetricName() != null && !reqDTO.getMetricName().isEmpty()) ? reqDTO.getMetricName().getBytes(StandardCharsets.UTF_8).length + 1 : 0) ;
		bb.put(mgNameLen);
		bb.put(metricNameLen);
		bb.put(reqDTO.getType());
		// Skips one byte, which stays zero because allocate zero-fills the buffer.
		bb.position(bb.position() + 1);
		
	}
	
	/**
	 * Client and app ids come first, then the group and metric names, each with a trailing NUL,
	 * matching the order of their length bytes.
	 */
	private void writeVarData() {
		TSDBUtils.writeVarDataForClientAndAppId(bb, reqDTO.getClientId(), reqDTO.getAppId());
		if(reqDTO.getMgName() != null && !reqDTO.getMgName().isEmpty())
		bb.put((reqDTO.getMgName() + "\0").getBytes(StandardCharsets.UTF_8));
		if(reqDTO.getMetricName() != null && !reqDTO.getMetricName().isEmpty())
		bb.put((reqDTO.getMetricName() + "\0").getBytes(StandardCharsets.UTF_8));
		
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

	public ByteBuffer getBb() {
		return bb;
	}
	public void setBb(ByteBuffer bb) {
		this.bb = bb;
	}
	public DerivedViewExpressionReqDTO getReqDTO() {
		return reqDTO;
	}

	public void setReqDTO(DerivedViewExpressionReqDTO reqDTO) {
		this.reqDTO = reqDTO;
	}

	public byte getPreset() {
		return preset;
	}

	public void setPreset(byte preset) {
		this.preset = preset;
	}
	
	public DerivedViewExpRequestHandler(DerivedViewExpressionReqDTO reqDTO) {
		super();
		this.reqDTO = reqDTO;
	}

	
	
}
