// Stand-in for the TSDB server (stubs/tsdb): metric group list (opcodes 4 and 16).
package tsdb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Request (GroupRequestHandler): metric suggestion limit, metric flags, attribute length, group id
 * count, id lengths, selection vector member count (-1: none), preset, the ids, the vector
 * members, the group ids, group-by attributes and the attribute. Selects the groups named (all when
 * none) that have a subject matching the vector, every group-by attribute and the attribute
 * ("key" or "key=value").
 * Reply (GroupResponseHandler): per group id, global id, vector flag, name, group type name,
 * hierarchy level keys and attributes, and when the flags ask for metrics (1, 3 or 5) up to
 * limit metrics (0: all) with name, description, id, aggregation type, unit and attributes.
 */
class GroupOp implements OpHandler {
	private final TsdbData data;

	GroupOp(TsdbData data) {
		this.data = data;
	}

	@Override
	public void handle(Request req, Reply reply) throws TsdbError {
		int limit = req.i16();
		req.skip(6);
		int flags = req.u8() & ~0x20;
		int attrLen = req.u8();
		int mgIdCount = req.i16();
		int cidLen = req.u8(), appLen = req.u8();
		byte members = req.bb.get();
		req.u8(); // preset
		req.skip(cidLen + appLen);
		List<String> vector = new ArrayList<>();
		for (int i = 0; i < members; i++)
			vector.add(req.str(req.u8()));
		List<TsdbData.Group> groups = new ArrayList<>();
		for (int i = 0; i < mgIdCount; i++)
			groups.add(data.group(req.i32()));
		if (mgIdCount == 0)
			groups.addAll(data.groups);
		Map<String, String> grpByAttrs = req.mAttr();
		String attr = attrLen > 0 ? req.str(attrLen) : null;
		groups.removeIf(g -> !hasSubject(g, vector) || !g.attrs.entrySet().containsAll(grpByAttrs.entrySet()) || !hasAttr(g, attr));

		reply.rtHeader(false).count(groups.size()).rtTimes();
		for (TsdbData.Group g : groups) {
			TsdbData.MgType type = data.mgType(g.mgTypeId);
			reply.i32(g.mgId).bytes(HexIds.bytes(g.glbMgId)).u8(g.vector ? 1 : 0).str1(g.name).str2(type == null ? "" : type.name);
			reply.u8(g.levels.size());
			g.levels.forEach(reply::str1);
			reply.mAttr(g.attrs);
			if (flags == 1 || flags == 3 || flags == 5) {
				List<TsdbData.Metric> metrics = limit > 0 && limit < g.metrics.size() ? g.metrics.subList(0, limit) : g.metrics;
				reply.i16(metrics.size());
				for (TsdbData.Metric m : metrics)
					reply.str1(m.name).str2(m.desc).i16(m.id).u8(m.aggrType).i16(m.unit).mAttr(m.attrs);
			}
		}
	}

	private boolean hasSubject(TsdbData.Group g, List<String> vector) {
		if (vector.isEmpty()) return true;
		List<String[]> tags = new ArrayList<>();
		for (int i = 0; i < vector.size() && i < g.levels.size(); i++)
			tags.add(new String[] {g.levels.get(i), vector.get(i)});
		return vector.size() <= g.levels.size() && !data.matching(g, tags).isEmpty();
	}

	private static boolean hasAttr(TsdbData.Group g, String attr) {
		if (attr == null) return true;
		List<String> kv = Arrays.asList(attr.split("=", 2));
		return kv.size() == 1 ? g.attrs.containsKey(attr) : kv.get(1).equals(g.attrs.get(kv.get(0)));
	}
}
