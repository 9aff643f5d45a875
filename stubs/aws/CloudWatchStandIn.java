// Stand-in for Amazon CloudWatch (see the class comment below).
package aws;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.cbor.CBORFactory;
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Amazon CloudWatch (the monitoring service reached by the AWS SDK v2
 * CloudWatchAsyncClient). It listens on 127.0.0.1 and speaks what the SDK sends: Smithy RPC v2 CBOR,
 * POST /service/GraniteServiceVersion20100801/operation/&lt;Operation&gt; with CBOR bodies. It answers
 * ListMetrics and GetMetricData from a plain data file (see cloudwatch-data.txt beside it), computing
 * the statistics of each period from the stored datapoints.
 *
 * Requests are taken from an access key listed in the data file and for a region the data file has
 * metrics in (both read from the SigV4 Authorization header); anything else is refused with 403
 * UnrecognizedClientException, as CloudWatch refuses keys it does not know.
 *
 * Start: java aws.CloudWatchStandIn [dataFile] [port]; point the SDK at it with
 * AWS_ENDPOINT_URL_CLOUDWATCH=http://127.0.0.1:port (or -Daws.endpointUrlCloudWatch=...).
 */
public class CloudWatchStandIn {

	private static final String PATH_PREFIX = "/service/GraniteServiceVersion20100801/operation/";
	private static final Pattern CREDENTIAL = Pattern.compile("Credential=([^/]+)/[^/]+/([^/]+)/");

	/** One metric of the data file with its datapoints (epoch seconds to value). */
	record Metric(String region, String namespace, String name, Map<String, String> dims, TreeMap<Long, List<Double>> points) {
	}

	private final ObjectMapper cbor = new ObjectMapper(new CBORFactory());
	private final Set<String> keys = new HashSet<>();
	private final List<Metric> metrics = new ArrayList<>();
	private HttpServer server;

