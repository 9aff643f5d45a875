/*
 * Turns a binary metadata reply from the time-series store into a response object whose metric
 * records are grouped into panels. createResponseDTO drives the flow.
 * parseResponseToBufferResponse reads the header, the response-time block and, for accepted
 * opcodes, the metric records into a MetaDataBufferResponse. aggregateDataPanelWise then filters
 * those records and groups them by keys built from the request in reqDTO. reqDTO must be set,
 * through the constructor or setReqDTO, before a successful reply is converted, because grouping
 * reads its group-by, pattern-match, limit and aggregation settings.
 */
package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.bufferresponse.dto.common.ResponseTime;
import com.dorrerio.tsdb.bufferresponse.dto.metadata.MetaDataBufferResponse;
import com.dorrerio.tsdb.dto.common.GTag;
import com.dorrerio.tsdb.dto.common.GTagsContext;
import com.dorrerio.tsdb.dto.common.Status;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.metadata.GroupMetaDataCtx;
import com.dorrerio.tsdb.dto.metadata.MetaDataCtx;
import com.dorrerio.tsdb.dto.metadata.MetaDataRequestDTO;
import com.dorrerio.tsdb.dto.metadata.MetaDataResponseDTO;
import com.dorrerio.tsdb.dto.metadata.PatternMatchCtx;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.util.TSDBErrorCode;
import com.dorrerio.tsdb.util.TSDBUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An instance holds one request at a time, and createResponseDTO reads it, so a handler shared
 * between requests needs setReqDTO called before each conversion.
 */
public class MetaDataResponseHandler {

	private static final Logger log = LogManager.getLogger(MetaDataResponseHandler.class);
	/**
	 * Stays null with the no-argument constructor; converting a non-error reply then fails inside
	 * grouping and surfaces as a parse error.
	 */
	private MetaDataRequestDTO reqDTO = null;
	
	/**
	 * Placed before the first gTag pair that createGtagsStr appends to a panel key.
	 */
	public static final String TAG_SEPRATOR = ";"; 
	public MetaDataResponseHandler() {
		
	}
	
	public MetaDataResponseHandler(MetaDataRequestDTO reqDTO) {
		this.reqDTO = reqDTO;
	}
	
	public MetaDataRequestDTO getReqDTO() {
		return reqDTO;
	}

	public void setReqDTO(MetaDataRequestDTO reqDTO) {
		this.reqDTO = reqDTO;
	}

	public static Logger getLog() {
		return log;
	}
	
