/*
 * Checks AzureMetricDataService against a locally served Azure login and resource API whose
 * content comes from one JSON data file. The test reads that same file and works out its expected
 * values from it through resources() and windows(), so changing the data does not require changing
 * the assertions. The server starts once before all tests and stops after them. service() builds a
 * fresh service with the first client's correct secret, while dataSource() lets a test choose a
 * different secret.
 */
package com.dorrerio.spi.azure.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import azure.AzureStandIn;

import com.dorrerio.CloudDataSource;
import com.dorrerio.DataSource;
import com.dorrerio.azure.model.AzureDataSource;
import com.dorrerio.common.constant.MetadataType;
import com.dorrerio.common.constant.OperationType;
import com.dorrerio.spi.dto.ConnectionStatus;
import com.dorrerio.spi.dto.GetMetricDataResponseDTO;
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
import com.fasterxml.jackson.databind.JsonNode;

import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * AzureMetricDataService against the Entra ID and Resource Manager stand-in (stubs/azure), which
 * this JVM reaches through the hosts file and trust store set in the pom's azure-test execution.
 * Expected values are worked out here from the stand-in's data file.
 */
class AzureMetricDataServiceTest {

    private static final Path DATA = Path.of("stubs/azure/azure-data.json");
    private static final String VM = "Microsoft.Compute/virtualMachines";
    private static final String CPU = "Percentage CPU";
    /**
     * ET is ten minutes after ST, which at viewBy 300 gives two five-minute windows.
     */
    private static final long ST = Instant.parse("2024-05-01T00:00:00Z").toEpochMilli();
    private static final long ET = ST + 600_000;

    private static AzureStandIn standIn;
    private static JsonNode data;

    @BeforeAll
    static void startStandIn() throws Exception {
        // It listens on 443, the default HTTPS port, and keeps its working files under
        // target/azure-standin.
        standIn = AzureStandIn.start(DATA, Path.of("target/azure-standin"), 443);
        data = AzureStandIn.readData(DATA);
    }

    @AfterAll
    static void stopStandIn() {
        standIn.stop();
    }

    private static CloudDataSource<DataSource> dataSource(String name, String secret) {
        AzureDataSource ds = new AzureDataSource();
        ds.setName(name);
        ds.setTenantId(data.path("tenantId").asText());
        ds.setClientId(data.path("clients").get(0).path("clientId").asText());
        ds.setClientSecret(secret);
        // With every subscription selected, the service covers all subscriptions in the file
        // unless a test narrows it.
        ds.setAllSubscriptionsSelected(true);
        return new CloudDataSource<>(ds, OperationType.CREATE);
    }

    private static AzureMetricDataService service() {
        return new AzureMetricDataService(dataSource("azure-main", data.path("clients").get(0).path("clientSecret").asText()));
    }

    private static MAttrCtx attr(String key, String value) {
        MAttrCtx attr = new MAttrCtx();
        attr.setKey(key);
        attr.setValue(value);
        return attr;
    }

    private static SubjectTags tag(String key, String value, int mode) {
        return new SubjectTags(key, value, (short) mode, null, null, null);
    }

    /** Samples of a resource's metric in the data file, in 5-minute windows from ST to ET. */
    private static List<List<Double>> windows(JsonNode resource, String metric) {
        // The first ten samples are split into two groups of five: window w takes indices 5w to
        // 5w+4, so window 1 holds samples 5 to 9. The values array must therefore hold at least
        // ten samples.
        JsonNode values = resource.path("metrics").path(metric).path("values");
        return IntStream.range(0, 2).mapToObj(w -> IntStream.range(w * 5, w * 5 + 5)
                .mapToObj(i -> values.get(i).asDouble()).collect(Collectors.toList())).collect(Collectors.toList());
    }

