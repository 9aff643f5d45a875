/*
 * Parses a binary TSDB tree reply into a TreeResponseDTO. parseResponseToBufferResponse reads the
 * buffer strictly in order: the message header, the response-time header, then one of three
 * things, and finally the transaction name. Those three are an error status, a replacement status
 * when the opcode differs from the request's, or the node count, the flag, five reserved bytes,
 * the time section and the nested node list. createResponseDTO copies the time and transaction
 * name, stops at the status when there is an error, and otherwise stores the full tree and a
 * limited tree. applyLimit edits the parsed node objects in place, so it has to run after parsing.
 */
package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.bufferresponse.dto.common.ResponseTimeHeader;
import com.dorrerio.tsdb.bufferresponse.dto.tree.TreeBufferResponse;
import com.dorrerio.tsdb.bufferresponse.dto.tree.TreeVarMember;
import com.dorrerio.tsdb.bufferresponse.dto.tree.TreeVarMemberSet;
import com.dorrerio.tsdb.dto.common.Status;
import com.dorrerio.tsdb.dto.tree.TagAttr;
import com.dorrerio.tsdb.dto.tree.TreeNodeStructure;
import com.dorrerio.tsdb.dto.tree.TreeRequestDTO;
import com.dorrerio.tsdb.dto.tree.TreeResponseDTO;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.util.TSDBErrorCode;
import com.dorrerio.tsdb.util.TSDBUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Turns a TSDB tree reply (opcodes 1, 2 and 3) into a TreeResponseDTO of nested nodes. The layout
 * is written down in DATA_AND_TREE_LAYOUTS.md.
 */
public class TreeResponseHandler {

	private static final Logger log = LogManager.getLogger(TreeResponseHandler.class);

