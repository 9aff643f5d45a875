// Stand-in for the TSDB server (stubs/tsdb): metric data (opcode 10), as DATA_AND_TREE_LAYOUTS.md lays it out.
package tsdb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Request (DataRequestHandler): st, et, viewBy, phase, data filter, metric count, metric offset,
 * preset, event day, limit, id lengths, the ids, then per graph context its subject tags, measure,
 * gTags and metric op spec (TSDBUtils.writeMetricOpSpec).
 * Each graph context selects one metric of one group for the subjects matching its tags ("*" any),
 * at most limit of them (0: all); samples in [st - time shift, et - time shift) are rolled up into
 * viewBy-second buckets (viewBy 0: the series' own step). A group, metric or subject not held is
 * an error.
 * Reply (DataResponseHandler): one frequency block holding a record per selected series.
 */
class DataOp implements OpHandler {
	static final int OPCODE = 10;
	/** The value the service's code uses for a sample that has no value. */
	static final double NO_VALUE = -1.23456789E8;

	private final TsdbData data;

	DataOp(TsdbData data) {
		this.data = data;
	}

	private record Selected(TsdbData.Group g, TsdbData.Subject s, TsdbData.Metric m, List<double[]> samples) { }

	@Override
	public void handle(Request req, Reply reply) throws TsdbError {
		long st = req.i32() & 0xffffffffL, et = req.i32() & 0xffffffffL;
		int viewBy = req.i32();
		req.skip(4); // phase id, reserved
		int kinds = req.i16() & 0x3f;
		int mtCount = req.i16(), mtOffset = req.i16();
		req.skip(2); // preset, event day
		int limit = req.i16();
		req.bb.position(mtOffset);

		List<Selected> selected = new ArrayList<>();
		long newest = 0;
		for (int i = 0; i < mtCount; i++) {
			List<String[]> tags = req.subjectTags(req.u8(), req.version == 3);
			var measure = req.measure(req.u8());
			req.gTags();
			int timeShift = readOpSpecTimeShift(req);
			TsdbData.Group g = data.group((Integer) measure.get("mgroup")[1], (String) measure.get("mgroup")[0]);
			TsdbData.Metric m = data.metric(g, (Integer) measure.get("metric")[1], (String) measure.get("metric")[0]);
			List<TsdbData.Subject> subjects = data.matching(g, tags);
			if (subjects.isEmpty())
				throw TsdbError.notFound("Subject " + String.join(">", tags.stream().map(t -> t[1]).toList()) + " of group " + g.mgId);
			for (TsdbData.Subject s : subjects) {
				TsdbData.Series series = data.series(g.mgId, s, m.id);
				if (series == null || limit > 0 && selected.stream().filter(x -> x.m == m && x.g == g).count() >= limit) continue;
				if (viewBy <= 0) viewBy = series.step;
				newest = Math.max(newest, series.t0 + (long) series.step * series.values.length);
				List<double[]> samples = TsdbData.window(series, st - timeShift, et - timeShift);
				samples.forEach(p -> p[0] += timeShift);
				selected.add(new Selected(g, s, m, samples));
			}
		}
		int buckets = viewBy <= 0 ? 0 : (int) ((et - st + viewBy - 1) / viewBy);
		int valueKinds = kinds == 0 ? 0x3f : kinds;

		reply.rtHeader(true).u8(et > newest ? 1 : 0).i16(1).i16(selected.size()).skip(2).rtTimes();
		reply.i32((int) st).i32(viewBy).i16(selected.size()).i16(buckets);
		for (Selected x : selected)
			writeRecord(reply, x, st, viewBy, buckets, valueKinds);
	}

	/** Reads the op spec and returns its time shift in seconds. */
	private static int readOpSpecTimeShift(Request req) {
		req.skip(3);
		int flag = req.u8();
		req.skip(2);
		int grpByTags = req.u8(), grpBySubjects = req.u8();
		req.skip(10); // aggr arg, roll-up mask
		int transforms = req.u8();
		req.u8(); // data source
		int externalLength = req.i32();
		int timeShift = req.i32();
		req.skip(4 + ((flag & 1) == 1 ? 24 : 0));
		for (int i = 0; i < grpByTags * 2 + grpBySubjects; i++)
			req.skip(req.u8());
		req.skip(transforms);
		req.skip(req.i16() & 0xffff); // formula
		req.skip(externalLength);
		return timeShift;
	}

	/** A metric record; its offsets count from its first byte. */
	private void writeRecord(Reply reply, Selected x, long st, int viewBy, int buckets, int kinds) {
		int start = reply.position();
		int subjectIndex = data.subjects.indexOf(x.s);
		reply.i64((long) x.g.mgId << 32 | (long) (x.m.id & 0xffff) << 16 | (subjectIndex & 0xffff));
		reply.i16(x.s.path.size()).i16(3).i16(26).i16(0).i16(0).i32(0).i16(kinds).i16(buckets);
		for (int l = 0; l < x.s.path.size(); l++)
			reply.str1(x.g.levels.get(l)).str2(x.s.path.get(l));
		reply.putShortAt(start + 14, reply.position() - start);
		TsdbData.MgType type = data.mgType(x.g.mgTypeId);
		reply.str1("MGType").str1(type == null ? "" : type.name).i32(x.g.mgTypeId);
		reply.str1("MGroup").str1(x.g.name).i32(x.g.mgId).str1("Metric").str1(x.m.name).i32(x.m.id);
		reply.putIntAt(start + 18, reply.position() - start);

		double[][] values = new double[6][buckets];
		double runningCount = 0;
		for (int b = 0; b < buckets; b++) {
			long from = st + (long) b * viewBy;
			List<double[]> in = x.samples.stream().filter(p -> p[0] >= from && p[0] < from + viewBy).toList();
			double[] v = in.stream().mapToDouble(p -> p[1]).toArray();
			runningCount += v.length;
			boolean empty = v.length == 0;
			values[0][b] = empty ? NO_VALUE : Arrays.stream(v).average().getAsDouble();
			values[1][b] = empty ? NO_VALUE : Arrays.stream(v).min().getAsDouble();
			values[2][b] = empty ? NO_VALUE : Arrays.stream(v).max().getAsDouble();
			values[3][b] = v.length;
			values[4][b] = runningCount;
			values[5][b] = empty ? NO_VALUE : Arrays.stream(v).map(d -> d * d).sum();
		}
		for (int kind = 0; kind < 6; kind++)
			if ((kinds & 1 << kind) != 0)
				for (double v : values[kind]) reply.f64(v);

		double[] all = x.samples.stream().mapToDouble(p -> p[1]).toArray();
		int n = all.length;
		double sum = Arrays.stream(all).sum(), avg = n == 0 ? 0 : sum / n;
		double var = n == 0 ? 0 : Arrays.stream(all).map(d -> (d - avg) * (d - avg)).sum() / n;
		reply.f64(n == 0 ? 0 : Arrays.stream(all).min().getAsDouble()).f64(n == 0 ? 0 : Arrays.stream(all).max().getAsDouble());
		reply.f64(avg).f64(n).f64(Math.sqrt(var)).f64(n == 0 ? 0 : all[n - 1]).f64(n == 0 ? 0 : all[n - 1] - all[0]).f64(sum).i16(1);
	}
}
