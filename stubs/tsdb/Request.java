// Stand-in for the TSDB server (stubs/tsdb): reads one request frame as the service writes it.
package tsdb;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A request: its 32-byte header (TSDBUtils.writeMsgHeader) and a little-endian reader over the
 * rest, with the string and tag forms the service's TSDBUtils writes.
 */
public class Request {
	final ByteBuffer bb;
	final short opcode;
	final byte version;
	final long correlationId;
	final int tr;

	Request(byte[] frame) {
		bb = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
		bb.getInt(); // size
		opcode = bb.getShort();
		version = bb.get();
		bb.get(); // flags
		correlationId = bb.getLong();
		bb.position(20);
		tr = bb.getInt();
		bb.position(32);
	}

	int u8() { return bb.get() & 0xff; }
	short i16() { return bb.getShort(); }
	int i32() { return bb.getInt(); }
	long i64() { return bb.getLong(); }
	double f64() { return bb.getDouble(); }
	void skip(int n) { bb.position(bb.position() + n); }

	byte[] bytes(int n) {
		byte[] b = new byte[n];
		bb.get(b);
		return b;
	}

	/** n bytes of which the last may be the terminating zero. */
	String str(int n) {
		String s = new String(bytes(n), StandardCharsets.UTF_8);
		return s.endsWith("\0") ? s.substring(0, s.length() - 1) : s;
	}

	/** TSDBUtils.encodeNullTerminatedString: length (1 or 2 bytes, counting the zero), bytes, zero. */
	String enc(boolean twoBytes) { return str(twoBytes ? bb.getShort() & 0xffff : u8()); }

	/** A zero-terminated string with no length before it. */
	String cstr() {
		int start = bb.position();
		while (bb.get() != 0) { }
		return new String(bb.array(), start, bb.position() - start - 1, StandardCharsets.UTF_8);
	}

	/** Subject tags as MetaData/Tree/Data handlers write them: key, value (1 or 2 byte length), mode. */
	List<String[]> subjectTags(int count, boolean twoByteValues) {
		List<String[]> tags = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			String key = enc(false);
			String value = enc(twoByteValues);
			tags.add(new String[] {key, value, String.valueOf(u8())});
		}
		return tags;
	}

	/** TSDBUtils.writeVarDataForTags: sequences of key/value/mode tags, merged into one map. */
	Map<String, String> gTags() {
		Map<String, String> tags = new LinkedHashMap<>();
		int sequences = u8();
		for (int s = 0; s < sequences; s++) {
			int n = u8();
			for (int i = 0; i < n; i++) {
				String key = str(u8());
				tags.put(key, str(u8()));
				u8();
			}
		}
		return tags;
	}

	/** TSDBUtils.writeVarDataForMAttr: count, then mode, key and value per attribute. */
	Map<String, String> mAttr() {
		Map<String, String> attrs = new LinkedHashMap<>();
		int n = u8();
		for (int i = 0; i < n; i++) {
			u8();
			String key = str(u8());
			attrs.put(key, str(u8()));
		}
		return attrs;
	}

	/** A measure block: name/value/id triples (MGType, MGroup, Metric), keyed by lower-case name. */
	Map<String, Object[]> measure(int triples) {
		Map<String, Object[]> m = new LinkedHashMap<>();
		for (int i = 0; i < triples; i++) {
			String name = enc(false).toLowerCase();
			String value = enc(false);
			m.put(name, new Object[] {value, i32()});
		}
		return m;
	}
}
