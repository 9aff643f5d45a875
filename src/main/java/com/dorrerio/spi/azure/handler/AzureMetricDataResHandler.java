/*
 * Builds the platform's metric responses from ResourceSeries values, each a resource with its
 * Azure Monitor points and the graph context and index it answers. buildResponse splits series by
 * context, groups resources by dimension values, aligns their points by timestamp and aggregates
 * them into one ResponseMetricData per group. parseResultDTOList instead returns one value series
 * per resource for one chosen aggregation. Both rely on AzureMetricDataReqHandler.dimensionValue,
 * so grouping and labels use the same keys as filtering.
 */
package com.dorrerio.spi.azure.handler;

import com.azure.resourcemanager.monitor.models.MetricValue;
import com.azure.resourcemanager.resources.models.GenericResource;
import com.dorrerio.common.util.CloudDataSourceUtils;
import com.dorrerio.spi.azure.adapter.AzureAdapter.ResourceSeries;
import com.dorrerio.spi.dto.MetricDataResultDTO;
import com.dorrerio.tsdb.bufferresponse.dto.data.SummaryData;
import com.dorrerio.tsdb.dto.common.GroupByTagsDTO;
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

import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.DoubleSummaryStatistics;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Turns the Azure Monitor points of each resource into the platform's metric data responses.
 */
public class AzureMetricDataResHandler {

  /** Marks a sample with no value, as the other providers' responses do. */
  private static final double INVALID = -1.23456789E8;
  /**
   * The mOpSpec aggrType that makes a group's avg the sum of its resources' averages.
   */
  private static final byte AGGR_TYPE_SUM = 1;