	/**
	 * Returns null when repBuffer is null. An error reply, or one with an unrecognised opcode (the
	 * parser rewrites those to the error opcode), gives a DTO carrying only the status. Otherwise
	 * the DTO carries response times, etag, transaction name and grouped metadata.
	 */
	public MetaDataResponseDTO createResponseDTO(ByteBuffer repBuffer, short opType) throws TSDBException {

		MetaDataResponseDTO tsdbMetaDataResponse = null;

		try {

			if (repBuffer != null) {

				MetaDataBufferResponse bufferRes = parseResponseToBufferResponse(repBuffer, opType);// BufferResponse is a POJO for the received buffer

				if (log.isDebugEnabled())
					log.debug("OpCode in Response From TSDB: {}", bufferRes.getMessageHeader().getOpcode());

				tsdbMetaDataResponse = new MetaDataResponseDTO(); // Final POJO to serialize in JSON

				if (bufferRes.getMessageHeader().getOpcode() == TSDBErrorCode.TSDB_QUERY_ERROR_OP_CODE) {

					tsdbMetaDataResponse.setStatus(bufferRes.getTsdbError());
					return tsdbMetaDataResponse;

				}

				// Checked before grouping, so an empty record list is reported as data not
				// available. Records removed later for having no subjects can still leave the
				// groups empty.
				if (bufferRes.getMdata().isEmpty() ) {
					throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.DATA_NOT_AVAILABLE_CODE, TSDBErrorCode.DATA_NOT_AVAILABLE_MESSAGE, "Metric Flat List recieved from TSDB is Empty");
				}

				// Collectors.toMap throws IllegalStateException on a repeated TSDB id, and the
				// generic catch below turns that into a parse error.
				tsdbMetaDataResponse.setRsTime(
						bufferRes.getResponseTimeHeader().getTsdbRespTime().stream().collect(
								Collectors.toMap(ResponseTime::getTsdbId, ResponseTime::getResponseTime)));
				tsdbMetaDataResponse.setEtag(bufferRes.getEtag());

				List<GroupMetaDataCtx> grpMetaData = aggregateDataPanelWise(bufferRes.getMdata(), getReqDTO());

				tsdbMetaDataResponse.setGrpMetaData(grpMetaData);

				tsdbMetaDataResponse.setTxName(bufferRes.getTxName());
				
				
			} else {
				if (log.isDebugEnabled())
					log.debug("Data has not recived from TSDB to parse.");
			}

		} 
		catch (TSDBException te) {
			// Rethrown unchanged so the data-not-available code is not replaced by the generic
			// parse code.
			throw te;
		}
		catch (Exception e) {

			throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE, TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE, 
					"Exception has occured in createResponseDTO method" + e.getMessage(), e);
		}

		if (log.isDebugEnabled()) {
			
			log.debug("TSDB RESPONSE: {}", tsdbMetaDataResponse);
		}
		
		return tsdbMetaDataResponse;
	}

	/**
	 * method to parse buffer to Pojo in tsdb response. 
	 * @param repBuffer
	 * @param opType 
	 * @return
	 * @throws TSDBException
	 */

	public MetaDataBufferResponse parseResponseToBufferResponse(ByteBuffer repBuffer, short opType) throws TSDBException {

		MetaDataBufferResponse bufferResponse = new MetaDataBufferResponse();
		
		try {

			if (repBuffer == null) {
				return bufferResponse;
			}

			// The message header is read first because it supplies the opcode checked below and
			// the transaction-name offset used after the records.
			bufferResponse.setMessageHeader(TSDBUtils.parseMsgHeader(repBuffer));
			parseResponseTimeSpec(repBuffer, bufferResponse);

			short responseOpcode = bufferResponse.getMessageHeader().getOpcode();
			
			if(log.isDebugEnabled())
			{
				log.debug("Request OpCode{}.. ,Response OpCode{}..", opType, bufferResponse.getMessageHeader().getOpcode());
			}

			if( responseOpcode == TSDBErrorCode.TSDB_QUERY_ERROR_OP_CODE) {

				// The error body is decoded with the node count and time list taken from the
				// response-time header just parsed.
				bufferResponse.setTsdbError(TSDBUtils.parseTSDBErrorMessage(repBuffer, bufferResponse.getResponseTimeHeader().getTsdbNodes(), bufferResponse.getResponseTimeHeader().getTsdbRespTime()));
				return bufferResponse;

			}
			else if (responseOpcode == 6
					|| responseOpcode == 7
					|| responseOpcode == 8) {

				// A two-byte record count is followed by six bytes that are skipped before the
				// variable-length records start.
				short metaDataCount = repBuffer.getShort();
				repBuffer.position(repBuffer.position() + 6);
				parseVarDataToBufferResponse(repBuffer, bufferResponse, metaDataCount,opType);
			    bufferResponse.setTxName(TSDBUtils.parseTxName(repBuffer, bufferResponse.getMessageHeader().getTxNameOffset()));
				return bufferResponse;
				
			}
			else {
				// Rewriting the opcode makes createResponseDTO take its error branch and return
				// this status instead of reading records.
				bufferResponse.getMessageHeader().setOpcode((short) TSDBErrorCode.TSDB_QUERY_ERROR_OP_CODE);
				bufferResponse.setTsdbError(new Status(TSDBErrorCode.HTTP_CODE_400, TSDBErrorCode.TSDB_QUERY_INVALID_RESPONSE_OP_CODE, TSDBErrorCode.TSDB_INVALID_OP_CODE_MESSAGE, "Invalid OpCode sent from TSDB in Response of MetaData API"));
				return bufferResponse;
			}

		}catch (Exception e) {

			// Any runtime failure, such as a BufferUnderflowException from a truncated buffer, is
			// wrapped as a parse error.
			throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE, TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE, 
					"Exception has occured in parseResponseToBufferResponse method" + e.getMessage(), e);
		}
	}

	/**
	 * method to parse buffer response to Pojo.
	 * @param repBuffer
	 * @param bufferResponse
	 * @param metaDataCount
	 * @param opType
	 */
	private void parseVarDataToBufferResponse(ByteBuffer repBuffer, MetaDataBufferResponse bufferResponse, short metaDataCount, short opType) {
		
		byte tsdbCount = bufferResponse.getResponseTimeHeader().getTsdbNodes();
		// Per-node response times come before the records. They are added to the list held by the
		// response-time header, which createResponseDTO later maps by TSDB id.
		TSDBUtils.parseTsdbResponseTime(repBuffer, tsdbCount, bufferResponse.getResponseTimeHeader().getTsdbRespTime());
		
		for (int i = 0; i < metaDataCount; i++) {

			// Each record holds, in order, a 24-byte global metric id (stored as hex), a subject
			// count and its subjects, a measure count and its measures, the gTags, and one
			// pattern-match byte.
			byte[] glbMetricId = new byte[24];
			MetaDataCtx mdata = new MetaDataCtx();

			repBuffer.get(glbMetricId, 0, 24);
			mdata.setGlbMetricId(TSDBUtils.byteArrayToHexString(glbMetricId));
			
			if (log.isDebugEnabled())
				log.debug("GlobalMetricId: {}", mdata.getGlbMetricId());

			byte subMemCount = repBuffer.get();
			parseSubject(subMemCount, repBuffer, mdata);

			byte measureMemCount = repBuffer.get();
			parseMeasure(measureMemCount, repBuffer, mdata);

			GTagsContext gTagsCtx = TSDBUtils.parseGTags(repBuffer);
			mdata.setgTags(gTagsCtx);

			mdata.setpMatch(repBuffer.get());

			bufferResponse.getMdata().add(mdata);
		}
		
		// Masking with 0xff gives a length from 0 to 255; the etag follows the last record.
		int etagLen = repBuffer.get() & 0xff;
		byte[] etag = new byte[etagLen];
		repBuffer.get(etag, 0, etagLen);
		// new String without a charset decodes with the platform default, as do all the string
		// decodes in this class.
		bufferResponse.setEtag(new String(etag));
	}

	private void parseSubject(byte subMemCount, ByteBuffer repBuffer, MetaDataCtx mdata) {
		
		for (int k = 0; k < subMemCount; k++) {
			
			// Each subject is a length-prefixed key, then a length-prefixed value, each length
			// being one unsigned byte.
			int typeLen = repBuffer.get() & 0xff;
			byte[] type = new byte[typeLen];
			repBuffer.get(type, 0, typeLen);
			int valLen = repBuffer.get() & 0xff;
			byte[] value = new byte[valLen];
			repBuffer.get(value, 0, valLen);
			mdata.getSubject().add(new SubjectTags(new String(type), new String(value), (short) 0, /*dummy for now*/"sMeta", "sName", "AppName"));
		}
	}

	private void parseMeasure(byte measureMemCount, ByteBuffer repBuffer, MetaDataCtx mdata) {
		
		for (int l = 0; l < measureMemCount; l++) {
			
			int mTypeLen = repBuffer.get() & 0xff;
			byte[] mtype = new byte[mTypeLen];
			repBuffer.get(mtype, 0, mTypeLen);
			int mValLen = repBuffer.get() & 0xff;
			byte[] mval = new byte[mValLen];
			repBuffer.get(mval, 0, mValLen);
			// A 4-byte id follows each type/value pair. It is kept only for the three recognised
			// types, matched case-insensitively. Any other type is consumed and dropped, and a
			// repeated type overwrites the earlier one.
			int measureId = repBuffer.getInt();
			
			if (new String(mtype).equalsIgnoreCase("mgtype")) {
				mdata.getMeasure().setMgType(new String(mval));
				mdata.getMeasure().setMgTypeId(measureId);
			}
			if (new String(mtype).equalsIgnoreCase("mgroup")) {
				mdata.getMeasure().setMg(new String(mval));
				mdata.getMeasure().setMgId(measureId);
			}
				
			
			if (new String(mtype).equalsIgnoreCase("metric")) {
				mdata.getMeasure().setMetric(new String(mval));
				mdata.getMeasure().setMetricId(measureId);
			}
		}
	}
	
	/**
	 * method to parse response time for tsdb.
	 * @param repBuffer
	 * @param bufferResponse
	 */
	private void parseResponseTimeSpec(ByteBuffer repBuffer, MetaDataBufferResponse bufferResponse) {
		
		bufferResponse.setResponseTimeHeader(TSDBUtils.parseRtHeader(repBuffer));
	}
	
	/**
	 * method to aggregate Data Panel wise. 
	 * @param metaList
	 * @param reqDTO
	 * @return
	 */
	private List<GroupMetaDataCtx> aggregateDataPanelWise(List<MetaDataCtx> metaList, MetaDataRequestDTO reqDTO) {

		List<GroupMetaDataCtx> grpMetaData = new ArrayList<GroupMetaDataCtx>();
		
		boolean graphShowTogather = false;
		
		// Runs first and changes metaList in place, so the subject positions used below are those
		// left after the customer/application tags are stripped.
		removeEmptySubjects(metaList);
		
		// With showTogether at 128 or above, every metric uses the first metric's name as its
		// panel-key prefix, so the metrics can share panels.
		if(reqDTO.getGrpBy().getMeasure() != null && reqDTO.getGrpBy().getMeasure().getShowTogether() != null && reqDTO.getGrpBy().getMeasure().getShowTogether() >= 128)
			graphShowTogather = true;
		
		List<Integer> falseFlagIndexes = new ArrayList<Integer>();
		LinkedHashMap<Integer, String> patternIndex = new LinkedHashMap<>();
		
		// Sorts request tag positions: a mode below 128 puts the metric's own value into the key,
		// and mode 132 records that position's pattern text. Any other mode gets the default
		// placeholder. These positions index each metric's subject list.
		for( int i = 0 ; i < reqDTO.getGrpBy().getSubject().getTags().size() ; i++ )
		{
			if(reqDTO.getGrpBy().getSubject().getTags().get(i).getMode() < 128 )
				falseFlagIndexes.add(i);
			else if( reqDTO.getGrpBy().getSubject().getTags().get(i).getMode() == 132)
				patternIndex.put(i, reqDTO.getGrpBy().getSubject().getTags().get(i).getValue());
			
		}
		
		if(log.isDebugEnabled())
		{
			log.debug("Metric flat list after removing faulty metrics: {}", metaList.size());
		}
		
		Map<String, List<MetaDataCtx>>  panelInfoMap = new LinkedHashMap<String, List<MetaDataCtx>>();
		Map<String, String> graphInfoMap = new LinkedHashMap<String, String>();
		
		prepareMetaDataMap(metaList, falseFlagIndexes, panelInfoMap, graphShowTogather, graphInfoMap, reqDTO.getPatternMatch(), patternIndex);
		
		// Panels are trimmed only when their count exceeds the limit.
		if(panelInfoMap != null && panelInfoMap.size() > reqDTO.getLimit())
			preparePanelInfoMapBasedOnLimit(panelInfoMap, reqDTO.getLimit());

		convertMetaDataMapToResponseDTO(grpMetaData, panelInfoMap, graphInfoMap, reqDTO);
		
		return grpMetaData;
	}
	
	private void preparePanelInfoMapBasedOnLimit(Map<String, List<MetaDataCtx>> panelInfoMap, int limit) {
		
		try{
		// Keeps the first limit keys in insertion order. For example, with five panels and a limit
		// of 3, positions 3 and 4 are removed.
		Iterator<String> itr = panelInfoMap.keySet().iterator();
		int idx = 0;
		while(itr.hasNext()) 
			{
				itr.next();
				
				if( idx >= limit )
				{
					itr.remove();
				}
				
			idx++;
			}
		}
		catch(Exception e)
		{
			// A failure is printed and swallowed, leaving the map only partly trimmed.
			e.printStackTrace();
		}
	}
	
	/**
	 * method to Convert MetaPoistion Data map to Response POJO. 
	 * @param grpMetaData
	 * @param panelInfoMap
	 * @param graphInfoMap
	 * @param reqDTO
	 */
	private void convertMetaDataMapToResponseDTO(List<GroupMetaDataCtx> grpMetaData, Map<String, List<MetaDataCtx>> panelInfoMap, Map<String, String> graphInfoMap, MetaDataRequestDTO reqDTO) {
		
		for (Map.Entry<String, List<MetaDataCtx>> entry : panelInfoMap.entrySet()) {
			
			GroupMetaDataCtx groupMetaDataCtx = new GroupMetaDataCtx();
			// Null when graphInfoMap stored nothing under this panel key.
			String grpValue = graphInfoMap.get(entry.getKey());
			groupMetaDataCtx.setGrpKey(grpValue);
			groupMetaDataCtx.setTitle(entry.getKey());
			groupMetaDataCtx.setAggr(reqDTO.isAggr());
			groupMetaDataCtx.setAggrVal(reqDTO.getAggrVal());
			groupMetaDataCtx.setMdata(entry.getValue());
			grpMetaData.add(groupMetaDataCtx);
		}
		
	}
	
	/**
	 * method to prepare meta position Data
	 * @param metaList
	 * @param falseFlagIndexes
	 * @param panelInfoMap
	 * @param graphShowTogather
	 * @param graphInfoMap
	 * @param patternIndex 
	 * @param patternmatch 
	 */
	private void prepareMetaDataMap(List<MetaDataCtx> metaList, List<Integer> falseFlagIndexes, Map<String, List<MetaDataCtx>> panelInfoMap, boolean graphShowTogather, Map<String, String> graphInfoMap, PatternMatchCtx patternmatch, LinkedHashMap<Integer, String> patternIndex) {
		
		for (MetaDataCtx metaCtx : metaList) {

			// Worked example: metric cpu, request modes [10, 200], no pattern match, subjects
			// [host1, eu]. The panel key becomes cpu->host1>All and the graph key becomes
			// cpu->host1>*.
			String panelKey = graphShowTogather ? metaList.get(0).getMeasure().getMetric() : metaCtx.getMeasure().getMetric();
			
			// The dash is added when at least one position takes the metric's own value.
			if(!falseFlagIndexes.isEmpty())
				panelKey = panelKey + "-";
			
			StringBuilder sb = new StringBuilder(panelKey);
			sb.append(">");
			for (int i = 0; i < metaCtx.getSubject().size(); i++) {
				if(falseFlagIndexes.contains(i)) {
					sb.append(metaCtx.getSubject().get(i).getValue());
				}
				else if (patternIndex.get(i) == null && patternmatch == null) {
					sb.append("All");
				}
				else {
					// Reached for a mode-132 position, or for any non-fixed position when
					// patternmatch is set. In the latter case the text built here is replaced by
					// graphKey below.
					sb.append(patternIndex.get(i));
				}
				if(i < metaCtx.getSubject().size()-1) {
					sb.append(">");
				}
			}
			
			StringBuilder grpKey =  new StringBuilder(panelKey);
			grpKey.append(">");
			for (int i = 0; i < metaCtx.getSubject().size(); i++) {
				
				// When patternmatch is set, this condition is false for every position, so each
				// position takes the metric's own value.
				if (!falseFlagIndexes.contains(i) && patternmatch == null) {

					if(patternIndex.get(i) == null && patternmatch == null)
					grpKey.append("*");
					else {
						grpKey.append("P#" + patternIndex.get(i));
					}
					
				} else {
					
					grpKey.append(metaCtx.getSubject().get(i).getValue());
				}
				if(i < metaCtx.getSubject().size()-1) {
					grpKey.append(">");
				}
			}
			
			
			panelKey = sb.toString();
			String graphKey = grpKey.toString();
			
			// Under pattern matching, panels are keyed by actual subject values rather than All
			// placeholders.
			if(patternmatch != null) {
				panelKey = graphKey;
			}
			
			String gTagsStr =  createGtagsStr(metaCtx.getgTags());
			
			// Metrics that differ only in gTags fall into separate panels; for example, gTag
			// env=prod adds ;env=prod to the key.
			if(!gTagsStr.equals(""))
				panelKey = panelKey + gTagsStr;
			
			// LinkedHashMap keeps panels in first-seen order, which the limit trimming and the
			// output order rely on.
			if(panelInfoMap.get(panelKey) == null ) {
				panelInfoMap.put(panelKey, new ArrayList<MetaDataCtx>(Arrays.asList(metaCtx)));
			} else {
				panelInfoMap.get(panelKey).add(metaCtx);
			}
			
			// A pair is stored under the panel key only when no entry is keyed by the graph key
			// itself, so a later metric in the same panel can overwrite the value.
			if(graphInfoMap.get(graphKey) == null)
				graphInfoMap.put(panelKey, graphKey);
			
		}
		
	}
	

	private String createGtagsStr(GTagsContext gTagCtx) {
		
		String gTagsStr = "";
		
		try {
			
			if(gTagCtx != null && gTagCtx.getgTag() != null) {
				
				List<List<GTag>> gTagsList = gTagCtx.getgTag();
				
				// Pairs are flattened across all inner lists. Tags a=1 and b=2 give ;a=1, b=2, and
				// null lists or tags are skipped.
				for (int i = 0; i < gTagsList.size(); i++) {
					
					List<GTag> gTags = gTagsList.get(i);
					if(gTags != null) {
					
						for (int j = 0; j < gTags.size(); j++) {
						
							GTag gTag =  gTags.get(j);
							
							if(gTag != null) {
								if( gTagsStr.equals("") )
									gTagsStr = gTagsStr + TAG_SEPRATOR + gTag.getKey() + "=" + gTag.getValue();
								else
									gTagsStr = gTagsStr + ", " + gTag.getKey() + "=" + gTag.getValue();
							}
						}
					}
				}
			}
			
			return gTagsStr;
			
		} catch (Exception e) {
			// Any failure yields no suffix, so the panel key falls back to its subject-only form.
			return "";
		}
	}
	
	// Removes metrics without subjects and strips leading customer/application tags
	private void removeEmptySubjects(List<MetaDataCtx> metaList) {
		
		// idx counts original positions, including removed ones. For example, [customer,
		// application, host] becomes [host], while [host, customer] is unchanged.
		Iterator<MetaDataCtx> flatList = metaList.iterator();

		while (flatList.hasNext()) {
			MetaDataCtx metaCtx = flatList.next();
			if (metaCtx.getSubject() == null || metaCtx.getSubject().isEmpty()) {
				flatList.remove();
				continue;
			}
			
			List<SubjectTags> subjects = metaCtx.getSubject();
			
			Iterator<SubjectTags> i = subjects.iterator();
			int idx = 0;
			while (i.hasNext()) {
				SubjectTags tags = i.next();
				String key = tags.getKey();
				// Each tag's key must be non-null, because equalsIgnoreCase is called on it.
				if(idx == 0 && key.equalsIgnoreCase("customer"))
					i.remove();
				
				if(idx == 1 && key.equalsIgnoreCase("application"))
					i.remove();
				
				idx++;
			}
		
			
		}
	}

}
