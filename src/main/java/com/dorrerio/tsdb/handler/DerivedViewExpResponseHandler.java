/*
 * Decodes a TSDB reply to a derived view expression request into a DerivedViewExpressionResDTO.
 * parseResponseToBufferresponse reads the message header and the response-time header, then
 * branches on the opcode. The error opcode yields a status from the error message, the request's
 * own op type leads into the derived metric spec, and any other opcode yields a 400 status; each
 * branch also sets the response time and transaction name. The spec is read strictly in sequence
 * from the buffer's position, so the private parse methods must run in the order called, each
 * consuming exactly its field. Strings are length-prefixed, decoded with the platform default
 * charset, and have one trailing NUL dropped.
 */
package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.bufferresponse.dto.common.MessageHeader;
import com.dorrerio.tsdb.bufferresponse.dto.common.ResponseTimeHeader;
import com.dorrerio.tsdb.commons.pool.socket.TSDBSocketConfiguration;
import com.dorrerio.tsdb.dto.common.MeasureCtx;
import com.dorrerio.tsdb.dto.common.Status;
import com.dorrerio.tsdb.dto.common.SubjectContext;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.data.Aggregation;
import com.dorrerio.tsdb.dto.data.Details;
import com.dorrerio.tsdb.dto.data.GraphContext;
import com.dorrerio.tsdb.dto.data.MetricExpression;
import com.dorrerio.tsdb.dto.data.Variable;
import com.dorrerio.tsdb.dto.derivedViewExpression.DerivedViewExpressionReqDTO;
import com.dorrerio.tsdb.dto.derivedViewExpression.DerivedViewExpressionResDTO;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.util.TSDBErrorCode;
import com.dorrerio.tsdb.util.TSDBUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @description: This class is used to parse derived view response from TSDB
 * 
 */
public class DerivedViewExpResponseHandler {

	private static final Logger log = LogManager.getLogger(DerivedViewExpResponseHandler.class);

	/**
	 * TSDBExceptions pass through unchanged, and anything else becomes a response-parse
	 * TSDBException with HTTP 500.
	 */
	public DerivedViewExpressionResDTO createResponseDTO(DerivedViewExpressionReqDTO reqDTO, ByteBuffer repBuffer)
			throws TSDBException {
		DerivedViewExpressionResDTO derivedViewRes = new DerivedViewExpressionResDTO();

		try {
				derivedViewRes = parseResponseToBufferresponse(reqDTO, repBuffer);
			}
		 catch (TSDBException e) {
			throw e;
		}

		catch (Exception e) {
			throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE,
					TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE , "Exception has occured in createResponseDTO method"+e.getMessage(), e);
		}

		if (log.isDebugEnabled()) {
			log.debug("TSDB RES: {}", derivedViewRes);
		}

