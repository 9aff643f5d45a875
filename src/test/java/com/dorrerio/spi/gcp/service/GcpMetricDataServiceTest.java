/*
 * Runs GcpMetricDataService against a local Cloud Monitoring server from MonitoringStandIn, fed a
 * series file written in start, so every expected number comes from the arrays A, B and C. start
 * writes three series of METRIC across zones z1 and z2 and one series of another metric. It then
 * starts the server, reads its anchor time and builds the one service that all tests share. stop
 * closes the server once every test has run.
 */
package com.dorrerio.spi.gcp.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorrerio.CloudDataSource;
import com.dorrerio.DataSource;
import com.dorrerio.common.constant.OperationType;
import com.dorrerio.gcp.model.GcpDataSource;
import com.dorrerio.spi.dto.MetricDataResultDTO;
import com.dorrerio.tsdb.dto.common.Duration;
import com.dorrerio.tsdb.dto.common.GroupByTagsDTO;
import com.dorrerio.tsdb.dto.common.MAttrCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.data.DataContext;
import com.dorrerio.tsdb.dto.data.DataContextRequestDTO;
import com.dorrerio.tsdb.dto.data.GraphContext;
import com.dorrerio.tsdb.dto.data.MetricOpSepc;
import com.dorrerio.tsdb.dto.data.ResponseGraphData;
import com.dorrerio.tsdb.dto.data.ResponseMetricData;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalNodeDTO;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalRequestDTO;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalResponseDTO;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import gcp.MonitoringStandIn;

/** GcpMetricDataService against the Cloud Monitoring stand-in, on series written here. */
class GcpMetricDataServiceTest {

	/**
	 * The fourth series in the file uses a different metric, so vm-d and zone z3 must never appear
	 * in a result.
	 */
	private static final String METRIC = "custom.googleapis.com/app/load";
	/**
	 * Sent as the DimensionMap attribute; the tests pair its two labels with the subject tags zone
	 * and instance, in that order.
	 */
	private static final String DIMENSIONS = "resource.label.zone>metric.label.instance_name";
	/** Values of each series, oldest first, at 240, 180, 120 and 60 seconds before the anchor. */
	private static final double[] A = {1, 2, 3, 4}, B = {5, 6, 7, 8}, C = {20, 30, 40, 50};

	/**
	 * Static, so JUnit hands over one directory for the whole class and the series file lasts
	 * until every test has run.
	 */
	@TempDir
	static Path dir;
	static MonitoringStandIn standIn;
	static CloudDataSource<DataSource> config;
	static GcpMetricDataService service;
	/**
	 * Epoch seconds from the server; the series offsets and every query window are counted back
	 * from it, e.g. st = (anchor - 300) * 1000 ms.
	 */
	static long anchor;

	@BeforeAll
	static void start() throws Exception {
		Files.write(dir.resolve("series.txt"), List.of(
				series(METRIC, "vm-a", "z1", A), series(METRIC, "vm-b", "z1", B), series(METRIC, "vm-c", "z2", C),
				series("custom.googleapis.com/app/other", "vm-d", "z3", A)));
		// The port actually used is read back through standIn.port() when gcp() builds endpoints,
		// so config must be built after this call.
		standIn = MonitoringStandIn.start(0, dir.resolve("series.txt"));
		// Read before any test builds a Duration, since the windows depend on it.
		anchor = standIn.anchor();
		config = gcp("gcp-test", "test-project");
		service = new GcpMetricDataService(config);
	}

	@AfterAll
	static void stop() {
		standIn.close();
	}

	/**
	 * One line per series: project, metric, instance label, resource type, zone label, then
	 * offset=value pairs, with v[0] at 240 s so arrays stay oldest first.
	 */
	private static String series(String metric, String instance, String zone, double[] v) {
		return String.format("test-project | %s | instance_name=%s | gce_instance | zone=%s | 240=%s 180=%s 120=%s 60=%s",
				metric, instance, zone, v[0], v[1], v[2], v[3]);
	}

	private static CloudDataSource<DataSource> gcp(String name, String project) {
		GcpDataSource ds = new GcpDataSource();
		ds.setName(name);
		ds.setProjectId(project);
		// Points the client at the loopback port, so every request goes to the local server.
		ds.setEndpoint("127.0.0.1:" + standIn.port());
		return new CloudDataSource<>(ds, OperationType.CREATE);
	}

	/**
	 * The tests pass mode 2 with a null value, 4 with a '|'-separated choice and 1 with a single
	 * value.
	 */
	private static SubjectTags tag(String key, String value, int mode) {
		return new SubjectTags(key, value, (short) mode, null, null, null);
	}

	/**
	 * Returns a new list on each call, so a test can mix its items into a larger list without
	 * touching another test's attributes.
	 */
	private static List<MAttrCtx> attrs() {
		MAttrCtx name = new MAttrCtx(), dims = new MAttrCtx();
		name.setKey("CPMName");
		name.setValue(METRIC);
		dims.setKey("DimensionMap");
		dims.setValue(DIMENSIONS);
		return List.of(name, dims);
	}

	@Test
	void authenticationProbesCloudMonitoring() {
		// The configured project answers 201; an unknown project answers 403 through its own
		// service, built for that data source.
		assertEquals(201, service.authentication(config, OperationType.CREATE).getConnectionStatus().getCode());
		CloudDataSource<DataSource> stranger = gcp("gcp-test-stranger", "no-such-project");
		assertEquals(403, new GcpMetricDataService(stranger).authentication(stranger, OperationType.CREATE)
				.getConnectionStatus().getCode());
	}

