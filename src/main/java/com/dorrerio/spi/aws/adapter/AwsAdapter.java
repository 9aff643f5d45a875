/*
 * Answers metric-data, hierarchy and tag requests for one AWS data source: each entry point lists
 * matching CloudWatch metrics through listMetrics, fetches statistics through fetchData, then
 * shapes them into the platform's DTOs. Both helpers fire asynchronous calls across regions and
 * join them before returning. The data-context path runs one task per graph context on the shared
 * ConcurrentTaskExecutor, and a context whose task throws is left out. State such as the
 * per-region clients lives in the AwsCloudClient, reached on every call through metricCloudClient.
 */
package com.dorrerio.spi.aws.adapter;

import com.dorrerio.common.util.CloudDataSourceUtils;
import com.dorrerio.spi.MetricCloudClient;
import com.dorrerio.spi.adapter.ConcurrentTaskExecutor;
import com.dorrerio.spi.adapter.ConcurrentTaskExecutor.Result;
import com.dorrerio.spi.aws.client.AwsCloudClient;
import com.dorrerio.spi.dto.GetMetricDataResponseDTO;
import com.dorrerio.spi.dto.MetricDataResultDTO;
import com.dorrerio.tsdb.bufferresponse.dto.data.SummaryData;
import com.dorrerio.tsdb.dto.common.GroupByTagsDTO;
import com.dorrerio.tsdb.dto.common.MAttrCtx;
import com.dorrerio.tsdb.dto.common.Status;
import com.dorrerio.tsdb.dto.common.SubjectContext;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.common.TSDBRequestConstant;
import com.dorrerio.tsdb.dto.data.DataContextRequestDTO;
import com.dorrerio.tsdb.dto.data.DataResponseDTO;
import com.dorrerio.tsdb.dto.data.GraphContext;
import com.dorrerio.tsdb.dto.data.ResponseData;
import com.dorrerio.tsdb.dto.data.ResponseGraphData;
import com.dorrerio.tsdb.dto.data.ResponseMetricData;
import com.dorrerio.tsdb.dto.data.TimeStampDetails;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalNodeDTO;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalRequestDTO;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalResponseDTO;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import software.amazon.awssdk.services.cloudwatch.CloudWatchAsyncClient;
import software.amazon.awssdk.services.cloudwatch.model.Dimension;
import software.amazon.awssdk.services.cloudwatch.model.DimensionFilter;
import software.amazon.awssdk.services.cloudwatch.model.GetMetricDataRequest;
import software.amazon.awssdk.services.cloudwatch.model.ListMetricsRequest;
import software.amazon.awssdk.services.cloudwatch.model.Metric;
import software.amazon.awssdk.services.cloudwatch.model.MetricDataQuery;
import software.amazon.awssdk.services.cloudwatch.model.ScanBy;

/**
 * Turns CloudWatch metrics (ListMetrics) and their statistics (GetMetricData) into the platform's
 * metric and hierarchy responses, using the per-region CloudWatch clients of the AwsCloudClient held
 * by metricCloudClient. Only regions whose client passed authentication are asked.
 *
 * Subject levels are named by the DimensionMap attribute, keys separated by '>': "account" is the
 * data source name, "region" and "namespace" are the metric's, any other key is a CloudWatch
 * dimension name. CPMName is the CloudWatch metric name.
 */
public class AwsAdapter {
	/**
	 * Its getCloudClient must be an AwsCloudClient, or awsClient's cast throws ClassCastException.
	 */
	private MetricCloudClient metricCloudClient;

	private static Logger logger = LogManager.getLogger(AwsAdapter.class);

	/**
	 * aggrType value under which grouped averages are summed instead of averaged.
	 */
	private static final byte AGGR_TYPE_SUM = 1;
	/**
	 * Fill value for periods with no point; metricData compares against it to leave such periods
	 * out of its totals.
	 */
	private static final double INVALID = -1.23456789E8;
	/** CloudWatch takes at most 500 queries in one GetMetricData call. */
	private static final int MAX_QUERIES = 500;
	/** dataFilter codes 0 to 3 (avg, min, max, count) as CloudWatch statistics. */
	private static final String[] STATISTICS = { "Average", "Minimum", "Maximum", "SampleCount" };

