// Stand-in for the TSDB server (stubs/tsdb): writes one reply frame as the service's response handlers read it.
package tsdb;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A reply: the 32-byte header (TSDBUtils.parseMsgHeader) echoing the request's version,
 * correlation id and tr, then what the handler writes. finish() appends the txName, sets its
 * offset at byte 28 and the size at byte 0 (the frame length less those 4 bytes).
 */
public class Reply {
	static final int HEADER = 32;
	/** TSDB node id and response time written in every response-time list. */
	static final short NODE_ID = 1;

	private ByteBuffer bb = ByteBuffer.allocate(1 << 16).order(ByteOrder.LITTLE_ENDIAN);
	private final long startNanos = System.nanoTime();

	Reply(Request req, short opcode) {
		bb.putInt(0).putShort(opcode).put(req.version).put((byte) 0).putLong(req.correlationId);
		bb.putShort((short) 0).putShort((short) 0).putInt(req.tr).putShort((short) 0).putShort((short) 0).putInt(0);
	}

	/** The response-time header: query head and node count (TSDBUtils.parseRtHeader), and for all but data replies 3 pad bytes. */
	Reply rtHeader(boolean dataCall) {
		i32(0).u8(1);
		return dataCall ? this : skip(3);
	}

	/** The per-node response times (TSDBUtils.parseTsdbResponseTime): one node here. */
	Reply rtTimes() {
		return i16(NODE_ID).i32((int) ((System.nanoTime() - startNanos) / 1_000_000));
	}

	/** A reply's fixed count followed by 6 reserved bytes, as most replies start. */
	Reply count(int n) { return i16(n).skip(6); }

	Reply u8(int v) { room(1); bb.put((byte) v); return this; }
	Reply i16(int v) { room(2); bb.putShort((short) v); return this; }
	Reply i32(int v) { room(4); bb.putInt(v); return this; }
	Reply i64(long v) { room(8); bb.putLong(v); return this; }
	Reply f64(double v) { room(8); bb.putDouble(v); return this; }
	Reply skip(int n) { room(n); bb.position(bb.position() + n); return this; }
	Reply bytes(byte[] b) { room(b.length); bb.put(b); return this; }
	/** A string with a one-byte length and no terminator. */
	Reply str1(String s) { byte[] b = s.getBytes(StandardCharsets.UTF_8); return u8(b.length).bytes(b); }
	/** A string with a two-byte length and no terminator. */
	Reply str2(String s) { byte[] b = s.getBytes(StandardCharsets.UTF_8); return i16(b.length).bytes(b); }

	int position() { return bb.position(); }
	void putShortAt(int at, int v) { bb.putShort(at, (short) v); }
	void putIntAt(int at, int v) { bb.putInt(at, v); }

	/** One gTag sequence (TSDBUtils.parseGTags): count, then key, value and mode per tag. */
	Reply gTagSequence(Map<String, String> tags) {
		u8(tags.size());
		tags.forEach((k, v) -> str1(k).str1(v).u8(0));
		return this;
	}

	/** An attribute block (TSDBUtils.parseVariableDataForMAttr): count, then mode, key and value. */
	Reply mAttr(Map<String, String> attrs) {
		u8(attrs.size());
		attrs.forEach((k, v) -> u8(0).str1(k).str1(v));
		return this;
	}

	byte[] finish(String txName) {
		int txNameOffset = bb.position();
		str1(txName);
		bb.putInt(28, txNameOffset);
		bb.putInt(0, bb.position() - 4);
		byte[] frame = new byte[bb.position()];
		System.arraycopy(bb.array(), 0, frame, 0, frame.length);
		return frame;
	}

	/**
	 * The error reply (TSDBUtils.parseTSDBErrorMessage): code at byte 40 and HTTP code at 44, where
	 * DataRequestTask looks for the recovery codes, then the response times and both messages.
	 */
	static byte[] error(Request req, TsdbError e) {
		Reply r = new Reply(req, (short) 999).rtHeader(false);
		r.i32(e.code).i16(e.httpCode).skip(2).rtTimes();
		return r.str2(e.getMessage()).str2(e.detail).finish("error");
	}

	private void room(int n) {
		if (bb.remaining() < n) {
			ByteBuffer bigger = ByteBuffer.allocate(Math.max(bb.capacity() * 2, bb.position() + n)).order(ByteOrder.LITTLE_ENDIAN);
			bigger.put(bb.array(), 0, bb.position());
			bb = bigger;
		}
	}
}