  /**
   * One ResponseMetricData per group of each graph context, in one ResponseGraphData. Resources
   * of a context are grouped by the DimensionMap keys of its group-by subject tags, or each by all
   * its keys when there are none. Per interval, a group's avg is the mean of its resources'
   * averages (their sum for aggrType 1), min and max the extremes and count the sum; arrays of
   * aggregations the data filter did not ask for are empty.
   */
  public static DataResponseDTO buildResponse(List<ResourceSeries> results, DataContextRequestDTO dataCtxReq,
      String accountName, String aggregations, int frequency) {
    ResponseGraphData graphData = new ResponseGraphData();
    graphData.setData(new ArrayList<>());
    TimeStampDetails tsDetail = new TimeStampDetails();
    tsDetail.setFrequency(frequency);

    // The TreeMap puts contexts in ascending gctx index order in the output; an index with no
    // series gets no entry.
    Map<Integer, List<ResourceSeries>> byContext = results.stream()
        .collect(Collectors.groupingBy(ResourceSeries::getGctxIndex, TreeMap::new, Collectors.toList()));
    for (List<ResourceSeries> contextSeries : byContext.values()) {
      // The first series of each index supplies the graph context for all of them.
      GraphContext gctx = contextSeries.get(0).getGraphContext();
      List<String> keys = groupByKeys(gctx);
      // The group key joins the non-null values of those keys with '>'; keys resourceGroup and
      // location on a resource in rg1, eastus give "rg1>eastus". Missing values are dropped, not
      // left blank, so resources lacking different keys can share a group. LinkedHashMap keeps
      // groups in first-seen order.
      Map<String, List<ResourceSeries>> groups = contextSeries.stream().collect(Collectors.groupingBy(
          s -> keys.stream().map(k -> AzureMetricDataReqHandler.dimensionValue(k, s.getResource(), accountName))
              .filter(Objects::nonNull).collect(Collectors.joining(">")), LinkedHashMap::new, Collectors.toList()));

      for (Map.Entry<String, List<ResourceSeries>> group : groups.entrySet()) {
        TreeMap<OffsetDateTime, List<MetricValue>> buckets = new TreeMap<>();
        // Points from all resources of the group are bucketed by exact timestamp. The TreeMap
        // sorts buckets by time, and that order defines every output array.
        group.getValue().forEach(s -> s.getPoints().forEach(p -> buckets.computeIfAbsent(p.timestamp(), t -> new ArrayList<>()).add(p)));
        List<List<MetricValue>> samples = new ArrayList<>(buckets.values());
        // Summing needs more than one resource; a single resource's average is kept as is even
        // with aggrType 1.
        boolean sum = group.getValue().size() > 1 && gctx.getmOpSpec() != null && gctx.getmOpSpec().getAggrType() == AGGR_TYPE_SUM;

        ResponseMetricData rmd = new ResponseMetricData();
        // A fresh random id on every call, so the same group gets a different id each time.
        rmd.setGlbMetricId(UUID.randomUUID().toString());
        rmd.setGctxIndex((byte) contextSeries.get(0).getGctxIndex());
        rmd.setMeasure(gctx.getMeasure());
        rmd.setgTags(gctx.getgTags());
        rmd.setNativeFreq(frequency);
        // Each aggregate call maps one Azure aggregation of every point in an interval to a
        // statistic: avg takes the mean of averages, or their sum; min takes the smallest minimum;
        // max takes the largest maximum.
        rmd.setAvg(aggregate(samples, aggregations.contains("Average"), MetricValue::average, v -> sum ? v.getSum() : v.getAverage()));
        rmd.setMin(aggregate(samples, aggregations.contains("Minimum"), MetricValue::minimum, v -> v.getMin()));
        rmd.setMax(aggregate(samples, aggregations.contains("Maximum"), MetricValue::maximum, v -> v.getMax()));
        // Count sums the resources' counts per interval: counts 3 and 4 give 7.
        rmd.setCount(aggregate(samples, aggregations.contains("Count"), MetricValue::count, v -> v.getSum()));
        // Must run after avg and count are set, because setSums reads them back from rmd.
        setSums(rmd, samples.size());
        // Epoch milliseconds of the bucket keys, in the same order and length as the value arrays.
        rmd.setTimestamps(buckets.keySet().stream().mapToLong(t -> t.toInstant().toEpochMilli()).toArray());
        // Every subject tag key of the context, joined with '>', becomes the metadata, and the
        // group key becomes the value.
        String sMeta = gctx.getSubject().getTags().stream().map(SubjectTags::getKey).collect(Collectors.joining(">"));
        rmd.setSubject(new SubjectContext(Collections.singletonList(new SubjectTags(null, null, TSDBRequestConstant.SAME_MODE, sMeta, group.getKey(), "Default"))));
        SummaryData summary = new SummaryData();
        // Only a context with group-by tags has its summary's time series count set, to -1.
        if (!groupByTags(gctx).isEmpty()) {
          summary.setTimeSeriesCount((short) -1);
        }
        rmd.setSummary(summary);
        graphData.getData().add(rmd);

        // Across all contexts, count ends as the longest group's interval count and mtCount as the
        // number of groups.
        tsDetail.setCount(Math.max(tsDetail.getCount(), samples.size()));
        tsDetail.setMtCount(tsDetail.getMtCount() + 1);
        // st keeps the earliest first timestamp over all groups. 0 counts as unset, so the first
        // group with points sets it, and groups without points leave it alone.
        if (!buckets.isEmpty() && (tsDetail.getSt() == 0 || buckets.firstKey().toInstant().toEpochMilli() < tsDetail.getSt())) {
          tsDetail.setSt(buckets.firstKey().toInstant().toEpochMilli());
        }
      }
    }
    graphData.setTsDetail(tsDetail);
    ResponseData responseData = new ResponseData();
    // Copied into an ArrayList because List.of is immutable; a single graph data holds every
    // context.
    responseData.setMFrequency(new ArrayList<>(List.of(graphData)));
    DataResponseDTO responseDTO = new DataResponseDTO();
    responseDTO.setGrpData(responseData);
    return responseDTO;
  }

  /**
   * One result per resource that has points, id its resource ID and label the values of the first
   * non-empty level's tag keys joined by '>'. Intervals without a value are left out.
   */
  public static List<MetricDataResultDTO> parseResultDTOList(List<ResourceSeries> results, List<List<SubjectTags>> tags,
      String metricName, String aggregation, String accountName) {
    // Label keys come from the first level with at least one non-blank key, and later levels never
    // affect the label. Levels [], [resourceGroup, location] give those two keys.
    List<String> labelKeys = tags == null ? List.of() : tags.stream().filter(l -> l != null && !l.isEmpty())
        .map(l -> l.stream().filter(t -> t != null && t.getKey() != null && !t.getKey().isBlank()).map(t -> t.getKey().trim()).collect(Collectors.toList()))
        .filter(l -> !l.isEmpty()).findFirst().orElse(List.of());
    List<MetricDataResultDTO> resultList = new ArrayList<>();
    for (ResourceSeries s : results) {
      GenericResource resource = s.getResource();
      MetricDataResultDTO dto = new MetricDataResultDTO();
      dto.setId(resource.id());
      // Values the resource lacks are dropped, so the label can have fewer parts than keys.
      dto.setLabel(labelKeys.stream().map(k -> AzureMetricDataReqHandler.dimensionValue(k, resource, accountName))
          .filter(Objects::nonNull).collect(Collectors.joining(">")));
      dto.setMetric(metricName);
      dto.setRegion(resource.regionName());
      dto.setNamespace(List.of(resource.type()));
      // The same request tag list is set on every result.
      dto.setTags(tags);
      List<Double> values = new ArrayList<>();
      List<Instant> timestamps = new ArrayList<>();
      for (MetricValue point : s.getPoints()) {
        Double value = pick(point, aggregation);
        // Points lacking the chosen aggregation are skipped together with their timestamp, so
        // values and timestamps stay paired by index.
        if (value != null) {
          values.add(value);
          timestamps.add(point.timestamp().toInstant());
        }
      }
      dto.setValues(values);
      dto.setTimestamps(timestamps);
      // A resource with no usable point is left out, so there can be fewer results than resources.
      if (!values.isEmpty()) {
        resultList.add(dto);
      }
    }
    return resultList;
  }

