// Stand-in for the TSDB server (stubs/tsdb): metric lists for panels (opcodes 6, 7 and 8).
package tsdb;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Request (MetaDataRequestHandler): st, et, viewBy, limit (8 only), id lengths, preset, then per
 * opcode the fixed fields and variable data that handler writes. 6 lists the group's metrics
 * (all when none are named) for the subjects matching the tags; 7 lists those of each lookup
 * index; 8 lists the subjects whose samples of one metric follow the baseline, pMatch being the
 * correlation in percent, at least the threshold, at most limit of them. An optional metric
 * filter keeps the entries whose mean over [st, et) passes it.
 * Reply (MetaDataResponseHandler): count, response times, per entry a 24-byte global metric id,
 * subject levels, the three measure entries, gTags and pMatch, then an etag.
 */
class MetaDataOp implements OpHandler {
	private final TsdbData data;

	MetaDataOp(TsdbData data) {
		this.data = data;
	}

	/** One entry of the reply, with its mean over the window for filters. */
	record Entry(TsdbData.Group g, TsdbData.Metric m, TsdbData.Subject s, int pMatch, double mean) { }

	/** Metric filter as writeMetricFilter sends it: type mask, operator, 6 reserved, two bounds. */
	record Filter(int opt, double v1, double v2) { }

	@Override
	public void handle(Request req, Reply reply) throws TsdbError {
		short op = req.opcode;
		long st = req.i32() & 0xffffffffL, et = req.i32() & 0xffffffffL;
		req.i32(); // viewBy
		int limit = req.i16();
		req.skip(2);
		int cidLen = req.u8(), appLen = req.u8();
		req.u8(); // preset
		int tagCount = 0, indices = 0, threshold = 0;
		boolean hasFilter;
		if (op == 6) {
			tagCount = req.u8();
			req.u8();
			hasFilter = req.u8() == 1;
			req.skip(2);
		} else {
			hasFilter = (req.u8() & 1) == 1 && op == 7;
			indices = req.i16();
			threshold = op == 8 ? req.bb.get() : 0;
			req.skip(op == 8 ? 1 : 2);
		}
		req.skip(cidLen + appLen);
		Filter filter = null;
		if (hasFilter && op == 6) filter = readFilter(req);
		if (op == 7) {
			if (hasFilter) filter = readFilter(req);
			tagCount = req.u8();
		}
		double[] baseline = new double[op == 8 ? req.i16() : 0];
		for (int i = 0; i < baseline.length; i++)
			baseline[i] = req.f64();
		if (op == 8) tagCount = req.u8();
		boolean twoBytes = req.version == 3;
		List<String[]> tags = req.subjectTags(tagCount, twoBytes);

		List<Entry> entries = new ArrayList<>();
		if (op == 6 || op == 8) {
			if (op == 8) { req.gTags(); req.u8(); }
			TsdbData.Group g = readGroup(req);
			if (op == 6) req.gTags();
			req.enc(false); // "Metric"
			List<TsdbData.Metric> metrics = op == 6 ? readMetrics(req, g) : List.of(readMetric(req, g));
			add(entries, g, metrics, tags, st, et, baseline, threshold);
		} else {
			req.gTags();
			req.mAttr();
		}
		for (int i = 0; i < indices; i++) {
			List<String[]> indexTags = req.subjectTags(req.u8(), twoBytes);
			req.gTags();
			req.u8();
			TsdbData.Group g = readGroup(req);
			req.enc(false);
			add(entries, g, readMetrics(req, g), indexTags, st, et, new double[0], 0);
		}
		if (filter != null) entries = apply(filter, entries);
		if (op == 8) {
			entries.sort(Comparator.comparingInt(Entry::pMatch).reversed());
			if (entries.size() > limit) entries = entries.subList(0, limit);
		}

		reply.rtHeader(false).count(entries.size()).rtTimes();
		StringBuilder etag = new StringBuilder();
		for (Entry e : entries) {
			reply.bytes(data.glbMetricId(e.g.mgId, e.m.id, e.s)).u8(e.s.path.size());
			for (int l = 0; l < e.s.path.size(); l++)
				reply.str1(e.g.levels.get(l)).str1(e.s.path.get(l));
			TsdbData.MgType type = data.mgType(e.g.mgTypeId);
			reply.u8(3).str1("MGType").str1(type == null ? "" : type.name).i32(e.g.mgTypeId);
			reply.str1("MGroup").str1(e.g.name).i32(e.g.mgId).str1("Metric").str1(e.m.name).i32(e.m.id);
			reply.gTagSequence(e.s.gTags).u8(e.pMatch);
			etag.append(e.g.mgId).append(e.m.id).append(e.s.key());
		}
		reply.str1(Integer.toHexString(etag.toString().hashCode()));
	}