	public AwsAdapter(MetricCloudClient metricCloudClient) {
		this.metricCloudClient = metricCloudClient;
	}

//	Adapter method for getCloudMetricData with raw arguments: one result per matching metric, its averages over viewBy seconds
	public GetMetricDataResponseDTO getCloudMetricData(String region, long st, long et, int viewBy, List<List<SubjectTags>> subjectTags, List<String> nameSpaceList,
			String accountName, String cpmName) {
		GetMetricDataResponseDTO responseDTO = new GetMetricDataResponseDTO();
		try {
			// Tags of all levels are merged by dimension name; a metric matches when each named
			// dimension has one of the values given for it.
			Map<String, Set<String>> wanted = new LinkedHashMap<>();
			// Null levels and tags with a null key or value are skipped, and both are trimmed;
			// example: levels [[InstanceId=i-1],[InstanceId=i-2]] give InstanceId mapped to {i-1,
			// i-2}.
			if (subjectTags != null) {
				subjectTags.stream().filter(l -> l != null).flatMap(List::stream).filter(t -> t != null && t.getKey() != null && t.getValue() != null)
						.forEach(t -> wanted.computeIfAbsent(t.getKey().trim(), k -> new LinkedHashSet<>()).add(t.getValue().trim()));
			}
			List<String> idKeys = firstLevelKeys(subjectTags);
			// A null region asks every authenticated region; a region given explicitly is not
			// checked against them. A metric lacking a wanted dimension gets null, which no set
			// contains, so it is dropped; with no tags every listed metric passes.
			List<RegionMetric> metrics = listMetrics(region == null ? regions() : Collections.singletonList(region), nameSpaceList, cpmName, Collections.emptyList()).stream()
					.filter(rm -> wanted.entrySet().stream().allMatch(e -> e.getValue().contains(dimValue(rm.metric, e.getKey())))).collect(Collectors.toList());
			// A non-positive viewBy falls back to 60 seconds.
			int period = viewBy > 0 ? viewBy : 60;
			// st and et are milliseconds and CloudWatch takes seconds; only Average is asked, so
			// every result sits at statistic index 0.
			Map<String, TreeMap<Long, Double>> data = fetchData(metrics, Collections.singletonList(STATISTICS[0]), st / 1000, et / 1000, period);

			List<MetricDataResultDTO> results = new ArrayList<>();
			for (int i = 0; i < metrics.size(); i++) {
				RegionMetric rm = metrics.get(i);
				// Example: keys [AutoScalingGroupName, InstanceId] on a metric with only
				// InstanceId=i-1 give "i-1".
				String id = idKeys.stream().map(k -> dimValue(rm.metric, k)).filter(v -> v != null).collect(Collectors.joining(">"));
				// Query ids follow list position, so index i finds the data fetched for this same
				// metric; a metric with no points gives empty lists.
				TreeMap<Long, Double> points = data.getOrDefault(queryId(i, 0), new TreeMap<>());
				MetricDataResultDTO resultDTO = new MetricDataResultDTO();
				resultDTO.setMetric(rm.metric.metricName());
				resultDTO.setRegion(rm.region);
				resultDTO.setNamespace(Collections.singletonList(rm.metric.namespace()));
				resultDTO.setTags(subjectTags);
				resultDTO.setId(id);
				resultDTO.setLabel(id);
				resultDTO.setValues(new ArrayList<>(points.values()));
				// The TreeMap's keys and values iterate in the same ascending time order, so the
				// two lists stay aligned.
				resultDTO.setTimestamps(points.keySet().stream().map(Instant::ofEpochSecond).collect(Collectors.toList()));
				results.add(resultDTO);
			}
			responseDTO.setMetricDataResults(results);
			responseDTO.setCode(200);
			responseDTO.setStatusMessage("Success");
		} catch (Exception ex) {
			logger.error("Failed to fetch AWS metric data for account '{}': {}", accountName, ex.getMessage(), ex);
			responseDTO.setCode(500);
			responseDTO.setStatusMessage("Failed to retrieve AWS metrics: " + ex.getMessage());
		}
		return responseDTO;
	}

//	Adapter method for getCloudMetricData based on a data context request
	public DataResponseDTO getCloudMetricData(DataContextRequestDTO dataCtxReq) {
		DataResponseDTO responseDTO = new DataResponseDTO();
		// Read outside the try, so a failure here reaches the caller as an exception instead of an
		// error status.
		String accountName = awsClient().getAwsDataSource().getName();
		try {
			GraphContext[] graphContexts = dataCtxReq.getDataCtx().getgCtx();
			int period = (dataCtxReq.getDuration().getViewBy() > 0) ? dataCtxReq.getDuration().getViewBy() : 60;
			// The window starts on a multiple of the period, as CloudWatch's periods do, and an end
			// time of 0 means "now". Every metric gets one sample per period of the window.
			long startSec = Math.floorDiv(dataCtxReq.getDuration().getSt() / 1000, period) * period;
			long endSec = ((dataCtxReq.getDuration().getEt() == 0) ? System.currentTimeMillis() : dataCtxReq.getDuration().getEt()) / 1000;
			// Ceiling of the window over the period: st 1000000 ms, et 1125000 ms and period 60
			// give startSec 960, endSec 1125 and (165 + 59) / 60 = 3 samples; a window ending
			// before it starts gives 0.
			int samples = (int) Math.max(0, (endSec - startSec + period - 1) / period);
			// Codes outside 0 to 3 are dropped and repeats removed in first-seen order: [2, 0, 2,
			// 7] gives [Maximum, Average]; a statistic's index here is the one queryId uses.
			List<String> statistics = Arrays.stream(dataCtxReq.getDataFilter()).filter(c -> c >= 0 && c < STATISTICS.length).mapToObj(c -> STATISTICS[c]).distinct()
					.collect(Collectors.toList());

			List<Callable<List<ResponseMetricData>>> metricFetchTasks = new ArrayList<>();
			for (int ctxIndex = 0; ctxIndex < graphContexts.length; ctxIndex++) {
				// The context's position in the request, carried into every result it produces; a
				// byte holds positions up to 127.
				final byte gctxIndex = (byte) ctxIndex;
				final GraphContext graphCtx = graphContexts[ctxIndex];
				metricFetchTasks.add(() -> fetchGraphContext(graphCtx, gctxIndex, accountName, statistics, startSec, endSec, period, samples));
			}
			// Blocks until all contexts finish; a context whose task threw is logged by the
			// executor and left out of the data below.
			List<Result<List<ResponseMetricData>>> executionResults = ConcurrentTaskExecutor.getInstance().runTasks(metricFetchTasks);

			ResponseGraphData responseGraphData = new ResponseGraphData();
			responseGraphData.setData(executionResults.stream().filter(Result::isSuccess).flatMap(r -> r.getResult().stream()).collect(Collectors.toList()));
			TimeStampDetails timeStampDetails = new TimeStampDetails();
			// count is the sample count shared by every series, mtCount the number of series
			// across all contexts.
			timeStampDetails.setCount(samples);
			timeStampDetails.setMtCount(responseGraphData.getData().size());
			// Back to milliseconds, aligned to the period like every series' first sample.
			timeStampDetails.setSt(startSec * 1000);
			timeStampDetails.setPartial(false);
			timeStampDetails.setFrequency(period);
			responseGraphData.setTsDetail(timeStampDetails);

			ResponseData responseData = new ResponseData();
			responseData.setMFrequency(new ArrayList<>(Collections.singletonList(responseGraphData)));
			responseDTO.setGrpData(responseData);
			return responseDTO;
		} catch (Exception ex) {
			logger.error("Failed to fetch AWS metric data for account '{}': {}", accountName, ex.getMessage(), ex);
			responseDTO.setStatus(errorStatus("Error while processing AWS metric data.", ex));
			return responseDTO;
		}
	}

