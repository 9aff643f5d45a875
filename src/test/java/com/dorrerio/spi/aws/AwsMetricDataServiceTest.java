/*
 * Writes a data file of CloudWatch datapoints, serves it on a local port, and points the AWS SDK's
 * CloudWatch endpoint there through a system property. It then checks AwsMetricDataService for
 * authentication results, credential-file lookup, hierarchy, aggregated and raw metric data, and
 * tag keys and values. The property has to be set before any service is built, so start() sets it
 * first. Most tests share the one service built there, which is bound to account "acct" in
 * us-east-1.
 */
package com.dorrerio.spi.aws;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import aws.CloudWatchStandIn;
import com.dorrerio.CloudDataSource;
import com.dorrerio.DataSource;
import com.dorrerio.aws.model.AwsCredentialFile;
import com.dorrerio.aws.model.AwsDataSource;
import com.dorrerio.aws.model.AwsDataSourceProxy;
import com.dorrerio.aws.model.AwsKey;
import com.dorrerio.common.constant.OperationType;
import com.dorrerio.spi.aws.service.AwsMetricDataService;
import com.dorrerio.spi.dto.GetMetricDataResponseDTO;
import com.dorrerio.tsdb.dto.common.MAttrCtx;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.data.DataContextRequestDTO;
import com.dorrerio.tsdb.dto.data.ResponseGraphData;
import com.dorrerio.tsdb.dto.data.ResponseMetricData;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalNodeDTO;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalRequestDTO;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** AwsMetricDataService against the CloudWatch stand-in, on datapoints written here. */
class AwsMetricDataServiceTest {

	/** A minute-aligned hour ago: i-1 has 10 and 20 in its first minute and 30 in the second, i-2 has 40 and 50. */
	static final long B = Instant.now().getEpochSecond() / 3600 * 3600 - 3600;
	static final ObjectMapper json = new ObjectMapper();
	static CloudWatchStandIn standIn;
	static AwsMetricDataService service;

	@BeforeAll
	static void start() throws Exception {
		// One line names the accepted access key; each metric line gives region, namespace, metric
		// name, dimensions, then timestamp=value pairs in epoch seconds.
		Path data = Files.createTempFile("cloudwatch", ".txt");
		Files.writeString(data, String.join("\n", "key AKIATEST",
				"metric us-east-1 AWS/EC2 CPUUtilization InstanceId=i-1,InstanceType=t3 " + B + "=10 " + (B + 30) + "=20 " + (B + 60) + "=30",
				"metric us-east-1 AWS/EC2 CPUUtilization InstanceId=i-2,InstanceType=m5 " + B + "=40 " + (B + 60) + "=50",
				"metric us-east-1 AWS/EC2 NetworkIn InstanceId=i-3 " + B + "=1",
				"metric us-east-1 AWS/RDS CPUUtilization DBInstanceIdentifier=db-1 " + B + "=5"));
		standIn = new CloudWatchStandIn(data);
		// start(0) binds any free port and returns it.
		System.setProperty("aws.endpointUrlCloudWatch", "http://127.0.0.1:" + standIn.start(0));
		service = new AwsMetricDataService(dataSource("acct", "us-east-1"));
	}

	@AfterAll
	static void stop() {
		standIn.stop();
	}

	/**
	 * Every data source uses the access key named in the data file and the CREATE operation.
	 */
	static CloudDataSource<DataSource> dataSource(String name, String region) {
		AwsDataSource ds = new AwsDataSource();
		ds.setName(name);
		ds.setSelectAuthMechanismOpt("access_key");
		AwsKey key = new AwsKey();
		key.setAccessKey("AKIATEST");
		key.setSecretKey("secret");
		ds.setAwsKey(key);
		ds.getRegions().add(region);
		return new CloudDataSource<>(ds, OperationType.CREATE);
	}

	/**
	 * The metric name goes under CPMName and the level order of the hierarchy under DimensionMap.
	 */
	static List<MAttrCtx> attrs(String cpmName, String dimensionMap) throws Exception {
		return List.of(json.readValue("{\"key\":\"CPMName\",\"value\":\"" + cpmName + "\"}", MAttrCtx.class),
				json.readValue("{\"key\":\"DimensionMap\",\"value\":\"" + dimensionMap + "\"}", MAttrCtx.class));
	}

