/*
 * Decodes the TSDB reply to an ingestion request into a response DTO. createResponseDTO checks its
 * arguments and delegates to parseResponseToBufferresponse. That method reads the message header
 * and the response-time header in order, then branches on the opcode. The error opcode yields a
 * parsed error status, any other opcode except 501 yields an invalid-opcode status, and 501 leads
 * to parseVariableData reading per-group results. Each read advances the buffer, so this order is
 * required. On every path the transaction name is read last, using the header's offset. reqDTO is
 * only null-checked and is never read by the parsing.
 */
package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.bufferresponse.dto.common.MessageHeader;
import com.dorrerio.tsdb.bufferresponse.dto.common.ResponseTimeHeader;
import com.dorrerio.tsdb.dto.common.Status;
import com.dorrerio.tsdb.dto.ingestion.MetricGroupResponseDto;
import com.dorrerio.tsdb.dto.ingestion.TsdbIngestionRequestDto;
import com.dorrerio.tsdb.dto.ingestion.TsdbIngestionResponseDto;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.util.TSDBErrorCode;
import com.dorrerio.tsdb.util.TSDBUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TsdbIngestionResponseHandler {

	private static final Logger log = LogManager.getLogger(TsdbIngestionResponseHandler.class);

	public TsdbIngestionResponseHandler() {
	}

	public TsdbIngestionResponseDto createResponseDTO(ByteBuffer repBuffer, TsdbIngestionRequestDto reqDTO)
			throws TSDBException {
		if (repBuffer == null || reqDTO == null) {
			log.error("Input arguments are null: repBuffer={}, reqDTO={}", repBuffer, reqDTO);
			throw new TSDBException(400, 123, "Input arguments are null.", "");
		}

		TsdbIngestionResponseDto responseDto = null;
		try {
			responseDto = parseResponseToBufferresponse(repBuffer, reqDTO);
		} catch (Exception e) {
			log.error("Exception occurred in createResponseDTO method", e);
			// Every failure below is wrapped again here, including the TSDBExceptions already
			// built there, so callers always see a 500 response-parse error with the inner message
			// appended.
			throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE, TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE,
					"Error parsing TSDB response: " + e.getMessage(), e);
		}

		if (log.isDebugEnabled()) {
			log.debug("TSDB Group Response: {}", responseDto);
		}

		return responseDto;
	}

	private TsdbIngestionResponseDto parseResponseToBufferresponse(ByteBuffer repBuffer, TsdbIngestionRequestDto reqDTO)
			throws TSDBException {
		TsdbIngestionResponseDto responseDto = new TsdbIngestionResponseDto();

		try {
			// The 400 thrown here is caught by this method's own catch and rethrown as a 500.
			if (repBuffer == null || !repBuffer.hasRemaining()) {
				log.error("Response ByteBuffer is null or has no remaining data.");
				throw new TSDBException(400, 123, "Response ByteBuffer is null or empty.", "");
			}

			if (log.isDebugEnabled()) {
				log.debug("Parsing response ByteBuffer to GroupBufferResponse...");
			}

			// Parse message header
			MessageHeader parseMsgHeader = TSDBUtils.parseMsgHeader(repBuffer);

			// Parse response time header
			ResponseTimeHeader responseTimeHeader = TSDBUtils.parseRtHeader(repBuffer);

			// Handle opcode 999 (error response)
			if (parseMsgHeader.getOpcode() == TSDBErrorCode.TSDB_QUERY_ERROR_OP_CODE) {

				// For an error reply, the status is parsed from the remaining bytes using the node
				// count and TSDB time from the time header. No group data is read.
				responseDto.setStatus(TSDBUtils.parseTSDBErrorMessage(repBuffer, responseTimeHeader.getTsdbNodes(),
						responseTimeHeader.getTsdbRespTime()));
				responseDto.setRsTime(responseTimeHeader.getRespTime());
				responseDto.setTxName(TSDBUtils.parseTxName(repBuffer, parseMsgHeader.getTxNameOffset()));
				return responseDto;
			}

			// Validate opcode 501
			if (parseMsgHeader.getOpcode() != 501) {
				log.error("Invalid Opcode sent from TSDB: {}", parseMsgHeader.getOpcode());
				parseMsgHeader.setOpcode((short) TSDBErrorCode.TSDB_QUERY_ERROR_OP_CODE);
				// For an unexpected opcode, the status is built locally with a 400 code instead of
				// being read from the buffer. The transaction name is still read.
				responseDto.setStatus(new Status(TSDBErrorCode.HTTP_CODE_400, TSDBErrorCode.TSDB_QUERY_INVALID_RESPONSE_OP_CODE, TSDBErrorCode.TSDB_INVALID_OP_CODE_MESSAGE,
						"Invalid OpCode sent from TSDB in Response of Ingestion API"));
				responseDto.setRsTime(responseTimeHeader.getRespTime());
				responseDto.setTxName(TSDBUtils.parseTxName(repBuffer, parseMsgHeader.getTxNameOffset()));
				return responseDto;
			}

			// Parse number of metric groups
			int mtGroups = repBuffer.getShort();
			// getShort is signed, so counts above 32767 arrive negative and are rejected here. A
			// count of zero passes this check, but parseVariableData then throws
			// IllegalArgumentException, which also ends as a 500 parse error.
			if (mtGroups < 0) {
				log.error("Invalid number of Metric Groups received: {}", mtGroups);
				throw new TSDBException(400, 123, "Invalid number of Metric Groups.", "");
			}

			// Parse variable data
			parseVariableData(repBuffer, responseDto, mtGroups, responseTimeHeader, reqDTO);

			// Set response time and transaction name
			responseDto.setRsTime(responseTimeHeader.getRespTime());
			responseDto.setTxName(TSDBUtils.parseTxName(repBuffer, parseMsgHeader.getTxNameOffset()));

			if (log.isDebugEnabled()) {
				log.debug("After parsing the Group C response from TSDB: {}", responseDto);
			}

		} catch (Exception e) {
			log.error("Exception occurred while parsing response to buffer response", e);
			throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE, "Exception occurred while parsing TSDB response: ", e.getMessage(), e);
		}

		return responseDto;
	}

	public void parseVariableData(ByteBuffer bb, TsdbIngestionResponseDto responseDto, int numMtGrp,
			ResponseTimeHeader responseTimeHeader, TsdbIngestionRequestDto reqDTO) throws TSDBException {
		// At least one group is required. This check sits outside the try, so its exception
		// reaches the caller's catch unwrapped.
		if (bb == null || responseDto == null || numMtGrp <= 0) {
			log.error("Invalid input to parseVariableData: ByteBuffer={}, responseDto={}, numMtGrp={}", bb, responseDto,
					numMtGrp);
			throw new IllegalArgumentException("Invalid input to parseVariableData.");
		}

		try {
			// Parse TSDB response time
			int tsdbCount = responseTimeHeader.getTsdbNodes();
			// The per-node TSDB times are parsed before the group loop, and the group records are
			// read from the position this call leaves.
			TSDBUtils.parseTsdbResponseTime(bb, tsdbCount, responseTimeHeader.getRespTime());

			var mtGroupsList = new ArrayList<MetricGroupResponseDto>();

			for (int i = 0; i < numMtGrp; i++) {
				MetricGroupResponseDto mtGroup = new MetricGroupResponseDto();
				// A group that fails to parse ends the parse: the later groups could only be read
				// from a misaligned position.
				try {
					// Parse fixed data and metadata for each metric group
					int mgId = bb.getInt();
					mtGroup.setMgId(mgId);

					short mtCount = bb.getShort();
					mtGroup.setMtCount(mtCount);

					// Get global metric IDs
					getGlobalMtIds(bb, mtGroup);

					int status = bb.getInt();
					mtGroup.setStatus(status);

					// The mask reads the length as unsigned, so 0x8000 gives 32768 rather than
					// -32768. A zero length leaves the error message unset.
					int errorMsgLen = (bb.getShort() & 0xFFFF);
					if (errorMsgLen > 0) {
						byte[] errorMsg = new byte[errorMsgLen];
						bb.get(errorMsg, 0, errorMsgLen);
						// The error bytes are decoded with the platform default charset.
						mtGroup.setErrorMsg(new String(errorMsg));
					}
				} catch (Exception e) {
					log.error("Error parsing MetricGroupResponseDto at index {}: {}", i, e.getMessage(), e);
					throw e;
				}
				mtGroupsList.add(mtGroup);
			}

			// Set parsed metric groups in response DTO
			responseDto.setResult(mtGroupsList);

		} catch (Exception e) {
			log.error("Exception occurred in parseVariableData", e);
			throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE, "Error parsing variable data in TSDB response: ", e.getMessage(), e);
		}
	}

	/**
	 * Reads mtCount ids of 24 bytes each as 48-character hex strings. Errors are logged and
	 * rethrown, and in that case no ids are set on the group.
	 */
	private void getGlobalMtIds(ByteBuffer bb, MetricGroupResponseDto mtGroup) throws TSDBException {
		var glbMtIds = new ArrayList<String>();

		try {
			// A negative count runs no iterations, so the group gets an empty id list.
			for (int i = 0; i < mtGroup.getMtCount(); i++) {
				// The check runs before each id, so a short buffer fails with the failing index
				// logged. For example, a count of 2 needs 48 remaining bytes.
				if (bb.remaining() < 24) {
					log.error("Insufficient bytes in ByteBuffer for global metric ID at index {}", i);
					throw new TSDBException(400, 123, "Insufficient data for global metric ID.", "");
				}
				byte[] metricId = new byte[24];
				bb.get(metricId, 0, 24);
				glbMtIds.add(TSDBUtils.byteArrayToHexString(metricId));

			}

			// The ids are set only after all of them have been read.
			mtGroup.setGlbMtIds(glbMtIds);

		} catch (Exception e) {
			log.error("Exception occurred in getGlobalMtIds method", e);
			throw e;
		}
	}

} // end of class