	/**
	 * The metrics of one graph context that its subject selects, grouped by the group-by levels (or
	 * by all levels), each group's statistics combined per period: averages are averaged (summed when
	 * the context's aggrType is sum), minimums and maximums kept, sample counts added.
	 */
	private List<ResponseMetricData> fetchGraphContext(GraphContext graphCtx, byte gctxIndex, String accountName, List<String> statistics, long startSec, long endSec,
			int period, int samples) {
		// A missing CPMName gives null, and listMetrics then asks for every metric name.
		String cpmName = CloudDataSourceUtils.getAttributeValue(graphCtx.getmAttr(), "CPMName");
		String dimensionMap = CloudDataSourceUtils.getAttributeValue(graphCtx.getmAttr(), "DimensionMap");
		// DimensionMap is needed here: when absent, split on null throws and this context is
		// dropped; "account>region>InstanceId" gives three level keys.
		List<String> dimKeys = Arrays.stream(dimensionMap.split(">")).map(String::trim).collect(Collectors.toList());
		List<SubjectTags> tags = graphCtx.getSubject().getTags();
		// Each group-by entry is mapped to a dimension key through the position of the subject tag
		// with the same key.
		List<String> groupBy = groupByKeys(tags, dimKeys, graphCtx.getmOpSpec() != null ? graphCtx.getmOpSpec().getGrpBySubCount() : null);
		// mOpSpec cannot be null on the right, since a null mOpSpec leaves groupBy empty; without
		// a group-by every level forms the key, so averages are always averaged.
		boolean sumAverages = !groupBy.isEmpty() && graphCtx.getmOpSpec().getAggrType() == AGGR_TYPE_SUM;

		// Exact subject values of dimension levels narrow ListMetrics; all levels are then matched
		// on the returned metrics.
		List<DimensionFilter> filters = new ArrayList<>();
		// Only levels present in both the subject and the DimensionMap are compared; extra ones on
		// either side are ignored.
		for (int level = 0; level < Math.min(tags.size(), dimKeys.size()); level++) {
			// account, region and namespace are not CloudWatch dimensions, so they never become
			// filters; the tag value is passed as given, and CloudWatch matches it exactly.
			if (mode(tags.get(level)) == TSDBRequestConstant.SAME_MODE && !isMetricKey(dimKeys.get(level))) {
				filters.add(DimensionFilter.builder().name(dimKeys.get(level)).value(tags.get(level).getValue()).build());
			}
		}
		// The full subject check runs on the listed metrics, case-insensitively and on trimmed
		// values.
		List<RegionMetric> metrics = listMetrics(regions(), graphCtx.getNamespace(), cpmName, filters).stream()
				.filter(rm -> matchesSubject(rm, accountName, tags, dimKeys)).collect(Collectors.toList());
		Map<String, TreeMap<Long, Double>> data = fetchData(metrics, statistics, startSec, endSec, period);

		// Insertion-ordered, so groups appear in the order of their first metric; each holds
		// metric indexes, which are also the query indexes into data.
		Map<String, List<Integer>> groups = new LinkedHashMap<>();
		for (int i = 0; i < metrics.size(); i++) {
			RegionMetric rm = metrics.get(i);
			// Levels a metric lacks are left out of its key; example: group-by [InstanceId] with
			// i-1 listed in two regions gives one group "i-1" holding both metrics.
			String key = (groupBy.isEmpty() ? dimKeys : groupBy).stream().map(k -> levelValue(k, accountName, rm)).filter(v -> v != null).collect(Collectors.joining(">"));
			groups.computeIfAbsent(key, k -> new ArrayList<>()).add(i);
		}

		List<ResponseMetricData> result = new ArrayList<>();
		for (Map.Entry<String, List<Integer>> group : groups.entrySet()) {
			Map<String, double[]> arrays = new HashMap<>();
			for (int s = 0; s < statistics.size(); s++) {
				String statistic = statistics.get(s);
				double[] values = new double[samples];
				// Periods that no metric in the group reports stay INVALID.
				Arrays.fill(values, INVALID);
				// Points counted per period, needed to turn sums into means afterwards.
				int[] seen = new int[samples];
				for (int i : group.getValue()) {
					for (Map.Entry<Long, Double> point : data.getOrDefault(queryId(i, s), new TreeMap<>()).entrySet()) {
						// Example: startSec 960, period 60 and a point at 1080 give index 2; the
						// bounds check drops any index outside the array.
						int idx = (int) ((point.getKey() - startSec) / period);
						if (idx >= 0 && idx < samples) {
							// The first point replaces INVALID; later ones go through combine.
							values[idx] = seen[idx]++ == 0 ? point.getValue() : combine(statistic, values[idx], point.getValue());
						}
					}
				}
				for (int idx = 0; idx < samples; idx++) {
					// Average sums become means by dividing by the point count: 4 and 6 sum to 10
					// and give 5; with sumAverages the 10 stays.
					if (statistic.equals("Average") && seen[idx] > 1 && !sumAverages) {
						values[idx] /= seen[idx];
					}
				}
				arrays.put(statistic, values);
			}
			// grouped marks the summary when a group-by was asked.
			result.add(metricData(graphCtx, gctxIndex, group.getKey(), arrays, period, !groupBy.isEmpty()));
		}
		return result;
	}

