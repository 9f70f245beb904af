package com.alnedex.vfain;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.alnedex.abstractcode.im.chatclient.LiteChat;
import com.alnedex.model.im.entity.DataKeyValue;
import com.alnedex.vfain.work.firevideo.FireVideoActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Plays the Android host's parts that Robolectric leaves out, for the start and the tests.
 */
public final class Host {

    /**
     * Idles the main looper while background work runs, until done holds or ms pass. On the
     * video screen it plays the surface: while playback is set up (neither the play icon nor the
     * full screen icon shows; a late frame of a stopped stream may already have hidden the loading
     * icon), a device recreates the surface that playVideo hid and showed, and calls back.
     */
    public static boolean run(Activity activity, long ms, BooleanSupplier done) throws InterruptedException {
        // The deadline. done is still checked once even when ms is 0.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // Runs main-thread work that background threads posted; without this, their callbacks
            // never run under Robolectric.
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after each idle, so it sees the effects of work that just ran. A null done
            // waits out the full ms and returns false.
            if (done != null && done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            if (activity instanceof FireVideoActivity && !activity.isFinishing()
                    && !shown(activity, R.id.fire_play_icon) && !shown(activity, R.id.fire_full_screenIcon)) {
                SurfaceView surface = (SurfaceView) activity.findViewById(R.id.fire_video_surface);
                // The fake holder never calls back on its own, so this repeats on every pass for
                // as long as setup lasts.
                shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGB_565, 352, 288);
            }
            // A short sleep lets background threads make progress between idles.
            Thread.sleep(20);
        }
    }

    /** The user sends the video screen to the background and returns: a device destroys its surface, then makes it anew. */
    public static void home(ActivityController<?> controller) {
        SurfaceView surface = (SurfaceView) controller.get().findViewById(R.id.fire_video_surface);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Same order as on a device: pause and stop come first, then the surface goes.
        controller.pause().stop();
        // Copied first, since a callback may remove itself while the list is being walked.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceDestroyed(holder);
        }
        controller.restart().resume();
        // The new surface comes only after resume, as on a device.
        holder.emitSurfaceChanged(PixelFormat.RGB_565, 352, 288);
    }

    /** Stores the logged-in user's id in the app's config, as the login part of the app does. */
    public static void storeUserId(String userId) {
        // commit writes at once, so the next read of the config sees the id.
        RuntimeEnvironment.getApplication().getSharedPreferences(LiteChat.CONFIG_NAME, Context.MODE_PRIVATE)
                .edit().putString(DataKeyValue.KEY_USER_ID, userId).commit();
    }

    /** The system's permission dialog: the user denies the camera, with or without rationale. */
    public static void denyCamera(Activity activity, boolean rationale) {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, rationale);
        activity.onRequestPermissionsResult(44, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
    }

    public static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A view that is missing counts as not shown.
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
