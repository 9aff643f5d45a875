// Stand-in for the TSDB server (stubs/tsdb): the TCP server, its dispatch by opcode and its main.
package tsdb;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.apache.commons.compress.compressors.lz4.FramedLZ4CompressorOutputStream;

/**
 * Listens on 127.0.0.1 (a free port, written to $NS_WDIR/QueryHead/.port), keeps each connection
 * open and answers its frames one at a time. Each frame's opcode selects an OpHandler registered
 * with register(); an unknown opcode, or a TsdbError from the handler, gets the error reply.
 *
 * Three settings act like a real server's state or network: replies whose body is at least
 * compressAbove bytes go out LZ4-compressed (header flag 8), while inRecovery(n, code, httpCode) has
 * replies left, every request gets that error (e.g. 5004/503, recovery in progress), and with
 * splitReplies a reply's size field leaves in two segments 50 ms apart.
 */
public class TsdbStandIn implements AutoCloseable {

	private final Map<Short, OpHandler> handlers = new ConcurrentHashMap<>();
	private final Map<Short, String> names = new ConcurrentHashMap<>();
	private final AtomicInteger recoveryLeft = new AtomicInteger();
	private volatile TsdbError recoveryError;
	volatile int compressAbove = Integer.MAX_VALUE;
	volatile boolean splitReplies;
	private ServerSocket server;

	/** A stand-in answering every request type the query service's endpoints send. */
	public TsdbStandIn(TsdbData data) {
		register("tree", new TreeOp(data), 1, 2, 3);
		register("group", new GroupOp(data), 4, 16);
		register("graph", new GraphOp(data), 5, 17);
		register("metaData", new MetaDataOp(data), 6, 7, 8);
		register("hierarchical", new HierarchyOp(data), 9, 24);
		register("derivedSubList", new DerivedSubjectOp(data), 18);
		register("data", new DataOp(data), DataOp.OPCODE);
		register("ingestion", new IngestionOp(data), 501);
		register("derivedViewExpression", new DerivedViewOp(data), 19);
		register("deleteDerived", new DeleteDerivedOp(data), 20);
		register("sloSummary", new SloSummaryOp(data), 21);
		register("groupMetaData", new GroupMetaDataOp(data), 22);
		register("phaseList", new PhaseListOp(data), 301);
	}

	/** Adds or replaces the handler of the opcodes; name is sent back as the replies' txName. */
	public void register(String name, OpHandler handler, int... opcodes) {
		for (int opcode : opcodes) {
			handlers.put((short) opcode, handler);
			names.put((short) opcode, name);
		}
	}

	/** Answers the next n requests with the given error, as a TSDB in recovery does. */
	public void inRecovery(int n, int code, int httpCode) {
		recoveryError = new TsdbError(code, httpCode, "Recovery in Progress", "TSDB stand-in is recovering");
		recoveryLeft.set(n);
	}

	public void setCompressAbove(int bytes) {
		compressAbove = bytes;
	}

	public void setSplitReplies(boolean split) {
		splitReplies = split;
	}

	/** Starts listening and writes the port file; returns the port. */
	public int start(Path nsWdir) throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Path portFile = nsWdir.resolve("QueryHead/.port");
		Files.createDirectories(portFile.getParent());
		Path tmp = Files.writeString(portFile.resolveSibling(".port.tmp"), server.getLocalPort() + "\n");
		Files.move(tmp, portFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		Thread acceptor = new Thread(this::acceptLoop, "tsdb-stand-in");
		acceptor.setDaemon(true);
		acceptor.start();
		return server.getLocalPort();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				Thread t = new Thread(() -> serve(socket), "tsdb-stand-in-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** Frames: a little-endian int size that leaves out its own 4 bytes, then the rest. */
	private void serve(Socket socket) {
		try (socket; DataInputStream in = new DataInputStream(socket.getInputStream()); OutputStream out = socket.getOutputStream()) {
			while (true) {
				byte[] sizeBytes = new byte[4];
				in.readFully(sizeBytes);
				int size = ByteBuffer.wrap(sizeBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
				byte[] frame = new byte[size + 4];
				System.arraycopy(sizeBytes, 0, frame, 0, 4);
				in.readFully(frame, 4, size);
				byte[] reply = answer(frame);
				int sent = 0;
				if (splitReplies) {
					sent = 2;
					out.write(reply, 0, sent);
					out.flush();
					LockSupport.parkNanos(50_000_000L);
				}
				out.write(reply, sent, reply.length - sent);
				out.flush();
			}
		} catch (EOFException e) {
			// the service closed the connection
		} catch (IOException e) {
			System.err.println("TSDB stand-in: connection ended: " + e);
		}
	}

	byte[] answer(byte[] frame) {
		Request req = new Request(frame);
		try {
			if (recoveryLeft.getAndUpdate(n -> Math.max(0, n - 1)) > 0)
				throw recoveryError;
			OpHandler handler = handlers.get(req.opcode);
			if (handler == null)
				throw new TsdbError(400, 400, "Invalid OpCode", "TSDB stand-in has no handler for opcode " + req.opcode);
			Reply reply = new Reply(req, req.opcode);
			handler.handle(req, reply);
			return compress(reply.finish(names.get(req.opcode)));
		} catch (TsdbError e) {
			return Reply.error(req, e);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return Reply.error(req, new TsdbError(500, 500, "TSDB stand-in failed", String.valueOf(e)));
		}
	}

	/** Keeps the 32-byte header, compresses the rest as framed LZ4 and sets flag 8 (byte 7). */
	private byte[] compress(byte[] frame) {
		if (frame.length - Reply.HEADER < compressAbove)
			return frame;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(frame, 0, Reply.HEADER);
		try (FramedLZ4CompressorOutputStream lz4 = new FramedLZ4CompressorOutputStream(out)) {
			lz4.write(frame, Reply.HEADER, frame.length - Reply.HEADER);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		ByteBuffer bb = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
		bb.putInt(0, bb.capacity() - 4);
		bb.put(7, (byte) (bb.get(7) | 8));
		return bb.array();
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	/** Usage: java tsdb.TsdbStandIn [data-file]; NS_WDIR names the work directory. */
	public static void main(String[] args) throws Exception {
		String nsWdir = System.getenv("NS_WDIR");
		if (nsWdir == null)
			throw new IllegalStateException("Set NS_WDIR: the port is written to $NS_WDIR/QueryHead/.port");
		Path dataFile = Paths.get(args.length > 0 ? args[0] : "stubs/tsdb/tsdb-data.json");
		int port = new TsdbStandIn(TsdbData.load(dataFile)).start(Paths.get(nsWdir));
		System.out.println("TSDB stand-in listening on 127.0.0.1:" + port + " with data from " + dataFile);
		Thread.currentThread().join();
	}
}