	/**
	 * The request's limit is not sent to TSDB: it is applied here, so tree and each node's children
	 * keep the first limit nodes while treeFullData and chilrenFullData keep them all.
	 */
	public TreeResponseDTO createResponseDTO(ByteBuffer repBuffer, TreeRequestDTO reqDTO) throws TSDBException {
		TreeResponseDTO treeResponse = new TreeResponseDTO();
		try {
			// A null buffer yields an empty DTO with no status, tree or time set.
			if (repBuffer == null)
				return treeResponse;
			TreeBufferResponse bufferRes = parseResponseToBufferResponse(repBuffer, reqDTO.getOpType());
			treeResponse.setRsTime(bufferRes.getResponseTimeHeader().getRespTime());
			treeResponse.setTxName(bufferRes.getTxName());
			// Opcode mismatches were already rewritten to the error opcode during parsing, so both
			// a server error and a mismatch leave through this branch as a status.
			if (bufferRes.getMessageHeader().getOpcode() == TSDBErrorCode.TSDB_QUERY_ERROR_OP_CODE) {
				treeResponse.setStatus(bufferRes.getTsdbError());
				return treeResponse;
			}
			treeResponse.setFlag(bufferRes.getFlag());
			treeResponse.setTreeFullData(bufferRes.getTree());
			// The full tree shares its node objects with the limited tree, so after applyLimit
			// those nodes also hold truncated children, with the complete lists kept in
			// chilrenFullData.
			treeResponse.setTree(applyLimit(bufferRes.getTree(), reqDTO.getLimit()));
		} catch (TSDBException e) {
			throw e;
		} catch (Exception e) {
			throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE, TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE,
					"Exception has occured in createResponseDTO method of Tree API" + e.getMessage(), e);
		}
		if (log.isDebugEnabled())
			log.debug("TSDB TREE RESPONSE: {}", treeResponse);
		return treeResponse;
	}

	/**
	 * Works depth first on every node, including nodes that are later dropped. With limit 2, five
	 * top nodes each holding three children give back two nodes; each has two children, currLimit
	 * 2 and chilrenFullData of three. A limit of 0 gives empty lists, and a negative limit makes
	 * subList throw.
	 */
	private List<TreeNodeStructure> applyLimit(List<TreeNodeStructure> nodes, int limit) {
		for (TreeNodeStructure node : nodes) {
			node.setChilrenFullData(node.getChildren());
			node.setChildren(applyLimit(node.getChildren(), limit));
			// currLimit becomes min(limit, number of children).
			node.setCurrLimit(node.getChildren().size());
		}
		// The subList view is copied so the returned list does not depend on the source list.
		return new ArrayList<>(nodes.subList(0, Math.min(limit, nodes.size())));
	}

	public TreeBufferResponse parseResponseToBufferResponse(ByteBuffer bb, short opType) throws TSDBException {
		TreeBufferResponse bufferRes = new TreeBufferResponse();
		bufferRes.setMessageHeader(TSDBUtils.parseMsgHeader(bb));
		ResponseTimeHeader rtHeader = TSDBUtils.parseRtHeader(bb);
		bufferRes.setResponseTimeHeader(rtHeader);
		short opcode = bufferRes.getMessageHeader().getOpcode();
		if (opcode == TSDBErrorCode.TSDB_QUERY_ERROR_OP_CODE) {
			bufferRes.setTsdbError(TSDBUtils.parseTSDBErrorMessage(bb, rtHeader.getTsdbNodes(), rtHeader.getRespTime()));
		} else if (opcode != opType) {
			// On a mismatch the body is not read; only the transaction name is read after it.
			bufferRes.getMessageHeader().setOpcode((short) TSDBErrorCode.TSDB_QUERY_ERROR_OP_CODE);
			bufferRes.setTsdbError(new Status(TSDBErrorCode.HTTP_CODE_400, TSDBErrorCode.TSDB_QUERY_INVALID_RESPONSE_OP_CODE, TSDBErrorCode.TSDB_INVALID_OP_CODE_MESSAGE, "Invalid OpCode sent from TSDB in Response of Tree API"));
		} else {
			// The node count is read as a signed short, unlike the child counts, which are masked
			// to unsigned.
			bufferRes.setNodeCount(bb.getShort());
			bufferRes.setFlag(bb.get());
			// The 2-byte count and 1-byte flag are followed by five reserved bytes.
			bb.position(bb.position() + 5); // reserved
			// The time section comes before the nodes in the buffer, so it has to be read first.
			TSDBUtils.parseTsdbResponseTime(bb, rtHeader.getTsdbNodes(), rtHeader.getRespTime());
			bufferRes.setTree(parseNodes(bb, bufferRes.getNodeCount()));
		}
		// Read on every path, including both error paths.
		bufferRes.setTxName(TSDBUtils.parseTxName(bb, bufferRes.getMessageHeader().getTxNameOffset()));
		return bufferRes;
	}

	/**
	 * Each node: type id, id body (its length fixed by the type, see TSDBUtils.getIdByType), name,
	 * gdf id, flags (bit 0 matched, bit 1 expanded), its subject members, then its children.
	 */
	private List<TreeNodeStructure> parseNodes(ByteBuffer bb, int count) {
		// Nodes are stored in pre-order: a node's children follow its own fields directly, so the
		// recursion consumes the buffer in the order it was written.
		List<TreeNodeStructure> nodes = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			TreeNodeStructure node = new TreeNodeStructure();
			node.setTypeId(bb.get());
			node.setId(TSDBUtils.getIdByType(node.getTypeId(), bb));
			node.setName(TSDBUtils.parseTSDBRespString(bb, true));
			node.setGdfId(bb.getLong());
			// Example: flags 3 sets matched and expanded, and flags 2 sets only expanded.
			byte flags = bb.get();
			node.setMatched((flags & 1) != 0);
			node.setExpanded((flags & 2) != 0);
			TreeVarMemberSet members = new TreeVarMemberSet(new ArrayList<>());
			// The member count is an unsigned byte, from 0 to 255.
			int memberCount = bb.get() & 0xff;
			for (int m = 0; m < memberCount; m++) {
				String key = TSDBUtils.parseTSDBRespString(bb, true);
				members.getVarMemberArray().add(new TreeVarMember(key, TSDBUtils.parseTSDBRespString(bb, false)));
			}
			// The members go into tagsList as a single list, and only when there is at least one
			// member.
			if (memberCount > 0) {
				List<TagAttr> tags = new ArrayList<>();
				for (TreeVarMember member : members.getVarMemberArray())
					tags.add(new TagAttr(member.getKey(), member.getValue()));
				node.getTagsList().add(tags);
			}
			// The child count is an unsigned 16-bit value, from 0 to 65535, and the recursion
			// depth equals the tree depth.
			node.setChildren(parseNodes(bb, bb.getShort() & 0xffff));
			nodes.add(node);
		}
		return nodes;
	}
}
