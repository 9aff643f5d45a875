// Stand-in for the TSDB server (stubs/tsdb): derived subject list of a metric group (opcode 18).
package tsdb;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Request (DerivedSubjectRequestHandler): st, et, tr, the 4-byte global group id, id lengths,
 * derived metric id (-1: any), preset, group name length, 2 pad, the ids and the group name.
 * Answers, per hierarchy level of the group, the values of the subjects that have samples of the
 * metric in [st, et).
 * Reply, in the hierarchical layout the service reads it with (the request carries no mgId, so
 * TSDBAdapter reads it with mgId -1 and no gTags): member count, response times, then per level key
 * its sorted values, each a leaf.
 */
class DerivedSubjectOp implements OpHandler {
	private final TsdbData data;

	DerivedSubjectOp(TsdbData data) {
		this.data = data;
	}

	@Override
	public void handle(Request req, Reply reply) throws TsdbError {
		long st = req.i32() & 0xffffffffL, et = req.i32() & 0xffffffffL;
		req.i32(); // tr
		TsdbData.Group g = data.groupByGlbId(HexIds.hex(req.bytes(4)));
		req.skip(2);
		int metricId = req.i16();
		List<TsdbData.Metric> metrics = metricId == -1 ? g.metrics : List.of(data.metric(g, metricId, null));

		Map<String, Set<String>> values = new LinkedHashMap<>();
		g.levels.forEach(level -> values.put(level, new TreeSet<>()));
		for (TsdbData.Subject s : data.subjects(g.mgId)) {
			if (metrics.stream().anyMatch(m -> !TsdbData.window(data.series(g.mgId, s, m.id), st, et).isEmpty()))
				for (int l = 0; l < s.path.size(); l++)
					values.get(g.levels.get(l)).add(s.path.get(l));
		}
		values.values().removeIf(Set::isEmpty);
		if (values.isEmpty())
			throw TsdbError.notFound("Samples of metric " + metricId + " of group " + g.mgId + " in the time range");

		reply.rtHeader(false).count(values.size()).rtTimes();
		values.forEach((level, names) -> {
			reply.str1(level).i16(names.size());
			names.forEach(name -> reply.str1(name).u8(0));
		});
	}
}
