/*
 * Tests DataProcess against the Forwarder's command and data ports and against bare loopback
 * sockets that write hand-made replies. Each test runs with its own DataProcess, whose reset and
 * socket-error listeners record into errors. Each test starts from VIDEO_STATUS 0 and then checks
 * the status the client left and which listeners fired. The history test follows a whole
 * recording, from the command reply to the last frame, and checks the frames against the sample
 * file's NAL start codes.
 */
package com.alnedex.model.video.client;

import static org.junit.Assert.*;

import com.alnedex.model.GlobalVariable.GlobalField;
import com.alnedex.model.video.CameraInfo;
import com.alnedex.model.video.message.HistoryResponse;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.Forwarder;

@RunWith(RobolectricTestRunner.class)
public class DataProcessTest {
    private final DataProcess dp = new DataProcess();
    private final List<String> errors = new ArrayList<>();
    private Forwarder forwarder;

    static CameraInfo camera(String id) {
        CameraInfo c = new CameraInfo();
        c.setcameraid(id);
        c.setDeviceid("7");
        c.setChannelno(id);
        c.setForwarderserverip("127.0.0.1");
        c.setDeviceuserip("127.0.0.1");
        c.setGatewaycode("gw");
        return c;
    }

    static Socket connect(int port) throws Exception {
        Socket s = new Socket(InetAddress.getLoopbackAddress(), port);
        // A ten-second read timeout keeps a test from hanging when the peer never answers.
        s.setSoTimeout(10000);
        return s;
    }

    @Before
    public void setUp() throws Exception {
        forwarder = Forwarder.start(0, 0);
        // VIDEO_STATUS is a static field shared by all tests, so each test resets it to 0.
        GlobalField.VIDEO_STATUS = 0;
        dp.addErrorResetListener(() -> errors.add("reset"));
        dp.addSocketErrorListener((which, message, e) -> errors.add(which + ": " + message));
    }

    @After
    public void tearDown() {
        forwarder.close();
    }

    @Test
    public void historyRecordingPlaysToItsEndFrame() throws Exception {
        Socket cmd = connect(forwarder.cmdPort());
        dp.sendOpenMediaHistoryRequest(cmd, 8196, camera("1"), 1000, 2000, false);
        HistoryResponse reply = dp.receiveHistoryMediaCmd(cmd);
        assertEquals("0", reply.getStatus());
        assertEquals(288, reply.getStream().getStreaminfo().getVideoheight());

        List<byte[]> frames = new ArrayList<>();
        dp.addMediaBufferListener((data, length) -> frames.add(Arrays.copyOf(data, length)));
        Socket data = connect(forwarder.dataPort());
        // The same call as above, with false on the command socket and true here on the data
        // socket, for the same camera and span.
        dp.sendOpenMediaHistoryRequest(data, 8196, camera("1"), 1000, 2000, true);
        dp.receiveMediaData(data, "history");

        byte[] sample = Files.readAllBytes(Paths.get(System.getProperty("stubs.dir"), "data", "sample.h264"));
        int nals = 0;
        // Counts three-byte start codes 00 00 01. A four-byte 00 00 00 01 also contains exactly
        // one, so each NAL unit counts once, and the test expects one listener call per unit.
        for (int i = 0; i + 2 < sample.length; i++) {
            if (sample[i] == 0 && sample[i + 1] == 0 && sample[i + 2] == 1) nals++;
        }
        assertEquals(nals, frames.size());
        // The first frame must begin with the start code 00 00 00 01 followed by 0x67.
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67}, Arrays.copyOf(frames.get(0), 5));
        byte[] last = frames.get(frames.size() - 1); // ends where the sample ends, with no zero tail
        // The last 8 bytes of the last frame must equal the last 8 bytes of the sample, so the
        // frame is neither cut short nor padded.
        assertArrayEquals(Arrays.copyOfRange(sample, sample.length - 8, sample.length), Arrays.copyOfRange(last, last.length - 8, last.length));
        // A recording that ends normally leaves status 3, and no listener has fired.
        assertEquals(3, GlobalField.VIDEO_STATUS);
        assertEquals(List.of(), errors);
    }

    // failing paths

    @Test
    public void replyLengthBeyondTheBufferResets() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = connect(server.getLocalPort());
             Socket peer = server.accept()) {
            // A 12-byte header of tag HEAD, type 8193 and body length 5000. The length is beyond
            // the client's buffer, so the read gives up: null, status 4 and one reset.
            peer.getOutputStream().write(ByteBuffer.allocate(12).put("HEAD".getBytes()).putInt(8193).putInt(5000).array());
            assertNull(dp.receiveRealTimeMediaCmd(client));
        }
        assertEquals(4, GlobalField.VIDEO_STATUS);
        assertEquals(List.of("reset"), errors);
    }

    @Test
    public void aReplyInTwoPiecesIsReadWholeAndAPeerClosingFirstResets() throws Exception {
        byte[] body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<response status=\"0\"></response>".getBytes();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = connect(server.getLocalPort());
             Socket peer = server.accept()) {
            // Writes the header and the first 45 body bytes now; the thread writes the rest 300 ms
            // later, so the client must join the reply across two reads.
            peer.getOutputStream().write(ByteBuffer.allocate(12 + 45).put("HEAD".getBytes()).putInt(8193).putInt(body.length).put(body, 0, 45).array());
            new Thread(() -> {
                try {
                    Thread.sleep(300);
                    peer.getOutputStream().write(body, 45, body.length - 45);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }).start();
            assertEquals("0", dp.receiveRealTimeMediaCmd(client).getStatus());
            peer.close();
            // The peer has closed, so the second read finds the end of the stream. It returns null
            // and fires one reset, with no socket error.
            assertNull(dp.receiveRealTimeMediaCmd(client));
        }
        assertEquals(4, GlobalField.VIDEO_STATUS);
        assertEquals(List.of("reset"), errors);
    }

    @Test
    public void peerClosingMidStreamIsASocketError() throws Exception {
        // The listener drops the forwarder's streams on the first frame, so the peer closes
        // mid-stream. This gives status 3 and one socket error tagged with the name passed to
        // receiveMediaData, with no reset.
        dp.addMediaBufferListener((data, length) -> forwarder.dropStreams());
        Socket data = connect(forwarder.dataPort());
        dp.sendOpenMediaRealTimeRequest(data, 8195, camera("1"));
        dp.receiveMediaData(data, "realData");
        assertEquals(3, GlobalField.VIDEO_STATUS);
        assertEquals(List.of("realData: socket is close"), errors);
    }

    @Test
    public void readFailureResets() throws Exception {
        Socket data = connect(forwarder.dataPort());
        // Closing the socket first makes the read fail, which ends in status 4 and one reset.
        data.close();
        dp.receiveMediaData(data, "realData");
        assertEquals(4, GlobalField.VIDEO_STATUS);
        assertEquals(List.of("reset"), errors);
    }
}
