/*
 * Drives the login flow from HomeActivity's task tab against the stub server. It covers requesting
 * a code and its countdown, logging in with the code, a new user's first profile with name and
 * avatar, the permission screen and its denial path, the protocol page, and input checks.
 * openLogin starts HomeActivity, builds LoginActivity from the intent HomeActivity started for a
 * result, and keeps both with that request in fields, so later steps can send results back.
 * requestCode types a phone, taps for a code, waits for the success toast and reads the code the
 * server generated.
 */
package com.elmetec.student.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elmetec.student.BackendTest;
import com.elmetec.student.MediaScanner;
import com.elmetec.student.R;
import com.elmetec.student.activity.home.HomeActivity;
import com.elmetec.student.activity.login.FirstActivity;
import com.elmetec.student.activity.login.LoginActivity;
import com.elmetec.student.activity.login.ProtocolActivity;
import com.elmetec.student.activity.permission.PermissionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Random;

/**
 * Login from the app's start: a code, the login, the first profile and the protocol page.
 */
public class LoginTest extends BackendTest {
    /**
     * Set by openLogin in each test. home later receives the login result through loginRequest.
     */
    private HomeActivity home;
    private LoginActivity login;
    /**
     * The request HomeActivity started for LoginActivity, kept so the same request can be answered
     * with RESULT_OK.
     */
    private ShadowActivity.IntentForResult loginRequest;

