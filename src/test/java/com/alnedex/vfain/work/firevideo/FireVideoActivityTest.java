/*
 * Plays the fire-video screen against a stub forwarder that each test starts on free ports and
 * stops afterwards. startCamera writes the forwarder's actual ports into the camera info that the
 * Intent carries. The tests read the screen's state from which of the loading, play and
 * full-screen icons are shown. Besides steady playback, they cover a return from the background, a
 * camera id that ends in the failure toast, info without an item, a dropped data socket, stopping
 * from the grid, full screen, finishing, and the static callbacks called directly.
 */
package com.alnedex.vfain.work.firevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioTrack;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alnedex.model.GlobalVariable.GlobalField;
import com.alnedex.vfain.Host;
import com.alnedex.vfain.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import stubs.Forwarder;

@RunWith(RobolectricTestRunner.class)
public class FireVideoActivityTest {

    private Forwarder forwarder;
    private ActivityController<FireVideoActivity> controller;
    private FireVideoActivity screen;

    @Before
    public void startForwarder() throws Exception {
        // Port 0 for both sockets lets the system pick free ports; cmdPort() and dataPort() read
        // them back.
        forwarder = Forwarder.start(0, 0);
    }

    @After
    public void stop() {
        // Null when a test failed before a screen started; the screen is destroyed before the
        // forwarder closes.
        if (controller != null) {
            controller.destroy();
        }
        forwarder.close();
    }