	/**
	 * Data file lines (blank lines and lines starting with # are skipped):
	 * key ACCESS_KEY_ID
	 * metric REGION NAMESPACE METRIC_NAME DIMS TIME=VALUE ...
	 * DIMS is Name=Value,Name=Value or "-" for none. TIME is epoch seconds, or a negative number of
	 * seconds before the file is loaded.
	 */
	public CloudWatchStandIn(Path dataFile) throws IOException {
		long now = Instant.now().getEpochSecond();
		for (String line : Files.readAllLines(dataFile)) {
			String[] f = line.trim().split("\\s+");
			if (f[0].equals("key")) {
				keys.add(f[1]);
			} else if (f[0].equals("metric")) {
				Map<String, String> dims = new LinkedHashMap<>();
				if (!f[4].equals("-")) {
					for (String d : f[4].split(",")) {
						dims.put(d.substring(0, d.indexOf('=')), d.substring(d.indexOf('=') + 1));
					}
				}
				TreeMap<Long, List<Double>> points = new TreeMap<>();
				for (int i = 5; i < f.length; i++) {
					long t = Long.parseLong(f[i].substring(0, f[i].indexOf('=')));
					points.computeIfAbsent(t < 0 ? now + t : t, k -> new ArrayList<>()).add(Double.parseDouble(f[i].substring(f[i].indexOf('=') + 1)));
				}
				metrics.add(new Metric(f[1], f[2], f[3], dims, points));
			}
		}
	}

	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getPath();
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			Matcher m = CREDENTIAL.matcher(auth == null ? "" : auth);
			String region = m.find() ? m.group(2) : null;
			// Only the access key id and the region are read from the Authorization header, and
			// the signature is never checked, while CloudWatch verifies the SigV4 signature. A
			// region with no metrics in the file is also refused here, though CloudWatch answers
			// in any region it serves.
			if (region == null || !keys.contains(m.group(1)) || metrics.stream().noneMatch(x -> x.region().equals(region))) {
				reply(ex, 403, error("UnrecognizedClientException", "The security token included in the request is invalid."));
				return;
			}
			Map<?, ?> req = body.length == 0 ? Map.of() : cbor.readValue(body, Map.class);
			if (!"POST".equals(ex.getRequestMethod()) || !path.startsWith(PATH_PREFIX)) {
				reply(ex, 404, error("UnknownOperationException", path));
				return;
			}
			switch (path.substring(PATH_PREFIX.length())) {
			case "ListMetrics":
				reply(ex, 200, listMetrics(region, req));
				break;
			case "GetMetricData":
				reply(ex, 200, getMetricData(region, req));
				break;
			default:
				reply(ex, 400, error("UnknownOperationException", path));
			}
		} catch (IllegalArgumentException e) {
			reply(ex, 400, error("InvalidParameterValue", e.getMessage()));
		} finally {
			ex.close();
		}
	}

	/** Metrics of the region matching the optional Namespace, MetricName and Dimensions filters. */
	private Map<String, Object> listMetrics(String region, Map<?, ?> req) {
		List<Object> out = new ArrayList<>();
		// Every match is returned in one reply, with NextToken and RecentlyActive ignored, whereas
		// CloudWatch pages ListMetrics at 500 metrics and lists only metrics with data from the
		// past two weeks.
		for (Metric m : metrics) {
			if (m.region().equals(region) && matches(req.get("Namespace"), m.namespace()) && matches(req.get("MetricName"), m.name())
					&& dimsMatch((List<?>) req.get("Dimensions"), m.dims(), false)) {
				out.add(metricShape(m));
			}
		}
		return Map.of("Metrics", out);
	}

	/** One result per query: the statistic of each period holding datapoints in [StartTime, EndTime). */
	private Map<String, Object> getMetricData(String region, Map<?, ?> req) {
		long st = ((Number) req.get("StartTime")).longValue();
		long et = ((Number) req.get("EndTime")).longValue();
		boolean ascending = "TimestampAscending".equals(req.get("ScanBy"));
		List<Object> results = new ArrayList<>();
		for (Object q : (List<?>) req.get("MetricDataQueries")) {
			Map<?, ?> query = (Map<?, ?>) q;
			Map<?, ?> stat = (Map<?, ?>) query.get("MetricStat");
			// Metric math Expression queries, which CloudWatch accepts, are refused here with 400
			// InvalidParameterValue.
			if (stat == null) {
				throw new IllegalArgumentException("Only MetricStat queries are served, not expressions");
			}
			Map<?, ?> metric = (Map<?, ?>) stat.get("Metric");
			long period = ((Number) stat.get("Period")).longValue();
			String statName = (String) stat.get("Stat");
			TreeMap<Long, List<Double>> buckets = new TreeMap<>();
			for (Metric m : metrics) {
				if (m.region().equals(region) && m.namespace().equals(metric.get("Namespace")) && m.name().equals(metric.get("MetricName"))
						&& dimsMatch((List<?>) metric.get("Dimensions"), m.dims(), true)) {
					m.points().subMap(st, et).forEach((t, v) -> buckets.computeIfAbsent(t - Math.floorMod(t, period), k -> new ArrayList<>()).addAll(v));
				}
			}
			List<Object> times = new ArrayList<>();
			List<Object> values = new ArrayList<>();
			(ascending ? buckets : buckets.descendingMap()).forEach((t, v) -> {
				times.add(Instant.ofEpochSecond(t));
				values.add(statistic(statName, v));
			});
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("Id", query.get("Id"));
			r.put("Label", query.get("Label") != null ? query.get("Label") : metric.get("MetricName"));
			r.put("Timestamps", times);
			r.put("Values", values);
			// StatusCode is always Complete and no NextToken is returned, while CloudWatch may
			// answer PartialData with a token once MaxDatapoints is reached.
			r.put("StatusCode", "Complete");
			results.add(r);
		}
		return Map.of("MetricDataResults", results, "Messages", List.of());
	}

	private static double statistic(String stat, List<Double> v) {
		switch (stat) {
		case "Average":
			return v.stream().mapToDouble(Double::doubleValue).average().orElse(0);
		case "Sum":
			return v.stream().mapToDouble(Double::doubleValue).sum();
		case "Minimum":
			return v.stream().min(Comparator.naturalOrder()).orElse(0.0);
		case "Maximum":
			return v.stream().max(Comparator.naturalOrder()).orElse(0.0);
		case "SampleCount":
			return v.size();
		// Percentiles such as p99 and the other extended statistics, which CloudWatch computes,
		// are refused here.
		default:
			throw new IllegalArgumentException("Unsupported statistic " + stat);
		}
	}

	private static boolean matches(Object wanted, String actual) {
		return wanted == null || wanted.equals(actual);
	}

	/**
	 * ListMetrics filters (exact = false) need each named dimension present, with the value when one
	 * is given; GetMetricData (exact = true) names a metric by exactly its dimensions.
	 */
	private static boolean dimsMatch(List<?> wanted, Map<String, String> dims, boolean exact) {
		List<?> w = wanted == null ? List.of() : wanted;
		if (exact && w.size() != dims.size()) {
			return false;
		}
		for (Object o : w) {
			Map<?, ?> d = (Map<?, ?>) o;
			if (!dims.containsKey(d.get("Name")) || !matches(d.get("Value"), dims.get(d.get("Name")))) {
				return false;
			}
		}
		return true;
	}

	private static Map<String, Object> metricShape(Metric m) {
		List<Object> dims = new ArrayList<>();
		m.dims().forEach((k, v) -> dims.add(Map.of("Name", k, "Value", v)));
		return Map.of("Namespace", m.namespace(), "MetricName", m.name(), "Dimensions", dims);
	}

	private static Map<String, Object> error(String code, String message) {
		return Map.of("__type", "com.amazonaws.cloudwatch#" + code, "message", message);
	}

	private void reply(HttpExchange ex, int status, Map<String, Object> body) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (CBORGenerator g = (CBORGenerator) cbor.getFactory().createGenerator(bytes)) {
			write(g, body);
		}
		ex.getResponseHeaders().set("Content-Type", "application/cbor");
		ex.getResponseHeaders().set("smithy-protocol", "rpc-v2-cbor");
		ex.sendResponseHeaders(status, bytes.size());
		ex.getResponseBody().write(bytes.toByteArray());
	}

	/** Writes maps, lists, strings and numbers; an Instant becomes a CBOR epoch timestamp (tag 1). */
	private static void write(CBORGenerator g, Object o) throws IOException {
		if (o instanceof Map<?, ?> map) {
			g.writeStartObject();
			for (Map.Entry<?, ?> e : map.entrySet()) {
				g.writeFieldName((String) e.getKey());
				write(g, e.getValue());
			}
			g.writeEndObject();
		} else if (o instanceof List<?> list) {
			g.writeStartArray();
			for (Object e : list) {
				write(g, e);
			}
			g.writeEndArray();
		} else if (o instanceof Instant t) {
			g.writeTag(1);
			g.writeNumber(t.getEpochSecond());
		} else if (o instanceof Double d) {
			g.writeNumber(d);
		} else {
			g.writeString(String.valueOf(o));
		}
	}

	public static void main(String[] args) throws IOException {
		CloudWatchStandIn standIn = new CloudWatchStandIn(Paths.get(args.length > 0 ? args[0] : "stubs/aws/cloudwatch-data.txt"));
		System.out.println("CloudWatch stand-in listening on 127.0.0.1:" + standIn.start(args.length > 1 ? Integer.parseInt(args[1]) : 0));
	}
}
