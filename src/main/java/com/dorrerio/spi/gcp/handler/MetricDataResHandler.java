package com.dorrerio.spi.gcp.handler;

import com.dorrerio.common.util.CloudDataSourceUtils;
import com.dorrerio.gcp.model.GCPResourceDTO;
import com.dorrerio.spi.dto.MetricDataResultDTO;
import com.dorrerio.spi.gcp.adapter.GcpAdapter;
import com.dorrerio.tsdb.bufferresponse.dto.data.SummaryData;
import com.dorrerio.tsdb.dto.common.Duration;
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
import com.google.cloud.monitoring.v3.MetricServiceClient;
import com.google.common.collect.Lists;
import com.google.monitoring.v3.ListTimeSeriesRequest;
import com.google.monitoring.v3.Point;
import com.google.monitoring.v3.TimeSeries;
import com.google.monitoring.v3.TypedValue;
import com.google.protobuf.Timestamp;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MetricDataResHandler {

    private final MetricServiceClient metricServiceClient;

    /**
     * This class only issues list calls on the client and never closes it.
     */
    public MetricDataResHandler(MetricServiceClient metricServiceClient) {
        this.metricServiceClient = metricServiceClient;
    }

    private static Logger logger = LogManager.getLogger(MetricDataResHandler.class);

    public static DataResponseDTO buildResponse(
            List<GcpAdapter.AggregatedMetricQueryWithContext> aggregatedResults,
            DataContextRequestDTO dataCtxReq,
            Map<Integer, List<GCPResourceDTO>> ctxIndexToResources
    ) {
        DataResponseDTO responseDTO = new DataResponseDTO();

        // All contexts and groups go into one ResponseGraphData, so the timestamp details cover
        // every metric in the response.
        List<ResponseGraphData> mFrequencyList = new ArrayList<>();
        ResponseGraphData responseGraphData = new ResponseGraphData();
        responseGraphData.setData(new ArrayList<>());

        AtomicInteger sampleCount = new AtomicInteger(0);
        AtomicInteger mtCount = new AtomicInteger(0);
        AtomicLong firstSampleTimestamp = new AtomicLong(0);

        for (GcpAdapter.AggregatedMetricQueryWithContext res : aggregatedResults) {
            GraphContext gctx = res.getGraphContext();
            // The context index must lie in byte range, -128 to 127, to be carried unchanged.
            byte gctxIndex = (byte) res.getGctxIndex();

            // Extract group-by label keys
            String dimensionMap = CloudDataSourceUtils.getAttributeValue(gctx.getmAttr(), "DimensionMap");
            // The DimensionMap attribute must be present. Its full split, first key included,
            // drives the grouping.
            List<String> dimKeys = Arrays.asList(dimensionMap.split(">"));
            List<String> groupByLabels = MetricDataReqHandler.extractGroupByLabelsFromDimensionMap(
                    gctx.getSubject().getTags(), dimensionMap, gctx.getmOpSpec().getGrpBySubCount());

            // Group 4 lists of series by composite key
            Map<String, List<TimeSeries>> avgGrouped = groupSeriesByDimension(res.getAvgSeries(), dimKeys, groupByLabels);
            Map<String, List<TimeSeries>> minGrouped = groupSeriesByDimension(res.getMinSeries(), dimKeys, groupByLabels);
            Map<String, List<TimeSeries>> maxGrouped = groupSeriesByDimension(res.getMaxSeries(), dimKeys, groupByLabels);
            Map<String, List<TimeSeries>> countGrouped = groupSeriesByDimension(res.getCountSeries(), dimKeys, groupByLabels);

            // Only groups present in the avg results produce output. Groups found only in min, max
            // or count are dropped, and a missing list becomes an empty array.
            for (String key : avgGrouped.keySet()) {
                List<TimeSeries> avgSeries = avgGrouped.getOrDefault(key, Collections.emptyList());
                List<TimeSeries> minSeries = minGrouped.getOrDefault(key, Collections.emptyList());
                List<TimeSeries> maxSeries = maxGrouped.getOrDefault(key, Collections.emptyList());
                List<TimeSeries> countSeries = countGrouped.getOrDefault(key, Collections.emptyList());

                // Extract values
                double[] avgArray = parseSeriesValues(avgSeries);
                double[] minArray = parseSeriesValues(minSeries);
                double[] maxArray = parseSeriesValues(maxSeries);
                double[] countArray = parseSeriesValues(countSeries);

                // The sample length comes from the avg array alone. sampleCount holds the largest
                // length seen over all groups.
                int length = avgArray.length;
                sampleCount.set(Math.max(sampleCount.get(), length));
                mtCount.incrementAndGet();

                // Set timestamp
                if (firstSampleTimestamp.get() == 0 && !avgSeries.isEmpty()) {
                    TimeSeries ts = avgSeries.get(0);
                    List<Point> points = ts.getPointsList();
                    if (!points.isEmpty()) {
                        Point oldestPoint = points.get(points.size() - 1);
                        Timestamp tsVal = oldestPoint.getInterval().getEndTime();
                        firstSampleTimestamp.set(Instant.ofEpochSecond(tsVal.getSeconds(), tsVal.getNanos()).toEpochMilli());
                    }
                }

                // Derived arrays
                double[] sumCountArray = new double[length];
                double[] sumSquareArray = new double[length];
                double runningCount = 0;

                // sumCount is a running total of valid counts, and sumSquare is avg squared times
                // count for each sample. With count [2, 3] and avg [4, 5], sumCount is [2, 5] and
                // sumSquare is [32, 75]. An invalid count keeps the previous total and marks
                // sumSquare invalid.
                for (int i = 0; i < length; i++) {
                    // Missing count samples are treated as invalid
                    double countVal = i < countArray.length ? countArray[i] : -1.23456789E8;
                    double avgVal = avgArray[i];
                    boolean validC = countVal != -1.23456789E8 && !Double.isNaN(countVal);
                    boolean validA = avgVal != -1.23456789E8 && !Double.isNaN(avgVal);

                    if (validC) runningCount += countVal;
                    sumCountArray[i] = runningCount;
                    sumSquareArray[i] = (validC && validA) ? (avgVal * avgVal * countVal) : -1.23456789E8;
                }

                // Create metric data object
                ResponseMetricData rmd = new ResponseMetricData();
                // A fresh random ID is made per group on every call, so the same series gets a
                // different ID each time.
                rmd.setGlbMetricId(UUID.randomUUID().toString());
                rmd.setGctxIndex(gctxIndex);
                rmd.setMeasure(gctx.getMeasure());
                rmd.setgTags(gctx.getgTags());

                rmd.setAvg(avgArray);
                rmd.setMin(minArray);
                rmd.setMax(maxArray);
                rmd.setCount(countArray);
                rmd.setSumCount(sumCountArray);
                rmd.setSumSquare(sumSquareArray);
                // A non-positive viewBy falls back to 60 here, while getTSDetails falls back only
                // when viewBy is zero.
                rmd.setNativeFreq(dataCtxReq.getDuration().getViewBy() > 0 ? dataCtxReq.getDuration().getViewBy() : 60);

                rmd.setgTags(gctx.getgTags());

                // Build subject context
                rmd.setSubject(buildSubjectContext(key, gctx.getSubject()));

                SummaryData summary = new SummaryData();
                if (groupByLabels != null && !groupByLabels.isEmpty()) {
                    // The value -1 is set only when group-by labels are present.
                    summary.setTimeSeriesCount((short) -1);
                }
                rmd.setSummary(summary);

                responseGraphData.getData().add(rmd);
            }
        }

        // Time stamp details
        responseGraphData.setTsDetail(getTSDetails(sampleCount.get(), mtCount.get(),
                firstSampleTimestamp.get(), dataCtxReq.getDuration()));

        mFrequencyList.add(responseGraphData);

        ResponseData responseData = new ResponseData();
        responseData.setMFrequency(mFrequencyList);
        responseDTO.setGrpData(responseData);
        return responseDTO;
    }


    private static TimeStampDetails getTSDetails(
            int sampleCount,
            int mtCount,
            long firstSampleTimestamp,
            Duration duration) {

        TimeStampDetails timeStampDetails = new TimeStampDetails();
        // sampleCount is the longest avg array across all groups, not a per-metric count.
        timeStampDetails.setCount(sampleCount);
        timeStampDetails.setMtCount(mtCount);
        timeStampDetails.setSt(firstSampleTimestamp);
        timeStampDetails.setPartial(false);
        int viewBy = duration.getViewBy();

        timeStampDetails.setFrequency(viewBy != 0 ? viewBy : 60);
        return timeStampDetails;
    }

    /**
     * Groups the given list of {@link TimeSeries} into a map based on resource and metric label values
     * corresponding to the provided dimension keys or group-by labels.
     *
     * @param seriesList       list of time series containing resource and metric labels
     * @param dimensionKeys    keys extracted from `dimensionMap`, used as base grouping keys
     * @param groupByLabels    optional override for grouping, based on user-defined group-by (can be empty)
     * @return Map from group key (joined string of label values) to list of {@link TimeSeries} in that group.
     */

    private static Map<String, List<TimeSeries>> groupSeriesByDimension(
            List<TimeSeries> seriesList,
            List<String> dimensionKeys,
            List<String> groupByLabels) {

        // A HashMap gives no fixed group order, so output order can differ between calls.
        Map<String, List<TimeSeries>> grouped = new HashMap<>();

        if (seriesList == null || seriesList.isEmpty())
            return grouped;

        // Determine which keys to use for grouping:
        // If groupByLabels is empty (i.e., null or no tags provided), fall back to dimensionKeys
        List<String> effectiveDimKeys = (groupByLabels != null && !groupByLabels.isEmpty())
                ? groupByLabels
                : dimensionKeys;

        for (TimeSeries ts : seriesList) {
            if (ts == null)
                continue;

            // Extract labels from resource and metric for the current time series
            Map<String, String> resLabels = ts.getResource().getLabelsMap();
            Map<String, String> metricLabels = ts.getMetric().getLabelsMap();

            // Build composite key by extracting label values corresponding to `effectiveDimKeys`
            String key = effectiveDimKeys.stream() // Use dimension keys for grouping
                    .map(d -> {
                        if (d.startsWith("resource.label.")) {
                            // The prefix is stripped, so "resource.label.zone" is looked up as
                            // "zone" in the series label map.
                            String labelKey = d.replace("resource.label.", "");
                            return resLabels.getOrDefault(labelKey, null);
                        } else if (d.startsWith("metric.label.")) {
                            String labelKey = d.replace("metric.label.", "");
                            return metricLabels.getOrDefault(labelKey, null);
                        }
                        return null;
                    })
                    .filter(Objects::nonNull) // Remove nulls if some label not found
                    .collect(Collectors.joining(">")); // Join values with `>` to form a group key

            // Add the series to the appropriate group
            grouped.computeIfAbsent(key, k -> new ArrayList<>()).add(ts);
        }

        return grouped;
    }

    /**
     * Parses a list of {@link TimeSeries} data into a list of {@link MetricDataResultDTO} objects,
     * ensuring that time series with the same metric combination share the same ID and label.
     *
     * <p>The ID and label for each group are constructed from the combination of label values
     * defined by the dimension keys ('resource.label.', 'metric.label.', etc.), joined with '>'.</p>
     *
     * <p>This ID and label will be the same for all time series points within the same metric group.
     * The timestamps are set as the start time of the interval.
     * Note that each MetricDataResultDTO represents a single time series in the list, so multiple
     * MetricDataResultDTOs may share the same ID and label if they belong to the same metric group.</p>
     *
     * @param timeSeriesList The list of {@link TimeSeries} to parse, containing resource and metric labels.
     * @param tags           The list of {@link SubjectTags} representing the current hierarchy.
     * @return A {@link List} of {@link MetricDataResultDTO} objects, with each DTO representing a single time series
     *         but sharing IDs and labels for the same metric group.
     */

    public static List<MetricDataResultDTO> parseTimeSeriesToResultDTOList(
            List<TimeSeries> timeSeriesList,
            List<List<SubjectTags>> tags) {

        List<MetricDataResultDTO> results = new ArrayList<>();


        // Extract first-level dimension keys from the tags structure to use for grouping
        List<String> dimensionKeys =
                extractFirstDimensionKeys(tags); // e.g., ["metric.label.instance_name", "metric.label.device_name"]

        // Group all TimeSeries based on the label values corresponding to the dimension keys
        Map<String, List<TimeSeries>> grouped =
                groupSeriesByDimension(timeSeriesList, dimensionKeys, Collections.emptyList());
        // This creates keys like "server1>/dev/sda" if instance_name = "server1", device_name = "/dev/sda"

        // For each group, extract metadata once and apply to all time series in that group
        for (Map.Entry<String, List<TimeSeries>> entry : grouped.entrySet()) {
            String groupKey = entry.getKey(); // This becomes the metric/device ID

            List<TimeSeries> seriesList = entry.getValue();

            // Process each TimeSeries within the group
            for (TimeSeries ts : seriesList) {
                // There is one DTO per series. Series in the same group share id and label, and
                // every DTO carries the full tags list.
                MetricDataResultDTO resultDTO = new MetricDataResultDTO();
                resultDTO.setMetric(ts.getMetric().getType()); // Original metric type per series
                resultDTO.setTags(tags);
                resultDTO.setId(groupKey); // Same ID for all
                resultDTO.setLabel(groupKey); // Same label for all

                // Parse values and timestamps for this TimeSeries
                List<Double> values = new ArrayList<>();
                List<Instant> timestamps = new ArrayList<>();
                parsePointsWithTimestamps(ts, values, timestamps);
                resultDTO.setValues(values);
                resultDTO.setTimestamps(timestamps);
                results.add(resultDTO); // Add each series as its own DTO
            }
        }

        return results;
    }


    /**
     * Parses the numeric values from a list of GCP TimeSeries and returns them as a primitive double array.
     *
     * <p>This method extracts:
     * <ul>
     *   <li>{@code double} values directly</li>
     *   <li>{@code int64} values, converted to {@code double}</li>
     *   <li>{@code bool} values, where {@code true} maps to 1.0 and {@code false} to 0.0</li>
     * </ul>
     *
     * <p> This method simplifies downstream calculations by converting all values into a uniform {@code double[]}.
     *
     * @param seriesList the list of {@link TimeSeries} objects
     * @return a {@code double[]} containing extracted numeric values, each series' points oldest first
     */
    private static double[] parseSeriesValues(List<TimeSeries> seriesList) {
        List<Double> values = new ArrayList<>();

        for (TimeSeries ts : seriesList) {
            // Cloud Monitoring returns points newest first; the samples run from TimeStampDetails.st on.
            for (Point point : Lists.reverse(ts.getPointsList())) {
                TypedValue value = point.getValue();

                if (value.hasDoubleValue()) {
                    values.add(value.getDoubleValue());
                } else if (value.hasInt64Value()) {
                    values.add((double) value.getInt64Value());
                } else if (value.hasBoolValue()) {
                    values.add(value.getBoolValue() ? 1.0 : 0.0);
                }
            }
        }

        // Points of every series in the group are concatenated, so two series of 3 points give 6
        // values. Values of other types are skipped with no placeholder, which shifts later
        // positions.
        return values.stream().mapToDouble(Double::doubleValue).toArray();
    }

    public MetricServiceClient.ListTimeSeriesPagedResponse executeQuery(ListTimeSeriesRequest request) {
        try {

            // Later pages are fetched when the paged response is iterated, outside this try, so
            // errors at that point are not wrapped here.
            return metricServiceClient.listTimeSeries(request);
        } catch (Exception e) {
            logger.error("Error executing GCP query for metric '{}': {}", request.getName(), e.getMessage(), e);
            // Any failure is rethrown unchecked, with the original exception kept as the cause.
            throw new RuntimeException("Failed to execute GCP time series query", e);
        }
    }


    public static SubjectContext buildSubjectContext(String sName, SubjectContext subjectContext) {
        // sMeta joins every subject tag key with '>' and sName is the group key, so the result
        // always holds exactly one tag, in mode 1. subjectContext and its tags must be non-null.
        String sMeta = subjectContext.getTags().stream()
                .map(SubjectTags::getKey)
                .collect(Collectors.joining(">"));

        SubjectTags tag = new SubjectTags();
        tag.setMode(TSDBRequestConstant.SAME_MODE); // Explicit mode
        tag.setAppName("Default");
        tag.setsMeta(sMeta);
        tag.setsName(sName);

        SubjectContext context = new SubjectContext();
        context.setTags(Collections.singletonList(tag));

        return context;
    }

    /**
     * Parses the points within a TimeSeries and extracts:
     * - The value (double, int64, or bool)
     * - The timestamp (from interval start_time)
     *
     * @param ts GCP TimeSeries instance
     * @param values List to store parsed values
     * @param timestamps List to store corresponding timestamps
     */
    private static void parsePointsWithTimestamps(TimeSeries ts, List<Double> values, List<Instant> timestamps) {
        for (Point point : ts.getPointsList()) {
            TypedValue value = point.getValue();
            double parsedValue;

            // Determine the value type and parse accordingly
            if (value.hasDoubleValue()) {
                parsedValue = value.getDoubleValue();
            } else if (value.hasInt64Value()) {
                parsedValue = value.getInt64Value();
            } else if (value.hasBoolValue()) {
                parsedValue = value.getBoolValue() ? 1.0 : 0.0;
            } else {
                // Skip unsupported types
                continue;
            }

            // Extract start time as epoch seconds
            Instant timestamp = Instant.ofEpochSecond(point.getInterval().getStartTime().getSeconds());

            // Append parsed value and timestamp to corresponding lists
            values.add(parsedValue);
            timestamps.add(timestamp);
        }
    }


    /**
     * Extracts dimension keys from a nested tags structure.
     *
     * @param tags A list of lists of SubjectTags, where each SubjectTags contains a key.
     * @return A list of dimension keys extracted from the first non-empty list, or an empty list if none found.
     */
    public static List<String> extractFirstDimensionKeys(List<List<SubjectTags>> tags) {
        if (tags == null || tags.isEmpty()) {
            return Collections.emptyList();
        }

        // Only the first level with at least one non-blank key is used, and later levels are
        // ignored. Keys are trimmed.
        for (List<SubjectTags> levelTags : tags) {
            if (levelTags != null && !levelTags.isEmpty()) {
                List<String> keyList = new ArrayList<>();
                for (SubjectTags tag : levelTags) {
                    if (tag != null && tag.getKey() != null && !tag.getKey().trim().isEmpty()) {
                        keyList.add(tag.getKey().trim());
                    }
                }
                if (!keyList.isEmpty()) {
                    return keyList;
                }
            }
        }
        return Collections.emptyList();
    }
}
