/*
 * Robolectric tests that drive the mine tab of HomeActivity and the screens it opens, checking
 * both what they show and what the test server stores for the account. Each test calls openMine or
 * openMineLoggedIn first, which set the home and mine fields used later; openFromMine then takes
 * the intent that a tap recorded on home and turns it into the running screen. Camera and crop
 * flows are answered by takePicture, which writes a file at the intent's EXTRA_OUTPUT path and
 * delivers RESULT_OK, and allowCamera has to run before any such flow. Since the app loads over
 * worker threads, most checks poll with waitFor instead of asserting at once.
 */
package com.elmetec.student.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elmetec.student.BackendTest;
import com.elmetec.student.MediaScanner;
import com.elmetec.student.R;
import com.elmetec.student.activity.home.HomeActivity;
import com.elmetec.student.activity.login.LoginActivity;
import com.elmetec.student.activity.mine.CompilerActivity;
import com.elmetec.student.activity.mine.MineFragment;
import com.elmetec.student.activity.mine.ModifyNameActivity;
import com.elmetec.student.activity.mine.MyCatalogActivity;
import com.elmetec.student.activity.mine.MyCatalogDetailActivity;
import com.elmetec.student.activity.mine.OpinionActivity;
import com.elmetec.student.activity.mine.SignInfoActivity;
import com.elmetec.student.activity.mine.SiteActivity;
import com.elmetec.student.activity.mine.WebActivity;
import com.elmetec.student.activity.mine.money.MoneyHomeActivity;
import com.elmetec.student.activity.music.DetailActivity;
import com.elmetec.student.constant.IntegerConstant;
import com.elmetec.student.picture.AlideActivity;
import com.elmetec.student.util.FileUtil;
import com.elmetec.student.widget.dialog.BookBuyDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import cn.jpush.android.api.JPushInterface;

/**
 * The mine tab and its screens (jobs 30-36) against the backend stand-in.
 */
public class MineTest extends BackendTest {
    /**
     * The account that loginAs signs in, also the key for reading its record on the server and the
     * number the profile shows.
     */
    private static final String PHONE = "13800000001";
    /** An album's answer whose file path the media store cannot give. */
    private static final Intent ALBUM_PICK = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
    /**
     * Set by every openMine call; the activity whose started intents openFromMine and the entry
     * checks read.
     */
    private HomeActivity home;
    /**
     * Root view of the MineFragment, replaced on each openMine, so an assertion made after
     * reopening reads the new fragment and the state it loaded.
     */
    private View mine;

    /** Opens the mine tab as the app's start does. */
    private void openMine() {
        // setup() runs the whole create-start-resume chain, so the tab bar exists before it is
        // clicked.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.llMine).performClick();
        // Runs the queued work from the click so the fragment transaction has committed before it
        // is looked up below.
        ShadowLooper.idleMainLooper();
        // Intents started while the tab opened would otherwise come out first from
        // getNextStartedActivity, ahead of the ones a test's own taps record.
        shadowOf(home).clearNextStartedActivities();
        mine = fragment(home.getSupportFragmentManager(), MineFragment.class).getView();
    }

    private void openMineLoggedIn() {
        // Logging in before the tab is built makes it load the user's profile instead of the
        // visitor view.
        loginAs(PHONE);
        openMine();
        // The profile arrives asynchronously; both the name and the sign-in label have to be
        // filled before any test reads profile fields or taps sign-in.
        waitFor(() -> text(mine, R.id.tvName).length() > 0 && text(mine, R.id.tv_sign).length() > 0);
        quiesce();
    }

    /** Taps an entry of the tab and starts the screen it asks for. */
    private <T extends Activity> T openFromMine(int id, Class<T> screen) {
        // The click only records an intent on home; next turns that intent into a live screen of
        // the wanted class.
        mine.findViewById(id).performClick();
        return next(home, screen);
    }

    /** Drags a wheel up by the given number of rows. */
    private static void drag(View wheel, int rows) {
        // One wheel row is taken as 40 dp in pixels: at density 1.0 a row is 40 px, so rows = 2
        // moves the finger 80 px.
        float row = wheel.getResources().getDisplayMetrics().density * 40;
        long t = SystemClock.uptimeMillis();
        // All three events share the time t and the x of 10; the finger starts at y = 300 and is
        // lifted where it stopped.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        // The extra pixel carries the drag just past the row boundary, so a move of exactly rows
        // rows is not rounded back one row.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300 - rows * row - 1, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300 - rows * row - 1, 0));
    }

