/*
 * Stand-in for the video forwarder server, which is not part of this project: a small TCP server
 * on 127.0.0.1 speaking the protocol of DataProcess. The command port answers real-time, history
 * and close commands from its own camera table (data/cameras.txt); the data port streams
 * data/sample.h264, one NAL unit a frame, paced at the camera's frame rate, then the end frame.
 */
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Forwarder {
    private static final int BLOCK = 4096, CLOSE = 8194, REAL_DATA = 8195, END = 65535;
    private static final byte[] TAG = {'H', 'E', 'A', 'D'};
    private static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
    private static final String[] INFO = {"videowidth", "videoheight", "framerate", "coderate",
            "audiochannelcount", "audiosamplepersec", "audiobitspersec", "audiobitPersample"};

    /** A data connection that is streaming; a camera is a device's channel. */
    private static class Stream {
        final Socket socket;
        final int devid, channelid;
        volatile boolean ended;

        Stream(Socket socket, int devid, int channelid) {
            this.socket = socket;
            this.devid = devid;
            this.channelid = channelid;
        }
    }

    private final ServerSocket cmdServer, dataServer;
    private final Map<Integer, int[]> cameras = new HashMap<>(); // cameraid -> INFO values
    private final byte[] sample;
    private final List<int[]> nals = new ArrayList<>(); // {from, to} of each NAL unit's bytes
    private final Map<Integer, Integer> tasks = new ConcurrentHashMap<>(); // playtaskid -> cameraid
    private final AtomicInteger lastTask = new AtomicInteger(100);
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final Set<Stream> streams = ConcurrentHashMap.newKeySet();

    private Forwarder(int cmdPort, int dataPort) throws IOException {
        String dir = System.getProperty("stubs.dir", "stubs") + "/data/";
        for (String line : Files.readAllLines(Paths.get(dir + "cameras.txt"))) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 9 || f[0].startsWith("#")) continue;
            int[] info = new int[INFO.length];
            for (int i = 0; i < info.length; i++) info[i] = Integer.parseInt(f[i + 1]);
            cameras.put(Integer.parseInt(f[0]), info);
        }
        sample = Files.readAllBytes(Paths.get(dir + "sample.h264"));
        int from = -1;
        for (int i = 0; i + 2 < sample.length; i++) {
            if (sample[i] == 0 && sample[i + 1] == 0 && sample[i + 2] == 1) {
                if (from >= 0) nals.add(new int[]{from, i});
                from = i + 3;
                i += 2;
            }
        }
        if (from >= 0) nals.add(new int[]{from, sample.length});
        for (int[] n : nals) {
            while (n[1] > n[0] && sample[n[1] - 1] == 0) n[1]--; // a 4-byte start code's first zero
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        cmdServer = new ServerSocket(cmdPort, 50, loopback);
        dataServer = new ServerSocket(dataPort, 50, loopback);
    }

    public static Forwarder start(int cmdPort, int dataPort) throws IOException {
        Forwarder f = new Forwarder(cmdPort, dataPort);
        f.accept(f.cmdServer, false);
        f.accept(f.dataServer, true);
        return f;
    }

    public int cmdPort() {
        return cmdServer.getLocalPort();
    }

    public int dataPort() {
        return dataServer.getLocalPort();
    }

    /** Closes every streaming data socket mid-stream, without the end frame. */
    public void dropStreams() {
        for (Stream st : streams) quietClose(st.socket);
    }

    public void close() {
        quietClose(cmdServer);
        quietClose(dataServer);
        for (Socket s : sockets) quietClose(s);
    }

    private void accept(ServerSocket server, boolean data) {
        daemon(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    sockets.add(s);
                    daemon(() -> serve(s, data));
                }
            } catch (IOException e) {
                // closed
            }
        });
    }

    private void serve(Socket s, boolean data) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] block = new byte[BLOCK];
            do {
                in.readFully(block); // ends with EOFException when the client closes
                ByteBuffer b = ByteBuffer.wrap(block, 4, 8);
                int type = b.getInt(), length = b.getInt();
                String xml = new String(block, 12, Math.max(0, Math.min(length, BLOCK - 12)),
                        StandardCharsets.UTF_8);
                if (data) {
                    stream(s, type, xml);
                } else {
                    String reply = field(xml, "begintime") != null && field(xml, "endtime") != null
                            ? history(type, xml) : type == CLOSE ? close(xml) : realTime(type, xml);
                    byte[] body = reply.getBytes(StandardCharsets.UTF_8);
                    s.getOutputStream().write(ByteBuffer.allocate(12 + body.length)
                            .put(TAG).putInt(type).putInt(body.length).put(body).array());
                }
            } while (!data);
        } catch (IOException | InterruptedException e) {
            // the client closed, or the stream was dropped
        } finally {
            sockets.remove(s);
            quietClose(s);
        }
    }

    private String realTime(int type, String xml) {
        int[] info = cameras.get(number(xml, "cameraid"));
        StringBuilder r = new StringBuilder(XML).append("<response status=\"")
                .append(info != null ? 0 : 1).append("\">\n").append(element("type", type));
        for (String f : new String[]{"devid", "devip", "channelid", "streamtype", "cameraid"}) {
            r.append(element(f, field(xml, f)));
        }
        r.append(element("taskid", info != null ? lastTask.incrementAndGet() : 0));
        if (info != null) r.append(streamInfo("streaminfo", info));
        return r.append("</response>").toString();
    }

    private String history(int type, String xml) {
        int camera = number(xml, "cameraid");
        int[] info = cameras.get(camera);
        StringBuilder r = new StringBuilder(XML).append("<response status=\"")
                .append(info != null ? "0\" describe=\"ok\">\n" : "1\" describe=\"no camera " + camera + "\">\n")
                .append(element("type", type));
        if (info != null) {
            int task = lastTask.incrementAndGet();
            tasks.put(task, camera);
            r.append(element("playtaskid", task)).append("<stream>\n");
            for (String f : new String[]{"devid", "devip", "channelid", "streamtype", "cameraid", "playindex"}) {
                r.append(element(f, field(xml, f)));
            }
            r.append(streamInfo("streamInfo", info)).append("</stream>\n");
        }
        return r.append("</response>").toString();
    }

    private String close(String xml) {
        int ended = 0, devid = number(xml, "devid"), channelid = number(xml, "channelid");
        for (Stream st : streams) {
            if (st.devid == devid && st.channelid == channelid) {
                st.ended = true;
                ended++;
            }
        }
        return XML + "<response status=\"" + (ended > 0 ? 0 : 1) + "\">\n"
                + element("type", CLOSE) + "</response>";
    }

    /** A data request: a known playtaskid plays its recording, type 8195 the camera live. */
    private void stream(Socket s, int type, String xml) throws IOException, InterruptedException {
        boolean recording = field(xml, "playtaskid") != null;
        Integer camera = recording ? tasks.get(number(xml, "playtaskid"))
                : type == REAL_DATA ? Integer.valueOf(number(xml, "cameraid")) : null;
        int[] info = camera != null ? cameras.get(camera) : null;
        if (info == null) return; // no frames: the socket is closed
        Stream st = new Stream(s, number(xml, "devid"), number(xml, "channelid"));
        streams.add(st);
        try {
            OutputStream out = s.getOutputStream();
            int pause = 1000 / Math.max(1, info[2]);
            // header: tag, cmdType, offset in the sample, mstyory (1: recording), mediaType (0: video,
            // 65535: end), Tick (ms), msgLength; then the body: start code 00 00 00 01 and the NAL unit
            for (int i = 0; i < nals.size() && !st.ended; i++) {
                if (i > 0) Thread.sleep(pause);
                int[] n = nals.get(i);
                out.write(ByteBuffer.allocate(32 + n[1] - n[0]).put(TAG).putInt(type).putInt(n[0])
                        .putInt(recording ? 1 : 0).putInt(0).putInt(i * pause).putInt(4 + n[1] - n[0])
                        .putInt(1).put(sample, n[0], n[1] - n[0]).array());
            }
            out.write(ByteBuffer.allocate(28).put(TAG).putInt(type).putInt(sample.length)
                    .putInt(recording ? 1 : 0).putInt(END).putInt(nals.size() * pause).putInt(0).array());
        } finally {
            streams.remove(st);
        }
    }

    private static String streamInfo(String name, int[] info) {
        StringBuilder r = new StringBuilder("<").append(name);
        for (int i = 0; i < INFO.length; i++) r.append(' ').append(INFO[i]).append("=\"").append(info[i]).append('"');
        return r.append("/>\n").toString();
    }

    private static String element(String name, Object value) {
        return "<" + name + ">" + value + "</" + name + ">\n";
    }

    private static String field(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    private static int number(String xml, String name) {
        String v = field(xml, name);
        return v != null && v.matches("-?\\d+") ? Integer.parseInt(v) : -1;
    }

    private static void quietClose(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "Forwarder");
        t.setDaemon(true);
        t.start();
    }
}