	/**
	 * Minimum and Maximum keep the extreme; Average and SampleCount add, the Average sum being
	 * divided later in fetchGraphContext.
	 */
	private static double combine(String statistic, double current, double value) {
		switch (statistic) {
		case "Minimum":
			return Math.min(current, value);
		case "Maximum":
			return Math.max(current, value);
		default:
			return current + value;
		}
	}

	/**
	 * sumCount is the running total of valid counts and sumSquare avg squared times count per sample,
	 * invalid where either is missing.
	 */
	private ResponseMetricData metricData(GraphContext graphCtx, byte gctxIndex, String sName, Map<String, double[]> arrays, int period, boolean grouped) {
		// A statistic that was not asked gives an empty array; without Average, sumCount and
		// sumSquare are empty too.
		double[] avg = arrays.getOrDefault(STATISTICS[0], new double[0]);
		double[] count = arrays.getOrDefault(STATISTICS[3], new double[0]);
		double[] sumCount = new double[avg.length];
		double[] sumSquare = new double[avg.length];
		double runningCount = 0;
		for (int i = 0; i < avg.length; i++) {
			boolean validCount = i < count.length && count[i] != INVALID;
			// Missing counts add nothing, so counts [3, INVALID, 2] give sumCount [3, 3, 5];
			// without SampleCount every sumCount is 0 and every sumSquare INVALID.
			runningCount += validCount ? count[i] : 0;
			sumCount[i] = runningCount;
			// Example: avg 2.0 with count 3 gives 12.0.
			sumSquare[i] = (validCount && avg[i] != INVALID) ? avg[i] * avg[i] * count[i] : INVALID;
		}

		ResponseMetricData rmd = new ResponseMetricData();
		// A new random id on every call, so the same series gets a different id on each request.
		rmd.setGlbMetricId(UUID.randomUUID().toString());
		rmd.setGctxIndex(gctxIndex);
		rmd.setMeasure(graphCtx.getMeasure());
		rmd.setgTags(graphCtx.getgTags());
		rmd.setAvg(avg);
		rmd.setMin(arrays.getOrDefault(STATISTICS[1], new double[0]));
		rmd.setMax(arrays.getOrDefault(STATISTICS[2], new double[0]));
		rmd.setCount(count);
		rmd.setSumCount(sumCount);
		rmd.setSumSquare(sumSquare);
		rmd.setNativeFreq(period);

		// One tag, in mode 1, naming the group: its keys are the subject's keys, its name the values.
		SubjectTags tag = new SubjectTags();
		tag.setMode(TSDBRequestConstant.SAME_MODE);
		tag.setAppName("Default");
		// Example: subject keys Account, Region and InstanceId give "Account>Region>InstanceId".
		tag.setsMeta(graphCtx.getSubject().getTags().stream().map(SubjectTags::getKey).collect(Collectors.joining(">")));
		tag.setsName(sName);
		rmd.setSubject(new SubjectContext(Collections.singletonList(tag)));

		SummaryData summary = new SummaryData();
		if (grouped) {
			// A grouped result carries a series count of -1; an ungrouped one keeps the summary's
			// defaults.
			summary.setTimeSeriesCount((short) -1);
		}
		rmd.setSummary(summary);
		return rmd;
	}

//  Adapter method for getCloudMetricHierarchy
	public HierarchicalResponseDTO getCloudMetricHierarchy(HierarchicalRequestDTO requestDTO) {
		HierarchicalResponseDTO response = new HierarchicalResponseDTO();
		// Unlike the data-context path, the account level here takes the request's accountName,
		// not the data source name.
		String accountName = requestDTO.getAccountName();
		try {
			String cpmName = CloudDataSourceUtils.getAttributeValue(requestDTO.getmAttr(), "CPMName");
			String dimensionMap = CloudDataSourceUtils.getAttributeValue(requestDTO.getmAttr(), "DimensionMap");
			SubjectContext subject = requestDTO.getSubject();
			// Without a subject, tags or DimensionMap the hierarchy stays unset and no error is
			// reported; null tags throw and give an error status.
			if (subject != null && !subject.getTags().isEmpty() && dimensionMap != null) {
				List<String> dimKeys = Arrays.stream(dimensionMap.split(">")).map(String::trim).collect(Collectors.toList());
				// Lists once with no dimension filter; hierarchyLevel narrows the metrics level by
				// level.
				List<RegionMetric> metrics = listMetrics(regions(), requestDTO.getNamespace(), cpmName, Collections.emptyList());
				response.setHierarchy(hierarchyLevel(subject.getTags(), dimKeys, 0, metrics, accountName));
			}
			// The guard avoids building the response's text when debug logging is off.
			if (logger.isDebugEnabled()) {
				logger.debug("Successfully built AWS metric hierarchy for account {}: {}", accountName, response);
			}
		} catch (Exception ex) {
			logger.error("Error building AWS metric hierarchy for account {}: {}", accountName, ex.getMessage(), ex);
			response.setStatus(errorStatus("Internal server error while processing AWS hierarchy.", ex));
		}
		return response;
	}

