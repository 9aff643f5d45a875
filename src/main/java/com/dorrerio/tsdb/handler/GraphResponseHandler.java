/*
 * Turns a graph-query reply buffer into a GraphResponseDTO. createResponseDTO delegates to
 * parseResponseToBufferresponse, which reads the message and response-time headers first. When the
 * opcode is the TSDB error code, or is neither 5 nor 17, it returns early with an error Status.
 * Otherwise it hands the body to parseVariableData, which reads the group fields and then one
 * metric entry per set. Every read is relative, so the buffer must be positioned at the message
 * header on entry, and the read order must match the reply layout.
 */
package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.bufferresponse.dto.common.MessageHeader;
import com.dorrerio.tsdb.bufferresponse.dto.common.ResponseTimeHeader;
import com.dorrerio.tsdb.dto.common.Status;
import com.dorrerio.tsdb.dto.graph.GraphDescriptionCtx;
import com.dorrerio.tsdb.dto.graph.GraphResponseDTO;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.util.TSDBErrorCode;
import com.dorrerio.tsdb.util.TSDBUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GraphResponseHandler {

	private static final Logger log = LogManager.getLogger(GraphResponseHandler.class);
	
	/**
	 * This method will parse the response from TSDBClient to TSDBGraphResponseDTO
	 * 
	 * @param repBuffer Response byte buffer
	 * @param opType opType of request
	 * @return response DTO
	 * @throws TSDBException 
	 */
	public GraphResponseDTO createResponseDTO (ByteBuffer repBuffer, int opType) throws TSDBException{

		GraphResponseDTO graphResponseDTO = null;
		try {
			graphResponseDTO = parseResponseToBufferresponse(repBuffer, opType);

		} catch (TSDBException e) {
			// TSDBExceptions already carry their own codes, so they pass through unchanged;
			// anything else, such as a buffer underflow on a short reply, becomes a 500 parse
			// error.
			throw e;

		} catch (Exception e) {
			throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE, TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE, "Exception in parsing TSDBGraphResponseDTO" + e.getMessage(), e);
		}

		if(log.isDebugEnabled()) {
			log.debug("TSDB GRAPH RESPONSE: {}", graphResponseDTO);
		}
		return graphResponseDTO;
	}
	
	/**
	 * This method will parse the response Byte Buffer
	 * @param repBuffer
	 *            Response byte buffer which is produce by TSDB
	 * @param opType
	 *            Operation Type of request.
	 * @return parsed graph response
	 */
	public GraphResponseDTO parseResponseToBufferresponse(ByteBuffer repBuffer, int opType) throws TSDBException {

		// A null buffer yields this empty DTO rather than an error.
		GraphResponseDTO graphRes = new GraphResponseDTO();
		
		try {
		if(repBuffer != null){
			if(log.isDebugEnabled()) {
				log.debug("Parsing response ByteBuffer to GraphBufferResponse ..........");
			}

			MessageHeader messageHeader = TSDBUtils.parseMsgHeader(repBuffer);
			ResponseTimeHeader responseTimeHeader = TSDBUtils.parseRtHeader(repBuffer);

			// An error reply carries a message instead of graph data, so the status is built from
			// it and parsing stops here.
			if(messageHeader.getOpcode() == TSDBErrorCode.TSDB_QUERY_ERROR_OP_CODE) {
				graphRes.setStatus(TSDBUtils.parseTSDBErrorMessage(repBuffer, responseTimeHeader.getTsdbNodes(), responseTimeHeader.getTsdbRespTime()));
				graphRes.setRsTime(responseTimeHeader.getRespTime());
				graphRes.setTxName(TSDBUtils.parseTxName(repBuffer, messageHeader.getTxNameOffset()));
				return graphRes;
			}

			// Only opcodes 5 and 17 are taken as graph replies; any other opcode ends with a 400
			// status.
			if(messageHeader.getOpcode() != 5 && messageHeader.getOpcode() != 17) {
				messageHeader.setOpcode((short)TSDBErrorCode.TSDB_QUERY_ERROR_OP_CODE);
				graphRes.setStatus(new Status(TSDBErrorCode.HTTP_CODE_400, TSDBErrorCode.TSDB_QUERY_INVALID_RESPONSE_OP_CODE, TSDBErrorCode.TSDB_INVALID_OP_CODE_MESSAGE, "Invalid OpCode sent from TSDB in Response of Graph API"));
				graphRes.setRsTime(responseTimeHeader.getRespTime());
				graphRes.setTxName(TSDBUtils.parseTxName(repBuffer, messageHeader.getTxNameOffset()));
				return graphRes;
			}

			// getShort is signed, so a count above 32767 arrives negative, and the loop in
			// parseVariableData then reads no entries.
			int numSet = repBuffer.getShort();
			
			//Move ahead by 6 bytes to move past the filler bytes
			repBuffer.position(repBuffer.position() + 6);
			parseVariableData(repBuffer, graphRes, numSet, responseTimeHeader, opType);

			graphRes.setRsTime(responseTimeHeader.getRespTime());
			graphRes.setTxName(TSDBUtils.parseTxName(repBuffer, messageHeader.getTxNameOffset()));
			return graphRes;
		}
		// Every non-null path returns above, so this is reached only for a null buffer.
		if(log.isDebugEnabled()) {
			log.debug("after parsing the Graph C response from TSDB: {}", graphRes);
		}
	}catch(Exception e){
		throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE,TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE, "Exception in parsing TSDBGraph response"+e.getMessage(),e);
	}

		return graphRes;
	}

	/**
	 * Reads the body after the fixed header, in this order: per-node response times for tsdbCount
	 * nodes, the int group id, a 4-byte global id rendered as hex, the group name and description,
	 * group attributes when opType is 5, then numSet metric entries.
	 */
	public void parseVariableData(ByteBuffer bb, GraphResponseDTO graphResDTO, int numSet, ResponseTimeHeader responseTimeHeader, int opType){

		int tsdbCount = responseTimeHeader.getTsdbNodes();
		TSDBUtils.parseTsdbResponseTime(bb, tsdbCount, responseTimeHeader.getRespTime());
		
		graphResDTO.setMgId(bb.getInt());

		byte [] grpGlobalIdByteArray = new byte[4];
		bb.get(grpGlobalIdByteArray);
		String byteArrayToHexString = TSDBUtils.byteArrayToHexString(grpGlobalIdByteArray);

		graphResDTO.setGlbMgId(byteArrayToHexString);
		// Length bytes are masked to be unsigned: a stored 0xC8 gives 200, not -56. The strings
		// are decoded with the platform default charset.
		int grpNameLen = bb.get() & 0xFF;
		byte [] grpName = new byte[grpNameLen];
		bb.get(grpName, 0, grpNameLen);
		graphResDTO.setGroupName(new String(grpName));

		int grpDescLen = bb.getShort() & 0xFFFF;
		byte [] grpDesc = new byte[grpDescLen];
		bb.get(grpDesc, 0, grpDescLen);
		graphResDTO.setGroupDesc(new String(grpDesc));

		// For other op types the next byte already starts the first metric entry.
		if (opType == 5) {
		TSDBUtils.parseVariableDataForMAttr(bb, graphResDTO);
		}

		List<GraphDescriptionCtx> graphDescriptionCtxList = new ArrayList<>();

		// Each entry holds a 1-byte name length and name, a 2-byte description length and
		// description, and a short metric id, followed by attributes when opType is 5.
		for (int i = 0; i < numSet; i++) {
			GraphDescriptionCtx graphDescriptionCtx = new GraphDescriptionCtx();
			int mtNameLen = bb.get() & 0xFF;
			byte [] mtName = new byte[mtNameLen];
			bb.get(mtName, 0, mtNameLen);
			graphDescriptionCtx.setName(new String(mtName));
			
			int mtDescLen = bb.getShort() & 0xFFFF;
			byte [] mtDesc = new byte[mtDescLen];
			bb.get(mtDesc, 0, mtDescLen);
			graphDescriptionCtx.setDescription(new String(mtDesc));

			graphDescriptionCtx.setMetricId(bb.getShort());
			if (opType == 5) {
			TSDBUtils.parseVariableDataForMAttr(bb, graphDescriptionCtx);
			}
			graphDescriptionCtxList.add(graphDescriptionCtx);
		}
		// The list replaces the DTO's graph; it is empty when numSet is zero or negative.
		graphResDTO.setGraph(graphDescriptionCtxList);

	}
	
}
