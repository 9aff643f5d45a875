/*
 * Decodes a binary group response from the store into a GroupResponseDTO. createResponseDTO wraps
 * parseResponseToBufferresponse, which reads the message header and the response-time header and
 * then branches on the opcode. The error opcode yields a status built from the error payload.
 * Opcodes 4 and 16 lead into parseVariableData, which reads the group records. Any other opcode
 * yields an invalid-opcode status. All reads advance the buffer's position in sequence, so the
 * order of reads must follow the wire layout exactly.
 */
package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.bufferresponse.dto.common.MessageHeader;
import com.dorrerio.tsdb.bufferresponse.dto.common.ResponseTimeHeader;
import com.dorrerio.tsdb.dto.common.Status;
import com.dorrerio.tsdb.dto.graph.GraphDescriptionCtx;
import com.dorrerio.tsdb.dto.group.GroupDescriptionCtx;
import com.dorrerio.tsdb.dto.group.GroupRequestDTO;
import com.dorrerio.tsdb.dto.group.GroupResponseDTO;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.util.TSDBErrorCode;
import com.dorrerio.tsdb.util.TSDBUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GroupResponseHandler 
{
   private static final Logger log = LogManager.getLogger(GroupResponseHandler.class);
   
   /**
    * Logs and rethrows a TSDBException unchanged, and wraps any other exception in a TSDBException
    * with HTTP 500 and the response-parse code, so callers only have to handle one exception type.
    */
   public GroupResponseDTO createResponseDTO(ByteBuffer repBuffer, GroupRequestDTO reqDTO) throws TSDBException 
   {
    GroupResponseDTO groupResponseDTO = null;
    try {
      groupResponseDTO = parseResponseToBufferresponse(repBuffer, reqDTO);
    } catch (TSDBException e) {
      log.error("Exception has occured in createResponseDTO method." ,e);
      throw e;
    } catch (Exception e) {
      log.error("Exception has occured in createResponseDTO method" ,e);
      throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE, TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE, "Exception has occured in createResponseDTO method" + e.getMessage(), e);
    }

    if (log.isDebugEnabled()) {
      log.debug("TSDB GROUP RESPONSE: {}",groupResponseDTO);
    }
    return groupResponseDTO;
  }
   
   
   /**
    * A null buffer returns an empty DTO with no status. Each non-null branch returns early and
    * reads the transaction name only after its own body, so the final debug log and return run
    * only for the null case.
    */
   public GroupResponseDTO parseResponseToBufferresponse(ByteBuffer repBuffer, GroupRequestDTO reqDTO) throws TSDBException
   {
    GroupResponseDTO groupRes = new GroupResponseDTO();

    try {
      //Bean to store the parsing values coming from TSDB
      if (repBuffer != null) {
        if (log.isDebugEnabled()) {
          log.debug("Parsing response ByteBuffer to GroupBufferResponse ..........");
        }
        

        /*Both the structure MessageHeader and TimeInfoGroup1 are Fixed Structure Pixed Size. 
         * So We can directly Parse them without any offset. 
         * 
         * There is no Variable Offset and no offset comes from MessageHeader. 
         */
        MessageHeader parseMsgHeader = TSDBUtils.parseMsgHeader(repBuffer);
        // The response-time header is read straight after the message header, which leaves the
        // position at the start of the opcode-specific body.
        ResponseTimeHeader responseTimeHeader = TSDBUtils.parseRtHeader(repBuffer);
        
        if (parseMsgHeader.getOpcode() == TSDBErrorCode.TSDB_QUERY_ERROR_OP_CODE) {
          // The node count and store response time from the time header are passed along, so the
          // error status carries them.
          groupRes.setStatus(TSDBUtils.parseTSDBErrorMessage(repBuffer, responseTimeHeader.getTsdbNodes(), responseTimeHeader.getTsdbRespTime()));
           // Parse Only Last 4 Byte for The TX Name from Message Header 
          groupRes.setRsTime(responseTimeHeader.getRespTime());
          groupRes.setTxName(TSDBUtils.parseTxName(repBuffer, parseMsgHeader.getTxNameOffset()));
          return groupRes;
        } else if (parseMsgHeader.getOpcode() == 4 || parseMsgHeader.getOpcode() == 16)
        {
          /*
           * parsing Numset, MgId if
           * TimeInfoGroup1
           * TimeInfoGroup2
           * VariableRespData
           * MessageGroup1 . 
           * TimeInfoGroup3 
           * VariableRespData2 
           */

          int numSet = repBuffer.getShort();
          // The 2-byte set count plus these 6 padding bytes make an 8-byte sub-header, so the
          // following int fields start aligned.
          repBuffer.position(repBuffer.position() + 6); //SubHeader > 6 empty byte to align int.
          parseVariableData(repBuffer, groupRes, numSet, responseTimeHeader,reqDTO);
          groupRes.setRsTime(responseTimeHeader.getRespTime());
          groupRes.setTxName(TSDBUtils.parseTxName(repBuffer, parseMsgHeader.getTxNameOffset()));
          return groupRes;
        } else {
          parseMsgHeader.setOpcode((short) TSDBErrorCode.TSDB_QUERY_ERROR_OP_CODE);
          // An unknown opcode produces a 400 status rather than an exception, and no body bytes
          // are consumed.
          groupRes.setStatus(new Status(TSDBErrorCode.HTTP_CODE_400, TSDBErrorCode.TSDB_QUERY_INVALID_RESPONSE_OP_CODE, TSDBErrorCode.TSDB_INVALID_OP_CODE_MESSAGE, "Invalid OpCode sent from TSDB in Response of Group API"));
          groupRes.setRsTime(responseTimeHeader.getRespTime());
          groupRes.setTxName(TSDBUtils.parseTxName(repBuffer, parseMsgHeader.getTxNameOffset()));
          return groupRes;
        }
      }
      if (log.isDebugEnabled()) {
        log.debug("after parsing the Group C response from TSDB: {}",groupRes);
      }
    } catch (Exception e) {
      log.error("Exception has occured in parse response to buffer response method" , e);
      throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE, TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE, "Exception has occured in parse response to buffer response method" + e.getMessage(), e);
    }
    return groupRes;
    

}
   
   
   
   /**
    * Reads the per-node response times first, then numSet group records. Each record is an int
    * mgId, 4 bytes of global id stored as hex, a vector flag byte, a 1-byte length and group name,
    * a 2-byte length and metric type name, the components, the attributes, and optionally the
    * graphs.
    */
   public void  parseVariableData(ByteBuffer bb ,GroupResponseDTO groupResDTO, int numSet, ResponseTimeHeader responseTimeHeader, GroupRequestDTO reqDTO) 
   {

    int tsdbCount = responseTimeHeader.getTsdbNodes();
    TSDBUtils.parseTsdbResponseTime(bb, tsdbCount, responseTimeHeader.getRespTime());
    
    ArrayList<GroupDescriptionCtx> groupDescriptionCtxList = new ArrayList<GroupDescriptionCtx>();
    int i, j, l;

    for (i = 0; i < numSet; i++) {
      GroupDescriptionCtx groupDescriptionCtx = new GroupDescriptionCtx();

      int mgId = bb.getInt();
      groupDescriptionCtx.setMgId(mgId);

      byte[] grpGlobalMgId = new byte[4];
      bb.get(grpGlobalMgId);
      String byteArrayToHexString = TSDBUtils.byteArrayToHexString(grpGlobalMgId);
      groupDescriptionCtx.setGlbMgId(byteArrayToHexString);

      // The flag is true only when the byte equals 1; any other value gives false.
      groupDescriptionCtx.setVectorType(bb.get() == 1);

      // Masking with 0xFF reads the length as unsigned (0–255). Without the mask, a byte of 0xC8
      // would read as -56 and the array allocation would throw.
      int groupNameLen = bb.get() & 0xFF;

      byte[] groupName = new byte[groupNameLen];
      bb.get(groupName, 0, groupNameLen);
      groupDescriptionCtx.setGroupName(new String(groupName));
      
      // The same unsigned masking applies to a 2-byte length, giving a range of 0–65535.
      int mtTypeNameLen = bb.getShort() & 0xFFFF;

      byte[] mtTypeName = new byte[mtTypeNameLen];
      bb.get(mtTypeName, 0, mtTypeNameLen);
      groupDescriptionCtx.setMetricTypeName(new String(mtTypeName));

      if(log.isDebugEnabled()){
      log.debug("Position before reading number of components{}",bb.position());
        }
      // The count is a signed byte, so a value of 128 or more reads as negative and the loop below
      // adds no components.
      byte numComponents = bb.get();
      StringBuilder sb = new StringBuilder();

      for (l = 0; l < numComponents; l++) {
        int hierarchicalTypeLen = bb.get() & 0xFF;

        byte[] hierarchicalComponent = new byte[hierarchicalTypeLen];
        bb.get(hierarchicalComponent, 0, hierarchicalTypeLen);
        sb.append(new String(hierarchicalComponent));
        // A separator is added between components but not after the last one, so "a", "b" and "c"
        // become "a>b>c".
        if(l != numComponents-1){
          sb.append(">");
        }
        
      }
      groupDescriptionCtx.setHierarchicalComponent(sb.toString());
      
      TSDBUtils.parseVariableDataForMAttr(bb, groupDescriptionCtx);
    
      // Graph data is present only when the request asked for metrics 1, 3 or 5. The buffer
      // carries no marker for it, so the request value must match what the server sent, or every
      // later read will be misaligned. For other values the graph list is left unset.
      byte reqMetrics = reqDTO.getReqMetrics();
      if(reqMetrics ==1 || reqMetrics ==3 || reqMetrics ==5) {

      short numGraphs = bb.getShort();
      List<GraphDescriptionCtx> graph = new ArrayList<>();
      for (j = 0; j < numGraphs; j++) {
        GraphDescriptionCtx graphDescriptionCtx = new GraphDescriptionCtx();

        int mtNameLen = bb.get() & 0xFF;

        byte[] mtName = new byte[mtNameLen];
        bb.get(mtName, 0, mtNameLen);
        graphDescriptionCtx.setName(new String(mtName));

        int mtDescLen = bb.getShort() & 0xFFFF;

        byte[] mtDesc = new byte[mtDescLen];
        bb.get(mtDesc, 0, mtDescLen);
        graphDescriptionCtx.setDescription(new String(mtDesc));

        // The metric id (2 bytes), aggregation type (1 byte) and unit mask (2 bytes) follow the
        // description in this fixed order.
        graphDescriptionCtx.setMetricId(bb.getShort());
        graphDescriptionCtx.setAggrType(bb.get());

        short unitMask = bb.getShort();
        graphDescriptionCtx.setUnitId(unitMask);
        TSDBUtils.parseVariableDataForMAttr(bb, graphDescriptionCtx);
        graph.add(graphDescriptionCtx);
      }
      groupDescriptionCtx.setGraph(graph); 
    }
      
      groupDescriptionCtxList.add(groupDescriptionCtx);
    }
    
    // The list is assigned even when numSet is 0, giving an empty group list rather than null.
    groupResDTO.setGroup(groupDescriptionCtxList);

  }

}