    /** Answers a camera or crop intent with a small picture written where it asked. */
    private static void takePicture(Activity activity, Intent intent) throws Exception {
        // The intent must carry EXTRA_OUTPUT as a file Uri; its path is where the screen expects
        // to find the picture.
        Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream stream = new FileOutputStream(out.getPath())) {
            // Four bytes are enough for a file to exist at the path the screen reads.
            stream.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        }
        // The result carries no data, so the screen has to take the picture from the path it chose
        // and not from the result intent.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
    }

    /** The camera may be used: permissions held, and the system's media scanner that a camera intent asks. */
    private static void allowCamera() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting both permissions up front lets the screens go straight to the camera without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers MediaScanner under the media store's authority, so media store calls made by a
        // camera request go to it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    // job 30
    @Test
    public void mineTabShowsTheProfile() {
        // The profile values checked below are the ones the server holds for PHONE.
        openMineLoggedIn();
        assertEquals("小明", text(mine, R.id.tvName));
        assertEquals("深圳市", text(mine, R.id.tvLocal));
        assertEquals(PHONE, text(mine, R.id.tvPhone));
        assertEquals("2012-05-01", text(mine, R.id.tvBirthday));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ivGender).getVisibility());

        // leaving the screen while the tab still loads
        ActivityController<HomeActivity> left = Robolectric.buildActivity(HomeActivity.class).setup();
        // A second home whose tab starts loading and is destroyed at once, before any answer
        // arrives.
        left.get().findViewById(R.id.llMine).performClick();
        ShadowLooper.idleMainLooper();
        left.pause().stop().destroy();
        // Running the pending answers after destroy is the check: the test passes if nothing
        // throws against the torn-down screen.
        quiesce();
    }

    // job 30, logged out
    @Test
    public void loggedOutTheTabShowsTheVisitorAndItsEntriesAskToLogIn() {
        // No loginAs here, so the tab shows the visitor layout.
        openMine();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.rlVisitor).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.rlUser).getVisibility());
        // the background is the bundled avatar loaded through the blur options, at their size
        ImageView glass = (ImageView) mine.findViewById(R.id.ivGlass);
        // The drawable's width matching OVERRIDE_WIDTH shows the image went through the load
        // options that fix that size, not just that some picture is set.
        waitFor(() -> glass.getDrawable() != null && glass.getDrawable().getIntrinsicWidth() == IntegerConstant.OVERRIDE_WIDTH);
        // Each of these four entries has to send a logged-out user to LoginActivity.
        for (int id : new int[]{R.id.tvLogin, R.id.rlMyTeacher, R.id.rlMyMoney, R.id.rlMyCatalog}) {
            mine.findViewById(id).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop
            // checks only the intent from its own tap.
            assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // job 31
    @Test
    public void signInAddsPointsOnceADayAndOpensItsResult() throws Exception {
        openMineLoggedIn();
        // The label changes only after the server accepts the sign-in, hence the wait on its text.
        mine.findViewById(R.id.tv_sign).performClick();
        waitFor(() -> "已签到".equals(text(mine, R.id.tv_sign)));
        // A successful sign-in also opens the result screen, which shows the new total and the
        // points added.
        SignInfoActivity info = next(home, SignInfoActivity.class);
        assertEquals("5", text(info, R.id.tvMyPoint));
        assertEquals("签到成功，积分+5", text(info, R.id.tvPlusPoint));
        // Tapping the points row on the result screen leads to the money screen.
        info.findViewById(R.id.llpoint).performClick();
        assertEquals(MoneyHomeActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        // once a day: a second tap is refused and the points stay
        mine.findViewById(R.id.tv_sign).performClick();
        // Idling lets the refusal the second tap causes show its toast before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("已经签到", ShadowToast.getTextOfLatestToast());
        // Reopening the tab reloads the state from the server; it must still show the signed-in
        // label.
        openMine();
        waitFor(() -> "已签到".equals(text(mine, R.id.tv_sign)));
        // The stored points stay at 5 and do not become 10, so the second tap added nothing.
        assertEquals(5, student(PHONE).getInt("points"));
    }

    // job 32
    @Test
    public void editorSavesTheNameAndGender() {
        openMineLoggedIn();
        CompilerActivity editor = openFromMine(R.id.rlCompiler, CompilerActivity.class);
        editor.findViewById(R.id.rlName).performClick();
        // peek leaves the intent queued for next below, but a reference is still needed to send
        // the name screen's result back to the editor.
        Intent toName = shadowOf(editor).peekNextStartedActivity();
        ModifyNameActivity modify = next(editor, ModifyNameActivity.class);
        ((EditText) modify.findViewById(R.id.etName)).setText("小明明");
        modify.findViewById(R.id.tvRight).performClick();
        // The name screen finishes itself once its save is done.
        waitFor(modify::isFinishing);
        // Robolectric does not pass results between activities, so the name screen's result intent
        // is handed to the editor by hand.
        shadowOf(editor).receiveResult(toName, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        assertEquals("小明明", text(editor, R.id.tvName));
        editor.findViewById(R.id.rlGender).performClick();
        ((ListView) popup().findViewById(R.id.lvItems)).performItemClick(null, 1, 1);
        // Choosing list position 1 stores sex 1 on the server.
        waitFor(() -> server.student(PHONE).contains("\"sex\":1"));
        openMine();
        // The reopened tab reads the saved name from the server.
        waitFor(() -> "小明明".equals(text(mine, R.id.tvName)));

        // a change the server cannot be reached for is reported
        server.stop();
        // With the server stopped, the gender change cannot be sent and the editor has to report
        // it with a toast.
        editor.findViewById(R.id.rlGender).performClick();
        ((ListView) popup().findViewById(R.id.lvItems)).performItemClick(null, 0, 0);
        waitForToast("提交失败");
    }

    // mend: the birthday and region rows open their pickers and save
    @Test
    public void editorRowsSaveTheBirthdayAndRegion() {
        openMineLoggedIn();
        CompilerActivity editor = openFromMine(R.id.rlCompiler, CompilerActivity.class);
        // The rows start with the account's stored birthday and full region path.
        assertEquals("2012-05-01", text(editor, R.id.tvBirthday));
        assertEquals("广东省/深圳市/南山区", text(editor, R.id.tvCity));
        editor.findViewById(R.id.rlBirthday).performClick();
        // Moves the picker's first wheel up two rows; the date asserted next is what the picker
        // then holds.
        drag(popup().findViewById(R.id.wv0), 2);
        popup().findViewById(R.id.tvOk).performClick();
        // The row updates at once, while the server copy is only checked after polling on the next
        // line.
        assertEquals("1992-01-01", text(editor, R.id.tvBirthday));
        waitFor(() -> server.student(PHONE).contains("1992-01-01"));
        editor.findViewById(R.id.rlCity).performClick();
        // Confirming without moving any wheel takes the region the picker starts on.
        popup().findViewById(R.id.tvOk).performClick();
        assertEquals("北京市/北京市/东城区", text(editor, R.id.tvCity));
        // The region is stored on the server as a code, so the check looks for the code and not
        // the names.
        waitFor(() -> server.student(PHONE).contains("110101"));
        openMine();
        // The tab shows only the city part of the region.
        waitFor(() -> "北京市".equals(text(mine, R.id.tvLocal)));
        assertEquals("1992-01-01", text(mine, R.id.tvBirthday));
    }

    // mend: the avatar row takes a picture, crops and uploads it
    @Test
    public void editorAvatarRowUploadsTheCroppedPicture() throws Exception {
        openMineLoggedIn();
        allowCamera();
        CompilerActivity editor = openFromMine(R.id.rlCompiler, CompilerActivity.class);
        editor.findViewById(R.id.rlAvatar).performClick();
        ((ListView) popup().findViewById(R.id.lvItems)).performItemClick(null, 0, 0);
        // The first started intent is answered with RESULT_OK and no data before the camera intent
        // is handled.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, null);
        takePicture(editor, shadowOf(editor).getNextStartedActivity());
        Intent crop = shadowOf(editor).getNextStartedActivity();
        // The crop intent is answered like the camera's: a file at its output path and RESULT_OK.
        takePicture(editor, crop);
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The cropped file disappearing marks the upload as done, so this wait is what orders the
        // server check after it.
        waitFor(() -> !cropped.exists());
        // The name the server gave the first upload has to appear in the student's record.
        assertTrue(server.student(PHONE).contains(server.uploads().get(0)));

        // an album pick whose path cannot be read crops nothing
        editor.findViewById(R.id.rlAvatar).performClick();
        ((ListView) popup().findViewById(R.id.lvItems)).performItemClick(null, 1, 1);
        // As in the camera flow, the first started intent is answered first; here list position 1
        // chose the album.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, null);
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, ALBUM_PICK);
        // With no readable path from ALBUM_PICK, no crop is started.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    // job 33
    @Test
    public void myBooksListsTheBoughtBookAndOpensIt() throws Exception {
        // Marks book 5 as bought for PHONE on the server before the screen opens.
        markBought(PHONE, 5);
        openMineLoggedIn();
        // opened offline, then loaded on the next resume: the no-network view goes
        NetworkInfo online = network(null);
        mine.findViewById(R.id.rlMyCatalog).performClick();
        // Keeping the controller lets the test pause and resume this screen later.
        ActivityController<MyCatalogActivity> controller = nextController(home, MyCatalogActivity.class);
        MyCatalogActivity books = controller.get();
        // Opened with no network, the screen shows its no-network view instead of loading.
        assertEquals(View.VISIBLE, books.findViewById(R.id.llNone).getVisibility());
        network(online);
        // The pause and resume make the screen load again, now online.
        controller.pause().resume();
        GridView grid = books.findViewById(R.id.gVCatalogs);
        // The grid has to show the single bought book.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals(View.GONE, books.findViewById(R.id.llNone).getVisibility());
        grid.performItemClick(null, 0, 0);
        MyCatalogDetailActivity detail = next(books, MyCatalogDetailActivity.class);
        ListView musics = detail.findViewById(R.id.lvMusics);
        waitFor(() -> musics.getAdapter().getCount() > 1);
        // Tapping is repeated until the buy dialog appears, since taps made before the balance
        // loads do not open it.
        waitFor(() -> {
            detail.findViewById(R.id.tvAllMoney).performClick();
            return ShadowDialog.getLatestDialog() instanceof BookBuyDialog;
        });
        assertEquals("余额不足：", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvMyBalanceTitle));
        // List position 1 opens the track's detail screen.
        musics.performItemClick(null, 1, 1);
        assertEquals(DetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    // job 34
    @Test
    public void feedbackWithTextTypeAndPictureIsStored() throws Exception {
        openMineLoggedIn();
        allowCamera();
        OpinionActivity opinion = openFromMine(R.id.rlOpinion, OpinionActivity.class);
        EditText content = opinion.findViewById(R.id.etContent);
        View submit = opinion.findViewById(R.id.llSubmit);
        // Submit is clickable only while the text field is not empty: one character enables it and
        // clearing the field disables it again.
        assertFalse(submit.isClickable());
        content.setText("好");
        assertTrue(submit.isClickable());
        content.setText("");
        assertFalse(submit.isClickable());
        content.setText("播放卡顿");
        // Choosing the question type is what gives the stored feedback its leading 1.
        opinion.findViewById(R.id.llQuestion).performClick();
        GridView grid = opinion.findViewById(R.id.gvPicture);
        // The grid has no laid-out children yet, so the first slot's view is built from the
        // adapter and passed with the click.
        View slot = grid.getAdapter().getView(0, null, grid);
        grid.performItemClick(slot, 0, 0);
        ((ListView) popup().findViewById(R.id.lvItems)).performItemClick(null, 0, 0);
        takePicture(opinion, shadowOf(opinion).getNextStartedActivity());
        // The counter shows one picture out of a limit of two.
        assertEquals("(1/2)", text(opinion, R.id.tvLimit));
        // an album pick whose path cannot be read adds nothing
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        ((ListView) popup().findViewById(R.id.lvItems)).performItemClick(null, 1, 1);
        // ALBUM_PICK has no readable file path, so the answer must leave the counter unchanged.
        shadowOf(opinion).receiveResult(shadowOf(opinion).getNextStartedActivity(), Activity.RESULT_OK, ALBUM_PICK);
        assertEquals("(1/2)", text(opinion, R.id.tvLimit));
        // Idling runs the layout pass, so the thumbnail has a real height.
        ShadowLooper.idleMainLooper();
        float density = opinion.getResources().getDisplayMetrics().density;
        // The thumbnail is 80 dp tall: at density 1.5 that is Math.round(120.0) = 120 px.
        assertEquals(Math.round(80 * density), grid.getChildAt(0).findViewById(R.id.ivPic1).getHeight());
        submit.performClick();
        waitFor(opinion::isFinishing);
        // Feedback is stored as type, text and picture joined by bars, so the record starts with
        // the type and ends with the picture's file name.
        String feedback = server.feedbacks().get(0);
        assertTrue(feedback, feedback.startsWith("1|播放卡顿|") && feedback.endsWith(".jpg"));
    }

    // mend: the preview of the screen's two pictures keeps a valid one shown after a delete, so a
    // second delete removes it; its back arrow returns the deletions to the screen
    @Test
    public void previewDeletesPicturesAndReturnsTheRest() throws Exception {
        allowCamera();
        // Built straight, without the mine tab or a login; only the picture handling is under
        // test.
        OpinionActivity opinion = Robolectric.buildActivity(OpinionActivity.class).setup().get();
        GridView grid = opinion.findViewById(R.id.gvPicture);
        // Each pass fills slot i with a camera picture, so after two passes both pictures are in
        // place.
        for (int i = 0; i < 2; i++) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            ((ListView) popup().findViewById(R.id.lvItems)).performItemClick(null, 0, 0);
            takePicture(opinion, shadowOf(opinion).getNextStartedActivity());
        }
        // Tapping an item opens the picture preview for a result.
        grid.performItemClick(null, 0, 0);
        Intent intent = startedForResult(opinion, AlideActivity.class).intent;
        // each preview gets its own copy of the list, as a parcelled intent would
        ArrayList<String> pics = new ArrayList<>(intent.getStringArrayListExtra("pics"));
        // The list handed to the preview holds three entries.
        assertEquals(3, pics.size());
        Intent result = null;
        // 0: the back key
        for (int second : new int[]{R.id.tvDelete, 0, R.id.ivBack}) {
            AlideActivity alide = Robolectric.buildActivity(AlideActivity.class,
                    new Intent(intent).putStringArrayListExtra("pics", new ArrayList<>(pics))).setup().get();
            alide.findViewById(R.id.tvDelete).performClick();
            if (second == 0) {
                alide.onBackPressed();
            } else {
                alide.findViewById(second).performClick();
            }
            assertTrue(alide.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(alide).getResultCode());
            // One delete leaves entries 1 to 2 (subList(1, 3)); two deletes leave only entry 2
            // (subList(2, 3)), so the preview kept showing a valid picture after the first delete.
            assertEquals(pics.subList(second == R.id.tvDelete ? 2 : 1, 3), shadowOf(alide).getResultIntent().getStringArrayListExtra("pics"));
            // The last run, ended with the back arrow, supplies the result sent back to the
            // screen.
            result = shadowOf(alide).getResultIntent();
        }
        // the screen shows what the preview kept, and its add slot again
        shadowOf(opinion).receiveResult(intent, Activity.RESULT_OK, result);
        // Idling lets the grid redraw from the returned list.
        ShadowLooper.idleMainLooper();
        // One picture is left, shown as one of two.
        assertEquals("(1/2)", text(opinion, R.id.tvLimit));
        // The two children are the remaining picture and the add slot.
        assertEquals(2, grid.getChildCount());
    }

    // job 35
    @Test
    public void settingsClearTheCacheToggleMobilePlayAndSignOut() throws Exception {
        openMineLoggedIn();
        // A 4096-byte file placed in the disk cache directory, so the cache size shown is above
        // zero.
        File cached = new File(FileUtil.getDiskCacheDir(home, ""), "cached.bin");
        try (FileOutputStream stream = new FileOutputStream(cached)) {
            stream.write(new byte[4096]);
        }
        SiteActivity site = openFromMine(R.id.rlSetting, SiteActivity.class);
        // The size is shown in brackets ending in KB.
        assertTrue(text(site, R.id.tvCache).endsWith("KB)"));
        site.findViewById(R.id.tvClean).performClick();
        // Clearing resets the shown size to (0KB) and deletes the file from disk.
        assertEquals("(0KB)", text(site, R.id.tvCache));
        assertFalse(cached.exists());
        assertEquals("1.2.3", text(site, R.id.tvVersion));
        site.findViewById(R.id.rlSwitch).performClick();
        // The settings live in the preferences file named Elmetec, read here to see what the
        // screen wrote.
        SharedPreferences spu = site.getSharedPreferences("Elmetec", 0);
        // Tapping the switch turns on playing away from Wi-Fi.
        assertTrue(spu.getBoolean("play_notwifi", false));
        site.findViewById(R.id.tvSignOut).performClick();
        // Sign-out asks for confirmation; only the positive button completes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        assertTrue(site.isFinishing());
        // Signing out clears the stored access token, stops push and closes the settings screen.
        assertEquals("", spu.getString("accessToken", ""));
        assertTrue(JPushInterface.isPushStopped(site));
        openMine();
        // With the token gone, a reopened tab shows the visitor view.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.rlVisitor).getVisibility());
    }

    // job 36
    @Test
    public void operationsPageOpens() {
        // The operations entry needs no login.
        openMine();
        WebActivity web = openFromMine(R.id.rlOperation, WebActivity.class);
        // The web screen has loaded an .html page into its WebView.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl().endsWith(".html"));
    }
}
