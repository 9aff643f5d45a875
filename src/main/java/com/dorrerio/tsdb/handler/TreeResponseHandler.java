package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.dto.tree.TreeRequestDTO;
import com.dorrerio.tsdb.dto.tree.TreeResponseDTO;
import com.dorrerio.tsdb.exception.TSDBException;

import java.nio.ByteBuffer;

public class TreeResponseHandler {

	public TreeResponseDTO createResponseDTO(ByteBuffer repBuffer, TreeRequestDTO reqDTO) throws TSDBException {
		throw new TSDBException(500, 113, "not written yet", "TreeResponseHandler");
	}
}
