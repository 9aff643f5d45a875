package com.dorrerio.tsdb.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cavmain.CavMainQueryServer;
import cavmain.CavMainQueryServer.Monitor;
import com.dorrerio.tsdb.dto.common.Status;
import com.dorrerio.tsdb.dto.data.MonRequestContextDTO;
import com.dorrerio.tsdb.dto.data.MonResponseContextDTO;
import com.dorrerio.tsdb.dto.data.MonitorCountertDTO;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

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

	private static long count(List<Monitor> monitors, char state) {
		return monitors.stream().filter(m -> m.state() == state).count();
	}

	@Test
	void tierCountersOfTheRequestedTechnology() throws Exception {
		List<Monitor> data = CavMainQueryServer.load(DATA);
		String tech = data.get(0).tech();
		Map<String, List<Monitor>> byTier = data.stream().filter(m -> m.tech().equals(tech))
				.collect(Collectors.groupingBy(Monitor::tier));
		try (CavMainQueryServer server = new CavMainQueryServer(TR, DATA)) {
			MonResponseContextDTO res = new CavMainAdapter().getMonCounterDTO(request(TR, MonRequestContextDTO.MON_TECHNOLOGY_STATS_TIER, tech));

			assertNull(res.getStatus());
			assertEquals(byTier.keySet(), res.getArrayList().stream().map(MonitorCountertDTO::getTierName).collect(Collectors.toSet()));
			for (MonitorCountertDTO row : res.getArrayList()) {
				List<Monitor> tier = byTier.get(row.getTierName());
				assertEquals(tech, row.getTechName());
				assertEquals(tier.stream().map(Monitor::server).distinct().count(), row.getsCount());
				assertEquals(tier.stream().map(m -> m.server() + "/" + m.instance()).distinct().count(), row.getiCount());
				assertEquals(List.of((long) tier.size(), count(tier, 'R'), count(tier, 'F'), count(tier, 'D')),
						List.of(row.getmTCount(), row.getmRCount(), row.getmFCount(), row.getmDCount()));
			}
		}
	}

	@Test
	void errorsBecomeTheStatus() throws Exception {
		int noServer = TR + 1;
		Files.deleteIfExists(Path.of(System.getenv("NS_WDIR"), "webapps/logs/TR" + noServer, ".ports/CavMainQueryPort"));
		Status status = new CavMainAdapter().getMonCounterDTO(request(noServer, MonRequestContextDTO.MON_TECHNOLOGY_STATS, "Java")).getStatus();
		assertEquals(List.of(500, 119), List.of(status.getHttpCode(), status.getCode()));

		// An error reply (opcode 999) from the server is read into the status.
		try (CavMainQueryServer server = new CavMainQueryServer(TR, DATA)) {
			status = new CavMainAdapter().getMonCounterDTO(request(TR, MonRequestContextDTO.MON_EVENT_DETAILS, "Java")).getStatus();
			assertEquals(List.of(400, 400, "Opcode not supported"), List.of(status.getHttpCode(), status.getCode(), status.getMsg()));
		}
	}
}
