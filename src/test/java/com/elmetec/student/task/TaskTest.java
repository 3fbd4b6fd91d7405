/*
 * Drives the task tab of HomeActivity, and the expired list, detail and phrase screens it opens,
 * through Robolectric against the backend from BackendTest. Most tests call start(), which logs
 * the seeded student in, clears the log, launches HomeActivity and keeps TaskFragment's view in
 * task, so the launch must come after the login for the task tab to open. page() then reaches the
 * unfinished or completed page, and rows() counts their list items. Some tests hand a task in
 * through TaskBusinessImpl behind the app's back. They then refresh while a load-more is pending,
 * so the stale and fresh answers meet.
 */
package com.elmetec.student.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.elmetec.student.BackendTest;
import com.elmetec.student.R;
import com.elmetec.student.activity.home.HomeActivity;
import com.elmetec.student.activity.login.LoginActivity;
import com.elmetec.student.activity.task.CompletedFragment;
import com.elmetec.student.activity.task.DetailActivity;
import com.elmetec.student.activity.task.ExpiredActivity;
import com.elmetec.student.activity.task.PhraseActivity;
import com.elmetec.student.activity.task.TaskFragment;
import com.elmetec.student.activity.task.UnfinishedFragment;
import com.elmetec.student.bean.Task0;
import com.elmetec.student.business.businessImpl.TaskBusinessImpl;
import com.elmetec.student.widget.LandLayoutVideo;
import com.elmetec.student.widget.LoadMoreListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The task tab and the homework screens it opens (jobs 9-14) against the backend stand-in.
 */
public class TaskTest extends BackendTest {
    /**
     * The seeded student's phone number, shared by start() and the tests that log in later in
     * their run.
     */
    private static final String PHONE = "13800000001";
    /**
     * Set only by launch(); page(), unfinished() and openExpired() all read it, so launch() or
     * start() must run first.
     */
    private HomeActivity home;
    /**
     * TaskFragment's root view, set by start() and by the logged-out test after it switches tabs.
     */
    private View task;

    /** Starts the app (its permissions granted). */
    private void launch() {
        // Granted on the application before the activity is built, so the screens that setup()
        // creates already find them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // setup() takes the activity through create, start and resume and makes it visible before
        // the tests touch it.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Starts the app as the seeded student; logged in it opens on the task tab. */
    private void start() {
        loginAs(PHONE);
        // the logs from here on are the task screens' own
        ShadowLog.clear();
        launch();
        // Looked up after launch() so that it comes from the freshly built home.
        task = fragment(home.getSupportFragmentManager(), TaskFragment.class).getView();
    }

    private <T extends Fragment> T page(Class<T> type) {
        // The unfinished and completed pages live in TaskFragment's child fragment manager, not in
        // the activity's, so the lookup goes through TaskFragment first.
        return fragment(fragment(home.getSupportFragmentManager(), TaskFragment.class).getChildFragmentManager(), type);
    }

    private static int rows(ListView list) {
        // Footers are counted by the adapter, so they are subtracted: two tasks plus a load-more
        // footer give 3 - 1 = 2. A list with no adapter yet counts as 0, so waiting on an unloaded
        // page does not throw.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** Unfinished page, loaded. */
    private ListView unfinished() {
        ListView list = (ListView) page(UnfinishedFragment.class).getView().findViewById(R.id.lvTask);
        // The seeded student starts with two unfinished tasks, so two rows mean the first page has
        // loaded.
        waitFor(() -> rows(list) == 2);
        return list;
    }

    private ExpiredActivity openExpired() {
        // Waits for the unfinished page to load before its tvExpired link is tapped.
        unfinished();
        page(UnfinishedFragment.class).getView().findViewById(R.id.tvExpired).performClick();
        ExpiredActivity expired = next(home, ExpiredActivity.class);
        // The seeded expired list holds a single task, 1003, as expiredListOpensAndDeletesTasks
        // checks.
        waitFor(() -> rows((ListView) expired.findViewById(R.id.lvTask)) == 1);
        return expired;
    }

    private static void longPressAndDelete(ListView list, int position) {
        // Calls the listener directly with no row view, passing the position as the id too, as the
        // adapter-backed list would.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        // The dialog the long press just opened is the latest one, and tvPositive confirms the
        // delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
    }

    /** Waits, without running the main looper, until the app's worker threads have their answers. */
    private static void awaitAnswers() throws InterruptedException {
        // Ten-second deadline: the wait ends then even if workers are still running, and the
        // test's later checks decide.
        long end = System.currentTimeMillis() + 10000;
        // Unnamed Java threads are named "Thread-" plus a number, so any such thread still alive
        // counts as a worker that has not answered yet. The main looper is never run here, so
        // answers they post stay queued.
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().matches("Thread-\\d+"))) {
            Thread.sleep(20);
        }
    }

