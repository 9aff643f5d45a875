// Stand-in for the TSDB server (stubs/tsdb): graph list of one metric group (opcodes 5 and 17).
package tsdb;

/**
 * Request (GraphRequestHandler): st, et, tr, mgId, client and app id lengths, preset, group name
 * length, the ids, and for 17 the group name. Opcode 5 finds the group by id, 17 by name.
 * Reply (GraphResponseHandler): metric count, response times, group id, global id, name,
 * description, for 5 the group's attributes, then name, description, id (and for 5 attributes)
 * of each metric.
 */
class GraphOp implements OpHandler {
	private final TsdbData data;

	GraphOp(TsdbData data) {
		this.data = data;
	}

	@Override
	public void handle(Request req, Reply reply) throws TsdbError {
		req.skip(12);
		int mgId = req.i32();
		int cidLen = req.u8(), appLen = req.u8();
		req.u8(); // preset
		int grpNameLen = req.u8();
		req.skip(cidLen + appLen);
		String grpName = grpNameLen > 0 ? req.str(grpNameLen) : null;
		boolean withAttrs = req.opcode == 5;
		TsdbData.Group g = req.opcode == 17 ? data.group(-1, grpName) : data.group(mgId);

		reply.rtHeader(false).count(g.metrics.size()).rtTimes();
		reply.i32(g.mgId).bytes(HexIds.bytes(g.glbMgId)).str1(g.name).str2(g.desc);
		if (withAttrs) reply.mAttr(g.attrs);
		for (TsdbData.Metric m : g.metrics) {
			reply.str1(m.name).str2(m.desc).i16(m.id);
			if (withAttrs) reply.mAttr(m.attrs);
		}
	}
}