	/**
	 * Nodes of one level: the subject's value (mode 1), its '|'-separated values (mode 4), or every
	 * value the metrics under the parent nodes have (mode 2), each with the next level below it.
	 */
	private List<HierarchicalNodeDTO> hierarchyLevel(List<SubjectTags> tags, List<String> dimKeys, int level, List<RegionMetric> metrics, String accountName) {
		List<HierarchicalNodeDTO> nodes = new ArrayList<>();
		// Recursion stops at the shorter of the tag and DimensionMap lists.
		if (level >= tags.size() || level >= dimKeys.size()) {
			return nodes;
		}
		SubjectTags tag = tags.get(level);
		Set<String> values = new LinkedHashSet<>();
		switch (mode(tag)) {
		case TSDBRequestConstant.SAME_MODE:
			values.add(tag.getValue());
			break;
		case TSDBRequestConstant.ALL_MODE:
			// The listing order decides the node order, and metrics lacking the level's key add
			// nothing.
			metrics.stream().map(rm -> levelValue(dimKeys.get(level), accountName, rm)).filter(v -> v != null).forEach(values::add);
			break;
		case TSDBRequestConstant.PATTERN_MODE:
			// Example: "i-1 | i-2" gives nodes i-1 and i-2.
			Arrays.stream(tag.getValue().split("\\|")).map(String::trim).forEach(values::add);
			break;
		// Any other mode gives no nodes at this level, so nothing below it either.
		default:
		}
		for (String value : values) {
			HierarchicalNodeDTO node = new HierarchicalNodeDTO();
			node.setMetadata(tag.getKey());
			node.setVector(value);
			node.setVectorList(Collections.emptyList());
			// Children come only from metrics matching the value, ignoring case; a mode 1 or 4
			// value that no metric has still yields a node, its children built from an empty list.
			List<RegionMetric> below = metrics.stream().filter(rm -> value.equalsIgnoreCase(levelValue(dimKeys.get(level), accountName, rm))).collect(Collectors.toList());
			node.setSubjects(hierarchyLevel(tags, dimKeys, level + 1, below, accountName));
			nodes.add(node);
		}
		return nodes;
	}

//	Dimension names of the CPMName metric in every authenticated region
	public List<String> getTagKeys(List<MAttrCtx> mAttr) {
		try {
			String cpmName = CloudDataSourceUtils.getAttributeValue(mAttr, "CPMName");
			// An empty namespace list asks every namespace; names come out without repeats in
			// first-seen order, and any failure gives an empty list.
			return listMetrics(regions(), Collections.emptyList(), cpmName, Collections.emptyList()).stream().flatMap(rm -> rm.metric.dimensions().stream())
					.map(Dimension::name).distinct().collect(Collectors.toList());
		} catch (Exception e) {
			logger.error("Failed to list AWS tag keys: {}", e.getMessage(), e);
			return Collections.emptyList();
		}
	}

//	Values of one dimension of the CPMName metric in every authenticated region
	public List<String> getTagValues(List<MAttrCtx> mAttr, String tagKey) {
		try {
			String cpmName = CloudDataSourceUtils.getAttributeValue(mAttr, "CPMName");
			// A filter with a name and no value selects metrics having that dimension with any
			// value, so each listed metric carries it.
			List<DimensionFilter> filter = Collections.singletonList(DimensionFilter.builder().name(tagKey).build());
			return listMetrics(regions(), Collections.emptyList(), cpmName, filter).stream().map(rm -> dimValue(rm.metric, tagKey)).distinct()
					.collect(Collectors.toList());
		} catch (Exception e) {
			logger.error("Failed to list AWS tag values of {}: {}", tagKey, e.getMessage(), e);
			return Collections.emptyList();
		}
	}