    /** Pulls to refresh, and starts a load-more once the refresh's answer is in but not yet shown. */
    private static void refreshThenLoadMore(SwipeRefreshLayout.OnRefreshListener page) throws InterruptedException {
        // The refresh's request starts here, and awaitAnswers() holds until its worker is done,
        // leaving its result queued on the main looper.
        page.onRefresh();
        awaitAnswers();
        ((LoadMoreListView.OnLoadMoreListener) page).onLoadMore();
    }

    /** Hands a task in on the stand-in, as another device of the student would. */
    private void submitOnServer(String taskId) throws Exception {
        // The business call returns the server's answer, and status "0" is the accepted hand-in;
        // anything else stops the test here.
        assertEquals("0", TaskBusinessImpl.getInstance(home).submitTask(1, 1, taskId, "http://127.0.0.1/v.mp4", "").get("status"));
    }

    /** Opens task 1001 from the unfinished list and waits for its phrases. */
    private DetailActivity openDetail() {
        ListView list = unfinished();
        // Taps the first row, task 1001, with no row view, as the list's own click would.
        list.performItemClick(null, 0, 0);
        DetailActivity detail = next(home, DetailActivity.class);
        // Task 1001 has two phrases, so two rows mean the detail has its data.
        waitFor(() -> rows((ListView) detail.findViewById(R.id.lvPhrase)) == 2);
        return detail;
    }

