/*
 * Runs each TSDB call through its whole round trip: the static helpers fill a request DTO, its
 * request handler encodes it into a ByteBuffer, TSDBTCPCleint.executeQueryAsync sends it to the
 * TsdbStandIn started once for the class, and the matching response handler decodes the reply for
 * the assertions. The only state the tests share is that server and the data it loaded.
 * deletedDerivedMetricIsGone removes derived metric 2 of group 301, while the other derived-view
 * checks look only at metric 1. The handlers differ in argument order: ingestion's
 * createResponseDTO takes the reply first, derived view, delete and SLO take the request first,
 * and phase list takes only the reply. The last test only inspects the bytes a handler builds and
 * sends nothing.
 */
package com.dorrerio.tsdb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorrerio.tsdb.adapter.TSDBAdapter;
import com.dorrerio.tsdb.commons.pool.socket.PortReaderTask;
import com.dorrerio.tsdb.commons.pool.socket.TSDBTCPCleint;
import com.dorrerio.tsdb.dto.SLO.BucketData;
import com.dorrerio.tsdb.dto.SLO.SLOConfigurationDTO;
import com.dorrerio.tsdb.dto.SLO.SLOCorrection;
import com.dorrerio.tsdb.dto.SLO.SLOSummaryRequestDTO;
import com.dorrerio.tsdb.dto.common.BaseRequest;
import com.dorrerio.tsdb.dto.common.BaseResponse;
import com.dorrerio.tsdb.dto.common.Duration;
import com.dorrerio.tsdb.dto.common.GlobalTimeperiodItem;
import com.dorrerio.tsdb.dto.common.MeasureCtx;
import com.dorrerio.tsdb.dto.common.PhaseListReqDTO;
import com.dorrerio.tsdb.dto.common.SubjectContext;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.data.DataContextRequestDTO;
import com.dorrerio.tsdb.dto.data.MetricExpression;
import com.dorrerio.tsdb.dto.deleteDerived.DeleteDerivedReqDTO;
import com.dorrerio.tsdb.dto.derivedViewExpression.DerivedViewExpressionReqDTO;
import com.dorrerio.tsdb.dto.derivedViewExpression.DerivedViewExpressionResDTO;
import com.dorrerio.tsdb.dto.ingestion.MetricGroupDto;
import com.dorrerio.tsdb.dto.ingestion.MetricGroupResponseDto;
import com.dorrerio.tsdb.dto.ingestion.TsdbIngestionRequestDto;
import com.dorrerio.tsdb.dto.metadata.GroupHierarchyData;
import com.dorrerio.tsdb.dto.metadata.GroupMetaDataRequest;
import com.dorrerio.tsdb.dto.metadata.SubjectMeasureCtx;
import com.dorrerio.tsdb.dto.tags.TagKeysReqDTO;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.handler.DeleteDerivedRequestHandler;
import com.dorrerio.tsdb.handler.DeleteDerivedResponseHandler;
import com.dorrerio.tsdb.handler.DerivedViewExpRequestHandler;
import com.dorrerio.tsdb.handler.DerivedViewExpResponseHandler;
import com.dorrerio.tsdb.handler.GroupMetaDataReqHandler;
import com.dorrerio.tsdb.handler.GroupMetaDataResponseHandler;
import com.dorrerio.tsdb.handler.PhaseListRequestHandler;
import com.dorrerio.tsdb.handler.PhaseListResponseHandler;
import com.dorrerio.tsdb.handler.SLOSummaryRequestHandler;
import com.dorrerio.tsdb.handler.SLOSummaryResponseHandler;
import com.dorrerio.tsdb.handler.TagKeysRequestHandler;
import com.dorrerio.tsdb.handler.TsdbIngestionRequestHandler;
import com.dorrerio.tsdb.handler.TsdbIngestionResponseHandler;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tsdb.TsdbData;
import tsdb.TsdbStandIn;

/**
 * The TSDB calls no endpoint reaches (ingestion, derived view, delete derived, SLO summary, phase
 * list, group metadata), each through its request and response handlers and TSDBTCPCleint against
 * the stand-in, which answers from stubs/tsdb/tsdb-data.json (10 one-minute samples from t0
 * 1700000000 s). Each test leaves alone what the others read.
 */
class TsdbCallsTest {

