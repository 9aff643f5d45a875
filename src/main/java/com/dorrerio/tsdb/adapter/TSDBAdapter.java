/*
 * Each public method runs the same three steps: a request handler encodes the DTO into a
 * ByteBuffer, the shared tsdbTCPCleint sends it through executeQueryAsync together with the
 * request DTO, and the matching response handler decodes the returned buffer into the DTO type the
 * caller expects. Only TCPClientException is caught; a TSDBException raised while encoding or
 * decoding reaches the caller. The TCP client field belongs to the instance, so all requests from
 * one adapter go through the same client object.
 */
package com.dorrerio.tsdb.adapter;

import com.dorrerio.tsdb.commons.pool.socket.TSDBTCPCleint;
import com.dorrerio.tsdb.dto.common.BaseResponse;
import com.dorrerio.tsdb.dto.common.Status;
import com.dorrerio.tsdb.dto.data.DataContextRequestDTO;
import com.dorrerio.tsdb.dto.data.DataResponseDTO;
import com.dorrerio.tsdb.dto.derivedsubject.DerivedSubjectReqDTO;
import com.dorrerio.tsdb.dto.graph.GraphRequestDTO;
import com.dorrerio.tsdb.dto.graph.GraphResponseDTO;
import com.dorrerio.tsdb.dto.group.GroupRequestDTO;
import com.dorrerio.tsdb.dto.group.GroupResponseDTO;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalRequestDTO;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalResponseDTO;
import com.dorrerio.tsdb.dto.metadata.MetaDataRequestDTO;
import com.dorrerio.tsdb.dto.metadata.MetaDataResponseDTO;
import com.dorrerio.tsdb.dto.tree.TreeRequestDTO;
import com.dorrerio.tsdb.dto.tree.TreeResponseDTO;
import com.dorrerio.tsdb.exception.TCPClientException;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.handler.DataRequestHandler;
import com.dorrerio.tsdb.handler.DataResponseHandler;
import com.dorrerio.tsdb.handler.GraphRequestHandler;
import com.dorrerio.tsdb.handler.GraphResponseHandler;
import com.dorrerio.tsdb.handler.GroupRequestHandler;
import com.dorrerio.tsdb.handler.GroupResponseHandler;
import com.dorrerio.tsdb.handler.HierarchicalRequestHandler;
import com.dorrerio.tsdb.handler.HierarchicalResponseHandler;
import com.dorrerio.tsdb.handler.DerivedSubjectRequestHandler;
import com.dorrerio.tsdb.handler.MetaDataRequestHandler;
import com.dorrerio.tsdb.handler.MetaDataResponseHandler;
import com.dorrerio.tsdb.handler.TreeRequestHandler;
import com.dorrerio.tsdb.handler.TreeResponseHandler;

import java.nio.ByteBuffer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Encodes each request with its request handler, sends it to TSDB and decodes the reply with its
 * response handler. A failure to reach TSDB comes back as the Status of an empty response.
 */
public class TSDBAdapter
{
	private static final Logger log = LogManager.getLogger(TSDBAdapter.class);

	/**
	 * One TCP client per adapter instance, reused for every request it sends.
	 */
	TSDBTCPCleint tsdbTCPCleint = new TSDBTCPCleint();

	public DataResponseDTO getDataDTO(DataContextRequestDTO reqDTO) throws TSDBException
	{
		try {
			// createByteBuffer throws TSDBException on any encoding failure, and that exception is
			// not caught here.
			ByteBuffer resBuffer = tsdbTCPCleint.executeQueryAsync(new DataRequestHandler(reqDTO).createByteBuffer(), reqDTO);
			// The handler returns an empty DataResponseDTO when the reply buffer is null, and a
			// DTO holding only a Status when TSDB answered with an error or a wrong opcode.
			return new DataResponseHandler().createResponseDTO(resBuffer, reqDTO);
		} catch (TCPClientException e) {
			return failed(new DataResponseDTO(), e);
		}
	}

