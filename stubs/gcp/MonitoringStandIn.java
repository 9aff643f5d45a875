// Stand-in for Google Cloud Monitoring (see the class comment below).
package gcp;

import com.google.api.Metric;
import com.google.api.MetricDescriptor.MetricKind;
import com.google.api.MetricDescriptor.ValueType;
import com.google.api.MonitoredResource;
import com.google.monitoring.v3.Aggregation;
import com.google.monitoring.v3.Aggregation.Aligner;
import com.google.monitoring.v3.Aggregation.Reducer;
import com.google.monitoring.v3.ListTimeSeriesRequest;
import com.google.monitoring.v3.ListTimeSeriesResponse;
import com.google.monitoring.v3.MetricServiceGrpc;
import com.google.monitoring.v3.Point;
import com.google.monitoring.v3.TimeInterval;
import com.google.monitoring.v3.TimeSeries;
import com.google.monitoring.v3.TypedValue;
import com.google.protobuf.Timestamp;

import io.grpc.Server;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Google Cloud Monitoring (monitoring.googleapis.com): the MetricService ListTimeSeries
 * call, served over plaintext gRPC on 127.0.0.1 with the served MetricServiceGrpc service base.
 * It answers from a plain data file of time series (timeseries.txt beside this file, format at its
 * top) and applies the request's project (one the file lacks is refused), filter, interval,
 * per-series aligner and alignment period, cross-series reducer with group-by fields, and view
 * (HEADERS or FULL); points come newest first.
 * Point times in the file are ages in seconds before the load time (floored to a whole minute, see
 * anchor()), so the data stays recent.
 * Start: java gcp.MonitoringStandIn [port [data file]] (test classpath); it prints its port.
 */
public class MonitoringStandIn extends MetricServiceGrpc.MetricServiceImplBase implements AutoCloseable {

	private static final Pattern TOKEN = Pattern.compile("\\s*(\\(|\\)|!=|=|\"(?:[^\"\\\\]|\\\\.)*\"|[A-Za-z0-9_./-]+)");

	/** Each series of the file under its project. */
	private final List<Map.Entry<String, TimeSeries>> series = new ArrayList<>();
	private final long anchor = System.currentTimeMillis() / 60000 * 60;
	private Server server;

