/*
 * Boots the Spring application and posts JSON through MockMvc to each /tsdb endpoint, which goes
 * through the socket pool to a TsdbStandIn server that answers from stubs/tsdb/tsdb-data.json.
 * startStandIn starts that server in the directory named by NS_WDIR, rereads the port file and
 * sets a short pool sleep. Later tests switch the server to recovery replies, LZ4 compression or
 * split segments, or point the pool at another port. Every test restores these settings, usually
 * in finally, because the server and the TSDBSocketConfiguration statics are shared by all tests.
 * Every body includes BASE, so all requests share one window and viewBy.
 */
package com.dorrerio.tsdb;

import static org.hamcrest.Matchers.contains;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.dorrerio.tsdb.commons.pool.socket.DataRequestTask;
import com.dorrerio.tsdb.commons.pool.socket.PortReaderTask;
import com.dorrerio.tsdb.commons.pool.socket.TSDBSocketConfiguration;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import tsdb.TsdbData;
import tsdb.TsdbStandIn;

/**
 * Each endpoint through the controller, adapter, handlers and socket pool against the TSDB
 * stand-in, which answers from stubs/tsdb/tsdb-data.json; then the error, retry, LZ4 and port
 * re-read rules.
 */
@SpringBootTest
@AutoConfigureMockMvc
class TSDBQueryServiceTest {

	/** 10 samples a minute apart from t0 1700000000 s; st..et covers them all. */
	static final String BASE = "\"duration\":{\"st\":1700000000000,\"et\":1700000600000,\"viewBy\":120},\"clientId\":\"c1\",\"appId\":\"a1\",\"tr\":7";

	/**
	 * Shared by all tests; the switch methods called on it stay in effect until a test resets
	 * them.
	 */
	static TsdbStandIn standIn;
	/**
	 * The real port, used to restore TSDBSocketConfiguration after tests that point it elsewhere.
	 */
	static int port;

	@Autowired
	MockMvc mvc;

	@BeforeAll
	static void startStandIn() throws Exception {
		standIn = new TsdbStandIn(TsdbData.load(Path.of("stubs/tsdb/tsdb-data.json")));
		port = standIn.start(Path.of(System.getenv("NS_WDIR")));
		// The service reads the port file once when TSDBSocketConfiguration loads, and again in
		// PortReaderTask; run the latter in case an earlier test loaded the class.
		new PortReaderTask().run();
		// Sets the pool's sleep to 20 ms, keeping waits short in the tests that go through retries
		// and failed connections.
		TSDBSocketConfiguration.setConnMaxthreadSleepMs(20);
	}

	@AfterAll
	static void stopStandIn() throws Exception {
		standIn.close();
	}

	/**
	 * Requires HTTP 200 even for failing requests, because errors are asserted through $.status in
	 * the body.
	 */
	ResultActions call(String endpoint, String json) throws Exception {
		return mvc.perform(post("/tsdb/" + endpoint).contentType(MediaType.APPLICATION_JSON).content("{" + BASE + "," + json + "}"))
				.andExpect(status().isOk());
	}

	/**
	 * opType 10 for Tier T1 and the given Server value; '*' matches every server, and an unknown
	 * name such as S9 produces the error case.
	 */
	static String dataRequest(String serverPattern) {
		return "\"opType\":10,\"dataFilter\":[0,3],\"dataCtx\":{\"gCtx\":[{\"subject\":{\"tags\":[{\"key\":\"Tier\",\"value\":\"T1\"},"
				+ "{\"key\":\"Server\",\"value\":\"" + serverPattern + "\"}]},\"measure\":{\"mg\":\"CPU\",\"mgId\":101,\"metricId\":1}}]}";
	}

	@Test
	void dataRollsSamplesUpByViewBy() throws Exception {
		// Ten one-minute samples at viewBy 120 fold into 5 buckets of 2, hence count 5 and counts
		// of 2.0; dataFilter [0,3] asks for avg and count, so min must be absent.
		call("data", dataRequest("*"))
				.andExpect(jsonPath("$.status").doesNotExist())
				.andExpect(jsonPath("$.grpData.mfrequency[0].tsDetail.count").value(5))
				.andExpect(jsonPath("$.grpData.mfrequency[0].data[*].subject.tags[1].value", contains("S1", "S2")))
				.andExpect(jsonPath("$.grpData.mfrequency[0].data[0].avg", contains(15.0, 35.0, 55.0, 75.0, 95.0)))
				.andExpect(jsonPath("$.grpData.mfrequency[0].data[0].count", contains(2.0, 2.0, 2.0, 2.0, 2.0)))
				.andExpect(jsonPath("$.grpData.mfrequency[0].data[0].min").doesNotExist())
				.andExpect(jsonPath("$.grpData.mfrequency[0].data[1].summary.avg").value(5.0));
	}

