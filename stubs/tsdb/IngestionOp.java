// Stand-in for the TSDB server (stubs/tsdb): metric ingestion (opcode 501).
package tsdb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Request (TsdbIngestionRequestHandler): id lengths, group count, the ids, then per group its id,
 * frequency, metric count, percentile flag, global tag, local tag and attributes, the subject
 * tags, the metric ids, their 24-byte global ids, the values (one per metric) and, when flagged,
 * the percentile bytes.
 * Each group's values are stored as the next sample of its series, which /data then returns; a
 * series not yet held (a new subject or metric) starts at the current time rounded down to the
 * frequency. A group, metric or level the data does not hold stores nothing for that group.
 * Reply (TsdbIngestionResponseHandler): group count, response times, then per group its id, the
 * global ids of the stored metrics, a status (0: stored, else the error code) and error message.
 */
class IngestionOp implements OpHandler {
	private final TsdbData data;

	IngestionOp(TsdbData data) {
		this.data = data;
	}

	@Override
	public void handle(Request req, Reply reply) throws TsdbError {
		int cidLen = req.u8(), appLen = req.u8();
		int count = req.i16();
		req.skip(cidLen + appLen);
		reply.rtHeader(false).i16(count).rtTimes();
		for (int i = 0; i < count; i++) {
			int mgId = req.i32(), freq = req.i16(), mtCount = req.i16(), percentile = req.u8();
			for (int s = 0; s < 3; s++)
				req.skip(req.i16() & 0xffff); // global tag, local tag, attributes
			List<String[]> tags = req.subjectTags(req.u8(), false);
			int[] ids = new int[mtCount];
			for (int m = 0; m < mtCount; m++)
				ids[m] = req.i32();
			req.skip(24 * mtCount);
			double[] values = new double[req.i32()];
			for (int v = 0; v < values.length; v++)
				values[v] = req.f64();
			if (percentile > 0)
				req.skip(req.i32());
			try {
				TsdbData.Subject subject = store(mgId, freq, tags, ids, values);
				reply.i32(mgId).i16(ids.length);
				for (int id : ids)
					reply.bytes(data.glbMetricId(mgId, id, subject));
				reply.i32(0).str2("");
			} catch (TsdbError e) {
				reply.i32(mgId).i16(0).i32(e.code).str2(e.detail);
			}
		}
	}

	/** Checks the whole group first, then appends one sample per metric; returns the subject. */
	private synchronized TsdbData.Subject store(int mgId, int freq, List<String[]> tags, int[] ids, double[] values) throws TsdbError {
		TsdbData.Group g = data.group(mgId);
		for (int id : ids)
			data.metric(g, id, null);
		if (values.length != ids.length)
			throw new TsdbError(400, 400, "Invalid data", values.length + " values for " + ids.length + " metrics");
		List<String> path = new ArrayList<>();
		for (int l = 0; l < tags.size(); l++) {
			if (l >= g.levels.size() || !tags.get(l)[0].equalsIgnoreCase(g.levels.get(l)))
				throw new TsdbError(400, 400, "Invalid subject", "Level " + tags.get(l)[0] + " is not level " + (l + 1) + " of group " + mgId);
			path.add(tags.get(l)[1]);
		}
		TsdbData.Subject subject = data.subjects(mgId).stream().filter(s -> s.path.equals(path)).findFirst().orElse(null);
		if (subject == null) {
			subject = new TsdbData.Subject();
			subject.mgId = mgId;
			subject.path = path;
			data.subjects.add(subject);
		}
		for (int m = 0; m < ids.length; m++) {
			TsdbData.Series x = data.series(mgId, subject, ids[m]);
			if (x == null) {
				x = new TsdbData.Series();
				x.mgId = mgId;
				x.subject = subject.key();
				x.metricId = ids[m];
				x.step = freq > 0 ? freq : 60;
				x.t0 = System.currentTimeMillis() / 1000 / x.step * x.step;
				x.values = new double[0];
				data.samples.add(x);
			}
			x.values = Arrays.copyOf(x.values, x.values.length + 1);
			x.values[x.values.length - 1] = values[m];
		}
		return subject;
	}
}
