/*
 * Answers metric, hierarchy, metadata and tag requests for an Azure data source. Each entry point
 * takes the AzureCloudClient from metricCloudClient and lists candidate resources across the
 * selected subscriptions in parallel. It then keeps the resources whose tags match the request's
 * subject and, for data requests, queries each kept resource's metric in parallel. The collected
 * series go to the response handlers. runAll drops failed tasks without raising, so a subscription
 * or resource that errors yields fewer results rather than a failed call. Data and hierarchy
 * methods turn any other exception into a 500 status, while the tag methods let exceptions
 * propagate.
 */
package com.dorrerio.spi.azure.adapter;

import com.azure.resourcemanager.AzureResourceManager;
import com.azure.resourcemanager.monitor.models.MetricCollection;
import com.azure.resourcemanager.monitor.models.MetricDefinition;
import com.azure.resourcemanager.monitor.models.MetricValue;
import com.azure.resourcemanager.resources.fluentcore.arm.ResourceUtils;
import com.azure.resourcemanager.resources.models.GenericResource;
import com.dorrerio.azure.model.AzureDataSource;
import com.dorrerio.common.constant.MetadataType;
import com.dorrerio.common.util.CloudDataSourceUtils;
import com.dorrerio.spi.MetricCloudClient;
import com.dorrerio.spi.adapter.ConcurrentTaskExecutor;
import com.dorrerio.spi.adapter.ConcurrentTaskExecutor.Result;
import com.dorrerio.spi.azure.client.AzureCloudClient;
import com.dorrerio.spi.azure.handler.AzureMetricDataReqHandler;
import com.dorrerio.spi.azure.handler.AzureMetricDataResHandler;
import com.dorrerio.spi.azure.handler.AzureMetricHierarchyResHandler;
import com.dorrerio.spi.dto.GetMetricDataResponseDTO;
import com.dorrerio.tsdb.dto.common.MAttrCtx;
import com.dorrerio.tsdb.dto.common.Status;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.data.DataContextRequestDTO;
import com.dorrerio.tsdb.dto.data.DataResponseDTO;
import com.dorrerio.tsdb.dto.data.GraphContext;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalRequestDTO;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalResponseDTO;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Turns Azure Monitor metrics of the data source's resources into the platform's metric and
 * hierarchy responses. Subscriptions and resources are read through the AzureCloudClient held by
 * metricCloudClient, metrics through Resource Manager's metric definitions of each resource. The
 * metric attributes used are CPMName (metric name), Namespace (resource type, e.g.
 * Microsoft.Compute/virtualMachines; none means every type) and DimensionMap (dimension keys of the
 * subject levels, see AzureMetricDataReqHandler).
 */
public class AzureAdapter {
	/**
	 * Set once in the constructor; the Azure client is read from it again on every call and is not
	 * cached here.
	 */
	private MetricCloudClient metricCloudClient;

	private static Logger logger = LogManager.getLogger(AzureAdapter.class);

