/*
 * Runs three scenarios against one Forwarder and one DataProcess. After each, say prints the frame
 * count and VIDEO_STATUS, then zeroes the count. The scenarios are a data request before any
 * history reply, a history command whose reply is read before the data request, and a live stream
 * whose frames arrive on a background receiver while 8194 closes it on the command socket.
 */
package com.alnedex.model.video.client;

import static com.alnedex.model.video.client.DataProcessTest.camera;
import static com.alnedex.model.video.client.DataProcessTest.connect;

import com.alnedex.model.GlobalVariable.GlobalField;
import com.alnedex.model.video.CameraInfo;
import com.alnedex.model.video.message.HistoryResponse;
import com.alnedex.model.video.message.response;
import com.alnedex.model.video.message.streaminfo;
import java.net.Socket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.Forwarder;

/**
 * README example, run with mvn -q test -Dtest=HistoryExample: the library calls that
 * play a recording and close a live stream, against the forwarder stand-in. It prints what happens.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryExample {
    static final int HISTORY = 8196; // any type: begintime and endtime make it a history command
    /**
     * A one-element array, so the listener lambda can increment it; say sets it back to 0 between
     * scenarios.
     */
    final int[] frames = {0};

    void say(String what) {
        System.out.println(what + ": " + frames[0] + " frames, VIDEO_STATUS " + GlobalField.VIDEO_STATUS);
        frames[0] = 0;
    }

    @Test
    public void historyAndClose() throws Exception {
        Forwarder forwarder = Forwarder.start(0, 0);
        CameraInfo cam = camera("1");
        // The span covers the last 600 seconds in epoch seconds; an end of 1,000,000 gives a begin
        // of 999,400.
        long end = System.currentTimeMillis() / 1000, begin = end - 600;
        // getInstance() is a singleton that keeps the last playtaskid; a new DataProcess has none yet
        DataProcess dp = new DataProcess();
        dp.addMediaBufferListener((data, length) -> frames[0]++);
        dp.addSocketErrorListener((which, message, e) -> System.out.println("socket error (" + which + "): " + message));

        System.out.println("1. data request before any history reply (playtaskid prints as \"null\")");
        Socket data = connect(forwarder.dataPort());
        dp.sendOpenMediaHistoryRequest(data, HISTORY, cam, begin, end, true);
        dp.receiveMediaData(data, "history");
        say("no recording");

        System.out.println("2. open history, then request its data");
        Socket cmd = connect(forwarder.cmdPort());
        dp.sendOpenMediaHistoryRequest(cmd, HISTORY, cam, begin, end, false);
        // Reading this reply before the data request below gives this DataProcess the playtaskid
        // that step 1 lacked.
        HistoryResponse reply = dp.receiveHistoryMediaCmd(cmd);
        streaminfo info = reply.getStream().getStreaminfo();
        System.out.println("reply status " + reply.getStatus() + ", playtaskid " + reply.getPlaytaskid() + ", stream "
                + info.getVideowidth() + "x" + info.getVideoheight() + " at " + info.getFramerate() + " fps");
        data = connect(forwarder.dataPort());
        dp.sendOpenMediaHistoryRequest(data, HISTORY, cam, begin, end, true);
        dp.receiveMediaData(data, "history");
        say("recording ended with the end frame");

        System.out.println("3. close (8194) during a live stream (8193 on the command socket, 8195 on a data socket)");
        dp.sendOpenMediaRealTimeRequest(cmd, 8193, cam);
        response live = dp.receiveRealTimeMediaCmd(cmd);
        System.out.println("live reply status " + live.getStatus() + ", taskid " + live.getTaskid());
        Socket liveData = connect(forwarder.dataPort());
        dp.sendOpenMediaRealTimeRequest(liveData, 8195, cam);
        // receiveMediaData blocks until the stream ends, so it runs on its own thread while this
        // thread sends the close.
        Thread receiver = new Thread(() -> dp.receiveMediaData(liveData, "realData"));
        receiver.start();
        // Waits 400 ms so frames are flowing before the close goes out.
        Thread.sleep(400);
        dp.closeMediaCmdRequest(cmd, cam, 8194);
        System.out.println("close reply status " + dp.receiveRealTimeMediaCmd(cmd).getStatus());
        // Waits for the receiver to reach the end frame, so the count printed next is final.
        receiver.join();
        say("live stream ended with the end frame");
        forwarder.close();
    }
}
