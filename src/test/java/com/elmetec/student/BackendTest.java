package com.elmetec.student;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmetec.student.activity.login.LoginActivity;
import com.elmetec.student.business.businessImpl.MusicBusinessImpl;
import com.elmetec.student.business.businessImpl.TaskBusinessImpl;
import com.elmetec.student.business.businessImpl.UserBusinessImpl;
import com.elmetec.student.util.ExitApplicationUtil;
import com.elmetec.stub.StubServer;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the app against a fresh backend stand-in (stubs/server) on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("elmetec.server", "http://127.0.0.1:" + server.port());
        // The business singletons keep the previous test's application prefs (ClientUtil reads the
        // accessToken there), the activity list its activities and the player stand-in its state:
        // each test starts them afresh.
        for (Class<?> c : new Class<?>[] {UserBusinessImpl.class, MusicBusinessImpl.class, TaskBusinessImpl.class}) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType().isInterface()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        ExitApplicationUtil.getInstance().getActivities().clear();
        Field player = GSYVideoManager.class.getDeclaredField("videoManager");
        player.setAccessible(true);
        player.set(null, null);
    }

    @After
    public void stopServer() {
        quiesce();
        server.stop();
        System.clearProperty("elmetec.server");
    }

    /**
     * Logs in through LoginActivity as the user does: types the phone, taps tvGetCode, types the
     * code the stand-in made, taps tvLogin and returns once the session is stored in spu.
     */
    protected void loginAs(String phone) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
        login.findViewById(R.id.tvGetCode).performClick();
        waitFor(() -> server.lastCode(phone) != null);
        ((EditText) login.findViewById(R.id.etCode)).setText(server.lastCode(phone));
        login.findViewById(R.id.tvLogin).performClick();
        SharedPreferences spu = login.getSharedPreferences("Elmetec", 0);
        waitFor(() -> spu.getString("accessToken", "").length() > 0);
        controller.pause().stop().destroy();
    }

    /**
     * Marks a paid track as bought by the student on the stand-in, as a paid purchase would: only
     * tests do this (payments never complete here).
     */
    @SuppressWarnings("unchecked")
    protected void markBought(String phone, int musicId) throws Exception {
        Field students = StubServer.class.getDeclaredField("studentsByPhone");
        students.setAccessible(true);
        Object student = ((Map<String, Object>) students.get(server)).get(phone);
        Field bought = student.getClass().getDeclaredField("boughtMusic");
        bought.setAccessible(true);
        ((Set<Integer>) bought.get(student)).add(musicId);
    }

    /**
     * Waits until the activity has started the screen for a result and returns that request; other
     * requests started meanwhile (such as HomeActivity's permission request) are passed over.
     */
    protected static ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> screen) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent() != null && screen.getName().equals(next.intent.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The text of a TextView under the view. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of a TextView of the screen. */
    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Starts the screen that the last tap started, from the app's own intent: the newest started
     * intent (the queue is app-wide and newest-first) must name that screen; older ones, such as
     * HomeActivity's permission request, are forgotten.
     */
    protected static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        shadowOf(from).clearNextStartedActivities();
        assertEquals(screen.getName(), intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** As nextController, the screen itself. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        return nextController(from, screen).get();
    }

    /** As next, for a screen that a worker thread starts: waits until the newest started intent names it. */
    protected static <T extends Activity> T awaitNext(Activity from, Class<T> screen) {
        waitFor(() -> {
            Intent intent = shadowOf(from).peekNextStartedActivity();
            return intent != null && intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName());
        });
        return next(from, screen);
    }

    /** Waits until the latest toast shows the text. */
    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The manager's fragment of that type, or null. */
    protected static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Sets the app's active network (null: offline) and returns the one it had. */
    protected static NetworkInfo network(NetworkInfo active) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(active);
        return before;
    }

    /** A connected Wi-Fi network, for network(wifi()). */
    protected static NetworkInfo wifi() {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
    }

    /** The content view of the latest popup window. */
    protected static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The student as the stand-in stores it. */
    protected JSONObject student(String phone) throws JSONException {
        return new JSONObject(server.student(phone));
    }

    /** The task or work as the stand-in stores it. */
    protected JSONObject task(String id) throws JSONException {
        return new JSONObject(server.task(id));
    }

    /**
     * Runs the main looper until the app's worker threads (its plain "Thread-n" threads) have
     * finished and nothing is left to handle: loads the app started twice (a fragment's init and its
     * onResume) have then both landed.
     */
    protected static void quiesce() {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().matches("Thread-\\d+"))
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Runs the main looper while the app's worker threads talk to the stand-in, until the condition holds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