	public AzureAdapter(MetricCloudClient metricCloudClient) {
		this.metricCloudClient = metricCloudClient;
	}

//	Adapter method for getCloudMetricData with raw arguments. params may carry Namespace and
//	AGGREGATION (Average, Minimum, Maximum, Total or Count; Average when missing).
	public GetMetricDataResponseDTO getCloudMetricData(String accountName, String cpmName, List<List<SubjectTags>> subjectTags, long st, long et, int viewBy, Map<String, Object> params) {
		GetMetricDataResponseDTO responseDTO = new GetMetricDataResponseDTO();
		try {
			// The data source name takes part in tag matching and in the parsed results.
			String dsName = getAzureCloudClient().getAzureDataSource().getName();
			// A Namespace value that is not a String throws ClassCastException, which the catch
			// reports as code 500.
			String namespace = params == null ? null : (String) params.get("Namespace");
			// Any non-null AGGREGATION value is turned into text with String.valueOf; a missing
			// params map or key gives "Average".
			String aggregation = params == null || params.get("AGGREGATION") == null ? "Average" : String.valueOf(params.get("AGGREGATION"));
			List<Callable<ResourceSeries>> tasks = new ArrayList<>();
			for (GenericResource resource : listResources(namespace)) {
				if (AzureMetricDataReqHandler.matchesTags(resource, subjectTags, dsName)) {
					// There are no graph contexts in this call, so every task uses index 0 and a
					// null context.
					tasks.add(() -> fetchSeries(resource, 0, null, cpmName, st, et, viewBy, aggregation));
				}
			}
			// Series are passed on unfiltered, so empty series from resources without the metric
			// reach parseResultDTOList; failed tasks are already dropped by runAll.
			responseDTO.setMetricDataResults(AzureMetricDataResHandler.parseResultDTOList(runAll(tasks), subjectTags, cpmName, aggregation, dsName));
			// Code 200 is set even when no resource matched and the results are empty.
			responseDTO.setCode(200);
			responseDTO.setStatusMessage("Success");
		} catch (Exception ex) {
			logger.error("Failed to fetch Azure metric data for account '{}': {}", accountName, ex.getMessage(), ex);
			responseDTO.setCode(500);
			// The raw exception message is returned to the caller inside the status text.
			responseDTO.setStatusMessage("Failed to retrieve Azure metrics: " + ex.getMessage());
		}
		return responseDTO;
	}

//	Adapter method for getCloudMetricData based on a data context request
	public DataResponseDTO getCloudMetricData(DataContextRequestDTO dataCtxReq) {
		String accountName = getAzureCloudClient().getAzureDataSource().getName();
		try {
			// A null data context or duration throws NullPointerException here, which the catch
			// returns as a 500 status.
			GraphContext[] graphContexts = dataCtxReq.getDataCtx().getgCtx();
			long startTimeMillis = dataCtxReq.getDuration().getSt();
			// An end time of 0 means "now"; a non-positive viewBy falls back to a 60-second step.
			long endTimeMillis = (dataCtxReq.getDuration().getEt() == 0) ? System.currentTimeMillis() : dataCtxReq.getDuration().getEt();
			int viewBySeconds = (dataCtxReq.getDuration().getViewBy() > 0) ? dataCtxReq.getDuration().getViewBy() : 60;
			// One aggregation string is derived from the data filter and shared by every query of
			// this request.
			String aggregations = AzureMetricDataReqHandler.getAggregations(dataCtxReq.getDataFilter());

			// Resources are listed once per Namespace, then every matching resource of every
			// context is queried in parallel.
			Map<String, List<GenericResource>> resourcesByType = new HashMap<>();
			List<Callable<ResourceSeries>> tasks = new ArrayList<>();
			for (int ctxIndex = 0; ctxIndex < graphContexts.length; ctxIndex++) {
				// These are final copies because the task lambdas capture them; the index travels
				// with each series so buildResponse can map it back to its context.
				final int gctxIndex = ctxIndex;
				final GraphContext graphCtx = graphContexts[gctxIndex];
				String metricName = CloudDataSourceUtils.getAttributeValue(graphCtx.getmAttr(), "CPMName");
				String namespace = CloudDataSourceUtils.getAttributeValue(graphCtx.getmAttr(), "Namespace");
				// Splitting on '>' gives one key per level, for example "A>B" gives the keys A and
				// B.
				String[] dimKeys = CloudDataSourceUtils.getAttributeValue(graphCtx.getmAttr(), "DimensionMap").split(">");
				// Contexts with the same Namespace share one listing; a null Namespace is a valid
				// HashMap key and lists resources of every type.
				for (GenericResource resource : resourcesByType.computeIfAbsent(namespace, this::listResources)) {
					if (AzureMetricDataReqHandler.matchesSubject(resource, graphCtx.getSubject().getTags(), dimKeys, accountName)) {
						tasks.add(() -> fetchSeries(resource, gctxIndex, graphCtx, metricName, startTimeMillis, endTimeMillis, viewBySeconds, aggregations));
					}
				}
			}
			// A resource without this metric, or whose query failed, adds nothing.
			List<ResourceSeries> results = runAll(tasks).stream().filter(s -> !s.getPoints().isEmpty()).collect(Collectors.toList());
			// The frequency comes from the same getInterval used in fetchSeries, so it reports the
			// grain actually requested from Azure rather than the raw viewBy.
			int frequency = (int) AzureMetricDataReqHandler.getInterval(viewBySeconds).getSeconds();
			return AzureMetricDataResHandler.buildResponse(results, dataCtxReq, accountName, aggregations, frequency);

		} catch (Exception ex) {
			logger.error("Failed to fetch Azure metric data for account '{}': {}", accountName, ex.getMessage(), ex);
			DataResponseDTO responseDTO = new DataResponseDTO();
			responseDTO.setStatus(errorStatus("Error while processing Azure metric data.", ex));
			return responseDTO;
		}
	}

//  Adapter method for getCloudMetricHierarchy
	public HierarchicalResponseDTO getCloudMetricHierarchy(HierarchicalRequestDTO requestDTO) {
		HierarchicalResponseDTO response = new HierarchicalResponseDTO();
		// Unlike the data methods, the account name here comes from the request and is used only
		// in the log.
		String accountName = requestDTO.getAccountName();
		try {
			String namespace = CloudDataSourceUtils.getAttributeValue(requestDTO.getmAttr(), "Namespace");
			String dimensionMap = CloudDataSourceUtils.getAttributeValue(requestDTO.getmAttr(), "DimensionMap");
			String dsName = getAzureCloudClient().getAzureDataSource().getName();
			// The hierarchy is built from every resource of the Namespace, with no time range or
			// metric filter.
			response.setHierarchy(AzureMetricHierarchyResHandler.buildHierarchy(requestDTO.getSubject(), listResources(namespace), dsName, dimensionMap));
		} catch (Exception ex) {
			logger.error("Error building Azure metric hierarchy for account {}: {}", accountName, ex.getMessage(), ex);
			// On failure the hierarchy is left unset and only the status is filled.
			response.setStatus(errorStatus("Internal server error while processing Azure hierarchy.", ex));
		}
		return response;
	}

