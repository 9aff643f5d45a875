/*
 * Serves metric data and resource hierarchies from Google Cloud Monitoring, and the metric cloud
 * client it wraps must hold a GcpCloudClient. The data-context path first maps each graph context
 * to resources found in recent time-series headers. It then builds one task per context, which
 * issues one list-time-series query per requested aligner, runs the tasks through the shared
 * ConcurrentTaskExecutor, and passes the successful results to MetricDataResHandler. The hierarchy
 * path reuses the same resource discovery, which is cached per project and metric type through
 * CacheManagerService. Most failures are caught and reported as status code 500 instead of being
 * thrown.
 */
package com.dorrerio.spi.gcp.adapter;

import com.dorrerio.common.constant.CacheType;
import com.dorrerio.common.util.CloudDataSourceUtils;
import com.dorrerio.gcp.model.GCPResourceDTO;
import com.dorrerio.gcp.model.GcpDataSource;
import com.dorrerio.spi.MetricCloudClient;
import com.dorrerio.spi.adapter.CacheManagerService;
import com.dorrerio.spi.adapter.ConcurrentTaskExecutor;
import com.dorrerio.spi.adapter.ConcurrentTaskExecutor.Result;
import com.dorrerio.spi.dto.GetMetricDataResponseDTO;
import com.dorrerio.spi.dto.MetricDataResultDTO;
import com.dorrerio.spi.gcp.client.GcpCloudClient;
import com.dorrerio.spi.gcp.handler.MetricDataReqHandler;
import com.dorrerio.spi.gcp.handler.MetricDataResHandler;
import com.dorrerio.spi.gcp.handler.MetricHierarchyResHandler;
import com.dorrerio.tsdb.dto.common.Status;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.data.DataContextRequestDTO;
import com.dorrerio.tsdb.dto.data.DataResponseDTO;
import com.dorrerio.tsdb.dto.data.GraphContext;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalNodeDTO;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalRequestDTO;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalResponseDTO;
import com.google.cloud.monitoring.v3.MetricServiceClient;
import com.google.monitoring.v3.Aggregation.Aligner;
import com.google.monitoring.v3.Aggregation.Reducer;
import com.google.monitoring.v3.ListTimeSeriesRequest;
import com.google.monitoring.v3.TimeSeries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds no per-request state: the only instance field is the client, so concurrent calls share
 * that client plus the executor and cache reached through static accessors.
 */
@SuppressWarnings("unused")
public class GcpAdapter {
	/**
	 * Every method casts getCloudClient() to GcpCloudClient, so any other client type makes that
	 * cast throw ClassCastException.
	 */
	private MetricCloudClient metricCloudClient;

	private static Logger logger = LogManager.getLogger(GcpAdapter.class);
	
	/**
	 * Codes compared against the graph context's aggregation type. Only AGGR_TYPE_SUM changes
	 * anything, turning a grouped mean query into REDUCE_SUM; any other value keeps REDUCE_MEAN.
	 */
	private static final byte AGGR_TYPE_NONE = 0;
	private static final byte AGGR_TYPE_SUM = 1;

