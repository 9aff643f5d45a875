/*
 * Stands in for the CavMain query server (monitor counters of a test run), which these machines lack.
 * It listens on 127.0.0.1, writes its port to $NS_WDIR/webapps/logs/TR<tr>/.ports/CavMainQueryPort,
 * reads monitor requests as MonDataReqRespHandler.createByteBuffer writes them and answers from the
 * monitors and events in a data file (monitors.txt beside it) in the layout
 * MonDataReqRespHandler.createResponseDTO reads. Requests it cannot serve get an error reply (opcode 999).
 */
package cavmain;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CavMainQueryServer implements Closeable {

    private static final Logger log = LogManager.getLogger(CavMainQueryServer.class);
    private static final short ERROR_OPCODE = 999;
    private static final int HEADER_SIZE = 32;
    private static final short RTC_CALL = 207, EVENT_DETAILS = 208;

    /** One line of the data file. state is R (running), F (failed) or D (disabled). */
    public record Monitor(String tech, String tier, String server, String instance, String name, String gMonId,
            char state, long startTime, long reconnectTime, long event, String errorCode, String errorMsg) {
    }

    /** An EVENT line of the data file: an event of the monitor gMonId. */
    public record Event(String gMonId, long timestamp, long severity, String message) {
    }

    private final int tr;
    private final List<Monitor> monitors;
    private final List<Event> events = new ArrayList<>();
    private final ServerSocket serverSocket;
    private final Path portFile;
    /** When set, each reply leaves as two writes 50 ms apart, the first holding 2 bytes of its size field. */
    private volatile boolean splitReplies;

    private static List<Monitor> load(Path file) throws IOException {
        List<Monitor> list = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            if (line.isBlank() || line.startsWith("#") || line.startsWith("EVENT")) {
                continue;
            }
            String[] f = line.trim().split("\\s+", 12);
            list.add(new Monitor(f[0], f[1], f[2], f[3].equals("-") ? "" : f[3], f[4], f[5], f[6].charAt(0), Long.parseLong(f[7]),
                    Long.parseLong(f[8]), Long.parseLong(f[9]), f[10].equals("-") ? "" : f[10], f[11].equals("-") ? "" : f[11]));
        }
        return list;
    }

    /** Starts serving test run tr from the data file and writes the port file. */
    public CavMainQueryServer(int tr, Path dataFile) throws IOException {
        this.tr = tr;
        this.monitors = load(dataFile);
        for (String line : Files.readAllLines(dataFile)) {
            if (line.startsWith("EVENT")) {
                String[] f = line.trim().split("\\s+", 5);
                events.add(new Event(f[1], Long.parseLong(f[2]), Long.parseLong(f[3]), f[4]));
            }
        }
        this.serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        this.portFile = Path.of(System.getenv("NS_WDIR"), "webapps", "logs", "TR" + tr, ".ports", "CavMainQueryPort");
        Files.createDirectories(portFile.getParent());
        Files.writeString(portFile, serverSocket.getLocalPort() + "\n");
        Thread acceptor = new Thread(this::acceptLoop, "cavmain-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
        log.info("CavMain query stand-in for TR{} on port {} ({} monitors)", tr, serverSocket.getLocalPort(), monitors.size());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void setSplitReplies(boolean splitReplies) {
        this.splitReplies = splitReplies;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread t = new Thread(() -> serve(socket), "cavmain-stand-in-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Frames: a little-endian int size that counts the bytes after it, then the message. */
    private void serve(Socket socket) {
        try (socket; DataInputStream in = new DataInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream()) {
            while (true) {
                byte[] sizeField = new byte[4];
                try {
                    in.readFully(sizeField);
                } catch (EOFException e) {
                    return;
                }
                int size = ByteBuffer.wrap(sizeField).order(ByteOrder.LITTLE_ENDIAN).getInt();
                byte[] message = new byte[size + 4];
                System.arraycopy(sizeField, 0, message, 0, 4);
                in.readFully(message, 4, size);
                byte[] reply = answer(ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN));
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
        } catch (IOException e) {
            log.error("Connection to the CavMain stand-in failed", e);
        }
    }

    byte[] answer(ByteBuffer req) {
        short opcode = req.getShort(4);
        long corelationId = req.getLong(8);
        if (opcode != RTC_CALL && label(opcode) == null) {
            return error(opcode, corelationId, 400, "Opcode not supported", "Opcode " + opcode + " is not served.");
        }
        try {
            req.position(HEADER_SIZE);
            // 207 sends tech and gMonId lists and an operation byte; the others four lists, tr and a status count byte.
            int[] counts = new int[opcode == RTC_CALL ? 2 : 4];
            for (int i = 0; i < counts.length; i++) {
                counts[i] = req.getInt();
            }
            int bodyTr = opcode == RTC_CALL ? tr : req.getInt();
            byte operation = req.get();
            req.position(req.position() + 7); // padding
            List<List<String>> lists = new ArrayList<>();
            for (int count : counts) {
                List<String> list = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    byte[] text = new byte[req.getInt()];
                    req.get(text);
                    list.add(new String(text, 0, text.length - 1, StandardCharsets.UTF_8)); // without the NUL
                }
                lists.add(list);
            }
            if (req.getInt(20) != tr || bodyTr != tr) {
                return error(opcode, corelationId, 404, "Test run not served", "This server serves TR" + tr + " only.");
            }
            if (opcode == RTC_CALL) {
                return rtc(corelationId, operation, monitors.stream()
                        .filter(m -> matches(lists.get(0), m.tech()) && matches(lists.get(1), m.gMonId())).toList());
            }
            List<Monitor> selected = monitors.stream()
                    .filter(m -> matches(lists.get(0), m.tech()) && matches(lists.get(1), m.tier())
                            && matches(lists.get(2), m.server()) && matches(lists.get(3), m.name()))
                    .toList();
            return opcode == EVENT_DETAILS ? events(corelationId, selected) : rows(opcode, corelationId, selected);
        } catch (RuntimeException e) {
            return error(opcode, corelationId, 400, "Bad request", "Request could not be read: " + e);
        }
    }

    private static boolean matches(List<String> filter, String value) {
        return filter.isEmpty() || filter.contains(value);
    }

    /** The key=value text that starts each row of an opcode's reply, or null for an opcode not served. */
    private static Function<Monitor, String> label(short opcode) {
        return switch (opcode) {
            case 201, 205, 206 -> m -> "TECHNOLOGY=" + m.tech();
            case 202 -> m -> "TECHNOLOGY=" + m.tech() + ":TIER=" + m.tier();
            case 203 -> m -> "TECHNOLOGY=" + m.tech() + ":TIER=" + m.tier() + ":SERVER=" + m.server();
            case 204, 208 -> m -> "TECHNOLOGY=" + m.tech() + ":TIER=" + m.tier() + ":SERVER=" + m.server() + ":INSTANCE=" + m.instance();
            default -> null;
        };
    }

    private byte[] rows(short opcode, long corelationId, List<Monitor> selected) {
        Function<Monitor, String> label = label(opcode);
        // 204 answers one row per monitor, 206 one per monitor name, the others one per label.
        Function<Monitor, Object> groupKey = opcode == 204 ? m -> m : opcode == 206 ? m -> List.of(label.apply(m), m.name()) : label::apply;
        Map<Object, List<Monitor>> groups = new LinkedHashMap<>();
        selected.forEach(m -> groups.computeIfAbsent(groupKey.apply(m), k -> new ArrayList<>()).add(m));

        ByteBuffer bb = header(opcode, corelationId);
        bb.putInt(0); // meta data
        bb.putInt(groups.size());
        bb.putShort((short) 1);
        bb.putShort((short) (opcode == 204 ? 4 : opcode == 206 ? 1 : 0));
        for (List<Monitor> g : groups.values()) {
            Monitor first = g.get(0);
            putString(bb, label.apply(first));
            long mT = g.size(), mR = count(g, 'R'), mF = count(g, 'F'), mD = count(g, 'D');
            long t = distinct(g, 'T', null), s = distinct(g, 'S', null), i = distinct(g, 'I', null);
            long event = g.stream().anyMatch(m -> m.event() != 0) ? 1 : 0;
            switch (opcode) {
                case 201 -> putLongs(bb, i, t, s, mT, mR, mF, mD, event);
                case 202 -> putLongs(bb, i, s, mT, mR, mF, mD);
                case 203 -> putLongs(bb, i, mT, mR, mF, mD);
                case 204 -> {
                    putString(bb, first.name());
                    putString(bb, first.gMonId());
                    putString(bb, first.errorCode());
                    putString(bb, first.errorMsg());
                    putLongs(bb, "RFD".indexOf(first.state()), first.startTime(), first.reconnectTime(), first.event());
                }
                case 206 -> {
                    putString(bb, first.name());
                    putLongs(bb, mT, mR, mF, mD, event);
                }
                default -> putLongs(bb, mT, mR, t, s, i, mF, distinct(g, 'T', 'F'), distinct(g, 'S', 'F'),
                        distinct(g, 'I', 'F'), mD, distinct(g, 'T', 'D'), distinct(g, 'S', 'D'), distinct(g, 'I', 'D'));
            }
        }
        return finish(bb, opcode);
    }

    /** 207: one string naming the operation and the monitors it was sent to. */
    private byte[] rtc(long corelationId, byte operation, List<Monitor> selected) {
        if (selected.isEmpty()) {
            return error(RTC_CALL, corelationId, 404, "No monitor", "No monitor matches the request.");
        }
        ByteBuffer bb = header(RTC_CALL, corelationId);
        putString(bb, "Operation " + operation + " sent to " + String.join(",", selected.stream().map(Monitor::gMonId).toList()));
        return finish(bb, RTC_CALL);
    }

    /** 208: a row per event of the selected monitors: the monitor's label, the message, time and severity. */
    private byte[] events(long corelationId, List<Monitor> selected) {
        ByteBuffer bb = header(EVENT_DETAILS, corelationId);
        bb.putInt(0).putInt(0).putShort((short) 1).putShort((short) 1); // the row count is set below
        int rows = 0;
        for (Monitor m : selected) {
            for (Event e : events) {
                if (e.gMonId().equals(m.gMonId())) {
                    putString(bb, label(EVENT_DETAILS).apply(m));
                    putString(bb, e.message());
                    putLongs(bb, e.timestamp(), e.severity());
                    rows++;
                }
            }
        }
        bb.putInt(HEADER_SIZE + 12, rows);
        return finish(bb, EVENT_DETAILS);
    }

    private static long count(List<Monitor> g, char state) {
        return g.stream().filter(m -> m.state() == state).count();
    }

    /** Distinct tiers (T), servers (S) or instances (I) of the group, of all monitors or of one state. */
    private static long distinct(List<Monitor> g, char level, Character state) {
        return g.stream().filter(m -> state == null || m.state() == state)
                .map(m -> m.tier() + (level == 'T' ? "" : "/" + m.server() + (level == 'S' ? "" : "/" + m.instance())))
                .distinct().count();
    }

    /** Error reply: code, HTTP code, 2 reserved, no response times, then message and detail with short lengths. */
    private byte[] error(short opcode, long corelationId, int httpCode, String msg, String detail) {
        log.warn("CavMain stand-in answers opcode {} with error: {}", opcode, detail);
        ByteBuffer bb = header(ERROR_OPCODE, corelationId);
        bb.putInt(httpCode);
        bb.putShort((short) httpCode);
        bb.putShort((short) 0);
        for (String text : new String[] {msg, detail}) {
            byte[] bytes = text.getBytes();
            bb.putShort((short) bytes.length);
            bb.put(bytes);
        }
        return finish(bb, opcode);
    }

    /** The 32-byte message header and the 8-byte response time header (no TSDB nodes). */
    private ByteBuffer header(short opcode, long corelationId) {
        ByteBuffer bb = ByteBuffer.allocate(1 << 20).order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(0).putShort(opcode).put((byte) 1).put((byte) 0).putLong(corelationId);
        bb.putShort((short) 0).putShort((short) 0).putInt(tr).putShort((short) 0).putShort((short) 0).putInt(0);
        bb.putInt(0).put((byte) 0).put(new byte[3]);
        return bb;
    }

    /** Appends the transaction name, then sets its offset and the size field. */
    private static byte[] finish(ByteBuffer bb, short opcode) {
        byte[] txName = ("CavMainQuery_" + opcode).getBytes();
        bb.putInt(28, bb.position());
        bb.put((byte) txName.length).put(txName);
        bb.putInt(0, bb.position() - 4);
        byte[] out = new byte[bb.position()];
        bb.get(0, out);
        return out;
    }

    private static void putString(ByteBuffer bb, String text) {
        byte[] bytes = text.getBytes();
        bb.putInt(bytes.length).put(bytes);
    }

    private static void putLongs(ByteBuffer bb, long... values) {
        for (long v : values) {
            bb.putLong(v);
        }
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        Files.deleteIfExists(portFile);
    }

    /** Usage: NS_WDIR=... CavMainQueryServer <tr> [data file]; serves until stopped. */
    public static void main(String[] args) throws Exception {
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/cavmain/monitors.txt");
        CavMainQueryServer server = new CavMainQueryServer(Integer.parseInt(args[0]), data);
        System.out.println("CavMain query stand-in for TR" + args[0] + " listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
