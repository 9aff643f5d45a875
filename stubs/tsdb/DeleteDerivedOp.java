// Stand-in for the TSDB server (stubs/tsdb): deletes a derived metric or derived group (opcode 20).
package tsdb;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Request (DeleteDerivedRequestHandler): tr, the derived group as its 4-byte global id (or, from
 * an existing tree, its id as an int), id lengths, derived metric id (-1: by name), flag, roll-up
 * level length, 2 pad, the ids, the roll-up level, then group and metric names (1-byte length).
 * Deletes that metric of the group, or the whole group when neither id nor name is given; later
 * derived view requests no longer find it.
 * Reply (DeleteDerivedResponseHandler): the response times only.
 */
class DeleteDerivedOp implements OpHandler {
	private final TsdbData data;

	DeleteDerivedOp(TsdbData data) {
		this.data = data;
	}

	@Override
	public void handle(Request req, Reply reply) throws TsdbError {
		req.i32(); // tr
		byte[] id = req.bytes(4);
		int cidLen = req.u8(), appLen = req.u8();
		int metricId = req.i16();
		req.u8(); // flag
		int rollUpLen = req.u8();
		req.skip(2 + cidLen + appLen + rollUpLen);
		req.skip(req.u8()); // group name
		String metricName = req.str(req.u8());
		synchronized (data) {
			DerivedViewOp.DerivedGroup d = find(id);
			if (metricId == -1 && metricName.isEmpty())
				data.derived.remove(d);
			else
				d.metrics.removeAll(DerivedViewOp.select(d, metricId, metricName));
		}
		reply.rtHeader(false).rtTimes();
	}

	private DerivedViewOp.DerivedGroup find(byte[] id) throws TsdbError {
		String hex = HexIds.hex(id);
		for (DerivedViewOp.DerivedGroup d : data.derived)
			if (d.glbMgId.equalsIgnoreCase(hex)) return d;
		return DerivedViewOp.derivedGroup(data, ByteBuffer.wrap(id).order(ByteOrder.LITTLE_ENDIAN).getInt());
	}
}