	private AwsCloudClient awsClient() {
		return (AwsCloudClient) metricCloudClient.getCloudClient();
	}

	/** The regions whose CloudWatch client passed authentication. */
	private List<String> regions() {
		// A copy of the keys in the map's own iteration order.
		return new ArrayList<>(awsClient().getCloudWatchMap().keySet());
	}

	/**
	 * ListMetrics, all pages, in each region (asked at once) and namespace (all namespaces when the
	 * list is empty), for the metric name when one is given.
	 */
	private List<RegionMetric> listMetrics(List<String> regions, List<String> namespaces, String metricName, List<DimensionFilter> filters) {
		// A single null namespace leaves the request's namespace unset, which asks every
		// namespace.
		List<String> nsList = (namespaces == null || namespaces.isEmpty()) ? Collections.singletonList(null) : namespaces;
		List<List<RegionMetric>> perCall = new ArrayList<>();
		List<CompletableFuture<Void>> calls = new ArrayList<>();
		for (String region : regions) {
			// getCloudWatch is called for every region passed in, including one given by the
			// caller of getCloudMetricData.
			CloudWatchAsyncClient cloudWatch = awsClient().getCloudWatch(region);
			for (String namespace : nsList) {
				ListMetricsRequest request = ListMetricsRequest.builder().namespace(namespace).metricName(metricName).dimensions(filters).build();
				// One list per call, synchronized because items arrive on SDK threads; separate
				// lists keep each call's metrics together in the result.
				List<RegionMetric> found = Collections.synchronizedList(new ArrayList<>());
				perCall.add(found);
				// subscribe returns a future that completes once the last page is consumed, or
				// completes exceptionally on failure.
				calls.add(cloudWatch.listMetricsPaginator(request).metrics().subscribe(m -> found.add(new RegionMetric(region, m))));
			}
		}
		// join waits for all calls; a failed call throws CompletionException here and fails the
		// whole listing.
		calls.forEach(CompletableFuture::join);
		// Results follow loop order, region then namespace, whatever order the calls finished in.
		return perCall.stream().flatMap(List::stream).collect(Collectors.toList());
	}