	@Test
	void authenticationCreateAnswers201() {
		// Adding proxy settings leaves the result at 201.
		assertEquals(201, service.authentication(dataSource("acct", "us-east-1"), OperationType.CREATE).getConnectionStatus().getHttpCode());
		CloudDataSource<DataSource> proxied = dataSource("acct-proxied", "us-east-1");
		AwsDataSourceProxy proxy = new AwsDataSourceProxy();
		proxy.setProxyhost("proxy.local");
		proxy.setProxyPort(3128);
		proxy.setProxyUserName("user");
		proxy.setProxyPassword("password");
		((AwsDataSource) proxied.getDataSource()).setProxy(proxy);
		assertEquals(201, new AwsMetricDataService(proxied).authentication(proxied, OperationType.CREATE).getConnectionStatus().getHttpCode());
	}

	@Test
	void regionWhoseProbeFailsGives401() {
		// The data file holds no eu-west-3 metrics, and authentication there answers 401.
		AwsMetricDataService other = new AwsMetricDataService(dataSource("acct-eu", "eu-west-3"));
		assertEquals(401, other.authentication(dataSource("acct-eu", "eu-west-3"), OperationType.CREATE).getConnectionStatus().getHttpCode());
	}

	@Test
	void credentialFileGivesTheKeysOfItsPath() throws Exception {
		// A credentials file in INI form with a default profile.
		Path file = Files.writeString(Files.createTempFile("credentials", ""), "[default]\naws_access_key_id = AKIAFILE\naws_secret_access_key = s\n");
		AwsDataSource ds = new AwsDataSource();
		ds.setCredentialFile(new AwsCredentialFile());
		ds.getCredentialFile().setFileName(file.getFileName().toString());
		ds.getCredentialFile().setFilePath(file.toString());
		assertEquals("AKIAFILE", ds.getCredentialProvider("us-east-1").resolveCredentials().accessKeyId());
	}

	@Test
	void missingCredentialFileGives401() {
		CloudDataSource<DataSource> cds = dataSource("acct-file", "us-east-1");
		AwsDataSource ds = (AwsDataSource) cds.getDataSource();
		// The credential_file mechanism pointing at a file that does not exist answers 401.
		ds.setSelectAuthMechanismOpt("credential_file");
		ds.setCredentialFile(new AwsCredentialFile());
		ds.getCredentialFile().setFileName("no-such-credentials");
		assertEquals(401, new AwsMetricDataService(cds).authentication(cds, OperationType.CREATE).getConnectionStatus().getHttpCode());
	}

	@Test
	void hierarchyListsTheInstancesOfTheMetric() throws Exception {
		HierarchicalRequestDTO req = json.readValue("{\"accountName\":\"acct\",\"namespace\":[\"AWS/EC2\"],\"subject\":{\"tags\":["
				+ "{\"key\":\"Account\",\"value\":\"acct\",\"mode\":1},{\"key\":\"Region\",\"mode\":2},{\"key\":\"Instance\",\"mode\":2}]}}", HierarchicalRequestDTO.class);
		req.setmAttr(attrs("CPUUtilization", "account>region>InstanceId"));
		HierarchicalNodeDTO account = service.getMetricHierarchy(req).getHierarchy().get(0);
		HierarchicalNodeDTO region = account.getSubjects().get(0);
		assertEquals("acct/us-east-1", account.getVector() + "/" + region.getVector());
		// Only the EC2 CPUUtilization instances appear; i-3 (NetworkIn) and db-1 (RDS) are left
		// out.
		assertEquals(List.of("i-1", "i-2"), region.getSubjects().stream().map(HierarchicalNodeDTO::getVector).collect(Collectors.toList()));
	}