	@Test
	void metaDataGroupsMetricsIntoPanels() throws Exception {
		// Server mode 128 with '*' yields a single panel whose title holds T1>All, with one mdata
		// entry per server.
		call("metaData", "\"opType\":6,\"grpBy\":{\"subject\":{\"tags\":[{\"key\":\"Tier\",\"value\":\"T1\",\"mode\":0},"
				+ "{\"key\":\"Server\",\"value\":\"*\",\"mode\":128}]},\"measure\":{\"mgType\":\"System\",\"mgTypeId\":1,\"mg\":\"CPU\","
				+ "\"mgId\":101,\"metrics\":[\"CPU Utilization\"],\"metricIds\":[1]}}")
				.andExpect(jsonPath("$.grpMetaData[0].title").value("CPU Utilization->T1>All;env=prod"))
				.andExpect(jsonPath("$.grpMetaData[0].mdata[*].subject[1].value", contains("S1", "S2")));
	}

	@Test
	void treeExpandsANodeAndKeepsLimitNodes() throws Exception {
		// expandLevel 2 with limit 1 trims tree and children to one node each, while treeFullData
		// and chilrenFullData keep every node.
		call("tree", "\"opType\":2,\"id\":\"01650000\",\"expandLevel\":2,\"limit\":1")
				.andExpect(jsonPath("$.treeFullData[*].name", contains("T1", "T2")))
				.andExpect(jsonPath("$.tree[*].name", contains("T1")))
				.andExpect(jsonPath("$.tree[0].children[*].name", contains("S1")))
				.andExpect(jsonPath("$.tree[0].chilrenFullData[*].name", contains("S1", "S2")))
				.andExpect(jsonPath("$.tree[0].chilrenFullData[1].tagsList[0][1].value").value("S2"));
	}

	@Test
	void groupListsGroupsHavingTheSubject() throws Exception {
		// The path T2>S3 must match both the CPU and the Memory groups, and group 1 lists its
		// metrics in order.
		call("group", "\"opType\":4,\"reqMetrics\":1,\"selVector\":\"T2>S3\"")
				.andExpect(jsonPath("$.group[*].groupName", contains("CPU", "Memory")))
				.andExpect(jsonPath("$.group[1].graph[*].name", contains("Used Memory", "Free Memory")));
	}

	@Test
	void graphListsTheMetricsOfAGroupByName() throws Exception {
		// opType 17 looks the group up by name instead of by mgId, and the reply supplies its
		// mgId, 201.
		call("graph", "\"opType\":17,\"grpName\":\"Transactions\"")
				.andExpect(jsonPath("$.mgId").value(201))
				.andExpect(jsonPath("$.graph[*].name", contains("Requests Per Second", "Response Time")));
	}

	@Test
	void hierarchicalKeepsEveryMemberWhateverItsDepth() throws Exception {
		// Service (only leaves) comes first, then Tier with parents and the leaf Edge, then Region.
		call("hierarchical", "\"opType\":9,\"mgId\":-1,\"levels\":-1")
				.andExpect(jsonPath("$.hierarchy[*].metadata", contains("Service", "Tier", "Tier", "Tier", "Region")))
				.andExpect(jsonPath("$.hierarchy[0].vectorList", contains("cart", "pay")))
				.andExpect(jsonPath("$.hierarchy[1:4].vector", contains("T1", "T2", "Edge")))
				.andExpect(jsonPath("$.hierarchy[1].subjects[*].vector", contains("S1", "S2")));
	}

