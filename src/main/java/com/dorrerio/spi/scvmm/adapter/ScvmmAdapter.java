/*
 * Runs SCVMM metric and hierarchy requests by building a script, running it through the SCVMM
 * metric client and parsing the JSON it prints. For metric data, a ResourceId found in the subject
 * tags chooses a script for one resource; without one, a bulk script is used. The JSON can be a
 * single object or an array; both become a list of row maps for the response handler. Failures are
 * reported in the returned DTO's code and message rather than thrown.
 */
package com.dorrerio.spi.scvmm.adapter;

import com.dorrerio.common.constant.MetadataType;
import com.dorrerio.spi.MetricCloudClient;
import com.dorrerio.spi.dto.GetMetricDataResponseDTO;
import com.dorrerio.spi.dto.MetricDataResultDTO;
import com.dorrerio.spi.scvmm.client.impl.ScvmmMetricCloudClientImpl;
import com.dorrerio.spi.scvmm.handler.ScvmmMetricDataReqHandler;
import com.dorrerio.spi.scvmm.handler.ScvmmMetricDataResHandler;
import com.dorrerio.spi.scvmm.handler.ScvmmMetricHierarchyResHandler;
import com.dorrerio.tsdb.dto.common.MAttrCtx;
import com.dorrerio.tsdb.dto.common.Status;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.data.DataContextRequestDTO;
import com.dorrerio.tsdb.dto.data.DataResponseDTO;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalRequestDTO;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalResponseDTO;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScvmmAdapter {

    private static final Logger logger = LogManager.getLogger(ScvmmAdapter.class);

    private final ScvmmMetricCloudClientImpl metricClient;
    private final ObjectMapper mapper = new ObjectMapper();
    private final ScvmmMetricDataResHandler responseHandler = new ScvmmMetricDataResHandler();

    public ScvmmAdapter(MetricCloudClient metricCloudClient) {
        // The client must be the SCVMM implementation; any other MetricCloudClient makes this cast
        // throw ClassCastException.
        this.metricClient = (ScvmmMetricCloudClientImpl) metricCloudClient;
    }

    public GetMetricDataResponseDTO getCloudMetricData(
            String accountName,
            String cpmName,
            List<List<SubjectTags>> subjectTags,
            long st,
            long et,
            int viewBy,
            Map<String, Object> params) {

        String resourceId = extractResourceId(subjectTags);
        String resourceType = "INSTANCE";
        // When params has a "resourceType", it replaces the default through String.valueOf, so a
        // non-string value is used as its text form.
        if (params != null && params.get("resourceType") != null) {
            resourceType = String.valueOf(params.get("resourceType"));
        }

        String psCommand;

        // A ResourceId tag that is missing or empty falls back to the bulk script for every
        // resource of the type.
        if (resourceId != null && !resourceId.isEmpty()) {
            psCommand = ScvmmMetricDataReqHandler
                    .createMetricScript(cpmName, resourceType, resourceId);
        } else {
            psCommand = ScvmmMetricDataReqHandler
                    .createBulkMetricScript(cpmName, resourceType);
        }

        // cpmName is handed to the response handler as the metric name.
        return fetchMetric(cpmName, psCommand);
    }
    
    /**
     * Returns the value of the first tag whose key is "ResourceId", ignoring case, searching
     * groups in order and skipping null groups and null tags.
     */
    private String extractResourceId(List<List<SubjectTags>> subjectTags) {

        if (subjectTags == null) {
            return null;
        }

        for (List<SubjectTags> tagGroup : subjectTags) {

            if (tagGroup == null) {
                continue;
            }

            for (SubjectTags tag : tagGroup) {

                if (tag == null) {
                    continue;
                }

                if ("ResourceId".equalsIgnoreCase(tag.getKey())) {
                    return tag.getValue();
                }
            }
        }

        return null;
    }
    
    private GetMetricDataResponseDTO fetchMetric(String metricName, String psCommand) {

        GetMetricDataResponseDTO response = new GetMetricDataResponseDTO();

        try {

            String json = metricClient.executeMetricCommand(psCommand);

            // Empty output is not an error: it gives code 204 with an empty result list.
            if (json == null || json.isEmpty()) {
                response.setMetricDataResults(Collections.emptyList());
                response.setCode(204);
                response.setStatusMessage("No SCVMM metric data");
                return response;
            }

            List<Map<String, Object>> rows = parseJson(json);

            List<MetricDataResultDTO> results =
                    responseHandler.handleMetricResponse(rows, metricName);

            response.setMetricDataResults(results);
            response.setCode(200);
            response.setStatusMessage("Success");

        } catch (Exception e) {
            logger.error("SCVMM metric fetch failed", e);
            response.setCode(500);
            response.setStatusMessage(e.getMessage());
        }

        return response;
    }
    
    private List<Map<String, Object>> parseJson(String json) throws Exception {

        // Leading whitespace is ignored when checking the shape. For example "{...}" becomes a
        // one-row list, while "[{...},{...}]" is read as a list of rows.
        if (json.trim().startsWith("{")) {
            Map<String, Object> single =
                    mapper.readValue(json, new TypeReference<Map<String, Object>>() {});
            return Collections.singletonList(single);
        }

        return mapper.readValue(json,
                new TypeReference<List<Map<String, Object>>>() {});
    }

    
    public HierarchicalResponseDTO getCloudMetricHierarchy(HierarchicalRequestDTO req) {
        HierarchicalResponseDTO response = new HierarchicalResponseDTO();

        try {
            // The hierarchy script takes nothing from the request. The subject and account name
            // are used only when the output is turned into a tree.
            String script = ScvmmMetricDataReqHandler.createHierarchyScript();
            String jsonOutput = metricClient.executeMetricCommand(script);

            response.setHierarchy(
                ScvmmMetricHierarchyResHandler.buildHierarchy(
                    req.getSubject(),
                    jsonOutput,
                    req.getAccountName(),
                    null
                )
            );

        } catch (Exception e) {
            // On failure the hierarchy stays unset and a new status carries code 500. On success
            // this method sets no status.
            logger.error("SCVMM hierarchy fetch failed", e);
            response.setStatus(new Status());
            response.getStatus().setCode(500);
            response.getStatus().setMsg("SCVMM hierarchy fetch failed: " + e.getMessage());
        }

        return response;
    }
    
    public DataResponseDTO getCloudMetricData(DataContextRequestDTO req) {
        return new DataResponseDTO();
    }

    public java.util.Map<String, Object> getCloudMetadata(MetadataType metadataType) {
        return Collections.emptyMap();
    }

    public List<String> getTagKeys(List<MAttrCtx> mAttr) {
        return Collections.emptyList();
    }

    public List<String> getTagValues(List<MAttrCtx> mAttr, String tagKey) {
        return Collections.emptyList();
    }
}
