/*
 * Turns a binary hierarchy reply from the time-series store, held in a ByteBuffer, into a
 * HierarchicalResponseDTO in two passes. parseResponseToBufferresponse reads the headers, checks
 * the opcode and walks the body into a list of HierarchicalVariableBuffer entries. When levels is
 * 1 it uses a flat grouping parser; otherwise it uses a recursive tree parser, and for opType 24
 * that parser reads type names only. createResponseDTO then maps those entries to node DTOs, as a
 * nested tree when any entry has subjects and as flat nodes shaped by levels and mgId otherwise.
 * Every read advances the shared buffer position, so the parsers must consume fields in exactly
 * the wire order.
 */
package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.bufferresponse.dto.common.ResponseTime;
import com.dorrerio.tsdb.bufferresponse.dto.hierarchical.HierarchicalBufferResponse;
import com.dorrerio.tsdb.bufferresponse.dto.hierarchical.HierarchicalVariableBuffer;
import com.dorrerio.tsdb.bufferresponse.dto.hierarchical.SubjectTags;
import com.dorrerio.tsdb.dto.common.GTagsContext;
import com.dorrerio.tsdb.dto.common.Status;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalNodeDTO;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalResponseDTO;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.util.TSDBErrorCode;
import com.dorrerio.tsdb.util.TSDBUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds no instance fields, only a static logger, so calls share no state beyond the buffer and
 * response object passed in.
 */
public class HierarchicalResponseHandler {


  private static final Logger log = LogManager.getLogger(HierarchicalResponseHandler.class);