	public MetaDataResponseDTO getMetaDataDTO(MetaDataRequestDTO reqDTO) throws TSDBException
	{
		try {
			// Both metadata handlers receive the request in their constructors; the encoder takes
			// it again in createByteBuffer, and the decoder is also given the opType.
			ByteBuffer resBuffer = tsdbTCPCleint.executeQueryAsync(new MetaDataRequestHandler(reqDTO).createByteBuffer(reqDTO), reqDTO);
			return new MetaDataResponseHandler(reqDTO).createResponseDTO(resBuffer, reqDTO.getOpType());
		} catch (TCPClientException e) {
			return failed(new MetaDataResponseDTO(), e);
		}
	}

	public TreeResponseDTO getTreeDTO(TreeRequestDTO reqDTO) throws TSDBException
	{
		try {
			ByteBuffer resBuffer = tsdbTCPCleint.executeQueryAsync(new TreeRequestHandler(reqDTO).createByteBuffer(), reqDTO);
			return new TreeResponseHandler().createResponseDTO(resBuffer, reqDTO);
		} catch (TCPClientException e) {
			return failed(new TreeResponseDTO(), e);
		}
	}

	public GroupResponseDTO getGroupDTO(GroupRequestDTO reqDTO) throws TSDBException
	{
		try {
			ByteBuffer resBuffer = tsdbTCPCleint.executeQueryAsync(new GroupRequestHandler(reqDTO).createByteBuffer(), reqDTO);
			return new GroupResponseHandler().createResponseDTO(resBuffer, reqDTO);
		} catch (TCPClientException e) {
			return failed(new GroupResponseDTO(), e);
		}
	}

	public GraphResponseDTO getGraphDTO(GraphRequestDTO reqDTO) throws TSDBException
	{
		try {
			ByteBuffer resBuffer = tsdbTCPCleint.executeQueryAsync(new GraphRequestHandler(reqDTO).createByteBuffer(), reqDTO);
			// The graph decoder is given only the opType, not the whole request.
			return new GraphResponseHandler().createResponseDTO(resBuffer, reqDTO.getOpType());
		} catch (TCPClientException e) {
			return failed(new GraphResponseDTO(), e);
		}
	}

	public HierarchicalResponseDTO getHierarchicalDTO(HierarchicalRequestDTO reqDTO) throws TSDBException
	{
		try {
			ByteBuffer resBuffer = tsdbTCPCleint.executeQueryAsync(new HierarchicalRequestHandler(reqDTO).createByteBuffer(), reqDTO);
			// The hierarchical decoder is given the requested levels and mgId in addition to the
			// opType to rebuild the reply.
			return new HierarchicalResponseHandler().createResponseDTO(resBuffer, reqDTO.getLevels(), reqDTO.getMgId(), reqDTO.getOpType());
		} catch (TCPClientException e) {
			return failed(new HierarchicalResponseDTO(), e);
		}
	}

	/**
	 * The derived subject list comes back in the hierarchical layout, one node per subject. Its
	 * request carries no mgId, so the reply carries no gTags: it is read with mgId -1.
	 */
	public HierarchicalResponseDTO getDerivedSubjectDTO(DerivedSubjectReqDTO reqDTO) throws TSDBException
	{
		try {
			// The derived subject encoder, like the metadata one, takes the request again in
			// createByteBuffer.
			ByteBuffer resBuffer = tsdbTCPCleint.executeQueryAsync(new DerivedSubjectRequestHandler(reqDTO).createByteBuffer(reqDTO), reqDTO);
			// Levels are passed as 0 in place of a request value, alongside the mgId of -1
			// explained above.
			return new HierarchicalResponseHandler().createResponseDTO(resBuffer, (byte) 0, -1, reqDTO.getOpType());
		} catch (TCPClientException e) {
			return failed(new HierarchicalResponseDTO(), e);
		}
	}

	/**
	 * Generic over BaseResponse so each caller gets back the same DTO type it created, empty
	 * except for the Status.
	 */
	private static <T extends BaseResponse> T failed(T response, TCPClientException e)
	{
		log.error("Exception while sending request to TSDB: " + e.getDetailedMessage(), e);
		// The Status copies the exception's HTTP code, TSDB code, message and detailed message in
		// that order, matching the field order of Status's all-args constructor.
		response.setStatus(new Status(e.getHttpCode(), e.getCode(), e.getMessage(), e.getDetailedMessage()));
		return response;
	}
}