	@Test
	void oneLevelOfAGroupAboveAMillionReadsItsTagsArrays() throws Exception {
		// A group id above one million must be read through its tags arrays, which show up here as
		// gTags.
		call("hierarchical", "\"opType\":9,\"mgId\":1000001,\"levels\":1")
				.andExpect(jsonPath("$.hierarchy[0].vectorList", contains("eu", "us")))
				.andExpect(jsonPath("$.hierarchy[0].gTags.gTag[0][0].value").value("us-east"));
	}

	@Test
	void derivedSubListNamesSubjectsPerLevel() throws Exception {
		// Runs once without mgId and once with 102, and both must give the same two levels.
		for (String mgId : new String[] {"", ",\"mgId\":102"})
			call("derivedSubList", "\"opType\":18,\"glbMgId\":\"00000066\",\"derivedMetricId\":2" + mgId)
					.andExpect(jsonPath("$.hierarchy[*].metadata", contains("Tier", "Server")))
					.andExpect(jsonPath("$.hierarchy[1].vectorList", contains("S1", "S3")));
	}

	@Test
	void unknownSubjectComesBackAsTheErrorStatus() throws Exception {
		// The unknown server yields code 4001 with httpCode 404 inside a 200 reply, and no
		// grpData.
		call("data", dataRequest("S9"))
				.andExpect(jsonPath("$.status.code").value(4001))
				.andExpect(jsonPath("$.status.httpCode").value(404))
				.andExpect(jsonPath("$.grpData").doesNotExist());
	}

	@Test
	void nonAsciiStringsLeaveTheFieldsAfterThemInPlace() throws Exception {
		// The formula, tag values, query and clientId hold multibyte characters placed before
		// other fields.
		String spec = "\"mOpSpec\":{\"formula\":\"A×2\",\"dataSourceType\":\"DATABASE\",\"grpByTagCount\":[{\"key\":\"env\",\"value\":\"préprod\"}],"
				+ "\"grpBySubCount\":[{\"key\":\"Région\"}]},\"dbSourceCtx\":{\"customQuery\":\"select durée\"},";
		String ctx = "{\"subject\":{\"tags\":[{\"key\":\"Tier\",\"value\":\"T1\"},{\"key\":\"Server\",\"value\":\"%s\"}]},%s\"measure\":{\"mg\":\"CPU\",\"mgId\":101,\"metricId\":1}}";
		// The second gCtx and both Server values must still arrive intact after those strings.
		call("data", "\"clientId\":\"clé\",\"opType\":10,\"dataFilter\":[0],\"dataCtx\":{\"gCtx\":[" + ctx.formatted("S1", spec) + "," + ctx.formatted("S2", "") + "]}")
				.andExpect(jsonPath("$.grpData.mfrequency[0].data[*].subject.tags[1].value", contains("S1", "S2")));
		// No group has these subjects, which is said as such, not as an unknown group or an unreadable request.
		call("group", "\"opType\":4,\"reqMetrics\":1,\"selVector\":\"T2>Sö3\",\"mgIds\":[102]").andExpect(jsonPath("$.status").doesNotExist());
		// An unknown Tier value must yield 4001, just like an unknown server.
		call("hierarchical", "\"opType\":9,\"mgId\":101,\"levels\":-1,\"subject\":{\"tags\":[{\"key\":\"Tier\",\"value\":\"Tö\"},{\"key\":\"Server\",\"value\":\"*\"}]}")
				.andExpect(jsonPath("$.status.code").value(4001));
	}

	@Test
	void recoveryRepliesAreRetriedUntilTheBudgetEnds() throws Exception {
		// Three recovery replies with code 5004 are retried past and the CPU group still comes
		// back; the same holds for 9002.
		standIn.inRecovery(3, 5004, 503);
		call("graph", "\"opType\":5,\"mgId\":101").andExpect(jsonPath("$.groupName").value("CPU"));
		standIn.inRecovery(3, 9002, 500);
		call("graph", "\"opType\":5,\"mgId\":101").andExpect(jsonPath("$.groupName").value("CPU"));
		// With 1000 recovery replies the retries stop and code 5004 reaches the caller.
		standIn.inRecovery(1000, 5004, 503);
		call("graph", "\"opType\":5,\"mgId\":101").andExpect(jsonPath("$.status.code").value(5004));
		// Resets the server so later tests get normal replies; this line doesn't run if an
		// assertion above fails.
		standIn.inRecovery(0, 0, 0);
	}