	public GcpAdapter(MetricCloudClient metricCloudClient) {
		this.metricCloudClient = metricCloudClient;
	}
	
	
	
//	Adapter method for getCloudMetricData
	public GetMetricDataResponseDTO getCloudMetricData(long st, long et, int viewBy, List<List<SubjectTags>> subjectTags, Map<String, String> tags, String metricType, Map<String, Object> params) {
		// Answers a flat query: the aligner comes from params and the filter from metricType plus
		// subjectTags. No grouping or reduction is applied, so every matching series is returned
		// separately and parsed against subjectTags.
		GetMetricDataResponseDTO responseDTO = new GetMetricDataResponseDTO();
		try {
			GcpCloudClient gcpClient = (GcpCloudClient) metricCloudClient.getCloudClient();
			GcpDataSource gcpDataSource = gcpClient.getGcpDataSource();
			MetricServiceClient metricClient = gcpClient.getMetricClient();
			String projectId = gcpDataSource.getProjectId(); 
			Aligner aligner = MetricDataReqHandler.resolveAligner(params); 
			String filter = MetricDataReqHandler.buildGcpSubjectFilter(metricType, subjectTags); 
			List<TimeSeries> seriesList = fetchSeries(metricClient, projectId, filter, st, et, viewBy, aligner, Reducer.REDUCE_NONE, Collections.emptyList()); 
			List<MetricDataResultDTO> results = MetricDataResHandler.parseTimeSeriesToResultDTOList(seriesList, subjectTags);
			responseDTO.setMetricDataResults(results);
			responseDTO.setCode(200);
			responseDTO.setStatusMessage("Success");
		} catch (Exception ex) {
			// Any failure, including the client cast and errors while paging, becomes code 500
			// with the exception message, and the results stay unset.
			logger.error("Failed to fetch GCP metric data: {}", ex.getMessage(), ex);
			responseDTO.setCode(500);
			responseDTO.setStatusMessage("Failed to retrieve GCP metrics: " + ex.getMessage());
		}
		
		return responseDTO;
	}
	
	
	
//	Adapter method for getCloudMetricData based on a data context request
	public DataResponseDTO getCloudMetricData(DataContextRequestDTO dataCtxReq) {
		// Unlike the other public methods, the client lookups below run outside the try. A wrong
		// client type or a missing data source therefore throws to the caller instead of producing
		// a 500 status.
		DataResponseDTO responseDTO = new DataResponseDTO();
		
		GcpCloudClient gcpClient = (GcpCloudClient) metricCloudClient.getCloudClient();
		String accountName = gcpClient.getGcpDataSource().getName();
		String projectId = gcpClient.getGcpDataSource().getProjectId();
		MetricServiceClient metricClient = gcpClient.getMetricClient();
		
		try {
			
			GraphContext[] graphContexts = dataCtxReq.getDataCtx().getgCtx();
			// Resource discovery for all contexts runs before the fetch tasks are built, because
			// each task captures its context's resource list and uses it to build the monitoring
			// filter.
			Map<Integer, List<GCPResourceDTO>> graphCtxResourceMap = mapGcpGraphContextsToResources(graphContexts);
			
			long startTimeMillis = dataCtxReq.getDuration().getSt();
			// An end time of 0 means until now, and a non-positive viewBy falls back to 60-second
			// alignment. For example, st=1000, et=0, viewBy=0 queries from 1000 ms to the current
			// time in 60 s buckets.
			long endTimeMillis = (dataCtxReq.getDuration().getEt() == 0) ? System.currentTimeMillis() : dataCtxReq.getDuration().getEt();
			int viewBySeconds = (dataCtxReq.getDuration().getViewBy() > 0) ? dataCtxReq.getDuration().getViewBy() : 60;

			List<Callable<AggregatedMetricQueryWithContext>> metricFetchTasks = new ArrayList<>();
			for (int ctxIndex = 0; ctxIndex < graphContexts.length; ctxIndex++) {
				final int gctxIndex = ctxIndex;
				final GraphContext graphCtx = graphContexts[gctxIndex]; 
				// Fetched per context because this list is rewritten in place below with the
				// context's own aligner.
				final List<Aligner> aligners = MetricDataReqHandler.getGcpAligners(dataCtxReq.getDataFilter());
				// A context whose resource task stored nothing gets an empty list instead of null.
				final List<GCPResourceDTO> matchedResources = graphCtxResourceMap.getOrDefault(gctxIndex, java.util.Collections.emptyList());
				String metricType = CloudDataSourceUtils.getAttributeValue(graphCtx.getmAttr(), "CPMName");
				String dimensionMap = CloudDataSourceUtils.getAttributeValue(graphCtx.getmAttr(), "DimensionMap");
				
				// Extract SeriesAligner from graph context metadata
				String seriesAligner = CloudDataSourceUtils.getAttributeValue(graphCtx.getmAttr(), "SeriesAligner");
				Aligner chosenAligner;
				try {
					// trim tolerates surrounding whitespace in the attribute. A missing attribute
					// throws NullPointerException on trim and so takes the fallback, just like an
					// unknown name.
					chosenAligner = Aligner.valueOf(seriesAligner.trim());
				} catch (IllegalArgumentException | NullPointerException e) {
					chosenAligner = Aligner.ALIGN_MEAN; // Default to mean when missing or unknown
				}
				
				// Update aligners list to use the metric-specific aligner instead of hardcoded ALIGN_MEAN
				final List<Aligner> slots = List.copyOf(aligners);
				for (int i = 0; i < aligners.size(); i++) {
					// Only ALIGN_MEAN entries are replaced. The switch below stores each series in
					// the slot that was asked for, so the metric-specific values fill the average.
					if (aligners.get(i) == Aligner.ALIGN_MEAN) {
						aligners.set(i, chosenAligner);
					}
				}
				// The group-by labels decide the reducers below; with no labels, every aligner
				// uses REDUCE_NONE and each series comes back separately.
				List<String> groupByLabels = MetricDataReqHandler.extractGroupByLabelsFromDimensionMap(graphCtx.getSubject().getTags(), dimensionMap, graphCtx.getmOpSpec().getGrpBySubCount());
				
				// Each task runs its aligner queries one after another. Any exception fails the
				// whole context, which is then absent from the successful results.
				metricFetchTasks.add(() -> {
					AggregatedMetricQueryWithContext agr = new AggregatedMetricQueryWithContext(); 
					agr.setGraphContext(graphCtx); 
					agr.setGctxIndex(gctxIndex); 
					agr.setResources(matchedResources); 
					String filter = MetricDataReqHandler.buildGcpSubjectMonitoringFilter(metricType, dimensionMap, graphCtx.getSubject().getTags(), matchedResources); 
					for (int a = 0; a < aligners.size(); a++) {
						Aligner aligner = aligners.get(a);
						boolean isGroupByApplied = (groupByLabels != null && !groupByLabels.isEmpty());
						Reducer reducer;
						// The reducer follows the substituted aligner, not the slot. With
						// grouping, min and max reduce with their own kind, sum and count reduce
						// by summing, and mean reduces by sum or mean depending on the aggregation
						// type.
						switch (aligner) {
							case ALIGN_MIN:
								reducer = isGroupByApplied ? Reducer.REDUCE_MIN : Reducer.REDUCE_NONE;
								break;
							case ALIGN_MAX: {
								reducer = isGroupByApplied ? Reducer.REDUCE_MAX : Reducer.REDUCE_NONE;
								break;
							}
							case ALIGN_MEAN: {
								// Example: a grouped query with aggrType 1 sums the per-series
								// means across each group, while aggrType 0 or a missing op spec
								// averages them.
								byte aggrType = (graphCtx.getmOpSpec() != null) ? graphCtx.getmOpSpec().getAggrType() : AGGR_TYPE_NONE;
								reducer = isGroupByApplied ? (aggrType == AGGR_TYPE_SUM ? Reducer.REDUCE_SUM : Reducer.REDUCE_MEAN) : Reducer.REDUCE_NONE;
								break;
							}
							case ALIGN_SUM:
								reducer = isGroupByApplied ? Reducer.REDUCE_SUM : Reducer.REDUCE_NONE;
								break;
							case ALIGN_COUNT:
								// For count, use REDUCE_SUM if grouping, otherwise REDUCE_NONE
								reducer = isGroupByApplied ? Reducer.REDUCE_SUM : Reducer.REDUCE_NONE;
								break;
							default:
								reducer = Reducer.REDUCE_NONE;
								logger.warn("Unhandled aligner {}, defaulting to NONE", aligner);
								break;
						}
						List<TimeSeries> series = fetchSeries(metricClient, projectId, filter, startTimeMillis, endTimeMillis, viewBySeconds, aligner, reducer, groupByLabels); 
						// When several requested aligners map to avgSeries, such as ALIGN_MEAN and
						// ALIGN_SUM, the one at the later index overwrites the earlier result.
						switch (slots.get(a)) { 
							case ALIGN_MIN: agr.setMinSeries(series); break; 
							case ALIGN_MAX: agr.setMaxSeries(series); break; 
							case ALIGN_MEAN: agr.setAvgSeries(series); break; 
							case ALIGN_COUNT: agr.setCountSeries(series); break; 
							// ALIGN_SUM and any other requested aligner without its own slot is
							// stored as avgSeries.
							default: agr.setAvgSeries(series); break; 
						} 
					} return agr; 
				});
			}
			
			ConcurrentTaskExecutor executor = ConcurrentTaskExecutor.getInstance();
			// runTasks returns one Result per task. Failed ones are dropped below, so the response
			// builder sees only contexts whose queries all succeeded.
			List<Result<AggregatedMetricQueryWithContext>> executionResults = executor.runTasks(metricFetchTasks);
			// Separating successful results from the execution results
			List<AggregatedMetricQueryWithContext> successfulResults = executionResults.stream().filter(Result::isSuccess).map(Result::getResult).collect(Collectors.toList());
			
			return MetricDataResHandler.buildResponse(successfulResults, dataCtxReq, graphCtxResourceMap);

		} catch (Exception ex) {
			// Only the status is filled; the rest of the response stays unset.
			logger.error("Failed to fetch GCP metric data for account '{}': {}", accountName, ex.getMessage(), ex);

			Status status = new Status();
			status.setCode(500);
			status.setHttpCode(500);
			status.setMsg("Error while processing GCP metric data.");
			status.setDetailedMsg(ex.getMessage());
			responseDTO.setStatus(status);
			return responseDTO;
		}
	}
	
	
	