		return derivedViewRes;
	}

	/**
	 * @param reqDTO
	 * @param repBuffer
	 * @return
	 */
	public DerivedViewExpressionResDTO parseResponseToBufferresponse(DerivedViewExpressionReqDTO reqDTO,
			ByteBuffer repBuffer) throws TSDBException {
		DerivedViewExpressionResDTO derivedViewExpRes = new DerivedViewExpressionResDTO();

		try {
			// A null buffer returns a DTO with no status, time or transaction name set.
			if (repBuffer == null) {
				return derivedViewExpRes;
			}

			MessageHeader messageHeader = TSDBUtils.parseMsgHeader(repBuffer);

			if (log.isDebugEnabled()) {
				log.debug("Message Header:{}", messageHeader);
			}

			// This must be read right after the message header, because all three branches below
			// use its response time.
			ResponseTimeHeader responseTimeHeader = TSDBUtils.parseRtHeader(repBuffer);
			// it can be possible that we received some error in response
			if (messageHeader.getOpcode() == TSDBErrorCode.TSDB_QUERY_ERROR_OP_CODE) {
				derivedViewExpRes.setStatus(TSDBUtils.parseTSDBErrorMessage(repBuffer, responseTimeHeader.getTsdbNodes(),
						responseTimeHeader.getRespTime()));// Getting error message and status code from downstream response
				derivedViewExpRes.setRsTime(responseTimeHeader.getRespTime());
				derivedViewExpRes.setTxName(TSDBUtils.parseTxName(repBuffer, messageHeader.getTxNameOffset()));
				return derivedViewExpRes;
			}
			if (messageHeader.getOpcode() == reqDTO.getOpType()) {
				// The result of this call is not kept. It runs before parseDerivedMetricSpec,
				// which reads from the buffer's current position.
				TSDBUtils.parseTsdbResponseTime(repBuffer, responseTimeHeader.getTsdbNodes(),
						responseTimeHeader.getRespTime());// Extract Tsdb response times
				derivedViewExpRes.setRsTime(responseTimeHeader.getRespTime());
				parseDerivedMetricSpec(repBuffer, derivedViewExpRes);
				derivedViewExpRes.setTxName(TSDBUtils.parseTxName(repBuffer, messageHeader.getTxNameOffset()));
				return derivedViewExpRes;
			} else {
				// Any opcode other than the error code and the request's op type is reported as a
				// 400 status rather than thrown.
				derivedViewExpRes.setStatus(new Status(TSDBErrorCode.HTTP_CODE_400,
						TSDBErrorCode.TSDB_QUERY_INVALID_RESPONSE_OP_CODE, TSDBErrorCode.TSDB_INVALID_OP_CODE_MESSAGE, "Invalid OpCode (" + messageHeader.getOpcode()
								+ ") sent from TSDB in Response of Delte Derived API"));
				derivedViewExpRes.setRsTime(responseTimeHeader.getRespTime());
				derivedViewExpRes.setTxName(TSDBUtils.parseTxName(repBuffer, messageHeader.getTxNameOffset()));
				return derivedViewExpRes;

			}

		} catch (Exception e) {
			// Wraps every failure here, including TSDBExceptions from TSDBUtils and buffer
			// underflow on a short reply, so createResponseDTO's TSDBException branch rethrows
			// this wrapper.
			throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE,
					TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE , "Exception has occured in parseResponseToBufferresponse method"+e.getMessage(), e);
		}

	}

	/**
	 * @param repBuffer
	 * @param derivedViewExpRes
	 */
	private void parseDerivedMetricSpec(ByteBuffer repBuffer, DerivedViewExpressionResDTO derivedViewExpRes) {
		// Layout is one unsigned count byte (0 to 255), then the group details, then that many
		// expressions. The count is read first but used only after the details.
		int numDerivedMetric = repBuffer.get()& 0xFF;
		parseDerivedDetails(repBuffer, derivedViewExpRes);
		parseDerivedMetricExp(repBuffer, numDerivedMetric, derivedViewExpRes);
	}

	/**
	 * @param repBuffer
	 * @param numDerivedMetric
	 * @param derivedViewExpRes
	 */
	private void parseDerivedMetricExp(ByteBuffer repBuffer, int numDerivedMetric, DerivedViewExpressionResDTO derivedViewExpRes) {
		List<MetricExpression> metricExpressionList = new ArrayList<>();
		for (int i = 0; i < numDerivedMetric; i++) {
			MetricExpression metricExp = new MetricExpression();

			// Each expression starts with its unsigned variable count, followed by name,
			// description, formula, aggregation and then the variables themselves.
			int varLength = repBuffer.get() & 0xFF;
			
			String derivedMetricName = parsederivedMetricName(repBuffer);
			metricExp.setDerivedMName(derivedMetricName);
			String derivedMetricDesc = parseDerivedmetricDesc(repBuffer);
			metricExp.setDerivedMDesc(derivedMetricDesc);
			String formula = parseDerivedFormula(repBuffer);
			metricExp.setFormula(formula);
			Aggregation aggr = parseDerivedAggr(repBuffer);
			metricExp.setAggregation(aggr);
			parseVariable(repBuffer, metricExp, varLength);
			metricExpressionList.add(metricExp);
		}
		derivedViewExpRes.setMetricExpression(metricExpressionList);
	}

	/**
	 * @param repBuffer
	 * @return
	 */
	private Aggregation parseDerivedAggr(ByteBuffer repBuffer) {
		// An aggregation is a type byte and a by byte, then a signed two-byte length and the level
		// bytes. A zero length makes the last-byte check throw, and a length above 32767 reads as
		// negative; both end as the response-parse TSDBException.
		byte aggrType = repBuffer.get();
		byte aggrBy = repBuffer.get();
		short levelLength = repBuffer.getShort();
		byte levelArr[] = new byte[levelLength];
		repBuffer.get(levelArr, 0, levelLength);
		// Drops one trailing NUL: bytes 'a','b',0 with length 3 give "ab", and 'a','b' with length
		// 2 also give "ab".
		String level = new String(levelArr, 0,
				levelArr[levelArr.length - 1] == 0 ? levelArr.length - 1 : levelArr.length);
		Aggregation aggr = new Aggregation(aggrType, aggrBy, level);
		return aggr;
	}

	/**
	 * @param repBuffer
	 * @return
	 */
	private String parseDerivedFormula(ByteBuffer repBuffer) {
		// Uses the same signed two-byte length rule as the level, so a zero length fails at the
		// last-byte check.
		short formulaLength = repBuffer.getShort();
		byte formulaArr[] = new byte[formulaLength];
		repBuffer.get(formulaArr, 0, formulaLength);
		String formula = new String(formulaArr, 0,
				formulaArr[formulaArr.length - 1] == 0 ? formulaArr.length - 1 : formulaArr.length);
		return formula;
	}

	/**
	 * @param repBuffer
	 * @return
	 */
	private String parseDerivedmetricDesc(ByteBuffer repBuffer) {
		short metricDesLength = repBuffer.getShort();
		byte metricDesArr[] = new byte[metricDesLength];
		repBuffer.get(metricDesArr, 0, metricDesLength);
		String derivedMetricDesc = new String(metricDesArr, 0,
				metricDesArr[metricDesArr.length - 1] == 0 ? metricDesArr.length - 1 : metricDesArr.length);
		return derivedMetricDesc;
	}

	/**
	 * @param repBuffer
	 */
	private String parsederivedMetricName(ByteBuffer repBuffer) {
		// The name length is one unsigned byte, so a name can take up to 255 bytes including the
		// NUL.
		int metricNameLength = repBuffer.get() & 0xFF;
		byte metricNameArr[] = new byte[metricNameLength];
		repBuffer.get(metricNameArr, 0, metricNameLength);
		String derivedMetricName = new String(metricNameArr, 0,
				metricNameArr[metricNameArr.length - 1] == 0 ? metricNameArr.length - 1 : metricNameArr.length);
		return derivedMetricName;
	}

	/**
	 * @param repBuffer
	 * @param metricExp
	 * @param varLength
	 */
	private void parseVariable(ByteBuffer repBuffer, MetricExpression metricExp, int varLength) {
		List<Variable> variableList = new ArrayList<>();
		// Each variable is read as expression, aggregate function byte, operators, name, then
		// graph contexts. parseGctx adds the finished variable to the list.
		for (int k = 0; k < varLength; k++) {
			Variable variable = new Variable();
			parseVarExp(repBuffer, variable);
			parseAggFun(repBuffer, variable);
			parseOperators(repBuffer, variable);
			parseVarName(repBuffer, variable);
			parseGctx(repBuffer, variable, variableList);
		}
		metricExp.setVariable(variableList);
	}

	/**
	 * @param repBuffer
	 * @param variable
	 * @param variableList
	 */
	private void parseGctx(ByteBuffer repBuffer, Variable variable, List<Variable> variableList) {
		// The count is a signed byte, so a value above 127 is negative and the array allocation
		// throws. Each context holds a subject count and its tags, then a measure count and its
		// entries.
		byte gCtxLen = repBuffer.get();
		GraphContext[] gCtxArr = new GraphContext[gCtxLen];
		for (int j = 0; j < gCtxLen; j++) {
			byte subjectMemberCount = repBuffer.get();
			GraphContext gCtx = new GraphContext();
		    // Subject and measure objects are attached first because parseSubject and parseMeasure
		    // fill them through the context's getters.
		    SubjectContext subject = new SubjectContext();
		    gCtx.setSubject(subject);
			parseSubject(subjectMemberCount, repBuffer, gCtx);
			byte measureMemCount = repBuffer.get();
            MeasureCtx measure = new MeasureCtx();
            gCtx.setMeasure(measure);
			parseMeasure(measureMemCount, repBuffer, gCtx);
			gCtxArr[j] = gCtx;
		}
		variable.setgCtx(gCtxArr);
		variableList.add(variable);
	}

	/**
	 * @param repBuffer
	 * @param variable
	 */
	private void parseVarName(ByteBuffer repBuffer, Variable variable) {
		// Unlike the metric name, this length is a signed byte, so 0x80 and above become negative
		// and throw.
		byte varNameLen = repBuffer.get();
		byte[] varNameArr = new byte[varNameLen];
		repBuffer.get(varNameArr, 0, varNameLen);
		String varName = new String(varNameArr, 0,
				varNameArr[varNameLen - 1] == 0 ? varNameLen - 1 : varNameLen);
		variable.setName(varName);
	}

	/**
	 * @param repBuffer
	 * @param variable
	 */
	private void parseOperators(ByteBuffer repBuffer, Variable variable) {
		byte uninaryFunCount = repBuffer.get();
		int uninaryFunArr[] = new int[uninaryFunCount];
		for (int h = 0; h < uninaryFunCount; h++) {
			// Each operator byte is sign-extended into the int array, so 0xFF becomes -1.
			uninaryFunArr[h] = repBuffer.get();
		}
		variable.setOperators(uninaryFunArr);
	}

	/**
	 * @param repBuffer
	 * @param variable
	 */
	private void parseAggFun(ByteBuffer repBuffer, Variable variable) {
		byte aggFun = repBuffer.get();
		variable.setAggFn(aggFun);
	}

	/**
	 * @param repBuffer
	 * @param variable
	 */
	private void parseVarExp(ByteBuffer repBuffer, Variable variable) {
		short varExpLength = repBuffer.getShort();
		byte[] varExpArr = new byte[varExpLength];
		repBuffer.get(varExpArr, 0, varExpLength);
		String varExp = new String(varExpArr, 0, varExpArr[varExpArr.length - 1] == 0 ? varExpArr.length - 1 : varExpArr.length);
		variable.setVarExp(varExp);
	}

	/**
	 * @param repBuffer
	 * @param derivedViewExpRes
	 */
	private void parseDerivedDetails(ByteBuffer repBuffer, DerivedViewExpressionResDTO derivedViewExpRes) {

		// The group name uses an unsigned one-byte length, followed by a four-byte group id and
		// then a signed two-byte description length.
		int groupNameLen = repBuffer.get() & 0xFF;
		byte[] groupNameArr = new byte[groupNameLen];
		repBuffer.get(groupNameArr, 0, groupNameLen);
		String groupName = new String(groupNameArr, 0,
				groupNameArr[groupNameArr.length - 1] == 0 ? groupNameArr.length - 1 : groupNameArr.length);
		int gdfMgId = repBuffer.getInt();
		derivedViewExpRes.setGdfMgId(gdfMgId);
		
		short groupDesLength = repBuffer.getShort();
		byte[] groupDesArr = new byte[groupDesLength];
		repBuffer.get(groupDesArr, 0, groupDesLength);
		String groupDes = new String(groupDesArr, 0,
				groupDesArr[groupDesArr.length - 1] == 0 ? groupDesArr.length - 1 : groupDesArr.length);
		Details details = new Details(groupName, groupDes);
		derivedViewExpRes.setDetails(details);
	}

	/**
	 * @param measureMemCount
	 * @param repBuffer
	 * @param gctx
	 */
	private void parseMeasure(byte measureMemCount, ByteBuffer repBuffer, GraphContext gctx) {
		// Each entry holds a type length and bytes, a value length and bytes, then a four-byte id.
		// Types are matched ignoring case. An entry of any other type is still consumed, which
		// keeps later reads aligned, but it is discarded, and a repeated type overwrites the
		// earlier value.
		for (int l = 0; l < measureMemCount; l++) {
			int mTypeLen = repBuffer.get() & 0xFF;
			byte[] mtype = new byte[mTypeLen];
			repBuffer.get(mtype, 0, mTypeLen);
			int mValLen = repBuffer.get() & 0xFF;
			byte[] mval = new byte[mValLen];
			repBuffer.get(mval, 0, mValLen);
			int measureId = repBuffer.getInt();
			String mTypeStr= new String(mtype, 0, mtype[mTypeLen - 1] == 0 ? mTypeLen - 1 : mTypeLen);
            String mValStr= new String(mval, 0, mval[mval.length - 1] == 0 ? mval.length - 1 : mval.length);	
			if(mTypeStr.equalsIgnoreCase("mgtype")) {
				gctx.getMeasure().setMgType(mValStr);
				gctx.getMeasure().setMgTypeId(measureId);	
			 }
			if(mTypeStr.equalsIgnoreCase("mgroup")) {
				gctx.getMeasure().setMg(mValStr);
				gctx.getMeasure().setMgId(measureId);
			  }
			if(mTypeStr.equalsIgnoreCase("metric")) {
				gctx.getMeasure().setMetric(mValStr);				
				gctx.getMeasure().setMetricId(measureId);
			}	
		}
	}

	/**
	 * @param subMemCount
	 * @param repBuffer
	 * @param gctx
	 */
	private void parseSubject(byte subMemCount, ByteBuffer repBuffer, GraphContext gctx) {
		boolean isSubjects2Bytes = TSDBSocketConfiguration.SUBJECT_FIELD_2_BYTES;

		for (int k = 0; k < subMemCount; k++) {
			int typeLen = repBuffer.get() & 0xFF;
			byte[] type = new byte[typeLen];
			repBuffer.get(type, 0, typeLen);
			// The value length is two unsigned bytes (up to 65535) when subject fields are
			// configured as two bytes, the same setting that selects header version 3 in
			// DerivedViewExpRequestHandler. Otherwise it is one unsigned byte, up to 255.
			int valLen = isSubjects2Bytes ? repBuffer.getShort() & 0xFFFF : repBuffer.get() & 0xFF;
			byte[] value = new byte[valLen];
			repBuffer.get(value, 0, valLen);
			// A mode byte follows each value, and the three label strings below are the same
			// constants for every tag.
			byte mode = repBuffer.get();
			String sMeta= "sMeta";
			String sName= "sName";
			String sAppName= "AppName";
			String typeStr= new String(type, 0, type[type.length-1] == 0 ? type.length - 1 : type.length);
			String valueStr= new String(value, 0, value[value.length-1] == 0 ? value.length - 1 : value.length);
			// Tags are appended, so each context keeps its tags in buffer order.
			gctx.getSubject().getTags().add(new SubjectTags(typeStr, valueStr, mode, sMeta, sName, sAppName));
		}
	}
	
}
