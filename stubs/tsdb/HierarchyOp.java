// Stand-in for the TSDB server (stubs/tsdb): subject hierarchy (opcode 9) and its level names (opcode 24).
package tsdb;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request (HierarchicalRequestHandler): st, et, tr, mgId (-1: all groups), id lengths, subject tag
 * count, levels (-1 or 0: all), preset, active-only, the ids, the subject tags (a prefix of the
 * hierarchy; "*" matches any value) and gTags. Answers the levels below the prefix, values sorted,
 * active-only keeping subjects with samples in [st, et).
 * Reply (HierarchicalResponseHandler): member count, response times, then per level key its
 * values, each with a child-key count, for a leaf and mgId other than -1 its gTags, and its
 * children; for 24 only the level keys and their child keys.
 */
class HierarchyOp implements OpHandler {
	private final TsdbData data;

	HierarchyOp(TsdbData data) {
		this.data = data;
	}

	/** A value at one level: the subject ending here, if any, and its children by level key. */
	static class Node {
		TsdbData.Subject subject;
		final Map<String, Map<String, Node>> children = new LinkedHashMap<>();

		Node child(String key, String value) {
			return children.computeIfAbsent(key, k -> new TreeMap<>()).computeIfAbsent(value, v -> new Node());
		}
	}

	@Override
	public void handle(Request req, Reply reply) throws TsdbError {
		long st = req.i32() & 0xffffffffL, et = req.i32() & 0xffffffffL;
		req.i32(); // tr
		int mgId = req.i32();
		int cidLen = req.u8(), appLen = req.u8();
		int tagCount = req.i16();
		int levels = req.bb.get();
		req.u8(); // preset
		boolean activeOnly = req.u8() == 1;
		req.skip(1 + cidLen + appLen);
		List<String[]> prefix = req.subjectTags(tagCount, req.version == 4);
		req.gTags();

		List<TsdbData.Group> groups = mgId == -1 ? data.groups : List.of(data.group(mgId));
		Node root = new Node();
		for (TsdbData.Group g : groups) {
			for (TsdbData.Subject s : data.matching(g, prefix)) {
				if (activeOnly && g.metrics.stream().allMatch(m -> TsdbData.window(data.series(g.mgId, s, m.id), st, et).isEmpty()))
					continue;
				Node node = root;
				for (int l = prefix.size(); l < s.path.size(); l++)
					node = node.child(g.levels.get(l), s.path.get(l));
				node.subject = s;
			}
		}
		if (root.children.isEmpty())
			throw TsdbError.notFound("Subject " + String.join(">", prefix.stream().map(t -> t[1]).toList()));

		reply.rtHeader(false).count(root.children.size()).rtTimes();
		if (req.opcode == 24)
			writeKeys(reply, List.of(root));
		else
			writeLevel(reply, root, levels <= 0 ? Integer.MAX_VALUE : levels, mgId);
	}

	private void writeLevel(Reply reply, Node parent, int depth, int mgId) {
		parent.children.forEach((key, values) -> {
			reply.str1(key).i16(values.size());
			values.forEach((value, node) -> {
				int numChild = depth > 1 ? node.children.size() : 0;
				reply.str1(value).u8(numChild);
				if (mgId != -1 && numChild == 0) {
					Map<String, String> gTags = node.subject == null ? Map.of() : node.subject.gTags;
					if (mgId >= 1_000_000) reply.u8(1);
					reply.gTagSequence(gTags);
				}
				if (numChild > 0) writeLevel(reply, node, depth - 1, mgId);
			});
		});
	}

	/** The level keys below the given values, merged over them, each with its own child keys. */
	private static void writeKeys(Reply reply, List<Node> parents) {
		Map<String, List<Node>> byKey = new LinkedHashMap<>();
		for (Node p : parents)
			p.children.forEach((k, values) -> byKey.computeIfAbsent(k, x -> new ArrayList<>()).addAll(values.values()));
		byKey.forEach((key, nodes) -> {
			reply.str1(key).u8((int) nodes.stream().flatMap(n -> n.children.keySet().stream()).distinct().count());
			writeKeys(reply, nodes);
		});
	}
}
