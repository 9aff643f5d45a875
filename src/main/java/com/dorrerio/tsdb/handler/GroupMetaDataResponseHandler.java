/*
 * Decodes a group metadata reply from the time-series store out of a ByteBuffer and turns it into
 * a group hierarchy response. createGroupMetaDataResponse first calls
 * parseResponseToBufferResponse. That reads, in a fixed order, the message header and the
 * response-time header, then either an error block or a group header, an etag, one
 * measure-and-subjects record per pair, and a transaction name. Each decoded record is matched by
 * mgroup id against the request's group query, and getHierarchy nests each subject's tag values
 * into one tree level per non-'B' query tag, with gTags at the leaves. getResponse instead loads a
 * ready response from a JSON file under the NS_WDIR directory.
 */
package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.bufferresponse.dto.common.ResponseTime;
import com.dorrerio.tsdb.bufferresponse.dto.metadata.GroupMetaDataBufferResponse;
import com.dorrerio.tsdb.dto.common.GTagsContext;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.metadata.GroupHierarchyData;
import com.dorrerio.tsdb.dto.metadata.GroupMetaData;
import com.dorrerio.tsdb.dto.metadata.GroupMetaDataRequest;
import com.dorrerio.tsdb.dto.metadata.GroupMetaDataResponse;
import com.dorrerio.tsdb.dto.metadata.GroupSubjectCtx;
import com.dorrerio.tsdb.dto.metadata.GroupWiseMetaDataCtx;
import com.dorrerio.tsdb.dto.metadata.SubjectMeasureCtx;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.util.TSDBErrorCode;
import com.dorrerio.tsdb.util.TSDBUtils;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GroupMetaDataResponseHandler {

	private static final Logger log = LogManager.getLogger(com.dorrerio.tsdb.handler.GroupMetaDataResponseHandler.class);

	public GroupMetaDataResponseHandler() {
	}

	/**
	 * Method to convert TSDB group metadata response into HTTP response.
	 *
	 * @param reqDTO
	 *            Http Request DTO {@link GroupMetaDataRequest}.
	 *
	 * @param resBuffer
	 *            Response byteBuffer from TSDB.
	 *
	 * @param opType
	 *            Request op type.
	 *
	 * @return {@link GroupMetaDataResponse}
	 */
	public GroupMetaDataResponse createGroupMetaDataResponse(GroupMetaDataRequest reqDTO, ByteBuffer resBuffer, short opType) throws TSDBException {
		try {
			/**
			 * If response buffer from TSDB is null.
			 */
			if (resBuffer == null) {
				log.error("Group metadata response buffer is null for req = {}", getJSONString(reqDTO));
			}

			/**
			 * Convert Response Byte Buffer to Buffer Response.
			 */
			GroupMetaDataBufferResponse bufferRes = parseResponseToBufferResponse(resBuffer, opType);

			log.debug("OpCode in Response From TSDB: {}", bufferRes.getMessageHeader().getOpcode());

			GroupMetaDataResponse response = new GroupMetaDataResponse();

			
			// An error opcode returns a response carrying only the decoded error status; no
			// groups, etag or timings are set.
			if (bufferRes.getMessageHeader().getOpcode() == TSDBErrorCode.TSDB_QUERY_ERROR_OP_CODE) {
				response.setStatus(bufferRes.getTsdbError());
				return response;
			}
			
			// Thrown as a TSDBException so the first catch below rethrows it unchanged instead of
			// turning it into a parse error.
			if (bufferRes.getMdata().isEmpty()) {
				throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.DATA_NOT_AVAILABLE_CODE, TSDBErrorCode.DATA_NOT_AVAILABLE_MESSAGE, "Metric Flat List recieved from TSDB is Empty");
			}

			// Maps each store node id to its response time; Collectors.toMap throws
			// IllegalStateException on a repeated id, which the generic catch turns into a parse
			// error.
			response.setRsTime(
					bufferRes.getResponseTimeHeader().getTsdbRespTime().stream()
	                .collect(Collectors.toMap(ResponseTime::getTsdbId, ResponseTime::getResponseTime)));
			

			response.setEtag(bufferRes.getEtag());
			
			if (log.isDebugEnabled()) {
				log.debug("Group metadata response from TSDB : {}", bufferRes);
			}
			response.setGroups(convertToGroupWiseHierarchyFormat(bufferRes, reqDTO));
			response.setTxName(bufferRes.getTxName());
			return response;

		} catch (TSDBException te) {
			// Kept apart from the generic catch so exceptions that already carry their own error
			// code pass through as they are.
			throw te;
		} catch (Exception e) {
			// Any other failure, such as a buffer underflow during decoding, becomes a 500 parse
			// error with the cause kept.
			throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE, TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE, "Exception has occurred in createResponseDTO method" + e.getMessage(), e);
		}
	}

	/**
	 * Parse Response Time Header.
	 *
	 * @param repBuffer
	 * @param bufferResponse
	 */
	private void parseResponseTimeSpec(java.nio.ByteBuffer repBuffer, GroupMetaDataBufferResponse bufferResponse) {

		/** Parsed ResponseTime structure and send to UI */
		bufferResponse.setResponseTimeHeader(TSDBUtils.parseRtHeader(repBuffer));
	}

	/**
	 * Method to transfer metadata response buffer into buffer response DTO.
	 * 
	 * @param resBuffer
	 *            Metadata response byteBuffer
	 * @return GroupMetaDataBufferResponse response DTO.
	 */

	private GroupMetaDataBufferResponse parseResponseToBufferResponse(ByteBuffer resBuffer, short opType) throws TSDBException {

		GroupMetaDataBufferResponse bufferResponse = new GroupMetaDataBufferResponse();
		try {

			// With no buffer an empty DTO with no message header is returned.
			if (resBuffer == null) {
				return bufferResponse;
			}

			/**
			 * Parse Message Header.
			 */
			bufferResponse.setMessageHeader(TSDBUtils.parseMsgHeader(resBuffer));

			/** Parse Response Time Header */
			parseResponseTimeSpec(resBuffer, bufferResponse);

			/**
			 * Fetch the Op_code.
			 */
			short responseOpcode = bufferResponse.getMessageHeader().getOpcode();

			log.debug("Request OpCode{}.. ,Response OpCode {}", opType, bufferResponse.getMessageHeader().getOpcode());

			/**
			 * If Response is Error in nature, parse it.
			 */
			if (responseOpcode == TSDBErrorCode.TSDB_QUERY_ERROR_OP_CODE) {

				// The error block is read right after the response-time header, using its node
				// count and its time list.
				bufferResponse.setTsdbError(TSDBUtils.parseTSDBErrorMessage(resBuffer, bufferResponse.getResponseTimeHeader().getTsdbNodes(), bufferResponse.getResponseTimeHeader().getTsdbRespTime()));
				return bufferResponse;
			}

			/**
			 * Parse Group Header.
			 */
			int numPairs = resBuffer.getInt();

			// Masked to read unsigned, so the etag length ranges from 0 to 255 bytes.
			int etagLen = resBuffer.get() & 0xFF;

			// Only the 0x2 bit of the flags byte is tested, but the whole byte is consumed so the
			// cursor stays aligned.
			boolean flags = (resBuffer.get() & 0x2) != 0; // check bit2 tick

			// Place holder
			resBuffer.position(resBuffer.position() + 2);

			// The per-node response times sit between the group header and the etag, so they must
			// be read before the etag bytes.
			byte tsdbCount = bufferResponse.getResponseTimeHeader().getTsdbNodes();
			TSDBUtils.parseTsdbResponseTime(resBuffer, tsdbCount, bufferResponse.getResponseTimeHeader().getTsdbRespTime());
			byte etag[] = new byte[etagLen];
			resBuffer.get(etag, 0, etagLen);
			bufferResponse.setEtag(new String(etag));
			// Reads numPairs records; the transaction name is read after them, using the offset
			// held in the message header.
			parseVarDataToBufferResponse(resBuffer, bufferResponse, numPairs, opType);

			bufferResponse.setTxName(TSDBUtils.parseTxName(resBuffer,  bufferResponse.getMessageHeader().getTxNameOffset()));

			return bufferResponse;

		} catch (Exception e) {
			throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE, TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE, "Exception has occured in parseResponseToBufferResponse method" + e.getMessage(), e);
		}
	}

	/**
	 * Parse Variable Data.
	 * 
	 * @param repBuffer
	 * @param bufferResponse
	 * @param numPairs
	 */
	private void parseVarDataToBufferResponse(java.nio.ByteBuffer repBuffer, GroupMetaDataBufferResponse bufferResponse, int numPairs, short opType) {

		// parse metric->mgtype,mgroup,metric
		for (int i = 0; i < numPairs; i++) {

			// Each record is a measure block (a count byte, then typed entries) and an int subject
			// count. Each subject then has its tag entries, a 24-byte global metric id, gTags and
			// a one-byte match value, read in exactly this order.
			GroupWiseMetaDataCtx groupMData = new GroupWiseMetaDataCtx();
			byte measureMemCount = repBuffer.get();
			parseMeasure(measureMemCount, repBuffer, groupMData);

			// A count of zero yields a record with no subjects, which
			// convertToGroupWiseHierarchyFormat later skips.
			int numSubjects = repBuffer.getInt();
			for (int k = 0; k < numSubjects; k++) {
				GroupSubjectCtx subjectCtx = new GroupSubjectCtx();
				byte subMemCount = repBuffer.get();
				parseSubject(subMemCount, repBuffer, subjectCtx);

				byte[] glbMetricId = new byte[24];
				// The global metric id is a fixed 24 bytes with no length prefix.
				repBuffer.get(glbMetricId, 0, 24);
				subjectCtx.setGlbMetricId(TSDBUtils.byteArrayToHexString(glbMetricId));
				
				log.trace("GlobalMetricId: {}", subjectCtx.getGlbMetricId());
				
				GTagsContext gTagsCtx = TSDBUtils.parseGTags(repBuffer);
				subjectCtx.setgTags(gTagsCtx);
				// The match byte follows gTags, so it is read only after parseGTags has consumed
				// them.
				subjectCtx.setpMatch(repBuffer.get());
				
				groupMData.getSubjects().add(subjectCtx);
			}
			bufferResponse.getMdata().add(groupMData);
		}
	}

	/**
	 * Reads subMemCount type/value pairs, each part prefixed by an unsigned one-byte length.
	 */
	private void parseSubject(byte subMemCount, ByteBuffer repBuffer, GroupSubjectCtx groupSubjectCtx) {
		int subMTypeLen, subMValLen;
		byte subMtype[], subMval[];
		for (int k = 0; k < subMemCount; k++) {
			subMTypeLen = repBuffer.get() & 0xFF;
			subMtype = new byte[subMTypeLen];
			repBuffer.get(subMtype, 0, subMTypeLen);

			subMValLen = repBuffer.get() & 0xFF;
			subMval = new byte[subMValLen];
			repBuffer.get(subMval, 0, subMValLen);

			String strType = new String(subMtype);

			// && binds tighter than ||, so only a customer tag at position 0 or an application tag
			// at position 1 is dropped. For example, types customer, application, region keep just
			// region, while application at position 0 is kept. Skipped pairs have already been
			// read, so the cursor stays aligned.
			if (k == 0 && strType.equalsIgnoreCase("customer") || k == 1 && strType.equalsIgnoreCase("application")) {
				continue; // Skip the leading customer and application tags
			} 
			// Positions in this list are the indexes getHierarchy later uses for each level.
			groupSubjectCtx.getSubject().add(new SubjectTags(strType, new String(subMval), (short) 0, "sMeta", "sName", "AppName"));
		}
	}

	/**
	 * Each entry carries a type, a value and a 4-byte id. Types mgtype, mgroup and metric, in any
	 * case, fill the matching name/id pair, other types are read and ignored, and a repeated type
	 * overwrites the earlier one.
	 */
	private void parseMeasure(byte measureMemCount, ByteBuffer repBuffer, GroupWiseMetaDataCtx groupMData) {
		int mTypeLen;
		int mValLen;
		byte mtype[];
		byte mval[];
		for (int l = 0; l < measureMemCount; l++) {
			mTypeLen = repBuffer.get() & 0xFF;
			mtype = new byte[mTypeLen];
			repBuffer.get(mtype, 0, mTypeLen);

			mValLen = repBuffer.get() & 0xFF;
			mval = new byte[mValLen];
			repBuffer.get(mval, 0, mValLen);

			// The id is read for every entry, even an unmatched type, to keep the cursor aligned.
			int measureId = repBuffer.getInt();

			if (new String(mtype).equalsIgnoreCase("mgtype")) {
				groupMData.getMeasure().setMgType(new String(mval));
				groupMData.getMeasure().setMgTypeId(measureId);
			}

			if (new String(mtype).equalsIgnoreCase("mgroup")) {
				groupMData.getMeasure().setMg(new String(mval));
				groupMData.getMeasure().setMgId(measureId);
			}

			if (new String(mtype).equalsIgnoreCase("metric")) {
				groupMData.getMeasure().setMetric(new String(mval));
				groupMData.getMeasure().setMetricId(measureId);
			}
		}
	}

	/**
	 * Returns null for a null DTO, otherwise its Gson JSON form, for logging.
	 */
	private String getJSONString(Object dto) {

		if (dto == null) {
			return null;
		}
		Gson gson = new Gson();
		return gson.toJson(dto);
	}

	/**
	 * Method for reading metadata response from a local json file and
	 * create metadata response for group meta data api.
	 * 
	 * @return Group Metadata response
	 * @throws FileNotFoundException
	 */
	public GroupMetaDataResponse getResponse() throws FileNotFoundException {
		// The path is built from the NS_WDIR environment variable.
		File file = new File(System.getenv("NS_WDIR") + "/webapps/sys/data/metadata.json");
		try (JsonReader reader = new JsonReader(new FileReader(file.getAbsolutePath()))) {
			return new Gson().fromJson(reader, GroupMetaDataResponse.class);
		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException, so it must be caught first to
			// reach the caller unwrapped.
			throw e;
		} catch (IOException e) {
			// Closing the file failed.
			throw new JsonIOException(e);
		}
	}

	/**
	 * A record becomes a group only if it has subjects, a request query entry with the same mgroup
	 * id, and at least one non-'B' tag; otherwise it is skipped, so the list may be empty.
	 */
	private List<GroupMetaData> convertToGroupWiseHierarchyFormat(GroupMetaDataBufferResponse response, GroupMetaDataRequest reqDTO) {

		List<GroupMetaData> groups = new ArrayList<GroupMetaData>();

		for (GroupWiseMetaDataCtx gwCtx : response.getMdata()) {
			List<GroupSubjectCtx> subjects = gwCtx.getSubjects();

			if (subjects == null || subjects.isEmpty()) {
				continue;
			}

			// The order of these tags sets the level order of the tree; the first query entry with
			// this mgroup id wins.
			List<SubjectTags> tags = getSubjectTagsByGroup(gwCtx.getMeasure().getMgId(), reqDTO.getGrpQuery());
			List<String> arrGroupMeta = getGroupMetaHBySubjectTags(tags);

			if (arrGroupMeta == null || arrGroupMeta.isEmpty()) {
				continue;
			}

			// Because the keys come from the same tags, the indexes are normally 0..n-1; a
			// repeated key maps to its first position, so keys [region, host, region] give [0, 1,
			// 0].
			List<Integer> arrTagIndex = getGroupHCIndex(arrGroupMeta, tags);

			if (arrTagIndex == null || arrTagIndex.isEmpty()) {
				continue;
			}
			GroupMetaData group = new GroupMetaData();
			group.setMg(gwCtx.getMeasure().getMg());
			group.setMgId(gwCtx.getMeasure().getMgId());
			// The tree has one level per index, starting at level 0 with no parent name.
			group.setData(getHierarchy(arrTagIndex.size(), 0, null, arrTagIndex, subjects, arrGroupMeta));
			groups.add(group);
		}
		return groups;
	}

	private List<String> getGroupMetaHBySubjectTags(List<SubjectTags> tags) {

		// Null rather than an empty list, so the caller skips the group.
		if (tags == null || tags.isEmpty()) {
			return null;
		}
		List<String> arrGroupH = new ArrayList<String>();
		for (SubjectTags tag : tags) {
			arrGroupH.add(tag.getKey());
		}
		return arrGroupH;
	}

	/**
	 * Returns the tags of the first entry whose measure has mgId, with mode 'B' dropped. Entries
	 * with a null measure or subject are passed over, and null is returned if nothing matches or
	 * grpQuery is null.
	 */
	private List<SubjectTags> getSubjectTagsByGroup(int mgId, List<SubjectMeasureCtx> grpQuery) {
		if (grpQuery == null) {
			return null;
		}

		for (SubjectMeasureCtx ctx : grpQuery) {

			if (ctx != null && ctx.getMeasure() != null && ctx.getSubject() != null) {

				if (ctx.getMeasure().getMgId() == mgId) {
					// Skip tags with mode 'B'
					return ctx.getSubject().getTags().stream().filter(tag -> tag.getMode() != 'B').collect(Collectors.toList());
				}
			}
		}
		return null;
	}

	/**
	 * Builds one level per entry of arrG, starting at start. name is the parent's value and
	 * filters which subjects count; each value's children come only from the subjects under it,
	 * so a value repeated under another parent keeps its own. The last level gets gTags instead of
	 * children.
	 */
	private List<GroupHierarchyData> getHierarchy(int max, int start, String name, List<Integer> arrG, List<GroupSubjectCtx> groupSubjects, List<String> meta) {

		// inLvl is the tag position for this level; lvl is the previous level's position, which
		// together with name filters the subjects.
		int inLvl = arrG.get(start);
		int lvl = 0;
		if (start > 0) {
			lvl = arrG.get(start - 1);
		}

		// With arrG [0, 1] and subjects (us, a), (us, b), (eu, c), the top call gets {us, eu}; for
		// us the next call gets {a, b}. HashSet order means sibling order is not fixed.
		Set<String> arrGroupHLevel = getGroupHData(groupSubjects, lvl, inLvl, name);
		List<GTagsContext> arrGTags = getGTagsData(groupSubjects);

		List<GroupHierarchyData> gh = new ArrayList<GroupHierarchyData>();

		for (String levelHName : arrGroupHLevel) {
			GroupHierarchyData groupHierarchyData = new GroupHierarchyData();
			groupHierarchyData.setKey(meta.get(inLvl));
			groupHierarchyData.setName(levelHName);

			int newStart = start + 1;
			if (newStart < max) {
				// Only subjects with enough tags and whose value at this level equals levelHName
				// are passed down.
				List<GroupSubjectCtx> under = groupSubjects.stream().filter(s -> s.getSubject() != null && s.getSubject().size() > inLvl
						&& s.getSubject().get(inLvl).getValue().equals(levelHName)).collect(Collectors.toList());
				groupHierarchyData.setValue(getHierarchy(max, newStart, levelHName, arrG, under, meta));
			} else {

				// The leaf gTags are those of the first subject on the leaf's path.
				int index = 0;
				// Stops at the first subject whose value here, under the parent name, is
				// levelHName; in the example, b stops at index 1. If none matches before the end,
				// the last subject's gTags are used.
				while (index < arrGTags.size() - 1 && !getGroupHData(List.of(groupSubjects.get(index)), lvl, inLvl, name).contains(levelHName)) {
					index++;
				}
				groupHierarchyData.setgTags(arrGTags.get(index));
			}
			gh.add(groupHierarchyData);
		}
		return gh;
	}

	/**
	 * @param groupSubjects - Grouped Subjects Context.
	 * @param level         - Last Level Index in Hierarchy.
	 * @param inputLvl      - Current Level Index in Hierarchy.
	 * @param name          - Current Key
	 * @return distinct tag values at the current level
	 */
	private Set<String> getGroupHData(List<GroupSubjectCtx> groupSubjects, int level, int inputLvl, String name) {

		// Subjects with too few tags are skipped. With a null name every subject counts; otherwise
		// only those whose tag at level equals name.
		Set<String> arrGroupHLevel = new HashSet<String>();

		if (name == null) {

			for (GroupSubjectCtx ctx : groupSubjects) {

				List<SubjectTags> tags = ctx.getSubject();

				if (tags == null || tags.isEmpty() || tags.size() <= inputLvl) {
					continue;
				}
				arrGroupHLevel.add(tags.get(inputLvl).getValue());
			}
			return arrGroupHLevel;

		} else {

			for (GroupSubjectCtx ctx : groupSubjects) {

				List<SubjectTags> tags = ctx.getSubject();
				if (tags == null || tags.isEmpty() || tags.size() <= level || tags.size() <= inputLvl) {
					continue;
				}

				if (tags.get(level).getValue().equals(name)) {
					arrGroupHLevel.add(tags.get(inputLvl).getValue());
				}
			}
		}
		return arrGroupHLevel;
	}

	/**
	 * Holds one entry per subject in the same order, null gTags included, so indexes line up with
	 * groupSubjects in getHierarchy.
	 */
	private List<GTagsContext> getGTagsData(List<GroupSubjectCtx> groupSubjects) {
		List<GTagsContext> gTagsSet = new ArrayList<GTagsContext>();

		for (GroupSubjectCtx ctx : groupSubjects) {
			GTagsContext gtags = ctx.getgTags();
			gTagsSet.add(gtags);
		}
		return gTagsSet;
	}

	/**
	 * Mode 'B' tags are skipped and keys absent from meta add nothing; null inputs give null.
	 */
	private static List<Integer> getGroupHCIndex(List<String> meta, List<SubjectTags> tags) {
		if (meta == null || meta.isEmpty()) {
			return null;
		}
		if (tags == null) {
			return null;
		}
		List<Integer> arrHM = new ArrayList<Integer>();
		for (SubjectTags tag : tags) {
			if (tag.getMode() == 'B') {
				continue;
			}
			int index = meta.indexOf(tag.getKey());
			if (index >= 0) {
				arrHM.add(index);
			}
		}
		return arrHM;
	}

	/**
	 * Returns the first entry whose key equals the tag's key, or null.
	 */
	private GroupHierarchyData getGroupHierarchyData(List<GroupHierarchyData> arrGroupH, SubjectTags tag) {
		for (GroupHierarchyData group : arrGroupH) {
			if (group.getKey().equals(tag.getKey())) {
				return group;
			}
		}
		return null;
	}

	/**
	 * Returns the first group with the given mgroup id, or null.
	 */
	private GroupMetaData getGroupMetaData(List<GroupMetaData> groups, int mgId) {
		for (GroupMetaData group : groups) {
			if (group.getMgId() == mgId) {
				return group;
			}
		}
		return null;
	}

}