    /** Starts the app and opens the task tab's login entry, as a logged-out user does. */
    private LoginActivity openLogin() {
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The logged-out task tab shows btnNone, and tapping it starts LoginActivity for a result.
        // The next started-for-result request must name that screen.
        home.findViewById(R.id.llTask).performClick();
        home.findViewById(R.id.btnNone).performClick();
        loginRequest = shadowOf(home).getNextStartedActivityForResult();
        Intent intent = loginRequest.intent;
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // LoginActivity is built from HomeActivity's own intent, so any extras the app put on it
        // reach the screen.
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        return login;
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the code the server generated for the phone. Spaces are stripped before the lookup,
     * so a phone typed in groups finds the same code.
     */
    private String requestCode(String phone) {
        type(login, R.id.etPhone, phone);
        // The button must be clickable for a complete phone before it is tapped.
        assertTrue(login.findViewById(R.id.tvGetCode).isClickable());
        login.findViewById(R.id.tvGetCode).performClick();
        waitForToast("发送成功");
        return server.lastCode(phone.replace(" ", ""));
    }

    @Test
    public void aCodeIsSentAndTheCountdownRuns() throws Exception {
        openLogin();
        assertNotNull(requestCode("13800000001"));
        // While the countdown runs, the label ends with the resend suffix and the button cannot be
        // clicked.
        waitFor(() -> text(login, R.id.tvGetCode).endsWith("秒后重发"));
        assertFalse(login.findViewById(R.id.tvGetCode).isClickable());

        // at its end a code may be asked again, also after an edit
        Field second = LoginActivity.class.getDeclaredField("second");
        second.setAccessible(true);
        // Setting the private countdown field to 1 saves waiting out the whole countdown. The next
        // tick ends it, and the label turns to the retry text.
        second.setInt(login, 1);
        waitFor(() -> "重新获取".equals(text(login, R.id.tvGetCode)));
        // Editing the code field after the countdown has ended leaves the code button clickable.
        type(login, R.id.etCode, "1");
        assertTrue(login.findViewById(R.id.tvGetCode).isClickable());
    }

    @Test
    public void theCodeLogsInAndTheTaskTabShowsTheUser() {
        openLogin();
        // The phone is typed in groups with spaces, and the login still succeeds for the stored
        // student.
        type(login, R.id.etCode, requestCode("138 0000 0001"));
        login.findViewById(R.id.tvLogin).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        SharedPreferences spu = login.getSharedPreferences("Elmetec", 0);
        assertEquals("小明", spu.getString("user_name", ""));
        // Phone 13800000001 belongs to the existing student with id 1, whose name the login stores
        // in the prefs.
        assertEquals(1, spu.getInt("user_id", 0));
        String token = spu.getString("accessToken", "");
        assertFalse(token.isEmpty());
        // No log line may contain the access token.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(token));
        }

        // Sending the OK result back to HomeActivity makes the task tab show its title bar and
        // hide its logged-out view.
        shadowOf(home).receiveResult(loginRequest.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_title).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.llNone).getVisibility());
    }

    @Test
    public void aNewUserSavesNameAndAvatarInTheFirstProfile() throws Exception {
        openLogin();
        // A phone the server does not know yet, so the login tap leads to FirstActivity instead of
        // finishing LoginActivity.
        String phone = "13800000077";
        type(login, R.id.etCode, requestCode(phone));
        login.findViewById(R.id.tvLogin).performClick();
        // startedForResult skips any other requests LoginActivity started and returns the one
        // aimed at FirstActivity.
        ShadowActivity.IntentForResult toFirst = startedForResult(login, FirstActivity.class);
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class, toFirst.intent).setup().get();

        // a name keeps at most 13 characters
        type(first, R.id.etName, "一二三四五六七八九十一二三四");
        // Fourteen characters are typed and 13 are kept. The limit toast uses the upperlimit_8
        // string.
        assertEquals(13, ((EditText) first.findViewById(R.id.etName)).getText().length());
        waitForToast(first.getString(R.string.upperlimit_8));
        // This name is saved on the server as "小新" below, so the space is dropped before saving.
        type(first, R.id.etName, "小 新");
        Application app = RuntimeEnvironment.getApplication();
        // an album pick whose path cannot be read crops nothing
        first.findViewById(R.id.rlAvatar).performClick();
        ((ListView) popup().findViewById(R.id.lvItems)).performItemClick(null, 1, 1);
        // Answering the first request after item 1 with OK and no data leads FirstActivity to
        // start a second request, which then receives the picked image's address.
        Intent toAlbum = shadowOf(first).getNextStartedActivityForResult().intent;
        shadowOf(first).receiveResult(toAlbum, Activity.RESULT_OK, null);
        Intent album = shadowOf(first).getNextStartedActivityForResult().intent;
        // Clears started intents so the check below sees only what the album result starts.
        shadowOf(first).clearNextStartedActivities();
        // A media content address whose file path cannot be read here, so no crop request may
        // follow.
        shadowOf(first).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertNull(shadowOf(first).getNextStartedActivityForResult());

        first.findViewById(R.id.rlAvatar).performClick();
        ListView items = popup().findViewById(R.id.lvItems);
        // The popup offers two items: index 0 leads to the camera path, and index 1 to the album
        // path used above.
        assertEquals(2, items.getCount());
        items.performItemClick(items.getChildAt(0), 0, 0);

        // The permission screen asks for what the camera needs and answers OK once it is granted.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // MediaScanner, registered on the line above, answers the media store's scan call. Both
        // permissions are granted before PermissionActivity is built, so it finishes during setup
        // without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent ask = shadowOf(first).getNextStartedActivityForResult().intent;
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        assertTrue(permission.isFinishing());
        // The permission screen's own result code is relayed, so FirstActivity goes on to start
        // the camera.
        shadowOf(first).receiveResult(ask, shadowOf(permission).getResultCode(), null);

        // The camera and the crop screen write their pictures where the intents say.
        Intent camera = shadowOf(first).getNextStartedActivityForResult().intent;
        // Each picture is written to the file that its intent names in EXTRA_OUTPUT before OK is
        // returned. The crop request that follows the camera result carries its own output
        // address.
        writePicture(camera);
        shadowOf(first).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(first).getNextStartedActivityForResult().intent;
        writePicture(crop);
        shadowOf(first).receiveResult(crop, Activity.RESULT_OK, null);

        // Saving sends the name and the cropped avatar. The test waits for FirstActivity to
        // finish, then reads the student's record from the server.
        first.findViewById(R.id.tvSave).performClick();
        waitFor(first::isFinishing);
        JSONObject student = student(phone);
        assertEquals("小新", student.getString("name"));
        assertFalse(student.getString("avatar").isEmpty());

        // Relaying FirstActivity's result lets LoginActivity finish with OK, as a returning user's
        // login does.
        shadowOf(login).receiveResult(toFirst.intent, shadowOf(first).getResultCode(), null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void aDeniedPermissionOpensTheAppDetailsInSettings() {
        openLogin();
        type(login, R.id.etCode, requestCode("13800000078"));
        login.findViewById(R.id.tvLogin).performClick();
        // The same path as the new-user test up to the camera item, but without granted
        // permissions, so PermissionActivity requests them.
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class, startedForResult(login, FirstActivity.class).intent).setup().get();
        first.findViewById(R.id.rlAvatar).performClick();
        ListView items = popup().findViewById(R.id.lvItems);
        items.performItemClick(items.getChildAt(0), 0, 0);
        Intent ask = shadowOf(first).getNextStartedActivityForResult().intent;
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        // The request the screen made is answered with a denial for each of its two permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);

        // This Settings app shows the app details under another class than the screen names.
        Application app = RuntimeEnvironment.getApplication();
        // Registers a settings activity under the component and filter that the details intent
        // resolves to. With checkActivities(true), starting an intent that resolves to nothing
        // throws, so the start below proves the intent resolves.
        ComponentName details = new ComponentName("com.android.settings", "com.android.settings.applications.AppInfoDashboardActivity");
        IntentFilter filter = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(details);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(details, filter);
        shadowOf(app).checkActivities(true);
        // The positive button of the dialog shown after the denial starts the details intent and
        // finishes the permission screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(permission.isFinishing());
    }

    /** A noisy picture over 800 KB, so that FirstActivity compresses it before the upload. */
    private static void writePicture(Intent intent) throws Exception {
        // The output address is a file URI, so its path is written directly.
        Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A fixed seed gives the same pixels each run. Random noise compresses poorly, so a 700 by
        // 700 JPEG at quality 100 stays above 800 KB, as the assertion below checks.
        int[] noise = new Random(7).ints(700 * 700).toArray();
        Bitmap bitmap = Bitmap.createBitmap(noise, 700, 700, Bitmap.Config.ARGB_8888);
        try (FileOutputStream stream = new FileOutputStream(out.getPath())) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        }
        assertTrue(new File(out.getPath()).length() > 800 * 1024);
    }

    @Test
    public void theProtocolOpensItsPage() {
        openLogin();
        login.findViewById(R.id.llProtocol).performClick();
        // next asserts that the newest started intent names ProtocolActivity and builds the screen
        // from it.
        ProtocolActivity protocol = next(login, ProtocolActivity.class);
        assertEquals("用户协议", text(protocol, R.id.tvTitle));
        // The WebView must have been asked to load a page.
        assertNotNull(shadowOf((android.webkit.WebView) protocol.findViewById(R.id.wvProtocol)).getLastLoadedUrl());
    }

    @Test
    public void aWrongCodeIsRefused() {
        openLogin();
        String code = requestCode("13800000001");
        // Picks a value that differs from the real code whatever that code is.
        type(login, R.id.etCode, code.equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.tvLogin).performClick();
        waitForToast("验证码错误");
        assertFalse(login.isFinishing());
        // The refused login stores no token, and LoginActivity stays open.
        assertEquals("", login.getSharedPreferences("Elmetec", 0).getString("accessToken", ""));
    }

    @Test
    public void aRefusedCodeRequestShowsTheFailure() {
        openLogin();
        // A phone with a plus and country prefix, for which the code request fails and the failure
        // toast shows.
        type(login, R.id.etPhone, "+8613800001");
        login.findViewById(R.id.tvGetCode).performClick();
        waitForToast(login.getString(R.string.fail_code));
        // After the failed request, the label keeps its initial text and the button stays
        // clickable, so no countdown began.
        assertEquals("获取验证码", text(login, R.id.tvGetCode));
        assertTrue(login.findViewById(R.id.tvGetCode).isClickable());
    }

    @Test
    public void emptyFieldsAndAShortPhoneAreStopped() {
        openLogin();
        login.findViewById(R.id.tvLogin).performClick();
        // The toast is read without waiting, so the empty-phone check happens during the tap
        // itself, before any request.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // Ten digits leave both buttons unclickable. Eleven digits make login clickable again, and
        // it then stops at the empty code.
        type(login, R.id.etPhone, "1380000000");
        assertFalse(login.findViewById(R.id.tvGetCode).isClickable());
        assertFalse(login.findViewById(R.id.tvLogin).isClickable());
        type(login, R.id.etPhone, "13800000001");
        login.findViewById(R.id.tvLogin).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
    }
}