    private void start(String info) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FireVideoActivity.class).putExtra("camerainfo", info);
        // Building through the controller keeps it for later lifecycle calls and for teardown.
        controller = Robolectric.buildActivity(FireVideoActivity.class, intent).setup();
        screen = controller.get();
    }

    private void startCamera(String cameraId) {
        // Only the camera id varies; "99" is the id for which the screen ends with the failure
        // toast.
        start("{\"item\":{\"cameraid\":\"" + cameraId + "\",\"deviceid\":\"100\",\"channelno\":\"1\",\"cameraname\":\"大厅\","
                + "\"position\":\"一楼\",\"forwarderserverip\":\"127.0.0.1\",\"forwarderservercmdport\":\"" + forwarder.cmdPort()
                + "\",\"forwarderserverdataport\":\"" + forwarder.dataPort() + "\"}}");
    }

    /** Frames reach the decoder: the loading icon hides and the full screen icon shows. */
    private boolean playing() throws InterruptedException {
        // Waits up to 10 seconds for both conditions to hold at once.
        return Host.run(screen, 10000, () -> !shown(R.id.fire_video_loading) && shown(R.id.fire_full_screenIcon));
    }

    private boolean shown(int id) {
        return Host.shown(screen, id);
    }

    @Test
    public void playsTheCameraFromTheForwarder() throws Exception {
        startCamera("1");
        assertTrue(shown(R.id.fire_video_loading));
        assertTrue(playing());
        assertFalse(shown(R.id.fire_play_icon));
        assertEquals("一楼", ((TextView) screen.findViewById(R.id.fire_video_camera_des)).getText().toString());
        GridView grid = (GridView) screen.findViewById(R.id.fire_video_grid);
        assertEquals("大厅", ((TextView) grid.getChildAt(0).findViewById(R.id.fire_video_item_name)).getText().toString());
    }

    @Test
    public void aReturnFromTheBackgroundHearsTheStreamAgain() throws Exception {
        startCamera("1");
        assertTrue(playing());
        // The screen goes to the background and back, and the drop then forces a reconnect that
        // must still play.
        Host.home(controller);
        forwarder.dropStreams();
        // Seeing the loading icon again shows that the reconnect began before the second wait for
        // playback.
        assertTrue(Host.run(screen, 10000, () -> shown(R.id.fire_video_loading)));
        assertTrue(playing());
    }

    @Test
    public void aCameraTheForwarderLacksResetsWithAToast() throws Exception {
        startCamera("99");
        // The play icon coming back marks the reset, and the loading icon must be hidden with it.
        assertTrue(Host.run(screen, 10000, () -> shown(R.id.fire_play_icon)));
        assertEquals("视频获取失败", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(R.id.fire_video_loading));
    }

    @Test
    public void withoutAnItemTheScreenStaysIdle() throws Exception {
        start("{}");
        // Half a second of running with nothing to connect to; the screen must stay on the play
        // icon without any toast.
        Host.run(screen, 500, null);
        assertTrue(shown(R.id.fire_play_icon));
        assertFalse(shown(R.id.fire_video_loading));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void theForwarderClosingTheDataSocketReconnects() throws Exception {
        startCamera("1");
        assertTrue(playing());
        forwarder.dropStreams();
        assertTrue(Host.run(screen, 10000, () -> shown(R.id.fire_video_loading)));
        // The static status field reads 3 while the reconnect runs.
        assertEquals(3, GlobalField.VIDEO_STATUS);
        assertTrue(playing());
    }

    @Test
    public void aTapOnTheGridStopsAndThePlayIconPlaysAgain() throws Exception {
        startCamera("1");
        assertTrue(playing());
        GridView grid = (GridView) screen.findViewById(R.id.fire_video_grid);
        // A tap on the first grid item stops playback, bringing the play icon back and hiding the
        // full-screen icon.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(shown(R.id.fire_play_icon));
        assertFalse(shown(R.id.fire_full_screenIcon));
        screen.findViewById(R.id.fire_play_icon).performClick();
        assertTrue(playing());
    }

    @Test
    public void theFullScreenIconTurnsFullScreenOnAndOff() throws Exception {
        startCamera("1");
        assertTrue(playing());
        View full = screen.findViewById(R.id.fire_full_screenIcon);
        full.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        assertFalse(shown(R.id.fire_video_grid));
        // -1 is MATCH_PARENT, so the surface fills the height in landscape.
        assertEquals(-1, screen.findViewById(R.id.fire_video_surface).getLayoutParams().height);
        full.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertTrue(shown(R.id.fire_video_grid));
        assertTrue(shown(R.id.fire_video_camera_des));
    }

    @Test
    public void theBackIconAndTheBackKeyFinish() {
        start("{}");
        screen.findViewById(R.id.fire_video_back).performClick();
        assertTrue(screen.isFinishing());
        // The first screen is destroyed before the field is overwritten, since teardown destroys
        // only the latest controller.
        controller.destroy();
        start("{}");
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        // The static socket flag must be false once the back key has finished the screen.
        assertFalse(GlobalField.isSocketAlive);
    }

    /** Robolectric's AudioTrack takes no 16-bit writes; a device's takes them all. */
    @Implements(AudioTrack.class)
    public static class DeviceAudioTrack extends ShadowAudioTrack {
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // Reports every sample as written, so audio writes made during the test do not fail.
            return size;
        }
    }

    /** The static callbacks, called once each as the native side would. */
    @Test
    @Config(shadows = DeviceAudioTrack.class)
    public void theNativeSidesCallbacks() throws Exception {
        // The shadow applies only to this test through @Config; playback must be running before
        // the callbacks are made.
        startCamera("1");
        assertTrue(playing());
        // audioInit must return 0 for these arguments.
        assertEquals(0, FireVideoActivity.audioInit(8000, true, false, 256));
        FireVideoActivity.audioWriteShortBuffer(new short[64]);
        FireVideoActivity.audioWriteByteBuffer(new byte[64]);
        FireVideoActivity.audioQuit();
        // Only that these calls return without throwing is checked; the surface is not read.
        FireVideoActivity.getNativeSurface();
        FireVideoActivity.handlePause();
        FireVideoActivity.handleResume();
        // An empty array is expected for device 0.
        assertEquals(0, FireVideoActivity.inputGetInputDeviceIds(0).length);
    }
}