	/**
	 * Fetches all GCP time series matching the filter with the given alignment and reduction.
	 */
	
	private List<TimeSeries> fetchSeries(MetricServiceClient client, String projectId, String filter, long startMillis, long endMillis, int viewBySec, Aligner aligner, Reducer reducer, List<String> groupByFields) throws Exception {
		// The FULL view returns data points, unlike the HEADERS view used for resource discovery.
		ListTimeSeriesRequest request = MetricDataReqHandler.createRequest(projectId, filter, startMillis, endMillis, viewBySec, aligner, reducer, ListTimeSeriesRequest.TimeSeriesView.FULL, groupByFields);
		if( logger.isTraceEnabled()) {
			logger.trace("ListTimeSeriesRequest: {}", request);
		}
		MetricDataResHandler handler = new MetricDataResHandler(client);
		MetricServiceClient.ListTimeSeriesPagedResponse response = handler.executeQuery(request);
		List<TimeSeries> timeSeriesList = new ArrayList<>();
		// iterateAll walks every page, requesting further pages as they are consumed, so the whole
		// result is held in memory before returning.
		for (TimeSeries ts : response.iterateAll()) {
			timeSeriesList.add(ts);
		}
		return timeSeriesList;
	}
//	 Maps GCP graph contexts to their matching resources in parallel.
	