	/**
	 * Shared by every test and started only once, so the data it answers from is common to all of
	 * them and a deletion made by one test is seen by the tests that run after it.
	 */
	static TsdbStandIn standIn;
	/**
	 * An instance field, so under JUnit's default per-method lifecycle each test gets its own
	 * TSDBTCPCleint, while all of them reach the same server.
	 */
	final TSDBTCPCleint client = new TSDBTCPCleint();

	@BeforeAll
	static void startStandIn() throws Exception {
		standIn = new TsdbStandIn(TsdbData.load(Path.of("stubs/tsdb/tsdb-data.json")));
		// NS_WDIR comes from the environment; if it is unset, Path.of(null) throws a
		// NullPointerException here and the whole class fails before any test runs.
		standIn.start(Path.of(System.getenv("NS_WDIR")));
		// Called with run() rather than started on a thread, so it finishes on this thread before
		// any test, and only after start has returned.
		new PortReaderTask().run();
	}

	@AfterAll
	static void stopStandIn() throws Exception {
		standIn.close();
	}

	/**
	 * Fills the ids every request carries and returns the same object, so a DTO can be made and
	 * tagged in one expression. opType is narrowed to short, which lets each call site pass its
	 * operation code as a plain int (501, 19, 20, 21, 22, 25 and 301 in this class).
	 */
	static <T extends BaseRequest> T ids(T req, int opType) {
		req.setClientId("c1");
		req.setAppId("a1");
		req.setOpType((short) opType);
		return req;
	}

	/**
	 * Takes seconds and stores milliseconds, so duration(1700000000, 1700000600, 300, ...) gives
	 * st 1700000000000 and et 1700000600000. viewBy is passed on unchanged; in the SLO test, 300
	 * splits the 600 s window into two buckets of five one-minute samples.
	 */
	static Duration duration(long st, long et, int viewBy, String preset) {
		Duration d = new Duration();
		d.setSt(st * 1000);
		d.setEt(et * 1000);
		d.setViewBy(viewBy);
		d.setPreset(preset);
		return d;
	}

