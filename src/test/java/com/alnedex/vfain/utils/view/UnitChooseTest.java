/*
 * Checks the unit chooser against a fresh stub app server per test, bound to a free port whose
 * address replaces the app's static server URL before any screen starts. The start helper
 * optionally stores a user id and builds the screen. Each test then waits or clicks through Host
 * and reads views, toasts, dialogs and the activity's result. The cases are the loaded grid and
 * the code it returns, a failed load, the two ways to finish, the status-bar colour and both
 * camera-permission dialogs.
 */
package com.alnedex.vfain.utils.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AppServer;

@RunWith(RobolectricTestRunner.class)
public class UnitChooseTest {

    private AppServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, read back through port().
        server = AppServer.start(0);
        // The field is static, so this address stays in place after the test until the next
        // @Before sets it again.
        GlobalField.APP_SERVER_URL = "http://127.0.0.1:" + server.port() + "/";
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * A null id stores nothing, so the screen starts with whatever user id is already stored; the
     * failed-load test uses that case.
     */
    private UnitChoose start(String userId) {
        if (userId != null) {
            Host.storeUserId(userId);
        }
        return Robolectric.buildActivity(UnitChoose.class).setup().get();
    }

    @Test
    public void showsTheServersUnitTypesAndReturnsTheTappedCode() throws Exception {
        final UnitChoose screen = start("u1");
        final GridView grid = (GridView) screen.findViewById(R.id.unit_type_list);
        // Waits up to 10 seconds for the load to set an adapter and lay out at least one item.
        assertTrue(Host.run(screen, 10000, () -> grid.getAdapter() != null && grid.getChildCount() > 0));
        // The stub answers nine unit types, and the spinner must be hidden once they arrive.
        assertEquals(9, grid.getAdapter().getCount());
        assertFalse(Host.shown(screen, R.id.unit_refresh));
        ViewGroup first = (ViewGroup) grid.getChildAt(0);
        assertEquals("商场", ((TextView) first.findViewById(R.id.unit_type_name)).getText().toString());
        assertEquals(R.drawable.mall, shadowOf(((ImageView) first.findViewById(R.id.unit_type_ico)).getDrawable()).getCreatedFromResId());
        // The ninth item is built straight from the adapter, so the check does not depend on it
        // being laid out as a visible child.
        ImageView last = (ImageView) grid.getAdapter().getView(8, null, grid).findViewById(R.id.unit_type_ico);
        assertEquals(R.drawable.else_ico, shadowOf(last.getDrawable()).getCreatedFromResId());
        assertEquals("单位类型选择", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());

        // The fifth item, at position 4, must return the code "5" and finish the screen with
        // RESULT_OK.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("5", shadowOf(screen).getResultIntent().getStringExtra(UnitChoose.UNIT_CODE));
    }

    @Test
    public void aFailedLoadToastsAndKeepsTheSpinner() throws Exception {
        UnitChoose noUser = start(null); // the server answers success "false"
        assertTrue(Host.run(noUser, 10000, () -> ShadowToast.shownToastCount() == 1));
        assertEquals(noUser.getString(R.string.get_unit_type_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.shown(noUser, R.id.unit_refresh));

        // With the stub closed, the second screen's request fails at connection instead of getting
        // a server answer.
        server.close(); // the server down
        UnitChoose down = start("u1");
        // Toasts are counted across the whole test, so the second failure makes the count 2.
        assertTrue(Host.run(down, 10000, () -> ShadowToast.shownToastCount() == 2));
        assertEquals(0, ((GridView) down.findViewById(R.id.unit_type_list)).getCount());
    }

    @Test
    public void theBackIconAndTheExitBroadcastFinishTheScreen() {
        UnitChoose screen = start("u1");
        screen.findViewById(R.id.title_left_ico).performClick();
        assertTrue(screen.isFinishing());

        UnitChoose other = start("u1");
        other.sendBroadcast(new Intent("broadcast_exit_app"));
        // The broadcast is handled on the main looper, which must run before the screen can be
        // finishing.
        shadowOf(other.getMainLooper()).idle();
        assertTrue(other.isFinishing());
    }

    @Test
    public void theStatusBarIsTintedWithTheAppColour() {
        UnitChoose screen = start("u1");
        int appColor = screen.getResources().getColor(R.color.app_color);
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        boolean tinted = false;
        // Only the decor's direct children are checked; one of them with a colour background equal
        // to the app colour is enough.
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            tinted |= child.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) child.getBackground()).getColor() == appColor;
        }
        assertTrue(tinted);
    }

    private AlertDialog deny(UnitChoose screen, boolean rationale) {
        // Answers the screen's camera request as denied, with or without the system asking for a
        // rationale, and returns the dialog the screen then shows.
        Host.denyCamera(screen, rationale);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles the looper so that work the button posts runs before the assertions.
        shadowOf(dialog.getContext().getMainLooper()).idle();
    }

    @Test
    public void aPermissionDeniedForGoodOpensTheAppsSettings() {
        UnitChoose screen = start("u1");
        AlertDialog dialog = deny(screen, false);
        assertTrue(dialog.isShowing());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        // Denied for good: the positive button opens this app's details page in system settings,
        // and the screen stays open.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + screen.getPackageName(), settings.getData().toString());
        assertFalse(screen.isFinishing());

        // A second denial answered with the negative button finishes the screen.
        click(deny(screen, false), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPermissionDeniedOnceAsksAgain() {
        UnitChoose screen = start("u1");
        AlertDialog dialog = deny(screen, true);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // When a rationale is due, the positive button asks for the camera permission again.
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(screen.isFinishing());

        click(deny(screen, true), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
    }
}