	private Map<Integer, List<GCPResourceDTO>> mapGcpGraphContextsToResources(GraphContext[] graphContexts) {
		// Tasks put into this map in parallel, each under its own context index, hence the
		// ConcurrentHashMap. The Results from runTasks are ignored, and callers read only this
		// map.
		Map<Integer, List<GCPResourceDTO>> ctxIndexToResources = new ConcurrentHashMap<>();
		List<Callable<Void>> resourceFetchTasks = new ArrayList<>();
		ConcurrentTaskExecutor executor = ConcurrentTaskExecutor.getInstance();

		for (int i = 0; i < graphContexts.length; i++) {
			final int ctxIndex = i;
			final GraphContext gctx = graphContexts[ctxIndex];
			final String metricType = CloudDataSourceUtils.getAttributeValue(gctx.getmAttr(), "CPMName");

			resourceFetchTasks.add(() -> {
				List<GCPResourceDTO> resources = fetchResourceHierarchyLabels(metricType);
				ctxIndexToResources.put(ctxIndex, resources);
				return null;
			});
		}

		executor.runTasks(resourceFetchTasks); // executes in parallel
		return ctxIndexToResources;
	}
	
	
	
//  Adapter method for getCloudMetricHierarchy    
	public HierarchicalResponseDTO getCloudMetricHierarchy(HierarchicalRequestDTO requestDTO) {
    	// Builds the hierarchy from the resources discovered for the request's metric type and
    	// DimensionMap. On any error the hierarchy stays unset and only a 500 status is returned.
    	HierarchicalResponseDTO response = new HierarchicalResponseDTO();
    	String accountName = requestDTO.getAccountName();
    	
    	try {
    		String metricType = CloudDataSourceUtils.getAttributeValue(requestDTO.getmAttr(), "CPMName");
    		String dimensionMap = CloudDataSourceUtils.getAttributeValue(requestDTO.getmAttr(), "DimensionMap");
    		
    		List<GCPResourceDTO> gcpResources = fetchResourceHierarchyLabels(metricType);
    		List<HierarchicalNodeDTO> hierarchy = MetricHierarchyResHandler.buildHierarchy(requestDTO.getSubject(), gcpResources, accountName, dimensionMap);
    		
    		response.setHierarchy(hierarchy);
    		if (logger.isDebugEnabled()) {
				logger.debug("Successfully built GCP resource hierarchy for account {}: {}", accountName, response);
			}
			
    	} catch (Exception ex) {
    		logger.error("Error building GCP metric hierarchy for account {}: {}", accountName, ex.getMessage(), ex);
    		response.setStatus(new Status());
    		response.getStatus().setCode(500);
    		response.getStatus().setMsg("Internal server error while processing GCP hierarchy.");
    	}
    	
    	return response;
    }

//helper method, Fetches available metric and resource label metadata from Cloud Monitoring.
	public List<GCPResourceDTO> fetchResourceHierarchyLabels(String metricType) {
		// Results are cached under projectId|metricType, e.g.
		// proj-a|compute.googleapis.com/instance/cpu/utilization. A null metric type gives the key
		// proj-a|null. The fetcher is handed to CacheManagerService, which decides when it runs.
		GcpCloudClient gcpClient = (GcpCloudClient) metricCloudClient.getCloudClient();
		GcpDataSource gcpDataSource = gcpClient.getGcpDataSource();
		final String accountName = gcpDataSource.getName();
		final String projectId = gcpDataSource.getProjectId();
		String cacheKey = projectId + "|" + metricType;

		Supplier<List<GCPResourceDTO>> fetcher = () -> {
			List<GCPResourceDTO> result = new ArrayList<>();
			try {
				MetricServiceClient metricClient = ((GcpCloudClient) metricCloudClient.getCloudClient()).getMetricClient();
				long endMillis = System.currentTimeMillis();
				// Seven days is 604,800,000 ms, which fits in int before it widens to long in the
				// subtraction.
				long startMillis = endMillis - (7 * 24 * 60 * 60 * 1000); // 7 days back

				String filter = String.format("metric.type=\"%s\"", metricType);
				// The HEADERS view returns series identities and labels without points, which is
				// all that resource discovery needs.
				ListTimeSeriesRequest request = MetricDataReqHandler.createRequest(
						projectId,
						filter,
						startMillis,
						endMillis,
						300,  // 5-minute alignment
						Aligner.ALIGN_NONE,
						Reducer.REDUCE_NONE,
						ListTimeSeriesRequest.TimeSeriesView.HEADERS,
						Collections.emptyList()
				);

				// One DTO is built per returned series, so a resource reporting several
				// metric-label combinations yields several entries. Keys get the metric.label. and
				// resource.label. prefixes used in Monitoring filters, and LinkedHashMap keeps the
				// API's label order.
				for (TimeSeries ts : metricClient.listTimeSeries(request).iterateAll()) {
					Map<String, String> metricLabels = new LinkedHashMap<>();
					for (Map.Entry<String, String> entry : ts.getMetric().getLabelsMap().entrySet()) {
						metricLabels.put("metric.label." + entry.getKey(), entry.getValue());
					}

					Map<String, String> resourceLabels = new LinkedHashMap<>();
					for (Map.Entry<String, String> entry : ts.getResource().getLabelsMap().entrySet()) {
						resourceLabels.put("resource.label." + entry.getKey(), entry.getValue());
					}

					result.add(new GCPResourceDTO(
							accountName,
							projectId,
							ts.getMetric().getType(),
							metricLabels,
							resourceLabels
							));
				}
				return result;

			} catch (Exception e) {
				logger.error("Failed to fetch metric/resource labels from GCP Monitoring SDK", e);
				// Any failure yields an empty list rather than an exception, so callers see no
				// resources instead of an error.
				return Collections.emptyList();
			}
		};

		return CacheManagerService.get(
				CacheType.GCP_RESOURCE,
				cacheKey,
				fetcher
				);
	}

	
	
	
	/**
	 * Helper class to associate GCP query results with GraphContext and index.
	 */
	public static class AggregatedMetricQueryWithContext {
		/**
		 * Each series field stays null unless a requested slot maps to it; a context that asked
		 * for no min aligner keeps minSeries null.
		 */
		private List<TimeSeries> minSeries;
		private List<TimeSeries> maxSeries;
		private List<TimeSeries> avgSeries;
		private List<TimeSeries> countSeries;
		private GraphContext graphContext;
		/**
		 * Position of the graph context in the request's array, the same key used in the resource
		 * map.
		 */
		private int gctxIndex;
		private List<GCPResourceDTO> resources;

