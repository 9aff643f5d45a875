/*
 * Turns a raw TSDB reply buffer for an SLO summary request into an SLOSummaryResponseDTO.
 * createResponseDTO delegates to parseResponseToBufferresponse, which reads the buffer strictly in
 * sequence with relative gets: message header, response-time header, then either an error message,
 * the SLO payload, or nothing beyond the headers when the opcode does not match the request. The
 * private readers consume doubles, count-prefixed double arrays and uptime entries from the same
 * shared position, so every read must follow the wire order exactly; one skipped or extra field
 * shifts every later value.
 */
package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.bufferresponse.dto.common.MessageHeader;
import com.dorrerio.tsdb.bufferresponse.dto.common.ResponseTimeHeader;
import com.dorrerio.tsdb.dto.SLO.BucketData;
import com.dorrerio.tsdb.dto.SLO.SLOSubjects;
import com.dorrerio.tsdb.dto.SLO.SLOSummaryData;
import com.dorrerio.tsdb.dto.SLO.SLOSummaryMetadata;
import com.dorrerio.tsdb.dto.SLO.SLOSummaryRequestDTO;
import com.dorrerio.tsdb.dto.SLO.SLOSummaryResponseDTO;
import com.dorrerio.tsdb.dto.SLO.SLOSummaryStats;
import com.dorrerio.tsdb.dto.SLO.UptimeData;
import com.dorrerio.tsdb.dto.common.GTagsContext;
import com.dorrerio.tsdb.dto.common.Status;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.util.TSDBErrorCode;
import com.dorrerio.tsdb.util.TSDBUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SLOSummaryResponseHandler {
	
	private static final Logger log = LogManager.getLogger(SLOSummaryResponseHandler.class);
	
	/**
	 * Never returns null. Parse problems arrive as a TSDBException and are turned into a Status on
	 * a DTO instead of propagating; only a non-TSDB exception is rethrown, wrapped as a
	 * response-parse error.
	 */
	public SLOSummaryResponseDTO createResponseDTO(SLOSummaryRequestDTO reqDTO, ByteBuffer resBuffer) throws TSDBException {
		
		SLOSummaryResponseDTO res = new SLOSummaryResponseDTO();

		try{

			res = parseResponseToBufferresponse(reqDTO, resBuffer);

		} catch (TSDBException e) 
		{
			log.error("Exception has occured in createResponseDTO method" + e.getDetailedMessage(), e);

			// res is still the empty DTO created above because the assignment never completed, so
			// the caller gets only the status and no data.
			res.setStatus(new Status(e.getHttpCode(),e.getCode(),e.getMessage(),e.getDetailedMessage()));
		}catch (Exception e) 
		{
			throw new TSDBException(TSDBErrorCode.HTTP_CODE_500,TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE,TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE,"Exception has occured in createResponseDTO method" + e.getMessage(), e);
		}

		if(log.isDebugEnabled())log.debug("SLO SUmmary TSDB RES: {}", res); 

		return res;
	}
	
	private SLOSummaryResponseDTO parseResponseToBufferresponse(SLOSummaryRequestDTO reqDTO,ByteBuffer resBuffer) throws TSDBException {
		SLOSummaryResponseDTO res = new SLOSummaryResponseDTO();

		try
		{
			// A null buffer yields an empty DTO with no status and no data.
			if(resBuffer == null) return res;

			
			MessageHeader messageHeader = TSDBUtils.parseMsgHeader(resBuffer);
			if(log.isDebugEnabled())log.debug("Message Header:{}", messageHeader);

			ResponseTimeHeader responseTimeHeader = TSDBUtils.parseRtHeader(resBuffer);

			// Both headers are read before the opcode check because the error, success and
			// mismatch branches all need the response time and a buffer positioned past the
			// headers.
			if(messageHeader.getOpcode() == TSDBErrorCode.TSDB_QUERY_ERROR_OP_CODE) {
					

					//Parse ErrorMessage from TSDB buffer response
					res.setStatus(TSDBUtils.parseTSDBErrorMessage(resBuffer,responseTimeHeader.getTsdbNodes(),responseTimeHeader.getRespTime()));
					//set ResponseTime in DTO
					res.setRsTime(responseTimeHeader.getRespTime());

					res.setTxName(TSDBUtils.parseTxName(resBuffer, messageHeader.getTxNameOffset()));
				
			} else if(messageHeader.getOpcode() == reqDTO.getOpType()) 
			{
				
					//Set Response Time
					byte tsdbCount = responseTimeHeader.getTsdbNodes();

					TSDBUtils.parseTsdbResponseTime(resBuffer, tsdbCount,responseTimeHeader.getRespTime());
					
					// num_slo is a signed short, so a zero or negative count skips the whole
					// payload and data stays null.
					short num_slo = resBuffer.getShort();
					
					if(num_slo >0){
						
						List<SLOSummaryData> dataArr = new ArrayList<SLOSummaryData>();
						
						short num_subjects = 0;
						short num_tags =0;
						
						for(int i=0;i<num_slo;i++){
							
							SLOSummaryData data = new SLOSummaryData();
							SLOSummaryMetadata metaData = new SLOSummaryMetadata();
							byte type  = resBuffer.get();
							
							metaData.setType(type);
							
							byte time_window = resBuffer.get();
							
							metaData.setTime_window(time_window);
							
							// num_subjects is read here, among the fixed metadata fields, but is
							// only used after this SLO's strings and tags have been read.
							num_subjects = resBuffer.getShort();
							
							// Target and warn threshold go through the sanitizer, so a NaN or
							// infinite value arrives as the sentinel; created_at and last_modified
							// below are read raw and can still be NaN.
							double target = getDoubleValueFromByteBuffer(resBuffer);
							
							metaData.setTarget(target);
							
							double warn_threshold = getDoubleValueFromByteBuffer(resBuffer);
							
							metaData.setWarn_threshold(warn_threshold);
							
							String id = TSDBUtils.parseTSDBRespString(resBuffer,true); //id_len long
							
							metaData.setId(id);
							
							String name = TSDBUtils.parseTSDBRespString(resBuffer,false);  //name_len long
							metaData.setName(name);
							
							String service_txn = TSDBUtils.parseTSDBRespString(resBuffer,false);  //serv_txn_len long
							metaData.setService_txn(service_txn);
							
							String user_journey = TSDBUtils.parseTSDBRespString(resBuffer,false);  //user_j_len long
							metaData.setUser_journey(user_journey);
							
							String creator_name = TSDBUtils.parseTSDBRespString(resBuffer,true);  //creator_len long
							metaData.setCreator(creator_name);
							
							double created_at = resBuffer.getDouble();  // 8 byte
							metaData.setCreated_at(created_at);
							
							String last_modifier = TSDBUtils.parseTSDBRespString(resBuffer,true);  //modifier_len long
							metaData.setLast_modifier(last_modifier);
							
							double last_modified = resBuffer.getDouble();  // 8 byte
							metaData.setLast_modified(last_modified);
							
							// Tags are a short count followed by that many strings; the list is
							// set only when non-empty, so zero tags leaves tags null rather than
							// an empty list.
							num_tags = resBuffer.getShort();
							
							if(num_tags >0 ){
								
								List<String> tagsList = new ArrayList<>();
								for(int n=0;n<num_tags;n++){
									
									String tag_name = TSDBUtils.parseTSDBRespString(resBuffer,false);  //tag_len long
									tagsList.add(tag_name);
								}
								if(tagsList.size() >0)
							       metaData.setTags(tagsList);
							}
							
							data.setMetadata(metaData);
							
							List<SLOSummaryStats> statsList= new ArrayList<SLOSummaryStats>();
							
							for(int j=0;j<num_subjects;j++)
							{
								SLOSummaryStats stats = new SLOSummaryStats();
								SLOSubjects sub = new SLOSubjects(); 
								
								// Each subject is meta, name, global tags, a 4-byte frequency and
								// a short bucket count, read in that order.
								String s_meta = TSDBUtils.parseTSDBRespString(resBuffer,false);  //meta_len long
								sub.setsMeta(s_meta);
								
								String s_name = TSDBUtils.parseTSDBRespString(resBuffer,false);  //name_len long
								sub.setsName(s_name);
								
								GTagsContext gTagsCtx = TSDBUtils.parseGTags(resBuffer);
								
								sub.setgTags(gTagsCtx);
								
								stats.setSubject(sub);
								
								int freq = resBuffer.getInt();  // 4byte
								sub.setFreq(freq);
								
								short num_bucket = resBuffer.getShort();
								
								if(num_bucket > 0)
								{
									List<BucketData> bucketsList = new ArrayList<BucketData>();
									
									for(int k=0;k<num_bucket;k++)
									{
										// A bucket's fixed part is 53 bytes: status 8, state 1,
										// eblp 8, st 8, duration 4 and three 8-byte sums. Six
										// count-prefixed arrays follow in the order burndown,
										// burn_rate, uptime, good, total, bad.
										BucketData bucket = new BucketData();
										double status = getDoubleValueFromByteBuffer(resBuffer);
										byte state = resBuffer.get();
										double eblp = getDoubleValueFromByteBuffer(resBuffer);
										double st =  getDoubleValueFromByteBuffer(resBuffer);
										int duration =resBuffer.getInt();
										double good_event_sum = getDoubleValueFromByteBuffer(resBuffer);
										double total_event_sum = getDoubleValueFromByteBuffer(resBuffer);
										double bad_event_sum = getDoubleValueFromByteBuffer(resBuffer);
										
										bucket.setStatus(status);
										bucket.setState(state);
										bucket.setEblp(eblp);
										bucket.setSt(st);
										bucket.setDuration(duration);
										bucket.setGood_events_sum(good_event_sum);
										bucket.setTotal_events_sum(total_event_sum);
										bucket.setBad_events_sum(bad_event_sum);
										
										bucket.setBurndown(readDoubleArray(resBuffer));
										bucket.setBurn_rate(readDoubleArray(resBuffer));
										bucket.setUptime(readUptimeArray(resBuffer));
										bucket.setGood_events(readDoubleArray(resBuffer));
										bucket.setTotal_events(readDoubleArray(resBuffer));
										bucket.setBad_events(readDoubleArray(resBuffer));
										
										bucketsList.add(bucket);
									}
									if(bucketsList.size() > 0 )
									   stats.setBuckets(bucketsList);
								}
								
								statsList.add(stats);
							}
							
							// Empty lists are left unset, so a consumer sees null stats for an SLO
							// whose subject count was zero or negative.
							if(statsList.size() > 0)
							    data.setStats(statsList);
							
							dataArr.add(data);
						
						}
						if(dataArr.size() > 0)
						    res.setData(dataArr);
					}
					//set ResponseTime in DTO
					res.setRsTime(responseTimeHeader.getRespTime());
					// The tx name is parsed after the payload, located through the offset from the
					// message header.
					res.setTxName(TSDBUtils.parseTxName(resBuffer, messageHeader.getTxNameOffset()));
					
				} else {
					// An opcode that is neither the error opcode nor the request's own leaves the
					// payload layout unknown, so nothing after the headers is decoded and a 400
					// status is returned.
					res.setStatus(new Status(TSDBErrorCode.HTTP_CODE_400, TSDBErrorCode.TSDB_QUERY_INVALID_RESPONSE_OP_CODE, TSDBErrorCode.TSDB_INVALID_OP_CODE_MESSAGE, "Invalid OpCode ("+messageHeader.getOpcode()+") sent from TSDB in Response of Data API against request opcode "+reqDTO.getOpType()));
					//set ResponseTime in DTO
					res.setRsTime(responseTimeHeader.getRespTime());
					res.setTxName(TSDBUtils.parseTxName(resBuffer, messageHeader.getTxNameOffset()));
				}

		} catch (Exception e) 
		{
			// A read past the buffer limit or a bad count surfaces here and becomes a
			// TSDBException, which createResponseDTO converts into a status.
			throw new TSDBException(TSDBErrorCode.HTTP_CODE_500,TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE,TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE,"Exception has occured in getDataDTO method" + e.getMessage(), e);
		}
		return res;
	}
	
	/**
	 * Gets a double value from ByteBuffer, ensuring it's not NaN or Infinity.
	 * If the value is NaN or Infinity, returns a sentinel value instead.
	 * 
	 * @param bb ByteBuffer to read from
	 * @return Sanitized double value
	 */
	private double getDoubleValueFromByteBuffer(ByteBuffer bb) {
	    double value = bb.getDouble();
	    // Only NaN and the two infinities are replaced; ordinary values, including zero and
	    // negatives, pass through unchanged. Example: a stored +Infinity comes back as
	    // -123456789.0.
	    if (Double.isNaN(value) || Double.isInfinite(value) || Double.isNaN(-1 * value)) {
	    	value = -123456789.0;
	    }
	    return value;
	}
	
	
	/**
	 * Reads a 4-byte count, then that many sanitized doubles; a count of 3 consumes 4 + 24 = 28
	 * bytes. A zero count gives an empty array, while a negative count makes the allocation throw,
	 * which the caller wraps as a parse error.
	 */
	private double[] readDoubleArray(ByteBuffer buffer) {
        int length = buffer.getInt();
        double[] result = new double[length];
        for (int i = 0; i < length; i++) {
            result[i] = getDoubleValueFromByteBuffer(buffer);
        }
        return result;
    }
    
    /**
     * Reads a list of UptimeData objects from the buffer
     */
    private List<UptimeData> readUptimeArray(ByteBuffer buffer) {
        // Each entry is 13 bytes: an 8-byte start time, a 4-byte duration and a 1-byte state.
        // Start times are not sanitized. A zero or negative count reads nothing more and returns
        // an empty list.
        int length = buffer.getInt();
        List<UptimeData> uptimeList = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            double startTime = buffer.getDouble();
            int duration = buffer.getInt();
            byte state = buffer.get();
            UptimeData data = new UptimeData();
		    data.setStartTime(startTime);
		    data.setDuration(duration);
		    data.setState(state);
		    uptimeList.add(data);
        }
        return uptimeList;
    }
    
}