	public MonitoringStandIn(Path dataFile) throws IOException {
		for (String line : Files.readAllLines(dataFile)) {
			if (line.isBlank() || line.trim().startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|");
			// Every series is loaded as a DOUBLE GAUGE, so the data file cannot hold the DELTA,
			// CUMULATIVE, INT64 or distribution series that Cloud Monitoring can also return.
			TimeSeries.Builder ts = TimeSeries.newBuilder().setMetricKind(MetricKind.GAUGE).setValueType(ValueType.DOUBLE)
					.setMetric(Metric.newBuilder().setType(f[1].trim()).putAllLabels(labels(f[2])))
					.setResource(MonitoredResource.newBuilder().setType(f[3].trim()).putAllLabels(labels(f[4])));
			TreeMap<Long, Double> points = new TreeMap<>();
			for (String p : f[5].trim().split("\\s+")) {
				String[] kv = p.split("=");
				points.put(anchor - Long.parseLong(kv[0]), Double.parseDouble(kv[1]));
			}
			points.descendingMap().forEach((t, v) -> ts.addPoints(point(t, t, v, false)));
			series.add(Map.entry(f[0].trim(), ts.build()));
		}
	}

	/** Starts the stand-in on 127.0.0.1 (port 0 picks a free one). */
	public static MonitoringStandIn start(int port, Path dataFile) throws IOException {
		MonitoringStandIn standIn = new MonitoringStandIn(dataFile);
		// The service is served over plaintext with no credential check, while
		// monitoring.googleapis.com needs TLS and an OAuth access token.
		standIn.server = NettyServerBuilder.forAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), port))
				.addService(standIn).build().start();
		return standIn;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/gcp/timeseries.txt");
		MonitoringStandIn standIn = start(port, data);
		System.out.println("Cloud Monitoring stand-in listening on 127.0.0.1:" + standIn.port());
		standIn.server.awaitTermination();
	}

	public int port() {
		return server.getPort();
	}

	/** Epoch seconds the file's point ages count back from. */
	public long anchor() {
		return anchor;
	}

	@Override
	public void close() {
		server.shutdownNow();
	}

	@Override
	public void listTimeSeries(ListTimeSeriesRequest req, StreamObserver<ListTimeSeriesResponse> out) {
		try {
			// Every matching series goes into one response, and the request's page size and page
			// token are ignored; Cloud Monitoring pages its results and returns a next page token.
			out.onNext(ListTimeSeriesResponse.newBuilder().addAllTimeSeries(list(req)).build());
			out.onCompleted();
		} catch (IllegalArgumentException e) {
			out.onError(Status.INVALID_ARGUMENT.withDescription(e.getMessage()).asRuntimeException());
		} catch (StatusRuntimeException e) {
			out.onError(e);
		}
	}

	private List<TimeSeries> list(ListTimeSeriesRequest req) {
		String project = req.getName().replaceFirst("^projects/", "");
		if (series.stream().noneMatch(stored -> stored.getKey().equals(project))) {
			throw Status.PERMISSION_DENIED.withDescription("The caller does not have permission on " + req.getName()).asRuntimeException();
		}
		// Only the text metric.type is looked for, so a filter that names it under != or OR gets
		// past this check, while the service requires the filter to pick out one metric type.
		if (!req.getFilter().contains("metric.type")) {
			throw new IllegalArgumentException("The filter must name a metric.type");
		}
		// Only selector = "value" and selector != "value" terms over metric.type,
		// metric.label(s).X, resource.type and resource.label(s).X are parsed, joined by AND, OR
		// and parentheses. Functions such as starts_with, NOT, the : operator and metadata
		// selectors, all of which the service's filter language has, end in INVALID_ARGUMENT here.
		List<String> tokens = tokens(req.getFilter());
		int[] pos = new int[1];
		Predicate<TimeSeries> filter = parse(tokens, pos);
		if (pos[0] < tokens.size()) {
			throw new IllegalArgumentException("Unexpected " + tokens.get(pos[0]) + " in filter");
		}
		long start = req.getInterval().getStartTime().getSeconds();
		long end = req.getInterval().getEndTime().getSeconds();
		Aggregation agg = req.getAggregation();
		long period = Math.max(agg.getAlignmentPeriod().getSeconds(), 1);
		boolean align = agg.getPerSeriesAligner() != Aligner.ALIGN_NONE;
		boolean reduce = agg.getCrossSeriesReducer() != Reducer.REDUCE_NONE;
		if (reduce && !align) {
			throw new IllegalArgumentException("A cross-series reducer needs a per-series aligner");
		}

		List<TimeSeries> result = new ArrayList<>();
		for (Map.Entry<String, TimeSeries> stored : series) {
			TimeSeries ts = stored.getValue();
			if (!project.equals(stored.getKey()) || !filter.test(ts)) {
				continue;
			}
			// Points in (start, end], or at end when start equals end, newest first.
			NavigableMap<Long, Double> in = new TreeMap<>();
			for (Point p : ts.getPointsList()) {
				long t = p.getInterval().getEndTime().getSeconds();
				if (t <= end && (t > start || t == end)) {
					in.put(t, p.getValue().getDoubleValue());
				}
			}
			if (in.isEmpty()) {
				continue;
			}
			TimeSeries.Builder b = ts.toBuilder().clearPoints();
			if (align) {
				b.setValueType(agg.getPerSeriesAligner() == Aligner.ALIGN_COUNT ? ValueType.INT64 : ValueType.DOUBLE);
				alignPoints(in, agg.getPerSeriesAligner(), start, end, period).forEach((t, v) -> b.addPoints(point(t, t, v, b.getValueType() == ValueType.INT64)));
			} else {
				in.descendingMap().forEach((t, v) -> b.addPoints(point(t, t, v, false)));
			}
			result.add(b.build());
		}
		if (reduce) {
			result = reduceSeries(result, agg.getCrossSeriesReducer(), agg.getGroupByFieldsList());
		}
		if (req.getView() == ListTimeSeriesRequest.TimeSeriesView.HEADERS) {
			result.replaceAll(ts -> ts.toBuilder().clearPoints().build());
		}
		return result;
	}

	/** Alignment periods end at end, end - period, ... down to start; empty periods give no point. */
	private static NavigableMap<Long, Double> alignPoints(NavigableMap<Long, Double> in, Aligner aligner, long start, long end, long period) {
		NavigableMap<Long, Double> out = new TreeMap<>();
		for (long pe = end; pe > start || pe == end; pe -= period) {
			List<Double> values = new ArrayList<>(in.subMap(pe - period, false, pe, true).values());
			if (!values.isEmpty()) {
				out.put(pe, combine(aligner.name().substring(6), values));
			}
		}
		return out.descendingMap();
	}

	/** Series with equal values of the group-by fields become one series holding only those labels. */
	private static List<TimeSeries> reduceSeries(List<TimeSeries> aligned, Reducer reducer, List<String> groupBy) {
		Map<List<String>, List<TimeSeries>> groups = new LinkedHashMap<>();
		for (TimeSeries ts : aligned) {
			List<String> key = new ArrayList<>();
			for (String field : groupBy) {
				key.add(field(ts, field));
			}
			groups.computeIfAbsent(key, k -> new ArrayList<>()).add(ts);
		}
		List<TimeSeries> out = new ArrayList<>();
		groups.forEach((key, members) -> {
			TimeSeries first = members.get(0);
			Metric.Builder metric = Metric.newBuilder().setType(first.getMetric().getType());
			MonitoredResource.Builder resource = MonitoredResource.newBuilder().setType(first.getResource().getType());
			for (int i = 0; i < groupBy.size(); i++) {
				String label = groupBy.get(i).replaceFirst("^(metric|resource)\\.labels?\\.", "");
				if (key.get(i) != null && groupBy.get(i).startsWith("metric.")) {
					metric.putLabels(label, key.get(i));
				} else if (key.get(i) != null && groupBy.get(i).startsWith("resource.label")) {
					resource.putLabels(label, key.get(i));
				}
			}
			TreeMap<Long, List<Double>> byTime = new TreeMap<>();
			for (TimeSeries ts : members) {
				for (Point p : ts.getPointsList()) {
					TypedValue v = p.getValue();
					byTime.computeIfAbsent(p.getInterval().getEndTime().getSeconds(), t -> new ArrayList<>())
							.add(v.hasInt64Value() ? v.getInt64Value() : v.getDoubleValue());
				}
			}
			boolean int64 = reducer == Reducer.REDUCE_COUNT || (first.getValueType() == ValueType.INT64 && reducer != Reducer.REDUCE_MEAN);
			TimeSeries.Builder b = TimeSeries.newBuilder().setMetric(metric).setResource(resource)
					.setMetricKind(first.getMetricKind()).setValueType(int64 ? ValueType.INT64 : ValueType.DOUBLE);
			byTime.descendingMap().forEach((t, values) -> b.addPoints(point(t, t, combine(reducer.name().substring(7), values), int64)));
			out.add(b.build());
		});
		return out;
	}

	/**
	 * Only the MEAN, MIN, MAX, SUM and COUNT aligners and reducers are computed. Others that Cloud
	 * Monitoring offers, such as ALIGN_RATE, ALIGN_DELTA or the percentile reducers, give
	 * INVALID_ARGUMENT here.
	 */
	private static double combine(String op, List<Double> values) {
		switch (op) {
			case "MEAN": return values.stream().mapToDouble(Double::doubleValue).average().getAsDouble();
			case "MIN": return values.stream().mapToDouble(Double::doubleValue).min().getAsDouble();
			case "MAX": return values.stream().mapToDouble(Double::doubleValue).max().getAsDouble();
			case "SUM": return values.stream().mapToDouble(Double::doubleValue).sum();
			case "COUNT": return values.size();
			default: throw new IllegalArgumentException("Unsupported aligner or reducer: " + op);
		}
	}

	private static Point point(long start, long end, double value, boolean int64) {
		return Point.newBuilder()
				.setInterval(TimeInterval.newBuilder().setStartTime(Timestamp.newBuilder().setSeconds(start)).setEndTime(Timestamp.newBuilder().setSeconds(end)))
				.setValue(int64 ? TypedValue.newBuilder().setInt64Value((long) value).build() : TypedValue.newBuilder().setDoubleValue(value).build())
				.build();
	}

	/** The value a filter or group-by selector names on a series; null when the series lacks it. */
	private static String field(TimeSeries ts, String selector) {
		Matcher m = Pattern.compile("(metric|resource)\\.(type|labels?\\.(.+))").matcher(selector);
		if (!m.matches()) {
			throw new IllegalArgumentException("Unknown selector: " + selector);
		}
		boolean metric = m.group(1).equals("metric");
		if (m.group(3) == null) {
			return metric ? ts.getMetric().getType() : ts.getResource().getType();
		}
		return (metric ? ts.getMetric().getLabelsMap() : ts.getResource().getLabelsMap()).get(m.group(3));
	}

	private static List<String> tokens(String filter) {
		List<String> tokens = new ArrayList<>();
		Matcher m = TOKEN.matcher(filter);
		int at = 0;
		while (m.find(at) && m.start() == at) {
			tokens.add(m.group(1));
			at = m.end();
		}
		if (!filter.substring(at).isBlank()) {
			throw new IllegalArgumentException("Cannot parse filter at: " + filter.substring(at));
		}
		return tokens;
	}

	/** filter := or (AND or)*; or := term (OR term)*; term := selector (= | !=) "value" | ( filter ) */
	private static Predicate<TimeSeries> parse(List<String> t, int[] pos) {
		return chain(t, pos, "AND", () -> chain(t, pos, "OR", () -> parseTerm(t, pos)));
	}

	private static Predicate<TimeSeries> chain(List<String> t, int[] pos, String op, Supplier<Predicate<TimeSeries>> operand) {
		Predicate<TimeSeries> result = operand.get();
		while (pos[0] < t.size() && t.get(pos[0]).equals(op)) {
			pos[0]++;
			result = op.equals("AND") ? result.and(operand.get()) : result.or(operand.get());
		}
		return result;
	}

	private static Predicate<TimeSeries> parseTerm(List<String> t, int[] pos) {
		if (pos[0] < t.size() && t.get(pos[0]).equals("(")) {
			pos[0]++;
			Predicate<TimeSeries> inner = parse(t, pos);
			if (pos[0] >= t.size() || !t.get(pos[0]++).equals(")")) {
				throw new IllegalArgumentException("Missing ) in filter");
			}
			return inner;
		}
		if (pos[0] + 2 >= t.size()) {
			throw new IllegalArgumentException("Incomplete filter");
		}
		String selector = t.get(pos[0]);
		String op = t.get(pos[0] + 1);
		String value = t.get(pos[0] + 2);
		pos[0] += 3;
		if (!value.startsWith("\"") || !(op.equals("=") || op.equals("!="))) {
			throw new IllegalArgumentException("Expected selector = \"value\" at " + selector);
		}
		String literal = value.substring(1, value.length() - 1).replaceAll("\\\\(.)", "$1");
		field(TimeSeries.getDefaultInstance(), selector);
		return ts -> literal.equals(field(ts, selector)) == op.equals("=");
	}

	private static Map<String, String> labels(String field) {
		Map<String, String> labels = new LinkedHashMap<>();
		for (String kv : field.trim().split(",")) {
			if (kv.contains("=")) {
				labels.put(kv.substring(0, kv.indexOf('=')).trim(), kv.substring(kv.indexOf('=') + 1).trim());
			}
		}
		return labels;
	}
}