	/**
	 * GetMetricData, all pages, for each metric and statistic over [startSec, endSec), ascending.
	 * Results are keyed by queryId(metric index, statistic index), each point by its epoch second.
	 */
	private Map<String, TreeMap<Long, Double>> fetchData(List<RegionMetric> metrics, List<String> statistics, long startSec, long endSec, int period) {
		// Queries are grouped by region because one GetMetricData call reaches one region's
		// client.
		Map<String, List<MetricDataQuery>> queriesByRegion = new LinkedHashMap<>();
		for (int i = 0; i < metrics.size(); i++) {
			for (int s = 0; s < statistics.size(); s++) {
				String statistic = statistics.get(s);
				Metric metric = metrics.get(i).metric;
				// Example: metric 3 with Maximum at statistic index 1 gets id "m3_1".
				queriesByRegion.computeIfAbsent(metrics.get(i).region, r -> new ArrayList<>())
						.add(MetricDataQuery.builder().id(queryId(i, s)).metricStat(ms -> ms.metric(metric).period(period).stat(statistic)).returnData(true).build());
			}
		}
		Map<String, TreeMap<Long, Double>> data = new HashMap<>();
		List<CompletableFuture<Void>> calls = new ArrayList<>();
		for (Map.Entry<String, List<MetricDataQuery>> entry : queriesByRegion.entrySet()) {
			// Splits a region's queries into calls of at most 500: 1203 queries go out as 500, 500
			// and 203.
			for (int from = 0; from < entry.getValue().size(); from += MAX_QUERIES) {
				GetMetricDataRequest request = GetMetricDataRequest.builder().metricDataQueries(entry.getValue().subList(from, Math.min(from + MAX_QUERIES, entry.getValue().size())))
						.startTime(Instant.ofEpochSecond(startSec)).endTime(Instant.ofEpochSecond(endSec)).scanBy(ScanBy.TIMESTAMP_ASCENDING).build();
				calls.add(awsClient().getCloudWatch(entry.getKey()).getMetricDataPaginator(request).metricDataResults().subscribe(result -> {
					// data is shared by every call's callback, and these may run at once.
					synchronized (data) {
						// A query's points can arrive over several pages, so each page adds to the
						// same TreeMap; a repeated timestamp keeps the last value.
						TreeMap<Long, Double> points = data.computeIfAbsent(result.id(), id -> new TreeMap<>());
						for (int p = 0; p < result.timestamps().size(); p++) {
							points.put(result.timestamps().get(p).getEpochSecond(), result.values().get(p));
						}
					}
				}));
			}
		}
		// A failed call throws CompletionException here, failing the whole fetch.
		calls.forEach(CompletableFuture::join);
		return data;
	}

	private static String queryId(int metricIndex, int statisticIndex) {
		// The leading letter also keeps the id valid for GetMetricData, which needs ids to begin
		// with a lowercase letter.
		return "m" + metricIndex + "_" + statisticIndex;
	}

