// Stand-in for the TSDB server (stubs/tsdb): derived metric expressions of a derived group (opcode 19).
package tsdb;

import java.util.ArrayList;
import java.util.List;

/**
 * Request (DerivedViewExpRequestHandler): tr, derived group id, derived metric id (-1: by name,
 * or all when no name), id lengths, group and metric name lengths, type, 1 pad, then the ids and
 * names.
 * Reply (DerivedViewExpResponseHandler): response times, metric count, the group's name, id and
 * description, then per derived metric its variable count, name, description, formula and
 * aggregation, and per variable its expression, aggregate function, operators, name and one graph
 * context: the subject levels and the MGType/MGroup/Metric measure of the metric it reads.
 * Strings carry their terminating zero; subject values have 2-byte lengths in request version 3.
 */
class DerivedViewOp implements OpHandler {
	/** A derived group as the data file holds it. */
	static class DerivedGroup {
		int mgId; String glbMgId; String name; String desc;
		List<Derived> metrics = new ArrayList<>();
	}

	static class Derived {
		int id; String name; String desc; String formula; int aggrType; int aggrBy; String level;
		List<Var> vars = new ArrayList<>();
	}

	/** A variable: a metric of a group for one subject ("v1>v2"), with its function and operators. */
	static class Var { String name; int mgId; int metricId; String subject; int aggFn; int[] operators = {}; }

	private final TsdbData data;

	DerivedViewOp(TsdbData data) {
		this.data = data;
	}

	static DerivedGroup derivedGroup(TsdbData data, int mgId) throws TsdbError {
		for (DerivedGroup d : data.derived)
			if (d.mgId == mgId) return d;
		throw TsdbError.notFound("Derived group " + mgId);
	}

	/** The group's metric of that id, or of that name when the id is -1; all of them when neither is given. */
	static List<Derived> select(DerivedGroup d, int id, String name) throws TsdbError {
		if (id == -1 && name.isEmpty()) return d.metrics;
		for (Derived m : d.metrics)
			if (id != -1 ? m.id == id : m.name.equals(name)) return List.of(m);
		throw TsdbError.notFound("Derived metric " + (id != -1 ? id : name) + " of group " + d.mgId);
	}

	@Override
	public void handle(Request req, Reply reply) throws TsdbError {
		req.i32(); // tr
		DerivedGroup d = derivedGroup(data, req.i32());
		int metricId = req.i16();
		int cidLen = req.u8(), appLen = req.u8(), mgNameLen = req.u8(), metricNameLen = req.u8();
		req.skip(2 + cidLen + appLen + mgNameLen); // type, pad, ids, group name
		List<Derived> metrics = select(d, metricId, req.str(metricNameLen));
		boolean twoByteValues = req.version == 3;

		reply.rtHeader(false).rtTimes().u8(metrics.size());
		z1(reply, d.name).i32(d.mgId);
		z2(reply, d.desc);
		for (Derived m : metrics) {
			reply.u8(m.vars.size());
			z1(reply, m.name);
			z2(reply, m.desc);
			z2(reply, m.formula);
			reply.u8(m.aggrType).u8(m.aggrBy);
			z2(reply, m.level);
			for (Var v : m.vars) {
				TsdbData.Group g = data.group(v.mgId);
				TsdbData.Metric metric = data.metric(g, v.metricId, null);
				z2(reply, g.name + "." + metric.name + "{" + v.subject + "}").u8(v.aggFn).u8(v.operators.length);
				for (int op : v.operators)
					reply.u8(op);
				z1(reply, v.name).u8(1);
				String[] path = v.subject.split(">");
				reply.u8(path.length);
				for (int l = 0; l < path.length; l++) {
					z1(reply, g.levels.get(l));
					if (twoByteValues) z2(reply, path[l]); else z1(reply, path[l]);
					reply.u8(0);
				}
				TsdbData.MgType type = data.mgType(g.mgTypeId);
				reply.u8(3);
				z1(reply, "MGType");
				z1(reply, type == null ? "" : type.name).i32(g.mgTypeId);
				z1(reply, "MGroup");
				z1(reply, g.name).i32(g.mgId);
				z1(reply, "Metric");
				z1(reply, metric.name).i32(metric.id);
			}
		}
	}

	private static Reply z1(Reply r, String s) { return r.str1(s + "\0"); }
	private static Reply z2(Reply r, String s) { return r.str2(s + "\0"); }
}