    // job 9
    @Test
    public void taskTabSwitchesPagesAndShowsWarnings() {
        // start() clears the log after the login, so the logs searched below come only from the
        // task screens.
        start();
        assertEquals(View.VISIBLE, task.findViewById(R.id.ll_title).getVisibility());
        String token = home.getSharedPreferences("Elmetec", 0).getString("accessToken", "");
        // No log line written since the clear may contain the stored access token.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(token)));
        task.findViewById(R.id.tvCompleted).performClick();
        // The completed page is item 1 of the pager, the unfinished page item 0.
        assertEquals(1, ((ViewPager) task.findViewById(R.id.vpContent)).getCurrentItem());
        assertEquals(View.VISIBLE, task.findViewById(R.id.tvCompleted_line).getVisibility());
        assertEquals(View.GONE, task.findViewById(R.id.tvUnfinished_line).getVisibility());

        // a new task pushed while the completed page shows: red dots on the unfinished tab and the home tab
        home.sendBroadcast(new Intent("android.intent.action.WARN_TASK").putExtra("type", "task"));
        // Runs the main looper so the broadcast reaches its receivers before the dots are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, task.findViewById(R.id.ivWarnUnfinished).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ivWarnTask).getVisibility());
        task.findViewById(R.id.tvUnfinished).performClick();
        ShadowLooper.idleMainLooper();
        // Returning to the unfinished page clears both the tab's dot and the home tab's dot.
        assertEquals(0, ((ViewPager) task.findViewById(R.id.vpContent)).getCurrentItem());
        assertEquals(View.GONE, task.findViewById(R.id.ivWarnUnfinished).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ivWarnTask).getVisibility());
    }

    @Test
    public void loggedOutTaskTabAsksToLogIn() {
        // launch() without a login, so the task tab shows the logged-out state.
        launch();
        home.findViewById(R.id.llTask).performClick();
        ShadowLooper.idleMainLooper();
        task = fragment(home.getSupportFragmentManager(), TaskFragment.class).getView();
        // Logged out, the title bar with the page tabs is hidden and the none_login message with
        // its button shows instead.
        assertEquals(View.GONE, task.findViewById(R.id.ll_title).getVisibility());
        assertEquals(home.getString(R.string.none_login), text(task, R.id.tvNone));
        task.findViewById(R.id.btnNone).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    // job 10
    @Test
    public void unfinishedListRefreshesAndOpensTasks() throws Exception {
        start();
        ListView list = unfinished();
        // The seeded first task is titled 小星星.
        assertEquals("小星星", text(list.getAdapter().getView(0, null, list), R.id.tvMusTitle));
        // two tasks are less than a page: nothing more to load
        assertEquals(0, list.getFooterViewsCount());
        // handed in meanwhile: the refresh drops it, also when a load-more starts before it lands
        submitOnServer("1001");
        // Hands 1001 in, then refreshes with a load-more pending; one row left means the stale
        // page did not put 1001 back.
        refreshThenLoadMore(page(UnfinishedFragment.class));
        waitFor(() -> rows(list) == 1);

        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        // After 1001 is handed in, 1002 heads the list and its Task0 travels in the "task" extra.
        assertEquals("1002", ((Task0) intent.getParcelableExtra("task")).getTaskId());
    }

    // job 11
    @Test
    public void expiredListOpensAndDeletesTasks() {
        start();
        ExpiredActivity expired = openExpired();
        ListView list = (ListView) expired.findViewById(R.id.lvTask);
        list.performItemClick(null, 0, 0);
        // Tapping an expired row opens its task, 1003, like the unfinished list does.
        assertEquals("1003", ((Task0) shadowOf(expired).getNextStartedActivity().getParcelableExtra("task")).getTaskId());

        longPressAndDelete(list, 0);
        waitFor(() -> rows(list) == 0);
        // The server's copy is gone too, not only the row.
        assertNull(server.task("1003"));
        // An empty expired list shows the none_expiretask text.
        assertEquals(home.getString(R.string.none_expiretask), text(expired.getWindow().getDecorView(), R.id.tvNone));
    }

    // job 12
    @Test
    public void completedListShowsReviewsAndOpensWorks() throws Exception {
        start();
        task.findViewById(R.id.tvCompleted).performClick();
        ListView list = (ListView) page(CompletedFragment.class).getView().findViewById(R.id.lvTaskx);
        waitFor(() -> rows(list) == 2);
        // The reviewed work shows its review count, here 2; the other shows 未点评.
        assertEquals("点评 2", text(list.getAdapter().getView(0, null, list), R.id.tvProgress));
        assertEquals("未点评", text(list.getAdapter().getView(1, null, list), R.id.tvProgress));
        submitOnServer("1001");
        refreshThenLoadMore(page(CompletedFragment.class));
        // Two completed works plus the newly handed-in 1001 give three rows.
        waitFor(() -> rows(list) == 3);

        // the new work heads the list; the reviewed one follows
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("com.elmetec.student.activity.task.AppraisalActivity", intent.getComponent().getClassName());
        // Row 1 is the reviewed work, so hasAppraisal goes along as true.
        assertTrue(intent.getBooleanExtra("hasAppraisal", false));
    }

    // job 13
    @Test
    public void detailShowsVideoPhrasesAndRemark() {
        start();
        // On Wi-Fi the detail's player is expected to start by itself, which the state check below
        // relies on.
        network(wifi());
        DetailActivity detail = openDetail();
        assertEquals("注意左手指法，每天练习十五分钟", text(detail.getWindow().getDecorView(), R.id.tvRemark));
        LandLayoutVideo video = (LandLayoutVideo) detail.findViewById(R.id.videoplayer);
        assertEquals(LandLayoutVideo.CURRENT_STATE_PLAYING, video.getCurrentState());
        // The speed switch starts at 常速 and one tap turns it to 慢速.
        assertEquals("常速", video.getmChangeView().getText().toString());
        video.getmChangeView().performClick();
        assertEquals("慢速", video.getmChangeView().getText().toString());
    }

    // job 14
    @Test
    public void phrasePracticeStepsToTheEnd() {
        start();
        DetailActivity detail = openDetail();
        detail.findViewById(R.id.tvExercise).performClick();
        PhraseActivity phrase = next(detail, PhraseActivity.class);
        View screen = phrase.getWindow().getDecorView();
        // The first step shows phrase 1, measures 1-4, part 1 of 3, with no way back.
        assertEquals("第1乐句  (1-4节)", text(screen, R.id.tvPhrase));
        assertEquals(View.GONE, phrase.findViewById(R.id.llPrevious).getVisibility());
        assertEquals("1/3", text(screen, R.id.tvMolecular) + text(screen, R.id.tvDenominator));
        // two phrases of three parts each: five steps to the last part
        for (int i = 0; i < 5; i++) {
            // Steps: 1 and 2 reach part 3 of phrase 1, 3 opens phrase 2, and 5 reaches its part 3.
            phrase.findViewById(R.id.llNext).performClick();
        }
        assertEquals("第2乐句  (5-8节)", text(screen, R.id.tvPhrase));
        // The last part offers exercise_double in place of the plain exercise text.
        assertEquals(phrase.getString(R.string.exercise_double), text(screen, R.id.tvExercise));
        // One step past the last part ends the practice with a dialog titled with the music's
        // name.
        phrase.findViewById(R.id.llNext).performClick();
        Dialog end = ShadowDialog.getLatestDialog();
        assertEquals("小星星", text(end.getWindow().getDecorView(), R.id.tvContent));
        end.findViewById(R.id.tvNegative).performClick();
        assertTrue(phrase.isFinishing());
    }

    // a phrase without parts is passed over: the next step ends the practice
    @Test
    public void phraseWithoutPartsIsPassedOver() {
        start();
        DetailActivity detail = openDetail();
        detail.findViewById(R.id.tvExercise).performClick();
        // The intent is taken instead of started, so its task can be changed before PhraseActivity
        // is built from it.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        Task0 given = intent.getParcelableExtra("task");
        given.getPhrases().get(1).getParts().clear();
        // The changed task replaces the "task" extra, so the activity sees phrase 2 with no parts.
        // Fewer taps than the six the full practice needs then reach the end dialog.
        PhraseActivity phrase = Robolectric.buildActivity(PhraseActivity.class, intent.putExtra("task", given)).setup().get();
        for (int i = 0; i < 4; i++) {
            phrase.findViewById(R.id.llNext).performClick();
        }
        assertEquals("小星星", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvContent));
    }

    // the second student has no tasks: empty answers that land after the app has closed are dropped quietly
    @Test
    public void emptyPagesAnsweredAfterClosingAreDropped() throws InterruptedException {
        // The second seeded student has no tasks, so both pages get empty answers.
        loginAs("13800000002");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        quiesce();
        // Both pages refresh, and awaitAnswers() lets the workers finish without running the main
        // looper. Their answers stay queued until after the activity is destroyed. The test has no
        // assertion: it passes when handling those late answers throws nothing.
        page(UnfinishedFragment.class).onRefresh();
        page(CompletedFragment.class).onRefresh();
        awaitAnswers();
        controller.pause().stop().destroy();
        quiesce();
    }

    // logout, login and push send "refresh_task_flag": both pages reload
    @Test
    public void pagesReloadWhenTheSessionChanges() {
        launch();
        home.findViewById(R.id.llTask).performClick();
        ShadowLooper.idleMainLooper();
        // Before any login the completed page shows none_login, and its loading view is hidden
        // rather than left spinning.
        assertEquals(home.getString(R.string.none_login), text(page(CompletedFragment.class).getView(), R.id.tvNone));
        assertEquals(View.GONE, page(CompletedFragment.class).getView().findViewById(R.id.llLoading).getVisibility());
        // Logging in while the activity stays up; no relaunch follows, so both lists loading shows
        // the pages reload on their own.
        loginAs(PHONE);
        unfinished();
        ListView completed = (ListView) page(CompletedFragment.class).getView().findViewById(R.id.lvTaskx);
        waitFor(() -> rows(completed) == 2);
    }

    // offline the page says so and offers a retry, which loads the list once back online
    @Test
    public void unfinishedPageRetriesWhenOffline() {
        loginAs(PHONE);
        // network(null) hands back the current connection, kept so it can be restored before the
        // retry.
        NetworkInfo online = network(null);
        launch();
        View page = page(UnfinishedFragment.class).getView();
        // Launched offline, the unfinished page shows loadFail.
        assertEquals(home.getString(R.string.loadFail), text(page, R.id.tvNone));
        network(online);
        assertEquals(home.getString(R.string.tryAgain), text(page, R.id.btnNone));
        // Back online, the retry loads the two tasks and hides the empty view.
        page.findViewById(R.id.btnNone).performClick();
        unfinished();
        assertEquals(View.GONE, page.findViewById(R.id.llNone).getVisibility());
    }

    // a task that arrives with only its normal-speed video (no slow one at all) is shown as it came,
    // without the speed switch
    @Test
    public void detailOfATaskWithOnlyTheNormalVideoIsNotReloaded() throws Exception {
        start();
        // Built by hand with only the normal-speed URL on the backend's port, and nothing else
        // that the server's copy of 1001 carries.
        Task0 given = new Task0();
        given.setTaskId("1001");
        given.setMusTitle("小星星");
        given.setUrl_slow(null);
        given.setUrl_common("http://127.0.0.1:" + server.port() + "/files/music_1_common.mp4");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent(home, DetailActivity.class).putExtra("task", given)).setup().get();
        // Real time for any worker to answer, then the looper runs so an answer would be applied.
        // The remark stays empty, though the server's 1001 carries the one shown in job 13, so the
        // detail was not reloaded.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        LandLayoutVideo video = (LandLayoutVideo) detail.findViewById(R.id.videoplayer);
        assertEquals(View.GONE, video.getmChangeView().getVisibility());
        assertEquals("", text(detail.getWindow().getDecorView(), R.id.tvRemark));
    }

    // taps on the list's footers open nothing and delete nothing
    @Test
    public void expiredFooterTapsAreIgnored() {
        start();
        ExpiredActivity expired = openExpired();
        ListView list = (ListView) expired.findViewById(R.id.lvTask);
        // Footers follow the rows, so with one row the footer sits at position 1.
        int footer = rows(list);
        list.performItemClick(null, footer, footer);
        list.getOnItemLongClickListener().onItemLongClick(list, null, footer, footer);
        assertNull(shadowOf(expired).getNextStartedActivity());
        // The long press on the footer opened no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    // a delete that fails after a good one keeps its row; the server's refusal is shown
    @SuppressWarnings("unchecked")
    @Test
    public void failedDeleteKeepsItsRow() throws Exception {
        start();
        ExpiredActivity expired = openExpired();
        // A second expired screen over the same data; it keeps showing 1003 after the first screen
        // deletes it.
        ExpiredActivity other = openExpired();
        ListView list = (ListView) expired.findViewById(R.id.lvTask);
        // Reaches the private tasks list so the first screen holds a second row, task 1001 from
        // the unfinished page.
        Field field = ExpiredActivity.class.getDeclaredField("tasks");
        field.setAccessible(true);
        ((ArrayList<Task0>) field.get(expired)).add((Task0) unfinished().getAdapter().getItem(0));

        // Deleting 1003 succeeds and leaves the added 1001, so two rows go down to one.
        longPressAndDelete(list, 0);
        waitFor(() -> rows(list) == 1);
        // already deleted from the other screen: the server refuses, the row stays
        longPressAndDelete((ListView) other.findViewById(R.id.lvTask), 0);
        waitForToast("作业不存在");
        assertEquals(1, rows((ListView) other.findViewById(R.id.lvTask)));
        // no answer at all: the row stays too
        System.setProperty("elmetec.server", "http://127.0.0.1:1");
        longPressAndDelete(list, 0);
        // Real time for the request to fail, then the looper runs so the failure is handled before
        // the row count is checked.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertEquals(1, rows(list));
    }
}
