package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.dto.data.DataContextRequestDTO;
import com.dorrerio.tsdb.exception.TSDBException;

import java.nio.ByteBuffer;

public class DataRequestHandler {

	private final DataContextRequestDTO reqDTO;

	public DataRequestHandler(DataContextRequestDTO reqDTO) {
		this.reqDTO = reqDTO;
	}

	public ByteBuffer createByteBuffer() throws TSDBException {
		throw new TSDBException(500, 113, "not written yet", "DataRequestHandler");
	}
}