	@Test
	void metricDataPerInstanceAndGroupedByRegion() throws Exception {
		String subject = "\"subject\":{\"tags\":[{\"key\":\"Region\",\"value\":\"us-east-1\",\"mode\":1},{\"key\":\"Instance\",\"value\":\"i-1|i-2\",\"mode\":4}]},\"namespace\":[\"AWS/EC2\"]";
		// The range runs from B to B+120 s in 60-second buckets, so there are two points. Times
		// are in milliseconds. The second context repeats the subject but groups by Region.
		DataContextRequestDTO req = json.readValue("{\"dataFilter\":[0,1,2,3],\"duration\":{\"st\":" + B * 1000 + ",\"et\":" + (B + 120) * 1000 + ",\"viewBy\":60},"
				+ "\"dataCtx\":{\"gCtx\":[{" + subject + ",\"mOpSpec\":{}},{" + subject + ",\"mOpSpec\":{\"grpBySubCount\":[{\"key\":\"Region\"}]}}]}}", DataContextRequestDTO.class);
		for (int i = 0; i < 2; i++) {
			req.getDataCtx().getgCtx()[i].setmAttr(attrs("CPUUtilization", "region>InstanceId"));
		}
		ResponseGraphData graph = service.getMetricsData(req).getGrpData().getMFrequency().get(0);
		assertEquals(B * 1000, graph.getTsDetail().getSt());
		assertEquals(2, graph.getTsDetail().getCount());
		// Sorting on the context index followed by the name puts context 0's i-1 and i-2 first and
		// the region group at index 2.
		List<ResponseMetricData> byName = graph.getData().stream().sorted(Comparator.comparing(d -> d.getGctxIndex() + d.getSubject().getTags().get(0).getsName()))
				.collect(Collectors.toList());
		ResponseMetricData i1 = byName.get(0);
		assertEquals("us-east-1>i-1", i1.getSubject().getTags().get(0).getsName());
		// For i-1, minute one holds 10 and 20, giving avg 15, min 10, max 20 and count 2. Minute
		// two holds only 30, giving 30, 30, 30 and count 1. The sum counts are running totals: 2,
		// then 2+1=3.
		assertArrayEquals(new double[][] { { 15, 30 }, { 10, 30 }, { 20, 30 }, { 2, 1 }, { 2, 3 } }, series(i1));
		// Grouped by region: the instances' averages averaged, minimums and maximums kept, counts added.
		ResponseMetricData region = byName.get(2);
		assertEquals("us-east-1", region.getSubject().getTags().get(0).getsName());
		// Minute one has averages 15 (i-1) and 40 (i-2), so (15+40)/2=27.5; the min is 10, the max
		// 40, and the count 2+1=3. Minute two has (30+50)/2=40, min 30, max 50 and count 2. The
		// running sum counts are 3 and 5.
		assertArrayEquals(new double[][] { { 27.5, 40 }, { 10, 30 }, { 40, 50 }, { 3, 2 }, { 3, 5 } }, series(region));
	}

	static double[][] series(ResponseMetricData d) {
		// The rows follow the order of the expected arrays: avg, min, max, count, sumCount.
		return new double[][] { d.getAvg(), d.getMin(), d.getMax(), d.getCount(), d.getSumCount() };
	}

	@Test
	void rawMetricDataGivesAveragesWithTimestamps() throws Exception {
		SubjectTags tag = json.readValue("{\"key\":\"InstanceId\",\"value\":\"i-1\"}", SubjectTags.class);
		// A raw query for i-1 returns per-minute averages, 15 and 30, stamped with the start of
		// each bucket.
		GetMetricDataResponseDTO res = service.getMetricsData("us-east-1", B * 1000, (B + 120) * 1000, 60, List.of(List.of(tag)), List.of("AWS/EC2"), "acct",
				"CPUUtilization", null, null);
		assertEquals(200, res.getCode());
		assertEquals(1, res.getMetricDataResults().size());
		assertEquals("i-1", res.getMetricDataResults().get(0).getId());
		assertEquals(List.of(15.0, 30.0), res.getMetricDataResults().get(0).getValues());
		assertEquals(List.of(Instant.ofEpochSecond(B), Instant.ofEpochSecond(B + 60)), res.getMetricDataResults().get(0).getTimestamps());
	}

	@Test
	void tagKeysAndValuesOfTheMetric() throws Exception {
		List<MAttrCtx> attrs = attrs("CPUUtilization", "region>InstanceId");
		// The keys come from CPUUtilization in every namespace (RDS adds DBInstanceIdentifier),
		// while the InstanceId values leave out i-3, which has only NetworkIn.
		assertEquals(Set.of("InstanceId", "InstanceType", "DBInstanceIdentifier"), Set.copyOf(service.getTagKeys(attrs)));
		assertEquals(Set.of("i-1", "i-2"), Set.copyOf(service.getTagValues(attrs, "InstanceId")));
	}
}
