/*
 * Sends a monitoring counter request over TCP and turns the reply into a response DTO, catching
 * any Exception. MonDataReqRespHandler encodes the request into a ByteBuffer, the TCP client sends
 * it and returns the reply buffer, and the same handler decodes that reply. Errors come back as a
 * Status on the DTO instead of being thrown.
 */
package com.dorrerio.tsdb.adapter;

import com.dorrerio.tsdb.commons.pool.cavMainSocket.CavMainTCPClient;
import com.dorrerio.tsdb.dto.common.Status;
import com.dorrerio.tsdb.dto.data.MonRequestContextDTO;
import com.dorrerio.tsdb.dto.data.MonResponseContextDTO;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.handler.MonDataReqRespHandler;
import com.dorrerio.tsdb.util.TSDBErrorCode;

import java.nio.ByteBuffer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CavMainAdapter 
{
	private static final Logger log = LogManager.getLogger(CavMainAdapter.class);
	CavMainTCPClient cavMaintcpCleint = new CavMainTCPClient();
	
	public MonResponseContextDTO getMonCounterDTO(MonRequestContextDTO reqDTO) 
	{
		MonResponseContextDTO responseContextDTO = new MonResponseContextDTO();
		try
    	{
    		MonDataReqRespHandler reqRespHandler = new MonDataReqRespHandler(reqDTO,responseContextDTO);
    		ByteBuffer bb = reqRespHandler.createByteBuffer();
    		ByteBuffer resBuffer = cavMaintcpCleint.executeQueryAsync(bb, reqDTO.getTr());
    		responseContextDTO = reqRespHandler.createResponseDTO(resBuffer);
    	}
    	catch(TSDBException e)
    	{
    		log.error("Exception has occured in getMonCounterDTO method" + e.getDetailedMessage(), e);
    		// If encoding, sending or decoding fails, the DTO created above is returned, which the
    		// handler was also given, with a Status built from the exception's HTTP code, code and
    		// messages.
    		responseContextDTO.setStatus(new Status(e.getHttpCode(), e.getCode(), e.getMessage(), e.getDetailedMessage()));
    	}
    	catch(Exception e)
    	{
    		log.error("Exception has occured in getMonCounterDTO method", e);
    		// Any other exception becomes a general HTTP 500 TSDB error, with the exception's
    		// message appended to the detail text.
    		responseContextDTO.setStatus(new Status(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_GENERAL_ERROR_CODE, TSDBErrorCode.TSDB_GENERAL_ERROR_MESSAGE, "Exception has occured in getMonCounterDTO method"+ e.getMessage()));
    	}	
		
				return responseContextDTO;
	}

}
