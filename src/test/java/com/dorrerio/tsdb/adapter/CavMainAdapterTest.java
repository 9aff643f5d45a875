/*
 * Drives CavMainAdapter.getMonCounterDTO against a CavMainQueryServer for test run 5101, which
 * serves stubs/cavmain/monitors.txt. Each test opens its own server in try-with-resources. The
 * adapter finds a server through NS_WDIR/webapps/logs/TR<n>/.ports/CavMainQueryPort, which
 * errorsBecomeTheStatus deletes or writes itself to reach a missing server and a dropping one.
 * Success shows as rows with a null status; every failure, including an error reply, comes back as
 * a filled Status rather than an exception.
 */
package com.dorrerio.tsdb.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cavmain.CavMainQueryServer;
import com.dorrerio.tsdb.dto.common.Status;
import com.dorrerio.tsdb.dto.data.MonRequestContextDTO;
import com.dorrerio.tsdb.dto.data.MonResponseContextDTO;
import com.dorrerio.tsdb.dto.data.MonitorCountertDTO;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** CavMainAdapter against the CavMain stand-in serving stubs/cavmain/monitors.txt. */
class CavMainAdapterTest {

	private static final Path DATA = Path.of("stubs/cavmain/monitors.txt");
	private static final int TR = 5101;

	private static MonRequestContextDTO request(int tr, short opType, String tech) {
		MonRequestContextDTO req = new MonRequestContextDTO();
		req.setTr(tr);
		req.setOpType(opType);
		req.getTechList().add(tech);
		return req;
	}

	@Test
	void tierCountersOfTheRequestedTechnology() throws Exception {
		try (CavMainQueryServer server = new CavMainQueryServer(TR, DATA)) {
			// The reply's size field comes in two segments, and is still read whole.
			server.setSplitReplies(true);
			MonResponseContextDTO res = new CavMainAdapter().getMonCounterDTO(request(TR, MonRequestContextDTO.MON_TECHNOLOGY_STATS_TIER, "Java"));

			assertNull(res.getStatus());
			// Per tier: servers, instances, then monitors in all, running, failed and disabled.
			Map<String, List<Object>> rows = res.getArrayList().stream().collect(Collectors.toMap(MonitorCountertDTO::getTierName,
					r -> List.of(r.getTechName(), r.getsCount(), r.getiCount(), r.getmTCount(), r.getmRCount(), r.getmFCount(), r.getmDCount())));
			// In each row the running, failed and disabled counts add up to the total: Web 2 + 1 +
			// 0 = 3 and App 1 + 1 + 1 = 3.
			assertEquals(Map.of("Web", List.of("Java", 2L, 2L, 3L, 2L, 1L, 0L), "App", List.of("Java", 2L, 3L, 3L, 1L, 1L, 1L)), rows);
		}
	}

	@Test
	void statusDetailsOfANonAsciiTierKeepAnEmptyInstance() throws Exception {
		try (CavMainQueryServer server = new CavMainQueryServer(TR, DATA)) {
			MonRequestContextDTO req = request(TR, MonRequestContextDTO.MON_STATUS_DETAILS, "DotNet");
			req.getTierList().add("Kassé");
			List<MonitorCountertDTO> rows = new CavMainAdapter().getMonCounterDTO(req).getArrayList();
			// The instance name comes back as an empty string, not null, and the status as the
			// long 1.
			assertEquals(List.of(List.of("Kassé", "", "g203", 1L)),
					rows.stream().map(r -> List.of(r.getTierName(), r.getInstName(), r.getgMonId(), r.getStatus())).toList());
		}
	}

	@Test
	void runtimeCallAndEventDetails() throws Exception {
		try (CavMainQueryServer server = new CavMainQueryServer(TR, DATA)) {
			MonRequestContextDTO rtc = request(TR, MonRequestContextDTO.MON_RTC_CALL, "Java");
			rtc.getgMonIdList().addAll(List.of("g101", "g104", "g201"));
			rtc.setOperation((byte) 1);
			// Of the three ids asked for, only g101 and g104 are named in the reply message.
			assertEquals("Operation 1 sent to g101,g104", new CavMainAdapter().getMonCounterDTO(rtc).getRtcMsg());

			List<MonitorCountertDTO> events = new CavMainAdapter().getMonCounterDTO(request(TR, MonRequestContextDTO.MON_EVENT_DETAILS, "Java")).getArrayList();
			// Timestamps are epoch milliseconds: the refused event at 1700000300000 has severity
			// 3, and its restoration a minute later has severity 1.
			assertEquals(List.of(List.of("web1", "tomcat1", "JMX connection refused", 1700000300000L, 3L),
					List.of("web1", "tomcat1", "JMX connection restored", 1700000360000L, 1L)),
					events.stream().map(e -> List.of(e.getServerName(), e.getInstName(), e.getEventMessage(), e.getTimestamp(), e.getSeverity())).toList());
		}
	}

	@Test
	void errorsBecomeTheStatus() throws Exception {
		int noServer = TR + 1;
		// With no port file for run 5102 the adapter reaches no server, and it reports HTTP 500
		// with code 119.
		Files.deleteIfExists(Path.of(System.getenv("NS_WDIR"), "webapps/logs/TR" + noServer, ".ports/CavMainQueryPort"));
		Status status = new CavMainAdapter().getMonCounterDTO(request(noServer, MonRequestContextDTO.MON_TECHNOLOGY_STATS, "Java")).getStatus();
		assertEquals(List.of(500, 119), List.of(status.getHttpCode(), status.getCode()));

		// A server that drops the connection gives a status too, not an empty reply.
		int dropping = TR + 2;
		// Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
		// connection expected.
		try (ServerSocket drop = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Path portFile = Path.of(System.getenv("NS_WDIR"), "webapps/logs/TR" + dropping, ".ports/CavMainQueryPort");
			Files.createDirectories(portFile.getParent());
			Files.writeString(portFile, drop.getLocalPort() + "\n");
			// Accepts one connection and closes it at once, so the adapter connects but never gets
			// a reply; an IOException in this thread is ignored.
			new Thread(() -> {
				try {
					drop.accept().close();
				} catch (IOException e) {
				}
			}).start();
			assertEquals(500, new CavMainAdapter().getMonCounterDTO(request(dropping, MonRequestContextDTO.MON_TECHNOLOGY_STATS, "Java")).getStatus().getHttpCode());
		}

		// An error reply (opcode 999) from the server is read into the status.
		try (CavMainQueryServer server = new CavMainQueryServer(TR, DATA)) {
			MonRequestContextDTO rtc = request(TR, MonRequestContextDTO.MON_RTC_CALL, "Java");
			// Asking for g999 draws the server's error reply, which comes back as HTTP 404, code
			// 404 and message No monitor.
			rtc.getgMonIdList().add("g999");
			status = new CavMainAdapter().getMonCounterDTO(rtc).getStatus();
			assertEquals(List.of(404, 404, "No monitor"), List.of(status.getHttpCode(), status.getCode(), status.getMsg()));
		}
	}
}