  /**
   * Returns null when repBuffer is null. Returns a DTO holding only the status when the opcode is
   * the query-error code, including replies that were re-marked as errors while parsing. Otherwise
   * it returns a DTO with the hierarchy, the per-TSDB response times and the transaction name. A
   * TSDBException is logged and rethrown unchanged; any other exception is wrapped as a 500
   * response-parse error.
   */
  public HierarchicalResponseDTO createResponseDTO(ByteBuffer repBuffer, byte levels, int mgId, short opType) throws TSDBException {

    HierarchicalResponseDTO hierarchicalDataDTO = null;
    List<HierarchicalNodeDTO> hierarchicalNodeArray = null;
    try {

      if (repBuffer != null) {
        HierarchicalBufferResponse bufferRes = parseResponseToBufferresponse(repBuffer, levels, mgId, opType);

        if (log.isDebugEnabled()) {
          log.debug("OpCode in Response From TSDB: {}", bufferRes.getMessageHeader().getOpcode());
        }

        /*instance of dto is created*/
        hierarchicalDataDTO = new HierarchicalResponseDTO();
        hierarchicalNodeArray = new ArrayList<>();

        /*	If opcode in response from TSDB is fail */
        if (bufferRes.getMessageHeader().getOpcode() == TSDBErrorCode.TSDB_QUERY_ERROR_OP_CODE) {
          hierarchicalDataDTO.setStatus(bufferRes.getTsdbError());
          return hierarchicalDataDTO;

        }

        /*
         * TreeNode is getting formed below.
         *
         */
        List<HierarchicalVariableBuffer> hierarchicalArray = bufferRes.getVariableBufferArray();
        boolean containsSubjects = false;

        // An empty list comes from a member count of zero, or from members whose type or subject
        // was empty and so produced no entry. It is reported as data not available, and because
        // this is a TSDBException the catch below rethrows it as is.
        if (hierarchicalArray.isEmpty()) {
          throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.DATA_NOT_AVAILABLE_CODE, TSDBErrorCode.DATA_NOT_AVAILABLE_MESSAGE, "Hierarchical Array recieved from TSDB is Empty");
        }

        /*
         * Check can we proceed HIERARCHICAL Node Tree if list is EMPTY OR NOT
         */
        if (hierarchicalArray.stream().anyMatch(v -> !v.getSubjects().isEmpty())) {
          containsSubjects = true;
        }

        // Subjects are filled only by the recursive child parsers, so this picks the nested tree
        // when at least one node had children, and the flat builders otherwise.
        if (containsSubjects) {
          hierarchicalNodeArray = getHierarchicalTree(hierarchicalArray, opType);
        } else {
          makeHierarchArrayForNodesWithoutChildren(levels, hierarchicalNodeArray, bufferRes, hierarchicalArray, mgId);
        }
        hierarchicalDataDTO.setHierarchy(hierarchicalNodeArray);

        // Collectors.toMap throws IllegalStateException if two response times share a TSDB id; the
        // generic catch then reports it as a parse error.
        hierarchicalDataDTO.setRsTime(bufferRes.getResponseTimeHeader().getTsdbRespTime().stream()
            .collect(Collectors.toMap(ResponseTime::getTsdbId, ResponseTime::getResponseTime)));

        hierarchicalDataDTO.setTxName(bufferRes.getTxName());


      } else {

        if (log.isDebugEnabled()) log.debug("HIERARCHICAL Data not recieved from TSDB to parse.");
      }

    } catch (TSDBException e) {

      log.error("Exception has occured during HIERARCHICAL DTO parsing.", e);
      throw e;
    } catch (Exception e) {

      log.error("Exception has occured during HIERARCHICAL DTO parsing.", e);
      throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE, TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE, "Exception has occured during HIERARCHICAL DTO parsing " + e.getMessage(), e);
    }

    if (log.isDebugEnabled()) log.debug("TSDB HIERARCHICAL RESPONSE: {}", hierarchicalNodeArray);

    return hierarchicalDataDTO;
  }



  /**
   * Used only when no entry has subjects. Level 1 entries come from the grouping parser and
   * already hold one vector list per type; for other levels the shape depends on mgId.
   */
  private void makeHierarchArrayForNodesWithoutChildren(byte levels, List<HierarchicalNodeDTO> hierarchicalNodeArray, HierarchicalBufferResponse bufferRes, List<HierarchicalVariableBuffer> hierarchicalArray, int mgId) {

    if(levels == 1){
      /*
       *		For levels 1, each node carries only its metadata, gTags and vector list.
       */
      makeHierarchArrayForLevelOne(hierarchicalNodeArray, hierarchicalArray);
    }
    else{

      makeHierarchArray(hierarchicalNodeArray, bufferRes, hierarchicalArray, mgId);

    }

  }

  private void makeHierarchArray(List<HierarchicalNodeDTO> hierarchicalNodeArray, HierarchicalBufferResponse bufferRes, List<HierarchicalVariableBuffer> hierarchicalArray, int mgId) {

    // Below 1,000,000, nodes are built per buffer entry (a member that added none is skipped) and
    // carry a vector list. At or above it, there is one node per buffer entry with a single vector
    // and gTags.
    if (mgId < 1_000_000) {
      for (int i = 0; i < hierarchicalArray.size(); i++) {

        // In this branch only the type and a copy of the vector list reach the node; the entry's
        // single vector and gTags are not carried over.
        HierarchicalNodeDTO hierarchicalNodetDTO = new HierarchicalNodeDTO();
        hierarchicalNodetDTO.setMetadata(hierarchicalArray.get(i).getType());

        List<String> vectorList = hierarchicalArray.get(i).getVectorList();
        for (String vectorVariableBuffer : vectorList) {

          hierarchicalNodetDTO.getVectorList().add(vectorVariableBuffer);
        }

        hierarchicalNodeArray.add(hierarchicalNodetDTO);
      }

    } else {
      // Example: mgId 2,000,000 with three leaf subjects under one member gives three entries,
      // because the parser adds one buffer per leaf in this range, and so three nodes.
      for (int hIdx = 0; hIdx < hierarchicalArray.size(); hIdx++) {

        HierarchicalNodeDTO hierarchical = new HierarchicalNodeDTO();

        hierarchical.setVector(hierarchicalArray.get(hIdx).getVector());
        hierarchical.setMetadata(hierarchicalArray.get(hIdx).getType());
        hierarchical.setgTags(hierarchicalArray.get(hIdx).getgTags());

        hierarchicalNodeArray.add(hierarchical);
      }
    }
  }



  /**
   * Entries here come from parseUniqueHierarchicalNode, one per distinct type, and the node
   * receives that entry's vector list and gTags.
   */
  private void makeHierarchArrayForLevelOne(List<HierarchicalNodeDTO> hierarchicalNodeArray, List<HierarchicalVariableBuffer> hierarchicalArray) {

    for(int i=0; i<hierarchicalArray.size(); i++){

      HierarchicalNodeDTO hierarchicalNodetDTO = new HierarchicalNodeDTO();
      hierarchicalNodetDTO.setMetadata(hierarchicalArray.get(i).getType());

      hierarchicalNodetDTO.setgTags(hierarchicalArray.get(i).getgTags());

      hierarchicalNodetDTO.setVectorList(hierarchicalArray.get(i).getVectorList());

      hierarchicalNodeArray.add(hierarchicalNodetDTO);
    }

  }


  /**
   * This method is used to get nested child nodes object structure
   * @param hierarchicalArray
   * @param opType
   * @return
   */
  private List<HierarchicalNodeDTO> getHierarchicalTree(List<HierarchicalVariableBuffer> hierarchicalArray, short opType) {

    List<HierarchicalNodeDTO> nodeList = new ArrayList<>();

    hierarchicalArray.forEach(v -> {
      HierarchicalNodeDTO node = new HierarchicalNodeDTO();

      node.setMetadata(v.getType());
      node.setVector(v.getVector());
      node.setgTags(v.getgTags());

      // opType 24 entries carry type names only, so vector lists are set to null, and leaves get
      // null subjects instead of an empty list.
      node.setVectorList(opType == 24 ? null : v.getVectorList());

      if(!v.getSubjects().isEmpty()) {

        // Recurses with the same opType, so the depth of the DTO tree matches the depth parsed
        // from the buffer.
        node.setSubjects(getHierarchicalTree(v.getSubjects(), opType));
      } else if(opType == 24) node.setSubjects(null) ;

      nodeList.add(node);
    });

    return nodeList;
  }


  /**
   * Reads in wire order: message header, response-time header, then the opcode decides the path. A
   * null buffer yields an empty response object. Any exception, including BufferUnderflowException
   * from a truncated body, is wrapped as a 500 parse error.
   */
  public HierarchicalBufferResponse parseResponseToBufferresponse(ByteBuffer repBuffer, byte levels, int mgId, short opType) throws TSDBException {

    HierarchicalBufferResponse bufferResponse = new HierarchicalBufferResponse();

    try {
      /*
       * Response from TSDB should not be null.
       */
      if (repBuffer != null) {

        if (log.isDebugEnabled()) {
          log.debug("Parsing response From ByteBuffer to Hierarchical BufferResponse");
        }

        bufferResponse.setMessageHeader(TSDBUtils.parseMsgHeader(repBuffer));

        bufferResponse.setResponseTimeHeader(TSDBUtils.parseRtHeader(repBuffer));

        short responseOpcode = bufferResponse.getMessageHeader().getOpcode();
        /*
         * When Response from TSDB is Error
         */
        if (responseOpcode == TSDBErrorCode.TSDB_QUERY_ERROR_OP_CODE) {

          // The error body is read using the TSDB node count and response-time list from the
          // header, so the header must be parsed first.
          bufferResponse.setTsdbError(TSDBUtils.parseTSDBErrorMessage(repBuffer, bufferResponse.getResponseTimeHeader().getTsdbNodes(), 
              bufferResponse.getResponseTimeHeader().getTsdbRespTime()));
          return bufferResponse;
        }

        // mark the response as an error when Opcode doesn't match
        else if (responseOpcode != 9 &&
            responseOpcode != 18 &&
            responseOpcode != 24) {

          // Rewriting the opcode to the query-error code makes createResponseDTO take its error
          // branch and return this status instead of building a hierarchy.
          bufferResponse.getMessageHeader().setOpcode((short) TSDBErrorCode.TSDB_QUERY_ERROR_OP_CODE);

          bufferResponse.setTsdbError(new Status(TSDBErrorCode.HTTP_CODE_400, TSDBErrorCode.TSDB_QUERY_INVALID_RESPONSE_OP_CODE, TSDBErrorCode.TSDB_INVALID_OP_CODE_MESSAGE, "Invalid OpCode sent from TSDB in Response of Hierarchical API"));

          return bufferResponse;
        }

        /*
         * Actual Response body parse
         * When Response from TSDB is Success
         */
        bufferResponse.setMemberCount(repBuffer.getShort());

        if (log.isDebugEnabled()) {
          log.debug("Number of members is Hierarchial Response: {}", bufferResponse.getMemberCount());
        }

        // to skip reserve 6 bytes
        repBuffer.position(repBuffer.position() + 6);

        // The node records must be consumed before the transaction name, which is read last using
        // the offset recorded in the message header.
        parseVariableData(repBuffer, bufferResponse, levels, mgId, opType);
        bufferResponse.setTxName(TSDBUtils.parseTxName(repBuffer, bufferResponse.getMessageHeader().getTxNameOffset()));

      } else {

        if (log.isDebugEnabled()) log.debug("After parsing the Hierarchical C response from TSDB: {}", bufferResponse);

      }

    } catch (Exception e) {
      log.error("Exception has occured in parsing TSDB Hierarchical response", e);
      throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE, TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE, "Exception has occured in parsing TSDB Hierarchical response" + e.getMessage(), e);
    }

    return bufferResponse;
  }




  /**
   * The per-TSDB response times sit before the node records, one per TSDB node counted in the
   * header. They are filled into the header's list before any node is read.
   */
  public void parseVariableData(ByteBuffer bb, HierarchicalBufferResponse bufferRes, byte levels, int mgId, short opType) {

    /*
     * TSDB Response time header
     */
    int tsdbCount = bufferRes.getResponseTimeHeader().getTsdbNodes();
    TSDBUtils.parseTsdbResponseTime(bb, tsdbCount, bufferRes.getResponseTimeHeader().getTsdbRespTime());


    if(levels == 1){
      parseUniqueHierarchicalNode(bb, bufferRes, mgId);
    } else {
      parseHierarchicalNode(bb, bufferRes, mgId, opType);
    }
  }



  /**
   * For levels 1, groups subjects by type name. Example: members (A: s1, s2) and (A: s2, s3) give
   * one entry A with vectors [s1, s2, s3]; the LinkedHashSet drops the repeated s2 and keeps
   * first-seen order. Entries are emitted by iterating a HashMap, so their order across types need
   * not follow the wire order.
   */
  private void parseUniqueHierarchicalNode(ByteBuffer bb, HierarchicalBufferResponse bufferRes, int mgId) {

    Map<String,SubjectTags> hierarchy = new HashMap<>();
    Set<String> vectors = null;
    String metaData =  null;
    for (int i = 0; i < bufferRes.getMemberCount(); i++) {
      // Lengths are one unsigned byte: & 0xff turns a raw byte 0xC8, read as -56, into 200, so
      // names run from 0 to 255 bytes.
      int typLen = bb.get() & 0xff;
      byte[] type = new byte[typLen];
      bb.get(type, 0, typLen);

      short subjectCount = bb.getShort();
      log.info("Number of Hierarchical subjects in Type Node:{}", subjectCount);
      metaData = new String(type);
      // Members with an empty type are not recorded.
      if (!metaData.equals("")) {
        if(hierarchy.containsKey(metaData)) {

          // A repeated type reuses the stored SubjectTags and its existing vector set, so later
          // subjects extend that set.
          SubjectTags subTags = hierarchy.get(metaData);
          Set<String> newVectors = subTags.getVectors();

          setHierarchicalVectors(hierarchy, newVectors, subjectCount, metaData, bb, mgId, subTags);
        } else {
          vectors = new LinkedHashSet<>();
          SubjectTags subTags = new SubjectTags();
          hierarchy.put(metaData, subTags);

          setHierarchicalVectors(hierarchy, vectors, subjectCount, metaData, bb, mgId, subTags);
        }
      }
    } // END of member count for loop

    /*
     * Iterate MAP and generate hierarchical buffer from it
     */

    for(Map.Entry<String, SubjectTags> entry : hierarchy.entrySet()) {
      HierarchicalVariableBuffer hierarchyBuffer = new HierarchicalVariableBuffer();
      hierarchyBuffer.setType(entry.getKey());

      SubjectTags subTags = entry.getValue();
      hierarchyBuffer.setVectorList(new ArrayList<>(subTags.getVectors()));
      hierarchyBuffer.setgTags(subTags.getgTags());

      bufferRes.getVariableBufferArray().add(hierarchyBuffer);
    }

  } // end of function

  /**
   * Each subject is read as a length byte, its name, a child-count byte, and then a tags block,
   * which is present only when mgId is not -1 and the count is 0. gTags is overwritten for every
   * subject, so the SubjectTags keeps the last subject's value. That value is null when the last
   * subject had children or when mgId is -1.
   */
  private void setHierarchicalVectors(Map<String, SubjectTags> hierarchy, Set<String> vectors, short subjectCount, String metaData, ByteBuffer bb, int mgId, SubjectTags subTags) {


    for (int j = 0; j < subjectCount; j++) {
      int subjectLen = bb.get() & 0xff;
      byte[] subject = new byte[subjectLen];
      bb.get(subject, 0, subjectLen);

      // parse index flag 

      byte numChild = bb.get();
      log.info("Number of children in Child Node: {}", numChild);

      GTagsContext gTagsCtx = null;
      if (mgId != -1 && numChild == 0) {

        // As at the other levels, mgId below 1M carries gTags, otherwise a tags array context.
        if (mgId < 1_000_000) gTagsCtx = TSDBUtils.parseGTags(bb);
        else gTagsCtx = TSDBUtils.parseTagsArrayTContext(bb);
      }
      vectors.add(new String(subject));
      subTags.setVectors(vectors);
      subTags.setgTags(gTagsCtx);

      hierarchy.put(metaData, subTags);

    } // end of subjectCount(for loop), metadata level
  }


  /**
   * opType 24 replies carry only type names, nested by child counts. Other replies carry a type,
   * its subjects, and per-subject child counts and tags.
   */
  private void parseHierarchicalNode(ByteBuffer bb, HierarchicalBufferResponse bufferRes, int mgId, short opType) {

    if(opType == 24) {

      for (int i = 0; i < bufferRes.getMemberCount(); i++) {

        HierarchicalVariableBuffer parentMetaDataHierarchy = new HierarchicalVariableBuffer();

        // A type of length 0 produces no entry.
        int firstMetaDataLen = bb.get() & 0xff;
        byte[] firstMetaData = new byte[firstMetaDataLen];
        bb.get(firstMetaData, 0, firstMetaDataLen);

        if (!new String(firstMetaData).equals("")) {
          parentMetaDataHierarchy.setType(new String(firstMetaData));

          // The child count here is a single unsigned byte, unlike the two-byte subject count on
          // the other path.
          int numMetaDataChildLen = bb.get() & 0xff;
          log.info("Number of childs of the Node:{}", numMetaDataChildLen);

          if (numMetaDataChildLen > 0) {
            parseMetaDataHierarchicalChildNode(bb, bufferRes, numMetaDataChildLen, parentMetaDataHierarchy);
          }

          bufferRes.getVariableBufferArray().add(parentMetaDataHierarchy);
        }
      }
    } else {
      for (int i = 0; i < bufferRes.getMemberCount(); i++) {

        HierarchicalVariableBuffer hierarchy = new HierarchicalVariableBuffer();

        int typLen = bb.get() & 0xff;
        byte[] type = new byte[typLen];
        bb.get(type, 0, typLen);


        short subjectCount = bb.getShort();
        log.info("Number of Hierarchical subjects in Root Node:{}", subjectCount);
        for (int j = 0; j < subjectCount; j++) {

          int subjectLen = bb.get() & 0xff;
          byte[] subject = new byte[subjectLen];
          bb.get(subject, 0, subjectLen);

          // A pair with an empty type or subject produces no entry.
          if (!new String(type).equals("") && !new String(subject).equals("")) {

            HierarchicalVariableBuffer parentNode = new HierarchicalVariableBuffer();

            parentNode.setType(new String(type));
            parentNode.setVector(new String(subject));

            /*
             *  parse index flag (an unsigned count, 0 to 255)
             */
            int numChild = bb.get() & 0xff;

            GTagsContext gTagsCtx = null;
            // The tags block follows the count byte only for leaves when mgId is not -1, and it
            // must be consumed here before the next subject's length byte.
            if (mgId != -1 && numChild == 0) {
              /*
               * mgId below 1M carries gTags, otherwise a tags array context.
               */
              if (mgId < 1_000_000) gTagsCtx = TSDBUtils.parseGTags(bb);
              else gTagsCtx = TSDBUtils.parseTagsArrayTContext(bb);
            }

            log.info("Number of childs of the Node:{}", numChild);
            /*
             *		If childs are present then need to parse child nodes
             */
            if (numChild > 0) {

              // The child count (0 to 255) is passed as a short so the recursive child parser can be
              // reused.
              parseHierarchicalChildNode(bb, bufferRes, (short) numChild, parentNode, mgId);
              // The parent is added only after its subtree is parsed, so its subjects list is
              // already complete.
              bufferRes.getVariableBufferArray().add(parentNode);
            } else {
              // mgId -1 also takes this branch, since it is below 1,000,000, and its leaves carry
              // null gTags.
              if (mgId < 1_000_000) {
                hierarchy.setType(new String(type));
                hierarchy.setVector(new String(subject));
                hierarchy.setgTags(gTagsCtx);

                hierarchy.getVectorList().add(new String(subject));

                // Leaf subjects of one member share this buffer. Each pass overwrites its type,
                // vector and gTags and appends to its vector list. The buffer is added once, after
                // the member's last subject, so it holds every leaf vector but only the last leaf's
                // vector and gTags.
              } else {
                // At or above 1,000,000 each leaf gets its own entry with its own tags context.
                HierarchicalVariableBuffer dhierarchy = new HierarchicalVariableBuffer();

                dhierarchy.setType(new String(type));
                dhierarchy.setVector(new String(subject));
                dhierarchy.setgTags(gTagsCtx);

                /*
                 *		Adding root element of response param to hierarchical list and
                 *		going to next iteration
                 */
                bufferRes.getVariableBufferArray().add(dhierarchy);
              }
            }
          }
        }
        // Example: member A with subjects s1 (leaf), s2 (two children), s3 (leaf) and mgId 5 adds
        // the s2 entry with its subtree during the loop. It then adds one shared entry here with
        // vector s3, the tags of s3, and vector list [s1, s3].
        if (!hierarchy.getVectorList().isEmpty()) bufferRes.getVariableBufferArray().add(hierarchy);
      }
    }
  }


  /**
   * Recursive reader for opType 24. Each child is a type name followed by a one-byte count of its
   * own children; children are parsed depth first and attached to the parent's subjects in wire
   * order.
   */
  private void parseMetaDataHierarchicalChildNode(ByteBuffer bb, HierarchicalBufferResponse bufferRes, int numMetaDataChildLen, HierarchicalVariableBuffer parentMetaDataHierarchy) {
    for (int i = 0; i < numMetaDataChildLen; i++) {

      int typLen = bb.get() & 0xff;
      byte[] type = new byte[typLen];
      bb.get(type, 0, typLen);

      if(!new String(type).equals("")) {
        HierarchicalVariableBuffer childNode = new HierarchicalVariableBuffer();

        childNode.setType(new String(type));

        // This byte counts the child types nested under this one and becomes the loop bound of the
        // recursive call.
        int subjectCount = bb.get() & 0xff;
        log.info("Number of Hierarchical subjects in Child Node:{}", subjectCount);

        if(subjectCount > 0) {

          parseMetaDataHierarchicalChildNode(bb, bufferRes, subjectCount, childNode);
        }
        parentMetaDataHierarchy.getSubjects().add(childNode);
      }
    }
  }

  /**
   * Reads count child records under parentNode. Unlike the top level, every pair with a non-empty
   * type and subject becomes its own node, with leaf gTags on that node, so leaves are never
   * merged. Recursion depth follows the nesting in the buffer.
   */
  private void parseHierarchicalChildNode(ByteBuffer bb, HierarchicalBufferResponse bufferRes, short count, HierarchicalVariableBuffer parentNode, int mgId) {

    for (int i = 0; i < count; i++) {
      int typLen = bb.get() & 0xff;
      byte[] type = new byte[typLen];
      bb.get(type, 0, typLen);

      short subjectCount = bb.getShort();
      log.info("Number of Hierarchical subjects in Child Node:{}", subjectCount);
      for (int j = 0; j < subjectCount; j++) {

        int subjectLen = bb.get() & 0xff;
        byte[] subject = new byte[subjectLen];
        bb.get(subject, 0, subjectLen);
        //for not inserting null/0 into array
        HierarchicalVariableBuffer childNode = new HierarchicalVariableBuffer();

        // A node built for an empty pair is discarded without being attached.
        if (!new String(type).equals("") && !new String(subject).equals("")) {

          childNode.setType(new String(type));
          childNode.setVector(new String(subject));

          /*
           * parse index flag (an unsigned count, 0 to 255)
           */
          int numChild = bb.get() & 0xff;

          GTagsContext gTagsCtx = null;
          if (mgId != -1 && numChild == 0) {
            if (mgId < 1_000_000) gTagsCtx = TSDBUtils.parseGTags(bb);
            else gTagsCtx = TSDBUtils.parseTagsArrayTContext(bb);

            // Only leaves get tags, so nodes with children, and every node when mgId is -1, keep
            // gTags unset.
            childNode.setgTags(gTagsCtx);
          }

          log.info("Number of childs of the Node:{}", numChild);
          /*
           *		If childs are present then need to parse child nodes
           */

          if (numChild > 0) {

            // The child's subtree is filled before the child is attached to its parent.
            parseHierarchicalChildNode(bb, bufferRes, (short) numChild, childNode, mgId);
          }
          parentNode.getSubjects().add(childNode);
        }
      }
    }
  }
}
