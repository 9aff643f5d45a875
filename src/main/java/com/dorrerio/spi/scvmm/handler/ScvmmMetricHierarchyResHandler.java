/*
 * Parses the JSON host list from the hierarchy script into a two-level tree. The root is one
 * Account node named after accountName, and its subjects are one Host node per host entry, read
 * only from the Name field. Any parse or cast error is logged and yields an empty list, so callers
 * get exactly one root node or none.
 */
package com.dorrerio.spi.scvmm.handler;

import com.dorrerio.tsdb.dto.common.SubjectContext;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalNodeDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ScvmmMetricHierarchyResHandler {

    private static final Logger logger =
        LogManager.getLogger(ScvmmMetricHierarchyResHandler.class);

    public static List<HierarchicalNodeDTO> buildHierarchy(
            SubjectContext subjectContext,
            String jsonOutput,
            String accountName,
            String dimensionMap
    ) {

        List<HierarchicalNodeDTO> nodes = new ArrayList<>();
        JSONParser parser = new JSONParser();

        try {

            Object obj = parser.parse(jsonOutput);

            JSONArray hostArray;

            // ConvertTo-Json emits a bare object when only one host exists, so a non-array result
            // is wrapped. For example, {"Name":"h1"} becomes a one-element array and produces a
            // single Host node h1.
            if (obj instanceof JSONArray) {
                hostArray = (JSONArray) obj;
            } else {
                hostArray = new JSONArray();
                hostArray.add(obj);
            }

            // -------- Account Node --------
            HierarchicalNodeDTO rootNode = new HierarchicalNodeDTO();
            rootNode.setMetadata("Account");
            rootNode.setVector(accountName);

            List<HierarchicalNodeDTO> hostNodes = new ArrayList<>();

            for (Object h : hostArray) {

                // An element that is not a JSON object throws ClassCastException here. That
                // discards the whole tree, including hosts already read, because the root is added
                // only after the loop.
                JSONObject hostJson = (JSONObject) h;

                // A missing or null Name becomes the literal Unknown, so several such hosts end up
                // with the same label.
                String hostName =
                    hostJson.get("Name") != null
                        ? hostJson.get("Name").toString()
                        : "Unknown";

                HierarchicalNodeDTO hostNode =
                    new HierarchicalNodeDTO();

                hostNode.setMetadata("Host");
                hostNode.setVector(hostName);

                hostNodes.add(hostNode);
            }

            rootNode.setSubjects(hostNodes);
            nodes.add(rootNode);

        } catch (Exception e) {
            logger.error("SCVMM hierarchy parsing failed", e);
        }

        return nodes;
    }
}