	private static boolean isMetricKey(String key) {
		// Level keys that name a property of the metric rather than a CloudWatch dimension,
		// compared ignoring case.
		return key.equalsIgnoreCase("account") || key.equalsIgnoreCase("region") || key.equalsIgnoreCase("namespace");
	}

	/** The value a metric has at a subject level: account, region, namespace or a dimension. */
	private static String levelValue(String key, String accountName, RegionMetric rm) {
		// Example: key "Region" gives rm.region, while "InstanceId" gives that dimension's value,
		// or null when the metric lacks it.
		if (key.equalsIgnoreCase("account")) {
			return accountName;
		} else if (key.equalsIgnoreCase("region")) {
			return rm.region;
		} else if (key.equalsIgnoreCase("namespace")) {
			return rm.metric.namespace();
		}
		return dimValue(rm.metric, key);
	}

	private static String dimValue(Metric metric, String name) {
		// Dimension names are compared exactly, unlike the level keys above; the first match wins.
		return metric.dimensions().stream().filter(d -> d.name().equals(name)).map(Dimension::value).findFirst().orElse(null);
	}

	/** Mode 1 needs the level's value, mode 4 one of its '|'-separated values; other modes take all. */
	private static boolean matchesSubject(RegionMetric rm, String accountName, List<SubjectTags> tags, List<String> dimKeys) {
		for (int level = 0; level < Math.min(tags.size(), dimKeys.size()); level++) {
			SubjectTags tag = tags.get(level);
			String value = levelValue(dimKeys.get(level), accountName, rm);
			// A null level value fails mode 1 and 4 checks, since equalsIgnoreCase(null) is false;
			// a null tag value throws.
			if ((mode(tag) == TSDBRequestConstant.SAME_MODE && !tag.getValue().trim().equalsIgnoreCase(value))
					|| (mode(tag) == TSDBRequestConstant.PATTERN_MODE && Arrays.stream(tag.getValue().split("\\|")).noneMatch(v -> v.trim().equalsIgnoreCase(value)))) {
				return false;
			}
		}
		return true;
	}

	/** Modes above 128 carry a high flag over the base mode. */
	private static short mode(SubjectTags tag) {
		// Example: 129 gives 1 and 132 gives 4; 128 and below stay as they are.
		return (short) (tag.getMode() > 128 ? tag.getMode() - 128 : tag.getMode());
	}

	/** The dimension keys at the levels of the group-by subject keys. */
	private static List<String> groupByKeys(List<SubjectTags> tags, List<String> dimKeys, List<GroupByTagsDTO> groupBy) {
		List<String> keys = new ArrayList<>();
		for (GroupByTagsDTO g : groupBy == null ? Collections.<GroupByTagsDTO>emptyList() : groupBy) {
			for (int level = 0; level < Math.min(tags.size(), dimKeys.size()); level++) {
				// Group-by keys match subject keys ignoring case; one with no matching tag adds
				// nothing, and keys follow group-by order.
				if (tags.get(level).getKey().equalsIgnoreCase(g.getKey())) {
					keys.add(dimKeys.get(level));
					break;
				}
			}
		}
		return keys;
	}

	/** The keys of the first level of subject tags that has any. */
	private static List<String> firstLevelKeys(List<List<SubjectTags>> tags) {
		if (tags != null) {
			for (List<SubjectTags> level : tags) {
				// Example: [[], [InstanceId=a, ImageId=b]] gives [InstanceId, ImageId]; null
				// levels and blank or null keys are skipped.
				List<String> keys = level == null ? Collections.emptyList()
						: level.stream().filter(t -> t != null && t.getKey() != null && !t.getKey().trim().isEmpty()).map(t -> t.getKey().trim()).collect(Collectors.toList());
				if (!keys.isEmpty()) {
					return keys;
				}
			}
		}
		return Collections.emptyList();
	}

	private static Status errorStatus(String msg, Exception ex) {
		// Both the status code and the HTTP code are 500, with the exception's message as the
		// detail.
		Status status = new Status();
		status.setCode(500);
		status.setHttpCode(500);
		status.setMsg(msg);
		status.setDetailedMsg(ex.getMessage());
		return status;
	}

	/** A metric with the region it was listed in. */
	private static class RegionMetric {
		/**
		 * Kept because a Metric carries no region, and fetchData and the region level both need
		 * it.
		 */
		private final String region;
		private final Metric metric;

		RegionMetric(String region, Metric metric) {
			this.region = region;
			this.metric = metric;
		}
	}
}