	/**
	 * Reads its arguments as key, value pairs in order, so subject("Tier", "T1", "Server", "S1")
	 * gives two tags with Tier first. An odd count ends in an ArrayIndexOutOfBoundsException at
	 * keyValues[i + 1].
	 */
	static SubjectContext subject(String... keyValues) {
		List<SubjectTags> tags = new ArrayList<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			SubjectTags t = new SubjectTags();
			t.setKey(keyValues[i]);
			t.setValue(keyValues[i + 1]);
			tags.add(t);
		}
		return new SubjectContext(tags);
	}

	/**
	 * Builds a one-metric group reported every 60 s, with empty tags and attribute and no
	 * percentiles. The metric id and its value go in as one-element lists at the same index. They
	 * are ArrayList copies because List.of lists reject any later change.
	 */
	static MetricGroupDto group(int mgId, int metricId, double value, SubjectContext subject) {
		MetricGroupDto g = new MetricGroupDto();
		g.setMgId(mgId);
		g.setFreq((short) 60);
		g.setIsPercentile((byte) 0);
		g.setGlobalTag("");
		g.setLocalTag("");
		g.setAttr("");
		g.setSubject(subject);
		g.setMtIds(new ArrayList<>(List.of(metricId)));
		g.setData(new ArrayList<>(List.of(value)));
		return g;
	}

	@Test
	void ingestedSamplesComeBackFromData() throws Exception {
		// Same group 101 but with metric 2 and percentile bytes attached as Base64 text, so one
		// request mixes plain and percentile groups.
		MetricGroupDto withPercentiles = group(101, 2, 7, subject("Tier", "T1", "Server", "S9"));
		withPercentiles.setIsPercentile((byte) 1);
		withPercentiles.setPercentileData(Base64.getEncoder().encodeToString(new byte[] {1, 2, 3, 4, 5}));
		TsdbIngestionRequestDto req = ids(new TsdbIngestionRequestDto(), 501);
		// Four groups: 101 twice with different subjects and metrics, then 102, then 999 with only
		// a Tier tag.
		req.setMgs(new ArrayList<>(List.of(group(101, 1, 111, subject("Tier", "T1", "Server", "S1")), withPercentiles,
				group(102, 2, 9, subject("Tier", "T2", "Server", "S3")), group(999, 1, 1, subject("Tier", "T1")))));
		List<MetricGroupResponseDto> result = new TsdbIngestionResponseHandler()
				.createResponseDTO(client.executeQueryAsync(new TsdbIngestionRequestHandler(req).createByteBuffer(), req), req).getResult();
		// One result per group sent, in request order, so 101 appears twice.
		assertEquals(List.of(101, 101, 102, 999), result.stream().map(MetricGroupResponseDto::getMgId).toList());
		// Only group 999 gets 4001 and the other three still get 0, so one refused group does not
		// fail the rest of the request.
		assertEquals(List.of(0, 0, 0, 4001), result.stream().map(MetricGroupResponseDto::getStatus).toList());

		// The series of T1>S1 ends at 1700000540, so the sample sent is the one at 1700000600.
		DataContextRequestDTO data = new ObjectMapper().readValue("{\"duration\":{\"st\":1700000600000,\"et\":1700000660000,\"viewBy\":60},"
				+ "\"clientId\":\"c1\",\"appId\":\"a1\",\"opType\":10,\"dataFilter\":[0],\"dataCtx\":{\"gCtx\":[{\"subject\":{\"tags\":"
				+ "[{\"key\":\"Tier\",\"value\":\"T1\"},{\"key\":\"Server\",\"value\":\"S1\"}]},\"measure\":{\"mg\":\"CPU\",\"mgId\":101,\"metricId\":1}}]}}",
				DataContextRequestDTO.class);
		// Takes the avg array of the first series of the first frequency. A single value of 111
		// shows that the one-minute window holds only the sample ingested above for metric 1 of
		// T1>S1.
		assertArrayEquals(new double[] {111}, new TSDBAdapter().getDataDTO(data).getGrpData().getMFrequency().get(0).getData().get(0).getAvg());
	}

	/**
	 * Asks for derived metric metricId of "301" with opType 19 and returns the decoded reply; the
	 * other constructor arguments stay at 0, null, null and false.
	 */
	DerivedViewExpressionResDTO derivedView(int metricId) throws Exception {
		DerivedViewExpressionReqDTO req = ids(new DerivedViewExpressionReqDTO("301", (short) metricId, (byte) 0, null, null, false), 19);
		return new DerivedViewExpResponseHandler().createResponseDTO(req, client.executeQueryAsync(new DerivedViewExpRequestHandler(req).createByteBuffer(req), req));
	}

	@Test
	void derivedViewDescribesTheFormulaAndItsVariables() throws Exception {
		DerivedViewExpressionResDTO res = derivedView(1);
		// A null status is how these response handlers mark success; an error reply fills it with
		// a code such as 4001, as deletedDerivedMetricIsGone shows.
		assertNull(res.getStatus());
		assertEquals(301, res.getGdfMgId());
		assertEquals("Server Health", res.getDetails().getgName());
		MetricExpression exp = res.getMetricExpression().get(0);
		assertEquals(List.of("CPU per Load", "A/B", "Server"), List.of(exp.getDerivedMName(), exp.getFormula(), exp.getAggregation().getLevel()));
		// Each variable holds its own gCtx array, and the measure of its first entry names the
		// operand: CPU Utilization, then Load Average, for the formula A/B.
		assertEquals(List.of("CPU Utilization", "Load Average"), exp.getVariable().stream().map(v -> v.getgCtx()[0].getMeasure().getMetric()).toList());
		assertEquals("S1", exp.getVariable().get(1).getgCtx()[0].getSubject().getTags().get(1).getValue());
	}

	BaseResponse deleteDerived(String glbMgId, int metricId) throws Exception {
		DeleteDerivedReqDTO req = ids(new DeleteDerivedReqDTO(), 20);
		req.setGlbMgId(glbMgId);
		req.setDerivedMetricId((short) metricId);
		return new DeleteDerivedResponseHandler().createResponseDTO(req, client.executeQueryAsync(new DeleteDerivedRequestHandler(req).createByteBuffer(req), req));
	}

	@Test
	void deletedDerivedMetricIsGone() throws Exception {
		// 0000012D is hex for 301, the group derivedView asks for by its decimal id. Deleting
		// derived metric 2 there succeeds with a null status.
		assertNull(deleteDerived("0000012D", 2).getStatus());
		// The deleted metric is then unknown, and the view says so with status 4001 rather than an
		// empty expression list.
		assertEquals(4001, derivedView(2).getStatus().getCode());
		// With metric id -1 the view lists the group's remaining derived metrics, here only CPU
		// per Load.
		assertEquals(List.of("CPU per Load"), derivedView(-1).getMetricExpression().stream().map(MetricExpression::getDerivedMName).toList());
		// 000000FF (255) names a group the data does not hold, so the delete answers 4001.
		assertEquals(4001, deleteDerived("000000FF", 1).getStatus().getCode());
	}

	@Test
	void nonAsciiNamesAreSentWithTheirByteLengths() throws Exception {
		// Santé serveur and clé each hold one é, which takes two bytes in UTF-8. So clé is 3 chars
		// but 4 bytes, and Santé serveur is 13 chars but 14 bytes. Getting formula A/B back shows
		// every field was read at its full length.
		DerivedViewExpressionReqDTO view = ids(new DerivedViewExpressionReqDTO("301", (short) -1, (byte) 0, "Santé serveur", "CPU per Load", false), 19);
		view.setClientId("clé");
		assertEquals("A/B", new DerivedViewExpResponseHandler().createResponseDTO(view, client.executeQueryAsync(new DerivedViewExpRequestHandler(view).createByteBuffer(view), view))
				.getMetricExpression().get(0).getFormula());
		// The group is unknown, which is said as such, not as an unreadable request.
		DeleteDerivedReqDTO del = ids(new DeleteDerivedReqDTO(), 20);
		del.setGlbMgId("000000FF");
		del.setMgName("Santé serveur");
		assertEquals(4001, new DeleteDerivedResponseHandler().createResponseDTO(del, client.executeQueryAsync(new DeleteDerivedRequestHandler(del).createByteBuffer(del), del)).getStatus().getCode());
	}

	@Test
	void invalidRequestsAreRefusedBeforeSending() {
		DeleteDerivedReqDTO noGroup = ids(new DeleteDerivedReqDTO(), 20);
		// Without a group id, createByteBuffer refuses the request before anything is sent, with a
		// TSDBException carrying HTTP code 400.
		assertEquals(400, assertThrows(TSDBException.class, () -> new DeleteDerivedRequestHandler(noGroup).createByteBuffer(noGroup)).getHttpCode());
		MetricGroupDto badId = group(101, 1, 1, null);
		// 0102zz is not valid hexadecimal, so encoding the ingestion request throws in
		// createByteBuffer and nothing reaches the server.
		badId.setGlbMtIds(new ArrayList<>(List.of("0102zz")));
		TsdbIngestionRequestDto ingestion = ids(new TsdbIngestionRequestDto(), 501);
		ingestion.setMgs(new ArrayList<>(List.of(badId)));
		assertThrows(TSDBException.class, () -> new TsdbIngestionRequestHandler(ingestion).createByteBuffer());
		SLOSummaryRequestDTO slo = ids(new SLOSummaryRequestDTO(), 21);
		slo.setDuration(duration(1700000000, 1700000600, 300, "LIVE1"));
		// Aggregation mode 3 with a LIVE1 preset makes createByteBuffer throw; assertThrows
		// accepts any Exception because the logging call may fail before the TSDBException.
		slo.setAgg_mode(List.of((byte) 3));
		// Without --add-opens java.base/java.nio the handler's Gson log line throws before its TSDBException.
		assertThrows(Exception.class, () -> new SLOSummaryRequestHandler(slo).createByteBuffer(slo));
	}

	@Test
	void sloBucketsCountGoodAndBadSamplesOfTheWindow() throws Exception {
		// A PHASE preset without a name part sends phase 0, so the window is st..et.
		SLOSummaryRequestDTO req = ids(new SLOSummaryRequestDTO(), 21);
		// From 1700000000 to 1700000600 with viewBy 300 the window splits into two buckets:
		// samples 0 to 240 s after t0, then 300 to 540 s.
		req.setDuration(duration(1700000000, 1700000600, 300, "PHASE_2"));
		req.setTime_window((byte) 7);
		SLOCorrection correction = new SLOCorrection();
		// Correction times are in seconds, unlike Duration, which holds milliseconds. st
		// 1700000360 with duration 60 covers the sample 360 s after t0, the second one of the
		// second bucket.
		correction.setSt(1700000360);
		correction.setDuration(60);
		SLOConfigurationDTO slo = new SLOConfigurationDTO();
		slo.setId("slo1");
		slo.setConfig("{\"name\":\"Latency\",\"mgId\":201,\"metricId\":2,\"subject\":\"T1\",\"threshold\":230,\"target\":50,\"warn\":80}");
		slo.setCorrections(List.of(correction));
		SLOConfigurationDTO uncorrected = new SLOConfigurationDTO();
		uncorrected.setId("slo2");
		// Same configuration under another id, so any difference between the two results comes
		// from the corrections alone.
		uncorrected.setConfig(slo.getConfig());
		req.setSlos(List.of(slo, uncorrected));
		var data = new SLOSummaryResponseHandler().createResponseDTO(req, client.executeQueryAsync(new SLOSummaryRequestHandler(req).createByteBuffer(req), req)).getData();
		assertEquals(List.of("slo1", "Latency", (byte) 7), List.of(data.get(0).getMetadata().getId(), data.get(0).getMetadata().getName(), data.get(0).getMetadata().getTime_window()));
		// Response times of T1 210 205 220 215 230 | 225 [240 corrected away] 235 250 245, good at most 230.
		List<BucketData> buckets = data.get(0).getStats().get(0).getBuckets();
		// Bucket 0: all five of 210 205 220 215 230 are at most 230, which gives 5 good of 5,
		// status 100.0 and state 0.
		assertEquals(List.of(5.0, 5.0, 100.0, 0), List.of(buckets.get(0).getGood_events_sum(), buckets.get(0).getTotal_events_sum(), buckets.get(0).getStatus(), (int) buckets.get(0).getState()));
		// Bucket 1: with 240 dropped, 225 235 250 245 remain and only 225 is good. That is 1 of 4,
		// status 1 / 4 × 100 = 25.0, below target 50, which gives state 2.
		assertEquals(List.of(1.0, 4.0, 25.0, 2), List.of(buckets.get(1).getGood_events_sum(), buckets.get(1).getTotal_events_sum(), buckets.get(1).getStatus(), (int) buckets.get(1).getState()));
		// slo2 has no corrections, so all 5 samples of the second window count.
		assertEquals(5.0, data.get(1).getStats().get(0).getBuckets().get(1).getTotal_events_sum());
	}

	@Test
	void phaseListHoldsThePhasesOfTheData() throws Exception {
		PhaseListReqDTO req = ids(new PhaseListReqDTO(), 301);
		GlobalTimeperiodItem res = new PhaseListResponseHandler().createResponseDTO(client.executeQueryAsync(new PhaseListRequestHandler(req).createByteBuffer(req), req));
		// Ids take the form PHASE_<name>_<ordinal>, listed in the order of the data.
		assertEquals(List.of("PHASE_Warm Up Phase_1", "PHASE_Steady State Phase_2", "PHASE_Ramp Down Phase_3"), res.getItems().stream().map(GlobalTimeperiodItem::getId).toList());
		// Times come back in milliseconds: the Steady State phase runs from 180 s to 480 s after
		// t0 1700000000.
		assertEquals(List.of(1700000180000L, 1700000480000L), List.of(res.getItems().get(1).getSt(), res.getItems().get(1).getEt()));
	}

	@Test
	void groupMetaDataNestsSubjectsWithTheirOwnGTags() throws Exception {
		GroupMetaDataRequest req = ids(new GroupMetaDataRequest(), 22);
		req.setDuration(duration(1700000000, 1700000600, 60, "LIVE1"));
		// Disk has three levels, and server S1 stands under both tiers.
		req.setGrpQuery(List.of(groupQuery("CPU", 101, "CPU Utilization", subject("Tier", "*", "Server", "*")),
				groupQuery("Disk", 103, "Disk Used", subject("Tier", "*", "Server", "*", "Disk", "*"))));
		// This handler takes the request, the reply and the opType, and its buffer comes from
		// createByteBufferForGroupMetaData rather than createByteBuffer.
		var groups = new GroupMetaDataResponseHandler().createGroupMetaDataResponse(req,
				client.executeQueryAsync(new GroupMetaDataReqHandler(req).createByteBufferForGroupMetaData(req), req), req.getOpType()).getGroups();
		Map<String, String> tagByPath = new TreeMap<>();
		// Each group's top-level nodes are walked starting from its mg name, so every key reads
		// mg>tier>server, with >disk added for Disk.
		groups.forEach(g -> leafTags(g.getMg(), g.getData(), tagByPath));
		assertEquals(Map.of("CPU>T1>S1", "prod", "CPU>T1>S2", "prod", "CPU>T2>S3", "test", "Disk>T1>S1>sda", "ssd", "Disk>T2>S1>sdb", "hdd"), tagByPath);

		// A metric name outside ASCII, sent by a handler built with another request, finds the same subjects.
		req.getGrpQuery().get(0).getMeasure().setMetrics(new String[] {"Utilización de CPU"});
		req.setClientId("cliente-1");
		// The handler is built with a fresh request, but createByteBufferForGroupMetaData encodes
		// the request passed to it, so the changed metric name and clientId are what is sent. The
		// expected 2 is the number of CPU's top-level nodes, T1 and T2, as in the map above.
		assertEquals(2, new GroupMetaDataResponseHandler().createGroupMetaDataResponse(req, client.executeQueryAsync(
				new GroupMetaDataReqHandler(ids(new GroupMetaDataRequest(), 22)).createByteBufferForGroupMetaData(req), req), req.getOpType()).getGroups().get(0).getData().size());
	}

	/**
	 * Builds one group query whose single metric always has id 1, under mgType System (id 1);
	 * metrics and metricIds are parallel one-element arrays.
	 */
	static SubjectMeasureCtx groupQuery(String mg, int mgId, String metric, SubjectContext subject) {
		MeasureCtx measure = new MeasureCtx();
		measure.setMgType("System");
		measure.setMgTypeId(1);
		measure.setMg(mg);
		measure.setMgId(mgId);
		measure.setMetrics(new String[] {metric});
		measure.setMetricIds(new int[] {1});
		SubjectMeasureCtx query = new SubjectMeasureCtx();
		query.setMeasure(measure);
		query.setSubject(subject);
		return query;
	}

	/**
	 * Recurses depth first, adding each node's name to the path. A node whose value list is null
	 * is a leaf: the first gTag of its first gTag list is stored under the full path, replacing
	 * any earlier entry for the same path.
	 */
	static void leafTags(String path, List<GroupHierarchyData> level, Map<String, String> tagByPath) {
		for (GroupHierarchyData node : level) {
			if (node.getValue() == null)
				tagByPath.put(path + ">" + node.getName(), node.getgTags().getgTag().get(0).get(0).getValue());
			else
				leafTags(path + ">" + node.getName(), node.getValue(), tagByPath);
		}
	}

	@Test
	void tagKeysRequestCarriesItsHeaderTimesIdsAndGroup() throws Exception {
		TagKeysReqDTO req = ids(new TagKeysReqDTO(), 25);
		req.setRequestId("UI_77");
		req.setMgId(101);
		req.setDuration(duration(1700000000, 1700000600, 60, "LIVE1"));
		// Adds 999 ms to st; the buffer still holds 1700000000, so milliseconds are cut down to
		// seconds, not rounded up.
		req.getDuration().setSt(1700000000999L);
		// This createByteBuffer takes no argument and encodes the request given to the
		// constructor.
		ByteBuffer bb = new TagKeysRequestHandler(req).createByteBuffer();

		// Size (less its own 4 bytes), opcode, correlation id; then st and et in seconds, the id
		// lengths with their NULs, 2 pad bytes, the ids and mgId.
		assertEquals(List.of(54, 50, (short) 25, 77L), List.of(bb.limit(), bb.getInt(0), bb.getShort(4), bb.getLong(8)));
		// The buffer is 54 bytes and its first int is 50, the size less its own 4 bytes.
		// Correlation id 77 is the number after UI_ in the request id. Both id lengths are 3: two
		// characters plus a NUL.
		assertEquals(List.of(1700000000, 1700000600, (byte) 3, (byte) 3), List.of(bb.getInt(32), bb.getInt(36), bb.get(40), bb.get(41)));
		byte[] ids = new byte[6];
		// An absolute bulk get from offset 44 leaves the position alone, so every read here stays
		// at a fixed offset.
		bb.get(44, ids);
		assertEquals("c1\0a1\0", new String(ids));
		// mgId fills bytes 50 to 53, the last four, ending exactly at the limit of 54.
		assertEquals(101, bb.getInt(50));
	}
}
