/*
 * Runs ScvmmMetricDataService and ScvmmCloudClient against a Python process started from
 * stubs/scvmm/scvmm_host.py, which prints its port on the first line of stdout. startHost takes
 * the interpreter and CA bundle paths from the SCVMM_PYTHON and REQUESTS_CA_BUNDLE environment
 * variables, parses the address and builds the shared data source VMM. stopHost ends the process
 * after all tests. The tests cover accepted and rejected logins, a corrected login on the same
 * service, a long failing command, the host hierarchy and single and bulk metric reads.
 */
package com.dorrerio.spi.scvmm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrerio.CloudDataSource;
import com.dorrerio.DataSource;
import com.dorrerio.common.constant.OperationType;
import com.dorrerio.scvmm.model.ScvmmDataSource;
import com.dorrerio.spi.dto.ConnectionStatus;
import com.dorrerio.spi.dto.GetMetricDataResponseDTO;
import com.dorrerio.spi.dto.MetricDataResultDTO;
import com.dorrerio.spi.scvmm.client.ScvmmCloudClient;
import com.dorrerio.spi.scvmm.service.ScvmmMetricDataService;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalNodeDTO;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalRequestDTO;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ScvmmMetricDataService against the SCVMM host stand-in (stubs/scvmm), whose inventory.json holds
 * the login, hosts and metric values asserted here.
 */
class ScvmmMetricDataServiceTest {

    /**
     * Kept so stopHost can end the process; otherwise it would keep running once the tests finish.
     */
    private static Process host;
    private static String address;
    private static CloudDataSource<DataSource> VMM;

    @BeforeAll
    static void startHost() throws Exception {
        // stderr goes to the test output, while stdout stays piped so the port line can be read.
        host = new ProcessBuilder(System.getenv("SCVMM_PYTHON"), "stubs/scvmm/scvmm_host.py",
                "--cert", System.getenv("REQUESTS_CA_BUNDLE"))
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Blocks until the process prints its first line; null means it closed stdout without
        // printing one.
        String line = new BufferedReader(new InputStreamReader(host.getInputStream())).readLine();
        assertNotNull(line, "the SCVMM stand-in did not start");
        address = "127.0.0.1:" + line.split(" ")[1];
        // Must come after address is set, because dataSource copies it into the host field.
        VMM = dataSource("vmm-prague", "Vmm-Stand1n!");
    }

    @AfterAll
    static void stopHost() {
        host.destroy();
    }

    /**
     * Domain and username are fixed; only the name and password vary between tests.
     */
    private static CloudDataSource<DataSource> dataSource(String name, String password) {
        ScvmmDataSource ds = new ScvmmDataSource();
        ds.setName(name);
        ds.setHost(address);
        ds.setDomain("CORP");
        ds.setUsername("svc-scvmm");
        ds.setPassword(password);
        return new CloudDataSource<>(ds, OperationType.CREATE);
    }

    @Test
    void authentication() {
        ConnectionStatus status = new ScvmmMetricDataService(VMM)
                .authentication(VMM, OperationType.CREATE).getConnectionStatus();
        assertEquals(200, status.getCode());
    }

    @Test
    void wrongPasswordIs401UntilACorrectedOneIsHandedIn() {
        CloudDataSource<DataSource> wrong = dataSource("vmm-wrong", "not-the-password");
        ScvmmMetricDataService service = new ScvmmMetricDataService(wrong);
        ConnectionStatus status = service.authentication(wrong, OperationType.UPDATE).getConnectionStatus();
        // A rejected password must give 401 with a message that says the credentials were
        // rejected, not some other failure code.
        assertEquals(401, status.getCode());
        assertTrue(status.getDetailedMsg().contains("credentials were rejected"), status.getDetailedMsg());
        // After the rejected login the same service also fails a hierarchy request, with 500.
        assertEquals(500, service.getMetricHierarchy(new HierarchicalRequestDTO()).getStatus().getCode());

        CloudDataSource<DataSource> corrected = dataSource("vmm-wrong", "Vmm-Stand1n!");
        // Authenticating the same service instance with a corrected data source of the same name
        // gives 200, so the data source passed in is used, not only the one given to the
        // constructor.
        assertEquals(200, service.authentication(corrected, OperationType.UPDATE).getConnectionStatus().getCode());
    }

    @Test
    void errorLongerThanAPipeEndsWithTheExitCode() {
        // 5000 names of 14 to 17 characters plus commas make a command of tens of kilobytes.
        String hosts = IntStream.range(0, 5000).mapToObj(i -> "hv" + i + ".corp.local").collect(Collectors.joining(","));
        ScvmmCloudClient client = new ScvmmCloudClient((ScvmmDataSource) VMM.getDataSource());
        // The preemptive 30 s limit turns a command that never returns into a test failure instead
        // of a stuck run.
        Exception e = assertTimeoutPreemptively(Duration.ofSeconds(30),
                () -> assertThrows(RuntimeException.class, () -> client.runCommand("Get-SCVMHost -ComputerName " + hosts)));
        // The exception message must still report the command's exit code.
        assertTrue(e.getMessage().contains("exit code 1"), e.getMessage());
    }

    @Test
    void metricHierarchy() {
        HierarchicalRequestDTO req = new HierarchicalRequestDTO();
        req.setAccountName("corp-vmm");
        // The account name becomes the single root vector, with the hosts as its children in the
        // asserted order.
        List<HierarchicalNodeDTO> hierarchy = new ScvmmMetricDataService(VMM).getMetricHierarchy(req).getHierarchy();
        assertEquals("corp-vmm", hierarchy.get(0).getVector());
        assertEquals(List.of("hv01.corp.local", "hv02.corp.local"),
                hierarchy.get(0).getSubjects().stream().map(HierarchicalNodeDTO::getVector).collect(Collectors.toList()));
    }

    @Test
    void metricDataOfOneResource() {
        SubjectTags tag = new SubjectTags();
        tag.setKey("ResourceId");
        tag.setValue("332961e2-5718-4c5b-8317-417e4654a3b9");
        // Start and end times are 0 and the period 60; the ResourceId tag picks one resource,
        // which must come back with a single value.
        GetMetricDataResponseDTO resp = new ScvmmMetricDataService(VMM).getMetricsData(null, 0, 0, 60,
                List.of(List.of(tag)), null, "corp-vmm", "CPUUtilization", null, null);
        assertEquals(200, resp.getCode());
        MetricDataResultDTO result = resp.getMetricDataResults().get(0);
        assertEquals(1, resp.getMetricDataResults().size());
        assertEquals("332961e2-5718-4c5b-8317-417e4654a3b9", result.getId());
        assertEquals(List.of(67.25), result.getValues());
    }

    @Test
    void metricDataInBulk() {
        // With no tags and resourceType VOLUME, every volume is returned; collecting into a map
        // ignores their order, and a duplicate id would make toMap throw.
        GetMetricDataResponseDTO resp = new ScvmmMetricDataService(VMM).getMetricsData(null, 0, 0, 60,
                null, null, "corp-vmm", "ReadBytesPerSec", null, Map.of("resourceType", "VOLUME"));
        assertEquals(200, resp.getCode());
        assertEquals(Map.of("c9d49c9d-196a-4473-b041-bf344b329d8e", List.of(120400.0),
                "69cb7d3d-a4a4-45b1-bb25-378b245aa769", List.of(9830400.0)),
                resp.getMetricDataResults().stream().collect(
                        Collectors.toMap(MetricDataResultDTO::getId, MetricDataResultDTO::getValues)));
    }
}
