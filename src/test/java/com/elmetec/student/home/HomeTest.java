/*
 * Drives HomeActivity against the stub server through five scenarios. These are which tab fragment
 * is shown and how the tab labels are colored, and the update dialog when the server reports a
 * newer version. They also cover an uncaught worker crash that is stored and sent at the next
 * start, and push broadcasts that mark the task tab or bring the app to the front. Each test
 * builds a fresh HomeActivity with a MAIN intent, then uses waitFor to run the main looper while
 * the app's worker threads talk to the server.
 */
package com.elmetec.student.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.elmetec.student.BackendTest;
import com.elmetec.student.R;
import com.elmetec.student.StudentApplication;
import com.elmetec.student.activity.home.HomeActivity;
import com.elmetec.student.activity.login.LoginActivity;
import com.elmetec.student.activity.mine.MineFragment;
import com.elmetec.student.activity.music.CatalogHomeFragment;
import com.elmetec.student.activity.task.TaskFragment;
import com.elmetec.student.widget.UpdateDialog;
import com.elmetec.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start: tabs, the update check, the crash log and push.
 */
public class HomeTest extends BackendTest {

    /**
     * Builds a new HomeActivity on each call through Robolectric's full setup, with a
     * launcher-style MAIN intent.
     */
    private HomeActivity start() {
        return Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    /**
     * A fragment counts as shown only if it is added and not hidden. A tab fragment the manager
     * still holds after a switch away does not count.
     */
    private static boolean shown(HomeActivity home, Class<? extends Fragment> type) {
        Fragment fragment = fragment(home.getSupportFragmentManager(), type);
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }

    /**
     * Returns the current text color of a tab label. It is compared with the color resources for
     * the active and inactive tab.
     */
    private static int colour(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void loggedOutItOpensOnTheLibraryAndTheTabsSwitch() {
        HomeActivity home = start();
        // The active-tab color. After a logged-out start, the library tab label carries it.
        int green = home.getResources().getColor(R.color._86af49);
        assertTrue(shown(home, CatalogHomeFragment.class));
        assertFalse(shown(home, TaskFragment.class));
        assertEquals(green, colour(home, R.id.tvCatalog));

        home.findViewById(R.id.llMine).performClick();
        // Idles the main looper so any work the click posted has run before the fragments and
        // colors are checked.
        ShadowLooper.idleMainLooper();
        assertTrue(shown(home, MineFragment.class));
        assertFalse(shown(home, CatalogHomeFragment.class));
        assertEquals(green, colour(home, R.id.tvMine));
        assertEquals(home.getResources().getColor(R.color._cad1be), colour(home, R.id.tvCatalog));

        home.findViewById(R.id.llTask).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(home, TaskFragment.class));
        assertEquals(green, colour(home, R.id.tvTask));
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialog() throws Exception {
        // The server from setup is replaced by one started with version "1.3.0" and the flag true.
        // The property is pointed at its port before the activity starts, so the update check
        // reaches it.
        server.stop();
        server = StubServer.start(0, "1.3.0", true);
        System.setProperty("elmetec.server", "http://127.0.0.1:" + server.port());
        start();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Against this server, the dialog hides its negative button and its version label names
        // the server's version.
        assertEquals(View.GONE, dialog.findViewById(R.id.tvNegative).getVisibility());
        assertEquals("最新版本:1.3.0", ((TextView) dialog.findViewById(R.id.tvVersion)).getText().toString());
    }

    // job 3: an uncaught crash on a worker thread is stored; the next start sends and clears it
    @Test
    public void aCrashIsStoredThenSentAndClearedAtTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof StudentApplication);
        // A plain thread whose exception goes unhandled. After join returns, the trace must
        // already be stored under "crash" in the "Elmetec" prefs.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("broken screen");
        });
        worker.start();
        worker.join();
        SharedPreferences spu = app.getSharedPreferences("Elmetec", 0);
        String crash = spu.getString("crash", "");
        // The stored text doubles as the assertion message, so a failure shows what was saved.
        assertTrue(crash, crash.contains("IllegalStateException: broken screen"));
        start();
        // The next start sends the stored crash and clears the pref. Waiting for it to empty
        // ensures the server has the log before the first entry is compared.
        waitFor(() -> spu.getString("crash", "").isEmpty());
        assertEquals(crash, server.errorLogs().get(0));
    }

    @Test
    public void aPushedAppraisalMarksTheTaskTabAndLoginStartsPush() {
        HomeActivity home = start();
        // Logging in while HomeActivity is open must leave the alias stored under user_alias in
        // the jpush prefs, with push marked as not stopped.
        loginAs("13800000001");
        SharedPreferences jpush = home.getSharedPreferences("jpush", 0);
        assertEquals(home.getSharedPreferences("Elmetec", 0).getString("user_alias", ""), jpush.getString("alias", null));
        assertFalse(jpush.getBoolean("stopped", true));

        home.findViewById(R.id.llTask).performClick();
        // A received-notification broadcast whose extra JSON has the title "evaluate" turns on the
        // warning dot of the task tab and that of the completed list.
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
        push.putExtra("cn.jpush.android.EXTRA", "{\"title\":\"evaluate\"}");
        home.sendBroadcast(push);
        waitFor(() -> home.findViewById(R.id.ivWarnTask).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ivWarnCompleted).getVisibility());
    }

    @Test
    public void anOpenedNotificationBringsTheAppToFront() {
        HomeActivity home = start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        home.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED"));
        // The opened-notification broadcast finishes the LoginActivity opened above it and starts
        // HomeActivity through the application.
        waitFor(login::isFinishing);
        Intent front = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), front.getComponent().getClassName());
    }
}
