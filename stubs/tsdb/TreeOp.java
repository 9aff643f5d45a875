// Stand-in for the TSDB server (stubs/tsdb): the metric tree (opcodes 1, 2 and 3).
package tsdb;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tree: group types (node type 0), their groups (1), subject values level by level (2), and
 * under a complete subject its metrics (3). Ids are the type byte and a body whose length the type
 * fixes (TSDBUtils.getIdByType): 0 and 1 a 3-byte type or group id; 2 the group id, depth and
 * subject index; 3 the group id, subject index and metric id.
 * Request (TreeRequestHandler): st, et, tr, id lengths, preset; 1: pad; 2: expand level; 3: search
 * level, limit, mode and 5 pad; the ids; 2: the node id; 3: a pattern, or for search level 5 a
 * subject, measure and gTags.
 * 1 answers the group types with their groups; 2 the children of the node, expand level levels
 * deep (at least one); 3 the nodes of node type search level whose name contains (mode 0) or
 * equals (mode 1) the pattern ("*" any run), at most limit of them, or for level 5 the metric
 * nodes of the subject and measure.
 * Reply (TreeResponseHandler, see DATA_AND_TREE_LAYOUTS.md): node count, flag, 5 reserved,
 * response times, the nodes.
 */
class TreeOp implements OpHandler {
	private final TsdbData data;

	TreeOp(TsdbData data) {
		this.data = data;
	}

	/** One tree node; the fields after members say which data it stands for. */
	private static class TNode {
		int type; byte[] body; String name; long gdfId = -1; boolean matched;
		List<String[]> members = new ArrayList<>();
		List<TNode> children;
		TsdbData.MgType mgType; TsdbData.Group g; TsdbData.Subject s; int depth; TsdbData.Metric m;
	}

	@Override
	public void handle(Request req, Reply reply) throws TsdbError {
		req.skip(12);
		int cidLen = req.u8(), appLen = req.u8();
		req.u8(); // preset
		int expandLevel = 0, searchLevel = 0, searchLimit = 0, searchMode = 0;
		if (req.opcode == 2) {
			expandLevel = req.u8();
		} else if (req.opcode == 3) {
			searchLevel = req.bb.get();
			searchLimit = req.i16();
			searchMode = req.u8();
			req.skip(5);
		} else {
			req.skip(1);
		}
		req.skip(cidLen + appLen);

		List<TNode> nodes = new ArrayList<>();
		if (req.opcode == 1) {
			for (TsdbData.MgType t : data.mgTypes)
				nodes.add(expand(typeNode(t), 1));
		} else if (req.opcode == 2) {
			for (TNode child : children(decode(req.bytes(req.bb.remaining()))))
				nodes.add(expand(child, expandLevel - 1));
		} else if (searchLevel == 5) {
			List<String[]> tags = req.subjectTags(req.u8(), req.version == 3);
			Map<String, Object[]> measure = req.measure(req.u8());
			TsdbData.Group g = data.group((Integer) measure.get("mg")[1], (String) measure.get("mg")[0]);
			TsdbData.Metric m = data.metric(g, (Integer) measure.get("metric")[1], (String) measure.get("metric")[0]);
			List<TsdbData.Subject> subjects = data.matching(g, tags);
			if (subjects.isEmpty())
				throw TsdbError.notFound("Subject of group " + g.mgId);
			for (TsdbData.Subject s : subjects)
				nodes.add(matched(metricNode(g, s, m)));
		} else {
			String pattern = req.cstr();
			String glob = searchMode == 1 ? pattern : "*" + pattern + "*";
			for (TNode n : all(searchLevel))
				if ((searchLimit <= 0 || nodes.size() < searchLimit) && TsdbData.valueMatches(glob.toLowerCase(), n.name.toLowerCase()))
					nodes.add(matched(n));
		}

		reply.rtHeader(false).i16(nodes.size()).u8(0).skip(5).rtTimes();
		nodes.forEach(n -> write(reply, n));
	}

	private void write(Reply reply, TNode n) {
		reply.u8(n.type).bytes(n.body).str1(n.name).i64(n.gdfId).u8((n.matched ? 1 : 0) | (n.children != null ? 2 : 0));
		reply.u8(n.members.size());
		n.members.forEach(kv -> reply.str1(kv[0]).str2(kv[1]));
		List<TNode> children = n.children == null ? List.of() : n.children;
		reply.i16(children.size());
		children.forEach(c -> write(reply, c));
	}

	private static TNode matched(TNode n) {
		n.matched = true;
		return n;
	}

