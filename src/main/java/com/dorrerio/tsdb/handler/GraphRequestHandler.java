package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.dto.graph.GraphRequestDTO;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.util.TSDBUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @description: this class is used to write data for Graph
 */
public class GraphRequestHandler {

	public GraphRequestHandler() {
		super();
	}

	public GraphRequestHandler( GraphRequestDTO reqDTO) {
		super();
		this.reqDTO = reqDTO;
	}

	private static final Logger log = LogManager.getLogger(GraphRequestHandler.class);
	
	private GraphRequestDTO reqDTO = null;
	private ByteBuffer bb = null;

	public Logger getLog() {
		return log;
	}

	public GraphRequestDTO getReqDTO() {
		return reqDTO;
	}

	public void setReqDTO(GraphRequestDTO reqDTO) {
		this.reqDTO = reqDTO;
	}

	public ByteBuffer getBb() {
		return bb;
	}

	public void setBb(ByteBuffer bb) {
		this.bb = bb;
	}

	/**
	 * @description: This method is used to create ByteBuffer and call writeDataBuffer method
	 * *@return: <b>bb<b> returns data buffer
	 * @throws TSDBException
	 */
	public ByteBuffer createByteBuffer() throws TSDBException {

		// The first 4 bytes hold the packet length minus that field, and flip leaves the buffer
		// ready to read from position 0.
		int packetSize = writeDataBuffer(); // fill buffer and return length of whole packet
		bb.putInt(0, (packetSize) - 4);
		bb.flip();

		if (log.isDebugEnabled()) {
			log.debug("msgSize: {}", packetSize);
			log.debug("bb.position(): {}", bb.position());
		}
		return bb;
	}
	
	/**
	 * @description: This method is used to create Graph Request ByteBuffer based on GraphRequestDTO value.
	 * @return: <b>bb.position()<b> returns position of data buffer.
	 * @throws TSDBException
	 */
	private int writeDataBuffer() throws TSDBException {
		// A fresh 64000-byte little-endian buffer is used per call.
		bb = ByteBuffer.allocate(64000);
		bb.order(ByteOrder.LITTLE_ENDIAN);

		// Op type 17 uses header version 3. Every other op type uses version 4.
		if (reqDTO.getOpType() == 17) {
			TSDBUtils.writeMsgHeader(bb, 0, (byte) 3, (byte) 0, (short) 0, (byte) 10, reqDTO);
		} else {
			TSDBUtils.writeMsgHeader(bb, 0, (byte) 4, (byte) 0, (short) 0, (byte) 10,
					reqDTO);
		}
		writeOpData();
		TSDBUtils.writeVarDataForClientAndAppId(bb, reqDTO.getClientId(), reqDTO.getAppId());
		// Only op type 17 carries a group name, matching the length byte written at the end of
		// writeOpData.
		if (reqDTO.getOpType() == 17) {
			if (reqDTO.getGrpName() != null && !reqDTO.getGrpName().isEmpty())
				bb.put((reqDTO.getGrpName() + "\0").getBytes(StandardCharsets.UTF_8));
		} 
		return bb.position();
	}

	/**
	 * @description: This method is used to write Op Data
	 * @throws TSDBException
	 */
	private void writeOpData() throws TSDBException {

		// Milliseconds are truncated to whole seconds and narrowed to int. For example, 1500 ms
		// becomes 1.
		int sTime = (int) (reqDTO.getDuration().getSt()/1000L);
		int eTime = (int) (reqDTO.getDuration().getEt()/1000L);
		bb.putInt(sTime);
		bb.putInt(eTime);
		bb.putInt((reqDTO.getTr() == -1) ? -1 : reqDTO.getTr());
		bb.putInt((reqDTO.getMgId() == -1) ? -1 : reqDTO.getMgId());
		// The length counts the UTF-8 bytes and the trailing NUL and is cast to a byte.
		int clientIdLen = reqDTO.getClientId().getBytes(StandardCharsets.UTF_8).length + 1;
		bb.put((byte) clientIdLen);
		int appIdLen = reqDTO.getAppId().getBytes(StandardCharsets.UTF_8).length + 1;
		bb.put((byte) appIdLen);
		// A preset byte derived from the duration follows the two length bytes.
		bb.put(TSDBUtils.findPreset(reqDTO.getDuration()));

		if (reqDTO.getOpType() == 17) {
			bb.put((reqDTO.getGrpName() != null && !reqDTO.getGrpName().isEmpty())
					? (byte) (reqDTO.getGrpName().getBytes(StandardCharsets.UTF_8).length + 1)
					: 0);
		} else {
			// Other op types send a zero group-name length and no group-name bytes.
			bb.put((byte) 0);
		}
	}
}
