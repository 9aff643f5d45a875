/*
 * Exposes the time-series query service over HTTP as a set of POST endpoints under /tsdb, each
 * taking a JSON request body and returning a response DTO. Every endpoint hands its request
 * straight to one shared TSDBAdapter and returns whatever the adapter builds. No state is kept
 * between calls apart from that adapter. Exceptions always propagate to the caller. The tree,
 * group, graph, hierarchical and derived-subject endpoints log the root cause first; the data and
 * metadata endpoints rethrow without logging.
 */
package com.dorrerio.tsdb.controller;

import com.dorrerio.tsdb.adapter.TSDBAdapter;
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
import com.dorrerio.tsdb.exception.TSDBException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/tsdb")
public class TSDBController 
{
	/**
	 * Used only by the endpoints that log before rethrowing; data and metaData never write to it.
	 */
	private static final Logger log = LogManager.getLogger(TSDBController.class);
	
	/**
	 * The adapter is built directly with new rather than injected, so this one instance serves
	 * every request routed to this controller.
	 */
	TSDBAdapter tsdbAdapter = new TSDBAdapter();
	
	@PostMapping("/data")
	public DataResponseDTO getDataDTO(@RequestBody DataContextRequestDTO reqDTO) throws TSDBException
	{
		// The catch rethrows the same exception unchanged, so callers see exactly what the adapter
		// threw. It compiles under the narrower TSDBException clause because e is effectively
		// final, so only the adapter's own checked exceptions can pass through.
		try {
			return tsdbAdapter.getDataDTO(reqDTO);
		}catch (Exception e) {
			throw (e);
		}
	}
	
	@PostMapping("/metaData")
	public MetaDataResponseDTO getMetaDataDTO(@RequestBody MetaDataRequestDTO reqDTO) throws TSDBException
	{
		try {
			return tsdbAdapter.getMetaDataDTO(reqDTO);
		}catch (Exception e) {
			throw (e);
		}
	}

    @PostMapping("/tree")
    public TreeResponseDTO getTreeDTO(@RequestBody TreeRequestDTO reqDTO) throws Exception {
          try {
                return tsdbAdapter.getTreeDTO(reqDTO);
          } catch (Exception e) {
                // When the exception wraps another, the wrapped cause is logged instead of the
                // wrapper, giving the deeper stack trace. The original wrapper is still what gets
                // rethrown to Spring.
                log.error("Exception in processing Tree request/response ",
                             (e.getCause() == null) ? e : e.getCause());
                throw e;
          }
    }

    @PostMapping("/group")
    public GroupResponseDTO getGroupDTO(@RequestBody GroupRequestDTO reqDTO) throws Exception {
          try {
                return tsdbAdapter.getGroupDTO(reqDTO);
          } catch (Exception e) {
                log.error("Exception in processing Group request/response: ",
                             (e.getCause() == null) ? e : e.getCause());
                throw e;
          }
    }

    @PostMapping("/graph")
    public GraphResponseDTO getGraphDTO(@RequestBody GraphRequestDTO reqDTO) throws Exception {
          try {
                return tsdbAdapter.getGraphDTO(reqDTO);

          } catch (Exception e) {
                log.error("Exception in processing Group request/response: ",
                             (e.getCause() == null) ? e : e.getCause());
                throw e;
          }
    }

    @PostMapping("/hierarchical")
    public HierarchicalResponseDTO getHierarchicalDTO(@RequestBody HierarchicalRequestDTO reqDTO)
                throws Exception {
          try {
                return tsdbAdapter.getHierarchicalDTO(reqDTO);

          } catch (Exception e) {
                log.error("Exception in processing hierarchical request/response: ",
                             (e.getCause() == null) ? e : e.getCause());
                throw e;
          }
    }

    /**
     * The response reuses the hierarchical response type, so clients parse this endpoint's output
     * the same way as /hierarchical.
     */
    @PostMapping("/derivedSubList")
    public HierarchicalResponseDTO getDerivedSubjectResDTO(@RequestBody DerivedSubjectReqDTO reqDTO) throws Exception {
         try{
             return tsdbAdapter.getDerivedSubjectDTO(reqDTO);
         }catch (Exception e){
             log.error("Exception in processing getDerivedSubjectResDTO request/response: ",
                     (e.getCause() == null) ? e : e.getCause());
             throw e;
         }
    }
}