	/** Fills children levels deep; a node with children set is sent as expanded. */
	private TNode expand(TNode n, int levels) {
		if (levels > 0) {
			n.children = children(n);
			n.children.forEach(c -> expand(c, levels - 1));
		}
		return n;
	}

	private List<TNode> children(TNode n) {
		List<TNode> list = new ArrayList<>();
		if (n.type == 0) {
			for (TsdbData.Group g : data.groups)
				if (g.mgTypeId == n.mgType.id) list.add(groupNode(g));
		} else if (n.type == 1 || n.type == 2) {
			Map<String, TNode> values = new LinkedHashMap<>();
			for (TsdbData.Subject s : data.subjects(n.g.mgId)) {
				if (n.type == 2 && !s.path.subList(0, Math.min(n.depth, s.path.size())).equals(n.s.path.subList(0, n.depth)))
					continue;
				if (s.path.size() > n.depth)
					values.putIfAbsent(s.path.get(n.depth), subjectNode(n.g, s, n.depth + 1));
				else if (n.type == 2)
					for (TsdbData.Metric m : n.g.metrics)
						if (data.series(n.g.mgId, s, m.id) != null) list.add(metricNode(n.g, s, m));
			}
			list.addAll(values.values());
		}
		return list;
	}

	/** Every node of one node type, level by level. */
	private List<TNode> all(int type) {
		List<TNode> found = new ArrayList<>();
		Deque<TNode> queue = new ArrayDeque<>();
		data.mgTypes.forEach(t -> queue.add(typeNode(t)));
		while (!queue.isEmpty()) {
			TNode n = queue.poll();
			if (n.type == type) found.add(n);
			if (n.type < type || n.type == 2 && type == 2) queue.addAll(children(n));
		}
		return found;
	}

	private TNode typeNode(TsdbData.MgType t) {
		TNode n = node(0, ByteBuffer.allocate(3).put((byte) t.id).put((byte) (t.id >> 8)).put((byte) (t.id >> 16)), t.name);
		n.mgType = t;
		return n;
	}

	private TNode groupNode(TsdbData.Group g) {
		TNode n = node(1, ByteBuffer.allocate(3).put((byte) g.mgId).put((byte) (g.mgId >> 8)).put((byte) (g.mgId >> 16)), g.name);
		n.g = g;
		n.gdfId = g.mgId;
		return n;
	}

	private TNode subjectNode(TsdbData.Group g, TsdbData.Subject s, int depth) {
		TNode n = node(2, body(19).putInt(g.mgId).put((byte) depth).putInt(data.subjects.indexOf(s)), s.path.get(depth - 1));
		n.g = g; n.s = s; n.depth = depth; n.gdfId = g.mgId;
		for (int l = 0; l < depth; l++)
			n.members.add(new String[] {g.levels.get(l), s.path.get(l)});
		return n;
	}

	private TNode metricNode(TsdbData.Group g, TsdbData.Subject s, TsdbData.Metric m) {
		TNode n = node(3, body(23).putInt(g.mgId).putInt(data.subjects.indexOf(s)).putShort((short) m.id), m.name);
		n.g = g; n.s = s; n.m = m; n.depth = s.path.size(); n.gdfId = g.mgId;
		for (int l = 0; l < s.path.size(); l++)
			n.members.add(new String[] {g.levels.get(l), s.path.get(l)});
		return n;
	}

	private static ByteBuffer body(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static TNode node(int type, ByteBuffer body, String name) {
		TNode n = new TNode();
		n.type = type;
		n.body = body.array();
		n.name = name;
		return n;
	}

	/** The node a request id names; an id naming nothing held is an error. */
	private TNode decode(byte[] id) throws TsdbError {
		ByteBuffer bb = ByteBuffer.wrap(id).order(ByteOrder.LITTLE_ENDIAN);
		int type = bb.get();
		if (type == 0 || type == 1) {
			int n = (bb.get() & 0xff) | (bb.get() & 0xff) << 8 | (bb.get() & 0xff) << 16;
			if (type == 1) return groupNode(data.group(n));
			TsdbData.MgType t = data.mgType(n);
			if (t == null) throw TsdbError.notFound("Metric group type " + n);
			return typeNode(t);
		}
		TsdbData.Group g = data.group(bb.getInt());
		int depth = type == 2 ? bb.get() : -1;
		int index = bb.getInt();
		if (index < 0 || index >= data.subjects.size() || data.subjects.get(index).mgId != g.mgId)
			throw TsdbError.notFound("Subject " + index + " of group " + g.mgId);
		TsdbData.Subject s = data.subjects.get(index);
		return type == 2 ? subjectNode(g, s, depth) : metricNode(g, s, data.metric(g, bb.getShort(), null));
	}
}
