// Stand-in for the TSDB server (stubs/tsdb): phase list of a test run (opcode 301).
package tsdb;

import java.nio.charset.StandardCharsets;

/**
 * Request (PhaseListRequestHandler): id lengths, 2 pad, the ids.
 * Reply (PhaseListResponseHandler): response times, phase count, then per phase held in the data
 * its start and end (epoch seconds, end 0 while running), index and name.
 */
class PhaseListOp implements OpHandler {
	/** A phase as the data file holds it. */
	static class Phase { int idx; String name; long st; long et; }

	private final TsdbData data;

	PhaseListOp(TsdbData data) {
		this.data = data;
	}

	@Override
	public void handle(Request req, Reply reply) {
		reply.rtHeader(false).rtTimes().i16(data.phases.size());
		for (Phase p : data.phases) {
			byte[] name = p.name.getBytes(StandardCharsets.UTF_8);
			reply.i32((int) p.st).i32((int) p.et).i16(p.idx).u8(name.length).skip(1).bytes(name);
		}
	}
}
