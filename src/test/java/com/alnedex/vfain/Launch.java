/*
 * Runs one screen of the app under Robolectric and prints its state, driven wholly by system
 * properties. The "screen" property picks between two screens. The unit chooser gets the stub app
 * server on the port of the app's server URL and an optional stored user id. The video screen gets
 * a stub forwarder on the ports its camera info names. The activity is printed once after it
 * starts and again after each step of the comma-separated "steps" list, and perform and show share
 * the controller, the forwarder and the toast count held in fields.
 */
package com.alnedex.vfain;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alnedex.model.GlobalVariable.GlobalField;
import com.alnedex.vfain.utils.view.UnitChoose;
import com.alnedex.vfain.work.firevideo.FireVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import stubs.AppServer;
import stubs.Forwarder;

/**
 * The start: Robolectric is the Android host. Starts what the screen needs from stubs/ on
 * loopback, then the screen from an Intent, then each of the steps, and prints what the screen
 * shows after each. Out of the default test run; see the README for the properties.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /**
     * Default camera info when no "camerainfo" property is set; its command and data ports, 19001
     * and 19002, are the ports the forwarder stub is then started on.
     */
    static final String CAMERA = "{\"item\":{\"cameraid\":\"1\",\"deviceid\":\"100\",\"channelno\":\"1\","
            + "\"cameraname\":\"一楼大厅\",\"position\":\"一号楼一楼大厅\",\"forwarderserverip\":\"127.0.0.1\","
            + "\"forwarderservercmdport\":\"19001\",\"forwarderserverdataport\":\"19002\"}}";

    /**
     * Set only for the video screen when the camera info holds an "item"; the drop step calls it,
     * so that step needs such a run.
     */
    private Forwarder forwarder;
    /**
     * Kept so the home step can move the activity through its lifecycle.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * Toast count seen at the last print, so each print reports only a toast shown since the one
     * before.
     */
    private int toastCount;

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the exact value "UnitChoose" picks the chooser; anything else, or no property,
        // starts the video screen.
        boolean chooser = System.getProperty("screen", "FireVideoActivity").equals("UnitChoose");
        AppServer appServer = null;
        Intent intent;
        if (chooser) {
            // With appserver=down no stub is started for the chooser to reach.
            if (!"down".equals(System.getProperty("appserver"))) {
                // The stub binds the port taken from the app's own server URL, so the screen's
                // requests reach it without changing that URL.
                appServer = AppServer.start(new URL(GlobalField.APP_SERVER_URL).getPort());
            }
            String userId = System.getProperty("userid");
            if (userId != null) { // as the login part of the app stores it
                Host.storeUserId(userId);
            }
            intent = new Intent(app, UnitChoose.class);
        } else {
            String info = System.getProperty("camerainfo", CAMERA);
            // For info without an "item", such as "{}", this is null and no forwarder starts, yet
            // the raw info still goes into the Intent.
            JSONObject item = JSON.parseObject(info).getJSONObject("item");
            if (item != null) {
                forwarder = Forwarder.start(item.getIntValue("forwarderservercmdport"),
                        item.getIntValue("forwarderserverdataport"));
            }
            intent = new Intent(app, FireVideoActivity.class).putExtra("camerainfo", info);
        }
        Class<? extends Activity> screen = chooser ? UnitChoose.class : FireVideoActivity.class;
        // setup() takes the activity through create, start and resume, so it is showing before the
        // first print.
        controller = Robolectric.buildActivity(screen, intent).setup();
        Activity activity = controller.get();
        // Wait in milliseconds, 3000 unless the "wait" property gives a number.
        long wait = Long.getLong("wait", 3000);
        show(activity, "started", wait);
        // An empty property splits to one empty string, and "a,,b" leaves an empty middle entry;
        // both are skipped below.
        for (String step : System.getProperty("steps", "").split(",")) {
            if (!step.isEmpty()) {
                perform(activity, step);
                show(activity, step, wait);
            }
        }
        // Reached only when every step ran without throwing.
        if (forwarder != null) {
            forwarder.close();
        }
        if (appServer != null) {
            appServer.close();
        }
    }

    /** One user action: click:ID, tap:N (the grid's item N), back, home, drop, exit, deny, deny-rationale, dialog:positive|negative. */
    private void perform(Activity activity, String step) {
        // "dialog:positive" splits to {"dialog", "positive"}; a bare "back" gives one part, so
        // steps that read parts[1] need the colon.
        String[] parts = step.split(":");
        switch (parts[0]) {
            case "click":
                activity.findViewById(id(activity, parts[1])).performClick();
                break;
            case "tap":
                // The grid differs per screen, so its id name is chosen from the activity's class.
                AdapterView<?> grid = (AdapterView<?>) activity.findViewById(id(activity,
                        activity instanceof UnitChoose ? "unit_type_list" : "fire_video_grid"));
                int n = Integer.parseInt(parts[1]);
                // getChildAt counts only attached children, so the adapter position is shifted by
                // the first visible one: with position 2 at the top, tap:5 takes child 3.
                View item = grid.getChildAt(n - grid.getFirstVisiblePosition());
                grid.performItemClick(item, n, grid.getItemIdAtPosition(n));
                break;
            case "back":
                // A full press: the down event, then the up event.
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "home": // to the background and back
                Host.home(controller);
                break;
            case "drop": // the forwarder closes the data socket mid-stream
                forwarder.dropStreams();
                break;
            case "exit":
                activity.sendBroadcast(new Intent("broadcast_exit_app"));
                break;
            case "deny":
            case "deny-rationale": // the system's permission dialog answers
                Host.denyCamera(activity, step.equals("deny-rationale"));
                break;
            // Any word other than "positive" presses the negative button of the latest dialog.
            case "dialog":
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(parts[1].equals("positive")
                        ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                break;
            default:
                // A misspelt step stops the run with this exception.
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    private void show(Activity activity, String label, long wait) throws InterruptedException {
        // The screen runs first, with no stop condition, so the print reflects work the last step
        // queued.
        Host.run(activity, wait, null);
        System.out.println("== " + label + " ==");
        System.out.println("finishing: " + activity.isFinishing() + ", result " + shadowOf(activity).getResultCode()
                + (shadowOf(activity).getResultIntent() == null ? "" : " " + shadowOf(activity).getResultIntent().getExtras()));
        // Robolectric removes the intent it returns here, so each started activity is printed
        // once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("started: " + started);
        }
        dump(activity.getWindow().getDecorView(), "  ");
        // Only the latest toast's text is read: if two appear between prints, the first is not
        // shown.
        if (ShadowToast.shownToastCount() > toastCount) {
            toastCount = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The latest dialog is dumped only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            dump(dialog.getWindow().getDecorView(), "  ");
        }
    }

    /** Prints each visible text and image, with its view's id. */
    private static void dump(View view, String indent) {
        // A hidden or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        // A TextView with empty text prints nothing; since it is no ViewGroup, the branches below
        // add nothing for it.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + name + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // 0 means the drawable was not made from a resource, printed as "?".
            int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            System.out.println(indent + "image" + name + ": " + (res == 0 ? "?" : view.getResources().getResourceEntryName(res)));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /**
     * getIdentifier returns 0 when the name is not an id in the app's package.
     */
    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
