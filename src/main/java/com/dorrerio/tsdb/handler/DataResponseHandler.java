package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.dto.data.DataContextRequestDTO;
import com.dorrerio.tsdb.dto.data.DataResponseDTO;
import com.dorrerio.tsdb.exception.TSDBException;

import java.nio.ByteBuffer;

public class DataResponseHandler {

	public DataResponseDTO createResponseDTO(ByteBuffer repBuffer, DataContextRequestDTO reqDTO) throws TSDBException {
		throw new TSDBException(500, 113, "not written yet", "DataResponseHandler");
	}
}