	static Filter readFilter(Request req) {
		req.u8();
		int opt = req.bb.get();
		req.skip(6);
		return new Filter(opt, req.f64(), req.f64());
	}

	private TsdbData.Group readGroup(Request req) throws TsdbError {
		req.enc(false);
		req.enc(false);
		req.i32();
		req.enc(false);
		String mg = req.enc(false);
		return data.group(req.i32(), mg);
	}

	/** A metric count, then name and id per metric; none means all of the group's metrics. */
	private List<TsdbData.Metric> readMetrics(Request req, TsdbData.Group g) throws TsdbError {
		int n = req.u8();
		List<TsdbData.Metric> metrics = new ArrayList<>();
		for (int i = 0; i < n; i++)
			metrics.add(readMetric(req, g));
		return n == 0 ? g.metrics : metrics;
	}

	private TsdbData.Metric readMetric(Request req, TsdbData.Group g) throws TsdbError {
		String name = req.enc(false);
		return data.metric(g, req.i32(), name);
	}

	private void add(List<Entry> entries, TsdbData.Group g, List<TsdbData.Metric> metrics, List<String[]> tags, long st, long et,
			double[] baseline, int threshold) throws TsdbError {
		List<TsdbData.Subject> subjects = data.matching(g, tags);
		if (subjects.isEmpty())
			throw TsdbError.notFound("Subject " + String.join(">", tags.stream().map(t -> t[1]).toList()) + " of group " + g.mgId);
		for (TsdbData.Subject s : subjects) {
			for (TsdbData.Metric m : metrics) {
				TsdbData.Series series = data.series(g.mgId, s, m.id);
				if (series == null) continue;
				List<double[]> window = TsdbData.window(series, st, et);
				double mean = window.stream().mapToDouble(p -> p[1]).average().orElse(Double.NaN);
				int pMatch = baseline.length == 0 ? -1 : (int) Math.round(100 * correlation(baseline, window));
				if (baseline.length == 0 || pMatch >= threshold)
					entries.add(new Entry(g, m, s, pMatch, mean));
			}
		}
	}

	private static double correlation(double[] a, List<double[]> window) {
		int n = Math.min(a.length, window.size());
		double ma = 0, mb = 0;
		for (int i = 0; i < n; i++) { ma += a[i] / n; mb += window.get(i)[1] / n; }
		double cov = 0, va = 0, vb = 0;
		for (int i = 0; i < n; i++) {
			double da = a[i] - ma, db = window.get(i)[1] - mb;
			cov += da * db; va += da * da; vb += db * db;
		}
		return va == 0 || vb == 0 ? 0 : cov / Math.sqrt(va * vb);
	}

	/** Operators as TSDBUtils.findMtOperatorType numbers them; 7 and 8 keep the top/bottom val1. */
	static List<Entry> apply(Filter f, List<Entry> entries) {
		if (f.opt == 7 || f.opt == 8) {
			List<Entry> sorted = new ArrayList<>(entries);
			sorted.sort(f.opt == 7 ? Comparator.comparingDouble(Entry::mean).reversed() : Comparator.comparingDouble(Entry::mean));
			return sorted.subList(0, Math.min((int) f.v1, sorted.size()));
		}
		List<Entry> kept = new ArrayList<>();
		for (Entry e : entries) {
			double v = e.mean;
			boolean pass = switch (f.opt) {
				case 1 -> v == f.v1;
				case 2 -> v > f.v1;
				case 3 -> v >= f.v1;
				case 4 -> v < f.v1;
				case 5 -> v <= f.v1;
				case 6 -> v >= f.v1 && v <= f.v2;
				default -> true;
			};
			if (pass) kept.add(e);
		}
		return kept;
	}
}