    private static List<JsonNode> resources(String subscription, String type) {
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode s : data.path("subscriptions")) {
            for (JsonNode r : s.path("resources")) {
                // A null subscription matches resources in every subscription.
                if ((subscription == null || subscription.equals(s.path("subscriptionId").asText())) && type.equals(r.path("type").asText())) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    @Test
    void authenticationWithCreateIsAccepted() {
        CloudDataSource<DataSource> cds = dataSource("azure-create", data.path("clients").get(0).path("clientSecret").asText());
        ConnectionStatus status = new AzureMetricDataService(cds).authentication(cds, OperationType.CREATE).getConnectionStatus();
        assertEquals(201, status.getHttpCode());
        assertEquals("Azure connection established.", status.getMsg());
    }

    @Test
    void refusedSecretGivesErrorStatusUntilACorrectedOneIsHandedIn() {
        CloudDataSource<DataSource> cds = dataSource("azure-refused", "not-the-secret");
        AzureMetricDataService service = new AzureMetricDataService(cds);
        ConnectionStatus status = service.authentication(cds, OperationType.CREATE).getConnectionStatus();
        // A refused secret is reported in code (not httpCode), and the detailed message carries
        // the login error returned by the server.
        assertEquals(500, status.getCode());
        assertTrue(status.getDetailedMsg().contains("AADSTS7000215"), status.getDetailedMsg());

        CloudDataSource<DataSource> corrected = dataSource("azure-refused", data.path("clients").get(0).path("clientSecret").asText());
        // The same service succeeds on UPDATE with the corrected data source, so it takes its
        // credentials from the source handed in.
        assertEquals(201, service.authentication(corrected, OperationType.UPDATE).getConnectionStatus().getHttpCode());
    }

    @Test
    void updatedSecretReachesTheResourceManagersAlreadyBuilt() {
        CloudDataSource<DataSource> cds = dataSource("azure-rotated", data.path("clients").get(0).path("clientSecret").asText());
        AzureDataSource ds = (AzureDataSource) cds.getDataSource();
        ds.setAllSubscriptionsSelected(false);
        ds.setSubscriptionIds(List.of("sub-prod"));
        AzureMetricDataService service = new AzureMetricDataService(cds);
        // This first call builds resource managers with the valid secret.
        assertFalse(service.getTagKeys(List.of(attr("Namespace", VM))).isEmpty());
        ds.setClientSecret("not-the-secret");
        assertEquals(500, service.authentication(cds, OperationType.UPDATE).getConnectionStatus().getCode());
        // After the failing UPDATE the managers already built return no keys, which shows they
        // picked up the new secret.
        assertEquals(List.of(), service.getTagKeys(List.of(attr("Namespace", VM))));
    }

    @Test
    void hierarchyHoldsEveryVirtualMachineBySubscriptionAndGroup() {
        HierarchicalRequestDTO req = new HierarchicalRequestDTO();
        req.setmAttr(List.of(attr("Namespace", VM), attr("DimensionMap", "subscription>resourceGroup>resource")));
        req.setSubject(new SubjectContext(List.of(tag("Subscription", "All", 2), tag("ResourceGroup", "All", 2), tag("VM", "All", 2))));

        // Sorted maps and sets make the comparison independent of response order.
        Map<String, Map<String, TreeSet<String>>> expected = new TreeMap<>();
        for (JsonNode s : data.path("subscriptions")) {
            for (JsonNode r : resources(s.path("subscriptionId").asText(), VM)) {
                expected.computeIfAbsent(s.path("subscriptionId").asText(), k -> new TreeMap<>())
                        .computeIfAbsent(r.path("resourceGroup").asText(), k -> new TreeSet<>()).add(r.path("name").asText());
            }
        }
        Map<String, Map<String, TreeSet<String>>> actual = new TreeMap<>();
        for (HierarchicalNodeDTO sub : service().getMetricHierarchy(req).getHierarchy()) {
            assertEquals("Subscription", sub.getMetadata());
            for (HierarchicalNodeDTO rg : sub.getSubjects()) {
                for (HierarchicalNodeDTO vm : rg.getSubjects()) {
                    actual.computeIfAbsent(sub.getVector(), k -> new TreeMap<>()).computeIfAbsent(rg.getVector(), k -> new TreeSet<>()).add(vm.getVector());
                }
            }
        }
        // Equality means no virtual machine is missing or duplicated at any level.
        assertEquals(expected, actual);
    }

    @Test
    void metricDataPerVirtualMachineAndGroupedByResourceGroup() {
        GraphContext perVm = new GraphContext();
        perVm.setmAttr(List.of(attr("CPMName", CPU), attr("Namespace", VM), attr("DimensionMap", "subscription>resourceGroup>resource")));
        perVm.setSubject(new SubjectContext(List.of(tag("Subscription", "sub-prod", 1), tag("ResourceGroup", "All", 2), tag("VM", "All", 2))));
        perVm.setmOpSpec(new MetricOpSepc());
        GraphContext perGroup = new GraphContext();
        // perGroup shares perVm's attribute list and subject and differs only by grouping on
        // ResourceGroup.
        perGroup.setmAttr(perVm.getmAttr());
        perGroup.setSubject(perVm.getSubject());
        perGroup.setmOpSpec(new MetricOpSepc());
        GroupByTagsDTO byGroup = new GroupByTagsDTO();
        byGroup.setKey("ResourceGroup");
        perGroup.getmOpSpec().setGrpBySubCount(List.of(byGroup));
        DataContext ctx = new DataContext();
        ctx.setgCtx(new GraphContext[] {perVm, perGroup});
        DataContextRequestDTO req = new DataContextRequestDTO();
        req.setDataCtx(ctx);
        req.setDataFilter(new int[] {0, 1, 2, 3});
        Duration duration = new Duration();
        duration.setSt(ST);
        duration.setEt(ET);
        duration.setViewBy(300);
        req.setDuration(duration);

        ResponseGraphData graph = service().getMetricsData(req).getGrpData().getMFrequency().get(0);
        List<ResponseMetricData> metrics = graph.getData();
        List<JsonNode> vms = resources("sub-prod", VM);
        // One entry per sub-prod VM, plus one for the single resource group.
        assertEquals(vms.size() + 1, metrics.size());
        for (JsonNode vm : vms) {
            // Names join subscription, group and VM with '>' in DimensionMap order.
            String name = "sub-prod>" + vm.path("resourceGroup").asText() + ">" + vm.path("name").asText();
            ResponseMetricData rmd = metrics.stream().filter(d -> d.getGctxIndex() == 0 && d.getSubject().getTags().get(0).getsName().equals(name)).findFirst().orElseThrow();
            List<List<Double>> w = windows(vm, CPU);
            assertArrayEquals(w.stream().mapToDouble(v -> v.stream().mapToDouble(Double::doubleValue).average().orElseThrow()).toArray(), rmd.getAvg(), 1e-9);
            assertArrayEquals(w.stream().mapToDouble(v -> v.stream().mapToDouble(Double::doubleValue).max().orElseThrow()).toArray(), rmd.getMax(), 1e-9);
            // Each window holds five samples per VM.
            assertArrayEquals(new double[] {5, 5}, rmd.getCount(), 1e-9);
        }
        // All sub-prod VMs sit in one resource group: per window, the mean of their averages and
        // the sum of their counts.
        ResponseMetricData group = metrics.stream().filter(d -> d.getGctxIndex() == 1).findFirst().orElseThrow();
        assertEquals(vms.get(0).path("resourceGroup").asText(), group.getSubject().getTags().get(0).getsName());
        // This is a mean of per-VM averages, not of all samples. Two VMs averaging 10 and 30 give
        // 20.
        double[] meanOfAverages = IntStream.range(0, 2).mapToDouble(i -> vms.stream()
                .mapToDouble(vm -> windows(vm, CPU).get(i).stream().mapToDouble(Double::doubleValue).average().orElseThrow()).average().orElseThrow()).toArray();
        assertArrayEquals(meanOfAverages, group.getAvg(), 1e-9);
        // Counts are summed: five per VM in each window.
        assertArrayEquals(new double[] {5.0 * vms.size(), 5.0 * vms.size()}, group.getCount(), 1e-9);
        assertEquals(ST, graph.getTsDetail().getSt());
    }

    @Test
    void rawMetricDataForTheTaggedResources() {
        // No region is given; the tag selects resource group rg-web, and AGGREGATION Maximum asks
        // for per-window maxima.
        GetMetricDataResponseDTO res = service().getMetricsData(null, ST, ET, 300, List.of(List.of(tag("resourceGroup", "rg-web", 1))),
                List.of(), "azure-main", CPU, Map.of(), Map.of("Namespace", VM, "AGGREGATION", "Maximum"));
        assertEquals(200, res.getCode());
        List<JsonNode> expected = resources("sub-prod", VM);
        // The expected set is every sub-prod VM, which here are exactly the VMs in rg-web.
        assertEquals(expected.size(), res.getMetricDataResults().size());
        for (JsonNode vm : expected) {
            // Result ids end with "/" and the VM name.
            MetricDataResultDTO result = res.getMetricDataResults().stream().filter(r -> r.getId().endsWith("/" + vm.path("name").asText())).findFirst().orElseThrow();
            assertEquals("rg-web", result.getLabel());
            assertEquals(windows(vm, CPU).stream().map(w -> w.stream().mapToDouble(Double::doubleValue).max().orElseThrow()).collect(Collectors.toList()), result.getValues());
            // Timestamps mark the start of each window: ST and ST+300 s.
            assertEquals(List.of(Instant.ofEpochMilli(ST), Instant.ofEpochMilli(ST + 300_000)), result.getTimestamps());
        }
    }

    @Test
    void subscriptionMetadata() {
        Map<String, Object> expected = new TreeMap<>();
        data.path("subscriptions").forEach(s -> expected.put(s.path("subscriptionId").asText(), s.path("displayName").asText()));
        // The expected map pairs each subscription id with its display name and is compared as a
        // TreeMap, so map order does not matter.
        assertEquals(expected, new TreeMap<>(service().getCloudMetadata(MetadataType.SUBSCRIPTION)));
    }

    @Test
    void tagKeysAndValuesOfVirtualMachines() {
        TreeSet<String> keys = new TreeSet<>();
        TreeSet<String> envs = new TreeSet<>();
        for (JsonNode vm : resources(null, VM)) {
            // The expected keys are the union of tag names over the VMs of every subscription.
            vm.path("tags").fieldNames().forEachRemaining(keys::add);
            envs.add(vm.path("tags").path("env").asText());
        }
        AzureMetricDataService service = service();
        // The expected values are sorted and unique, so the service has to return keys and values
        // in that form.
        assertEquals(new ArrayList<>(keys), service.getTagKeys(List.of(attr("Namespace", VM))));
        assertEquals(new ArrayList<>(envs), service.getTagValues(List.of(attr("Namespace", VM)), "env"));
    }
}