	/**
	 * SUBSCRIPTION gives every subscription the credential can see, ID to display name, whether or
	 * not the data source selected it. Other types and failures give an empty map.
	 */
	public Map<String, Object> getCloudMetadata(MetadataType metadataType) {
		Map<String, Object> metadata = new LinkedHashMap<>();
		try {
			// For any other metadata type the map stays empty even though the call succeeds.
			if (metadataType == MetadataType.SUBSCRIPTION) {
				metadata.putAll(listSubscriptions());
			}
		} catch (Exception ex) {
			logger.error("Failed to fetch Azure metadata {}: {}", metadataType, ex.getMessage(), ex);
		}
		return metadata;
	}

	/** Azure tag names of the resources of the Namespace attribute, sorted. */
	public List<String> getTagKeys(List<MAttrCtx> mAttr) {
		// Untagged resources are skipped and keys are merged without duplicates; listing errors
		// propagate to the caller because nothing here catches them.
		return listResources(CloudDataSourceUtils.getAttributeValue(mAttr, "Namespace")).stream().filter(r -> r.tags() != null)
				.flatMap(r -> r.tags().keySet().stream()).distinct().sorted().collect(Collectors.toList());
	}

	/** Values of one Azure tag over the resources of the Namespace attribute, sorted. */
	public List<String> getTagValues(List<MAttrCtx> mAttr, String tagKey) {
		// Resources lacking tagKey give null and are dropped, for example values "b", "a", "b"
		// give the list [a, b].
		return listResources(CloudDataSourceUtils.getAttributeValue(mAttr, "Namespace")).stream().filter(r -> r.tags() != null)
				.map(r -> r.tags().get(tagKey)).filter(Objects::nonNull).distinct().sorted().collect(Collectors.toList());
	}

	private AzureCloudClient getAzureCloudClient() {
		// A failed cast or a null client throws; callers inside a try report it as code 500.
		return (AzureCloudClient) metricCloudClient.getCloudClient();
	}

	private Map<String, String> listSubscriptions() {
		// LinkedHashMap keeps the order in which the subscriptions are listed; if an ID repeats,
		// the last display name wins.
		Map<String, String> subscriptions = new LinkedHashMap<>();
		getAzureCloudClient().getAzureResourceManager().subscriptions().list()
				.forEach(s -> subscriptions.put(s.subscriptionId(), s.displayName()));
		return subscriptions;
	}