	@Test
	void metricHierarchyListsZonesAndTheirInstances() {
		HierarchicalRequestDTO request = new HierarchicalRequestDTO();
		request.setAccountName("gcp-test");
		request.setmAttr(attrs());
		// Both tags carry mode 2 and no value, asking for every zone and every instance under it.
		request.setSubject(new SubjectContext(List.of(tag("zone", null, 2), tag("instance", null, 2))));

		// The TreeMap sorts zones so the comparison doesn't depend on zone order, while instance
		// order inside a zone is still compared as returned.
		Map<String, List<String>> tree = new TreeMap<>();
		for (HierarchicalNodeDTO zone : service.getMetricHierarchy(request).getHierarchy()) {
			tree.put(zone.getVector(), zone.getSubjects().stream().map(HierarchicalNodeDTO::getVector).collect(Collectors.toList()));
		}
		assertEquals(Map.of("z1", List.of("vm-a", "vm-b"), "z2", List.of("vm-c")), tree);

		// A failure while building the hierarchy answers 500.
		request.getSubject().setTags(null);
		// With the tags removed, building the hierarchy fails and the failure comes back in the
		// status rather than as an exception.
		HierarchicalResponseDTO failed = service.getMetricHierarchy(request);
		assertEquals(500, failed.getStatus().getCode());
	}

	@Test
	void metricDataGroupsTheChosenInstancesByZone() {
		GraphContext graph = new GraphContext();
		graph.setmAttr(attrs());
		// Only vm-a and vm-b are chosen, both in z1, so vm-c's zone z2 yields no group and just
		// one data entry is expected.
		graph.setSubject(new SubjectContext(List.of(tag("zone", null, 2), tag("instance", "vm-a|vm-b", 4))));
		GroupByTagsDTO byZone = new GroupByTagsDTO();
		byZone.setKey("zone");
		graph.setmOpSpec(new MetricOpSepc());
		graph.getmOpSpec().setGrpBySubCount(List.of(byZone));
		DataContextRequestDTO request = new DataContextRequestDTO();
		// The test reads avg, min, max and count from the reply; later only index 0 is sent, and
		// only avg is read.
		request.setDataFilter(new int[] {0, 1, 2, 3});
		request.setDataCtx(new DataContext());
		request.getDataCtx().setgCtx(new GraphContext[] {graph});
		Duration duration = new Duration();
		// Window of 300 s ending at the anchor in 60 s buckets, with times in milliseconds.
		duration.setSt((anchor - 300) * 1000);
		duration.setEt(anchor * 1000);
		duration.setViewBy(60);
		request.setDuration(duration);

		ResponseGraphData graphData = service.getMetricsData(request).getGrpData().getMFrequency().get(0);
		// The series begins at the oldest sample, anchor - 240, not at the window start, anchor -
		// 300.
		assertEquals((anchor - 240) * 1000, graphData.getTsDetail().getSt());
		assertEquals(1, graphData.getData().size());
		ResponseMetricData z1 = graphData.getData().get(0);
		assertEquals("z1", z1.getSubject().getTags().get(0).getsName());
		// Two instances per bucket give a count of 2 and means such as (1 + 5) / 2 = 3 and (4 + 8)
		// / 2 = 6; min is A and max is B because each A value is below its B value.
		double[] mean = new double[4], count = {2, 2, 2, 2};
		for (int i = 0; i < 4; i++) {
			mean[i] = (A[i] + B[i]) / 2;
		}
		assertArrayEquals(mean, z1.getAvg());
		assertArrayEquals(A, z1.getMin());
		assertArrayEquals(B, z1.getMax());
		assertArrayEquals(count, z1.getCount());

		// A metric's own SeriesAligner answers in place of the mean.
		MAttrCtx aligner = new MAttrCtx();
		aligner.setKey("SeriesAligner");
		aligner.setValue("ALIGN_MAX");
		// With ALIGN_MAX on the metric, the avg array must equal the per-bucket maximum, which is
		// B.
		graph.setmAttr(List.of(attrs().get(0), attrs().get(1), aligner));
		request.setDataFilter(new int[] {0});
		assertArrayEquals(B, service.getMetricsData(request).getGrpData().getMFrequency().get(0).getData().get(0).getAvg());
	}

	@Test
	void rawMetricDataAlignsOneInstanceWithTheAskedAligner() {
		// Here the key is the full label name, not the short tag used in the hierarchy, and mode 1
		// selects vm-c alone.
		List<List<SubjectTags>> tags = List.of(List.of(tag("metric.label.instance_name", "vm-c", 1)));
		// 120-second periods, with the aligner passed under the ALIGNER key of the last map.
		List<MetricDataResultDTO> results = service.getMetricsData(null, (anchor - 300) * 1000, anchor * 1000, 120,
				tags, null, null, METRIC, null, Map.of("ALIGNER", "ALIGN_MAX")).getMetricDataResults();

		assertEquals(1, results.size());
		assertEquals("vm-c", results.get(0).getId());
		// 120-second periods ending at the anchor hold the points at 60, at 180 and 120, and at 240.
		assertEquals(List.of(C[3], Math.max(C[1], C[2]), C[0]), results.get(0).getValues());
		// Timestamps run newest first: anchor, anchor - 120 and anchor - 240, matching the values
		// 50, max(30, 40) = 40 and 20.
		assertEquals(List.of(Instant.ofEpochSecond(anchor), Instant.ofEpochSecond(anchor - 120), Instant.ofEpochSecond(anchor - 240)),
				results.get(0).getTimestamps());
	}
}