		public List<TimeSeries> getMinSeries() {
			return minSeries;
		}

		public void setMinSeries(List<TimeSeries> minSeries) {
			this.minSeries = minSeries;
		}

		public List<TimeSeries> getMaxSeries() {
			return maxSeries;
		}

		public void setMaxSeries(List<TimeSeries> maxSeries) {
			this.maxSeries = maxSeries;
		}

		public List<TimeSeries> getAvgSeries() {
			return avgSeries;
		}

		public void setAvgSeries(List<TimeSeries> avgSeries) {
			this.avgSeries = avgSeries;
		}

		public List<TimeSeries> getCountSeries() {
			return countSeries;
		}

		public void setCountSeries(List<TimeSeries> countSeries) {
			this.countSeries = countSeries;
		}

		public GraphContext getGraphContext() {
			return graphContext;
		}

		public void setGraphContext(GraphContext graphContext) {
			this.graphContext = graphContext;
		}

		public int getGctxIndex() {
			return gctxIndex;
		}

		public void setGctxIndex(int gctxIndex) {
			this.gctxIndex = gctxIndex;
		}

		public List<GCPResourceDTO> getResources() {
			return resources;
		}

		public void setResources(List<GCPResourceDTO> resources) {
			this.resources = resources;
		}
	}
	
	
}