	/**
	 * Resources of the type (any type when null) in the data source's subscriptions, or in every
	 * visible one when all are selected. A subscription that cannot be listed is logged and skipped.
	 */
	private List<GenericResource> listResources(String resourceType) {
		AzureCloudClient azureClient = getAzureCloudClient();
		AzureDataSource dataSource = azureClient.getAzureDataSource();
		// With all subscriptions selected, they are listed again on every call; otherwise a null
		// ID list counts as none, so no resources are returned.
		List<String> subscriptionIds = dataSource.isAllSubscriptionsSelected() ? new ArrayList<>(listSubscriptions().keySet())
				: Objects.requireNonNullElse(dataSource.getSubscriptionIds(), List.of());
		List<Callable<List<GenericResource>>> tasks = new ArrayList<>();
		for (String subscriptionId : subscriptionIds) {
			// One parallel task per subscription; each lists all generic resources and filters the
			// type on the client side, ignoring case.
			tasks.add(() -> azureClient.getAzureClient(subscriptionId).genericResources().list().stream()
					.filter(r -> resourceType == null || resourceType.equalsIgnoreCase(r.type())).collect(Collectors.toList()));
		}
		// The per-subscription lists are flattened into one; tasks that threw are already dropped
		// by runAll.
		return runAll(tasks).stream().flatMap(List::stream).collect(Collectors.toList());
	}

	/**
	 * Points of one metric of a resource over [st, et) in the Azure grain for viewBy, with the
	 * given aggregations; none when the resource has no such metric.
	 */
	private ResourceSeries fetchSeries(GenericResource resource, int gctxIndex, GraphContext graphCtx, String metricName,
			long st, long et, int viewBy, String aggregations) {
		// The client is chosen from the subscription in the resource ID, so each resource is
		// queried through its own subscription's client.
		AzureResourceManager azure = getAzureCloudClient().getAzureClient(ResourceUtils.subscriptionFromResourceId(resource.id()));
		List<MetricValue> points = new ArrayList<>();
		// Every definition whose name matches, ignoring case, is queried and its points appended,
		// so definitions with the same name merge into one list.
		for (MetricDefinition definition : azure.metricDefinitions().listByResource(resource.id())) {
			if (definition.name().value().equalsIgnoreCase(metricName)) {
				// Epoch milliseconds are converted to UTC times; the query starts at st and ends
				// before et.
				MetricCollection collection = definition.defineQuery()
						.startingFrom(OffsetDateTime.ofInstant(Instant.ofEpochMilli(st), ZoneOffset.UTC))
						.endsBefore(OffsetDateTime.ofInstant(Instant.ofEpochMilli(et), ZoneOffset.UTC))
						.withAggregation(aggregations)
						.withInterval(AzureMetricDataReqHandler.getInterval(viewBy))
						.execute();
				// Points of all returned metrics and time series are flattened into one list, so
				// which series a point came from is lost.
				collection.metrics().forEach(m -> m.timeseries().forEach(ts -> points.addAll(ts.data())));
			}
		}
		// A series is returned even when it has no points; only the context-based caller filters
		// empty series out.
		return new ResourceSeries(gctxIndex, graphCtx, resource, points);
	}

	private static <T> List<T> runAll(List<Callable<T>> tasks) {
		// Only results of successful tasks are kept; a failed task is dropped without an exception
		// reaching the caller.
		return ConcurrentTaskExecutor.getInstance().runTasks(tasks).stream().filter(Result::isSuccess).map(Result::getResult)
				.collect(Collectors.toList());
	}

	/**
	 * Code and httpCode are both 500, and the exception message is placed in detailedMsg.
	 */
	private static Status errorStatus(String msg, Exception ex) {
		Status status = new Status();
		status.setCode(500);
		status.setHttpCode(500);
		status.setMsg(msg);
		status.setDetailedMsg(ex.getMessage());
		return status;
	}

	/**
	 * The points of one resource's metric with the graph context (and its index in the request) it
	 * was asked for; no context for the raw-argument call.
	 */
	@Getter
	@AllArgsConstructor
	public static class ResourceSeries {
		/**
		 * Position of the GraphContext in the request's array; always 0 for the raw-argument call.
		 */
		private final int gctxIndex;
		private final GraphContext graphContext;
		private final GenericResource resource;
		private final List<MetricValue> points;
	}
}
