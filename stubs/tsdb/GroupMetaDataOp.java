// Stand-in for the TSDB server (stubs/tsdb): group metadata, the subjects of each queried metric (opcode 22).
package tsdb;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Request (GroupMetaDataReqHandler): st, et, viewBy, tr, id lengths, preset, filter flag, query
 * count, limit, the ids, the metric filter when flagged, then per query its subject tags, the
 * measure entry count, the MGType and MGroup entries, the metrics (name and id) and gTags.
 * Per queried metric (all of the group's when none is named), the subjects matching the tags
 * ("*" any) that have samples in [st, et), at most limit, kept by the filter on their mean.
 * Reply (GroupMetaDataResponseHandler): pair count, etag length, flags, 2 reserved, response
 * times, the etag (changes with the data), then per metric its measure entries and subjects,
 * each with its levels, 24-byte global metric id, gTags and pMatch (1 when a tag was a pattern).
 */
class GroupMetaDataOp implements OpHandler {
	private final TsdbData data;

	private record Pair(TsdbData.Group g, TsdbData.Metric m, List<MetaDataOp.Entry> entries) { }

	GroupMetaDataOp(TsdbData data) {
		this.data = data;
	}

	@Override
	public void handle(Request req, Reply reply) throws TsdbError {
		long st = req.i32() & 0xffffffffL, et = req.i32() & 0xffffffffL;
		req.skip(8); // viewBy, tr
		int cidLen = req.u8(), appLen = req.u8();
		req.u8(); // preset
		boolean hasFilter = req.u8() == 1;
		int queries = req.i16(), limit = req.i16();
		req.skip(cidLen + appLen);
		MetaDataOp.Filter filter = hasFilter ? MetaDataOp.readFilter(req) : null;

		List<Pair> pairs = new ArrayList<>();
		for (int q = 0; q < queries; q++) {
			List<String[]> tags = req.subjectTags(req.u8(), false);
			req.u8(); // measure entries: MGType, MGroup, Metric
			var measure = req.measure(2);
			req.enc(false); // "Metric"
			TsdbData.Group g = data.group((Integer) measure.get("mgroup")[1], (String) measure.get("mgroup")[0]);
			List<TsdbData.Metric> metrics = new ArrayList<>();
			for (int m = req.u8(); m > 0; m--) {
				String name = req.str(req.u8());
				metrics.add(data.metric(g, req.i32(), name));
			}
			req.gTags();
			int pMatch = tags.stream().anyMatch(t -> t[1].contains("*")) ? 1 : 0;
			for (TsdbData.Metric m : metrics.isEmpty() ? g.metrics : metrics) {
				List<MetaDataOp.Entry> entries = new ArrayList<>();
				for (TsdbData.Subject s : data.matching(g, tags)) {
					double[] v = TsdbData.window(data.series(g.mgId, s, m.id), st, et).stream().mapToDouble(p -> p[1]).toArray();
					if (v.length > 0)
						entries.add(new MetaDataOp.Entry(g, m, s, pMatch, Arrays.stream(v).average().getAsDouble()));
				}
				entries = filter == null ? entries : MetaDataOp.apply(filter, entries);
				pairs.add(new Pair(g, m, entries.subList(0, Math.min(limit, entries.size()))));
			}
		}
		byte[] etag = Integer.toHexString(data.subjects.size() * 31 + data.samples.stream().mapToInt(x -> x.values.length).sum()).getBytes(StandardCharsets.UTF_8);

		reply.rtHeader(false).i32(pairs.size()).u8(etag.length).u8(0).skip(2).rtTimes().bytes(etag);
		for (Pair p : pairs) {
			TsdbData.MgType type = data.mgType(p.g.mgTypeId);
			reply.u8(3).str1("MGType").str1(type == null ? "" : type.name).i32(p.g.mgTypeId);
			reply.str1("MGroup").str1(p.g.name).i32(p.g.mgId).str1("Metric").str1(p.m.name).i32(p.m.id);
			reply.i32(p.entries.size());
			for (MetaDataOp.Entry e : p.entries) {
				reply.u8(e.s().path.size());
				for (int l = 0; l < e.s().path.size(); l++)
					reply.str1(p.g.levels.get(l)).str1(e.s().path.get(l));
				reply.bytes(data.glbMetricId(p.g.mgId, p.m.id, e.s())).gTagSequence(e.s().gTags).u8(e.pMatch());
			}
		}
	}
}