	@Test
	void lz4ReplyDecodesAsThePlainOne() throws Exception {
		ObjectMapper json = new ObjectMapper();
		String plain = call("data", dataRequest("*")).andReturn().getResponse().getContentAsString();
		// Compresses every reply; the finally block restores Integer.MAX_VALUE so later tests get
		// plain replies.
		standIn.setCompressAbove(0);
		try {
			String packed = call("data", dataRequest("*")).andReturn().getResponse().getContentAsString();
			// Ensures the comparison covers real data, since two missing grpData nodes would both
			// be null and compare equal.
			assertNotNull(json.readTree(plain).get("grpData").get("mfrequency"));
			assertEquals(json.readTree(plain).get("grpData"), json.readTree(packed).get("grpData"));
		} finally {
			standIn.setCompressAbove(Integer.MAX_VALUE);
		}
	}

	@Test
	void sizeFieldSplitAcrossSegmentsIsReadWhole() throws Exception {
		// Makes the server send replies in pieces, so the size field arrives across segments; the
		// finally block turns this off.
		standIn.setSplitReplies(true);
		try {
			call("graph", "\"opType\":5,\"mgId\":101").andExpect(jsonPath("$.groupName").value("CPU"));
		} finally {
			standIn.setSplitReplies(false);
		}
	}

	@Test
	void retriesStopWhenInterrupted() throws Exception {
		// Recovery replies that go on and on would keep the task retrying unless the interrupt
		// stops it.
		standIn.inRecovery(1000, 5004, 503);
		try {
			// The interrupt is set before the call so the retry loop sees it.
			Thread.currentThread().interrupt();
			ByteBuffer header = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN).putInt(28).putShort((short) 5);
			// rewind sets the position back to 0 so the task reads the header from its start.
			new DataRequestTask(header.rewind()).call();
			// The flag must still be set when the task returns; Thread.interrupted also clears it
			// so later tests don't inherit it.
			assertTrue(Thread.interrupted());
		} finally {
			standIn.inRecovery(0, 0, 0);
		}
	}

	/** A server that closes every connection (broken, 111), then one that sends a 2-byte reply (parse error, 113). */
	@Test
	void brokenConnectionsAndShortRepliesEndAsErrors() throws Exception {
		// 111 is expected when the server closes every connection, 113 when it sends a short
		// reply.
		for (int code : new int[] {111, 113}) {
			// Any free loopback port with a backlog of 50; try-with-resources closes the socket,
			// which makes accept throw and ends the thread.
			try (ServerSocket raw = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
				Thread server = new Thread(() -> {
					while (true) {
						try (Socket s = raw.accept()) {
							// Reads the request before replying or closing, so the client's send
							// goes through first.
							s.getInputStream().read(new byte[4096]);
							if (code == 113)
								s.getOutputStream().write(new byte[] {2, 0, 0, 0, 0, 0});
						} catch (IOException e) {
							return;
						}
					}
				});
				// A daemon thread can't keep the JVM alive if the loop never ends.
				server.setDaemon(true);
				server.start();
				// Points the pool at this socket; the finally block restores the real port.
				TSDBSocketConfiguration.setPort(raw.getLocalPort());
				// The 20 s limit makes a retry loop that never ends fail the test instead of
				// hanging it.
				assertTimeoutPreemptively(Duration.ofSeconds(20), () -> call("graph", "\"opType\":5,\"mgId\":101")
						.andExpect(jsonPath("$.status.code").value(code)));
			} finally {
				TSDBSocketConfiguration.setPort(port);
			}
		}
	}

	@Test
	void portFileIsReadAgainAfterAFailedConnection() throws Exception {
		// Port -1 makes the connection fail, which must come back as code 110.
		TSDBSocketConfiguration.setPort(-1);
		try {
			call("graph", "\"opType\":5,\"mgId\":101").andExpect(jsonPath("$.status.code").value(110));
			// Waits up to 100 × 20 ms = 2 s for the port to be read from the file again after the
			// failure.
			for (int i = 0; i < 100 && TSDBSocketConfiguration.getPort() != port; i++)
				Thread.sleep(20);
			call("graph", "\"opType\":5,\"mgId\":101").andExpect(jsonPath("$.groupName").value("CPU"));
		} finally {
			TSDBSocketConfiguration.setPort(port);
		}
	}
}