  private static Double pick(MetricValue point, String aggregation) {
    // Case-insensitive, so "Maximum" and "maximum" both work; any other name, "average" included,
    // reads the average.
    switch (aggregation.toLowerCase()) {
      case "minimum": return point.minimum();
      case "maximum": return point.maximum();
      case "count": return point.count();
      case "total": return point.total();
      default: return point.average();
    }
  }

  /** Per interval, combine the resources' values of one aggregation; INVALID where none has one. */
  private static double[] aggregate(List<List<MetricValue>> samples, boolean asked, Function<MetricValue, Double> value,
      Function<DoubleSummaryStatistics, Double> combine) {
    // An aggregation not asked for gives an empty array rather than one full of INVALID.
    if (!asked) {
      return new double[0];
    }
    return samples.stream().mapToDouble(points -> {
      // Resources whose point lacks this aggregation are left out of the statistics, not counted
      // as zero.
      DoubleSummaryStatistics stats = points.stream().map(value).filter(Objects::nonNull)
          .mapToDouble(Double::doubleValue).summaryStatistics();
      // An interval where no resource has the value gets INVALID, which keeps the array aligned
      // with the timestamps.
      return stats.getCount() == 0 ? INVALID : combine.apply(stats);
    }).toArray();
  }

  /**
   * sumCount is the running total of valid counts and sumSquare avg squared times count, INVALID
   * where either is missing.
   */
  private static void setSums(ResponseMetricData rmd, int length) {
    double[] avg = rmd.getAvg();
    double[] count = rmd.getCount();
    double[] sumCount = new double[length];
    double[] sumSquare = new double[length];
    double running = 0;
    for (int i = 0; i < length; i++) {
      // The bounds checks cover empty arrays from aggregations not asked for: then sumCount stays
      // at 0 and sumSquare is INVALID throughout.
      boolean hasCount = i < count.length && count[i] != INVALID;
      // An invalid count adds nothing, but the running total still carries over: counts 2,
      // INVALID, 3 give 2, 2, 5.
      running += hasCount ? count[i] : 0;
      sumCount[i] = running;
      // Example: avg 4 and count 3 give 48.
      sumSquare[i] = hasCount && i < avg.length && avg[i] != INVALID ? avg[i] * avg[i] * count[i] : INVALID;
    }
    rmd.setSumCount(sumCount);
    rmd.setSumSquare(sumSquare);
  }

  private static List<GroupByTagsDTO> groupByTags(GraphContext gctx) {
    // A missing mOpSpec and a missing group-by list both mean no group-by.
    return gctx.getmOpSpec() == null || gctx.getmOpSpec().getGrpBySubCount() == null ? List.of() : gctx.getmOpSpec().getGrpBySubCount();
  }

  /** DimensionMap keys of the levels whose subject tag key is grouped by, or all of them. */
  private static List<String> groupByKeys(GraphContext gctx) {
    // Expects a DimensionMap attribute such as "resourceGroup>location", which gives two keys;
    // subject level i pairs with key i.
    String[] dimKeys = CloudDataSourceUtils.getAttributeValue(gctx.getmAttr(), "DimensionMap").split(">");
    List<SubjectTags> tags = gctx.getSubject().getTags();
    // A level is kept when any group-by tag's key equals its subject tag key, ignoring case.
    List<String> keys = IntStream.range(0, Math.min(tags.size(), dimKeys.length))
        .filter(i -> groupByTags(gctx).stream().anyMatch(g -> g.getKey().equalsIgnoreCase(tags.get(i).getKey())))
        .mapToObj(i -> dimKeys[i]).collect(Collectors.toList());
    // With no match, including when there are no group-by tags, every DimensionMap key is used, so
    // each resource is grouped by all its dimension values.
    return keys.isEmpty() ? List.of(dimKeys) : keys;
  }
}
