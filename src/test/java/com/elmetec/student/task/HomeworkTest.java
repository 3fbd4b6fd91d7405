package com.elmetec.student.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.elmetec.student.BackendTest;
import com.elmetec.student.R;
import com.elmetec.student.activity.mine.money.MoneyHomeActivity;
import com.elmetec.student.activity.task.AppraisalActivity;
import com.elmetec.student.activity.task.DetailActivity;
import com.elmetec.student.activity.task.ExerciseActivity;
import com.elmetec.student.activity.task.MessageActivity;
import com.elmetec.student.activity.task.ReferenceActivity;
import com.elmetec.student.activity.task.TaskSuccessActivity;
import com.elmetec.student.activity.task.VideoActivity;
import com.elmetec.student.activity.teacher.SearchActivity;
import com.elmetec.student.bean.Appraisal;
import com.elmetec.student.bean.MessageList;
import com.elmetec.student.bean.Task0;
import com.elmetec.student.bean.Task1;
import com.elmetec.student.business.businessImpl.TaskBusinessImpl;
import com.elmetec.student.business.businessImpl.UserBusinessImpl;
import com.elmetec.student.util.FileUtil;
import com.elmetec.student.widget.LandLayoutVideo;
import com.elmetec.student.widget.dialog.ChoseVideoDialog;
import com.elmetec.student.widget.dialog.SubmitTaskDialog;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Recording, choosing and handing in homework, the appraisal, its reference clip and the messages
 * (jobs 15-20) against the backend stand-in, as the seeded student with a bound teacher.
 */
public class HomeworkTest extends BackendTest {
    private Application app;

    @Before
    public void logIn() throws Exception {
        // the host's media player knows no file: every clip lasts a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        app = RuntimeEnvironment.getApplication();
        // on Wi-Fi, so the players start without asking
        network(wifi());
        loginAs("13800000001");
    }

    /** An unfinished task opened as its list opens it. */
    private DetailActivity openTask(String workId) throws Exception {
        Task0 task = null;
        for (Task0 t : TaskBusinessImpl.getInstance(app).getTask0(1, 0, 1, 10)) {
            task = workId.equals(t.getTaskId()) ? t : task;
        }
        return Robolectric.buildActivity(DetailActivity.class,
                new Intent(app, DetailActivity.class).putExtra("task", task)).setup().get();
    }

    /** A completed work opened as the completed list opens it. */
    private ActivityController<AppraisalActivity> openWork(String workId) throws Exception {
        Task1 work = null;
        for (Task1 t : TaskBusinessImpl.getInstance(app).getTask1(1, 1, 10)) {
            work = workId.equals(t.getTaskId()) ? t : work;
        }
        return Robolectric.buildActivity(AppraisalActivity.class, new Intent(app, AppraisalActivity.class)
                .putExtra("task", work).putExtra("hasAppraisal", work.getAppStatus() == 2)).setup();
    }

    /** Taps tvRecording: the bind check passes and the chooser opens. */
    private static Dialog chooser(Activity screen) {
        screen.findViewById(R.id.tvRecording).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChoseVideoDialog);
        return ShadowDialog.getLatestDialog();
    }

    /** Chooses a local video: a small file handed back as the picker's result. */
    private ExerciseActivity pick(Activity screen) throws Exception {
        chooser(screen).findViewById(R.id.lin_local).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        File file = new File(app.getCacheDir(), "take.mp4");
        Files.write(file.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ExerciseActivity exercise = next(screen, ExerciseActivity.class);
        assertEquals(file.getPath(), exercise.getIntent().getStringExtra("filePath"));
        assertTrue(exercise.getIntent().getBooleanExtra("isLocal", false));
        return exercise;
    }

    private String state(String workId) throws Exception {
        return task(workId).getString("state");
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Opens the recorder from task 1001's detail, its permissions granted. */
    private ActivityController<VideoActivity> recorder() throws Exception {
        DetailActivity detail = openTask("1001");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        chooser(detail).findViewById(R.id.lin_video).performClick();
        return nextController(detail, VideoActivity.class);
    }

    // job 15: a take of two seconds or less is refused; a longer one goes on to ExerciseActivity,
    // which finds no file from the host's recorder and says so instead of submitting
    @Test
    public void recordedTakeGoesToExercise() throws Exception {
        VideoActivity video = recorder().get();
        // the host reports every window as hidden, and a hidden chronometer does not tick: show it
        video.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        video.findViewById(R.id.rlStart).performClick();
        idle(2);
        video.findViewById(R.id.rlStart).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.less_2), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(video).getNextStartedActivity());

        idle(2);
        video.findViewById(R.id.rlStart).performClick();
        assertTrue(video.isFinishing());
        ExerciseActivity exercise = next(video, ExerciseActivity.class);
        assertFalse(exercise.getIntent().getBooleanExtra("isLocal", true));
        assertTrue(exercise.getIntent().getStringExtra("filePath").endsWith(".mp4"));
        exercise.findViewById(R.id.tvSubmit).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.videoPath_none), ShadowToast.getTextOfLatestToast());
        assertEquals("unfinished", state("1001"));
    }

    // leaving the recorder during a take too short to hand in drops the take and closes the screen
    @Test
    public void shortTakeIsDroppedWhenLeaving() throws Exception {
        ActivityController<VideoActivity> video = recorder();
        video.get().findViewById(R.id.rlStart).performClick();
        video.pause().stop();
        assertTrue(video.get().isFinishing());
        assertNull(shadowOf(video.get()).getNextStartedActivity());
    }

    // job 16: redo from a reviewed work chooses a local video; the new hand-in is accepted and
    // waits for its review, and a further hand-in before that review is refused
    @Test
    public void chosenVideoRedoesAReviewedWorkOnce() throws Exception {
        AppraisalActivity appraisal = openWork("1005").get();
        ExerciseActivity exercise = pick(appraisal);
        exercise.findViewById(R.id.tvSubmit).performClick();
        awaitNext(exercise, TaskSuccessActivity.class);
        assertEquals("completed", state("1005"));
        assertEquals(1, TaskBusinessImpl.getInstance(app).getTask1(1, 1, 10).get(0).getAppStatus());

        ExerciseActivity again = pick(appraisal);
        again.findViewById(R.id.tvSubmit).performClick();
        waitForToast("重复提交的作业还未点评");
    }

    // job 17: the chosen video is uploaded and submitted with the message; the detail screen
    // closes, the task moves to the completed works and TaskSuccessActivity opens
    @Test
    public void chosenVideoIsUploadedAndSubmitted() throws Exception {
        DetailActivity detail = openTask("1001");
        ExerciseActivity exercise = pick(detail);
        ((EditText) exercise.findViewById(R.id.etMessage)).setText("老师好，请指点");
        exercise.findViewById(R.id.tvSubmit).performClick();
        TaskSuccessActivity success = awaitNext(exercise, TaskSuccessActivity.class);
        Intent started = success.getIntent();
        assertEquals("小星星", started.getStringExtra("share_title"));
        assertTrue(started.getStringExtra("share_url").endsWith("/web/work_1001.html"));
        assertTrue(detail.isFinishing());

        JSONObject stored = task("1001");
        assertEquals("completed", stored.getString("state"));
        assertTrue(stored.getString("videoUrl").endsWith(server.uploads().get(0)));
        assertEquals(1, stored.getInt("messages"));
        assertEquals(1, TaskBusinessImpl.getInstance(app).getTask0(1, 0, 1, 10).size());
        assertEquals("1001", TaskBusinessImpl.getInstance(app).getTask1(1, 1, 10).get(0).getTaskId());

        success.findViewById(R.id.tvBack).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(success).getResultCode());
        shadowOf(exercise).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(exercise.isFinishing());
    }

    // paid homework: with a balance of 0 the dialog offers 充值, which opens the wallet
    @Test
    public void paidHomeworkWithTooLittleBalanceOffersRecharge() throws Exception {
        DetailActivity detail = openTask("1002");
        ExerciseActivity exercise = pick(detail);
        exercise.findViewById(R.id.tvSubmit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SubmitTaskDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("所需猪猪币5", text(dialog.getWindow().getDecorView(), R.id.tvWorkMoneyFail));
        assertEquals("充值", text(dialog.getWindow().getDecorView(), R.id.tvPositive));
        dialog.findViewById(R.id.tvPositive).performClick();
        assertEquals(MoneyHomeActivity.class.getName(), shadowOf(exercise).getNextStartedActivity().getComponent().getClassName());
        assertEquals("unfinished", state("1002"));
    }

    // a task of a teacher the student has unbound: the bind dialog, whose button finds a teacher
    @Test
    public void unboundTeachersTaskOffersToBind() throws Exception {
        DetailActivity detail = openTask("1001");
        assertEquals(0, UserBusinessImpl.getInstance(app).bind(false, 1, 101));
        detail.findViewById(R.id.tvRecording).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您已与老师解除绑定关系，无法拍摄视频", text(dialog.getWindow().getDecorView(), R.id.tvContent));
        dialog.findViewById(R.id.tvPositive).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    // job 18: the teacher's appraisals; a text one seeks the video, a voice one plays too; the
    // reference opens the work's music and redo opens the task again
    @Test
    public void appraisalSeeksPlaysAndOpensTheMusic() throws Exception {
        AppraisalActivity appraisal = openWork("1005").get();
        ListView list = (ListView) appraisal.findViewById(R.id.lvAppraisals);
        waitFor(() -> list.getAdapter().getCount() == 3);
        Appraisal comment = (Appraisal) list.getItemAtPosition(1);
        list.getAdapter().getView(1, null, list).findViewById(R.id.tvTime).performClick();
        assertEquals((long) comment.getTimeFrame(), GSYVideoManager.instance().getMediaPlayer().getCurrentPosition());

        Appraisal voice = (Appraisal) list.getItemAtPosition(2);
        View row = list.getAdapter().getView(2, null, list);
        waitFor(() -> FileUtil.isExist(app, voice.getAudioPath()));
        row.findViewById(R.id.rlContent).performClick();
        assertEquals((long) voice.getTimeFrame(), GSYVideoManager.instance().getMediaPlayer().getCurrentPosition());
        assertTrue(((ImageView) row.findViewById(R.id.ivAudio)).getDrawable() instanceof AnimationDrawable);

        list.getAdapter().getView(0, null, list).findViewById(R.id.llReference).performClick();
        assertEquals(1, shadowOf(appraisal).getNextStartedActivity().getIntExtra("musicId", 0));
        appraisal.findViewById(R.id.tvSubmit).performClick();
        Intent redo = shadowOf(appraisal).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), redo.getComponent().getClassName());
        assertEquals("1005", ((Task0) redo.getParcelableExtra("task")).getTaskId());
    }

    // job 19: a comment's reference clip plays, and back on the appraisal the video resumes at the comment
    @Test
    public void referenceClipPlaysAndReturnsToTheComment() throws Exception {
        ActivityController<AppraisalActivity> controller = openWork("1005");
        ListView list = (ListView) controller.get().findViewById(R.id.lvAppraisals);
        waitFor(() -> list.getAdapter().getCount() == 3);
        Appraisal voice = (Appraisal) list.getItemAtPosition(2);
        list.getAdapter().getView(2, null, list).findViewById(R.id.ivDetailA).performClick();
        ActivityController<ReferenceActivity> reference = nextController(controller.get(), ReferenceActivity.class);
        assertEquals(voice.getPhraseUrl(), reference.get().getIntent().getStringExtra("phraseUrl"));
        LandLayoutVideo clip = (LandLayoutVideo) reference.get().findViewById(R.id.videoplayer);
        assertEquals(LandLayoutVideo.CURRENT_STATE_PLAYING, clip.getCurrentState());
        reference.get().findViewById(R.id.llBack).performClick();
        assertTrue(reference.get().isFinishing());
        reference.pause().stop().destroy();

        controller.pause().resume();
        LandLayoutVideo video = (LandLayoutVideo) controller.get().findViewById(R.id.videoplayer);
        assertEquals(LandLayoutVideo.CURRENT_STATE_PLAYING, video.getCurrentState());
        assertEquals((long) voice.getTimeFrame(), GSYVideoManager.instance().getMediaPlayer().getCurrentPosition());
    }

    // job 20: the teacher's avatar opens the work's messages; a voice message plays
    @Test
    public void teachersAvatarOpensTheMessages() throws Exception {
        AppraisalActivity appraisal = openWork("1005").get();
        appraisal.findViewById(R.id.ivAvatar).performClick();
        MessageActivity messages = next(appraisal, MessageActivity.class);
        ListView list = (ListView) messages.findViewById(R.id.lvMessage);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // the teacher's text and voice, then the student's text, decoded
        assertEquals("整体不错，节奏再稳一些", text(list.getAdapter().getView(0, null, list), R.id.tvText));
        assertEquals("谢谢老师，我会多练习", text(list.getAdapter().getView(2, null, list), R.id.tvText));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("5\"", text(row, R.id.tvText));
        String audio = ((MessageList.DataBean.ListBean) list.getItemAtPosition(1)).getAudio();
        waitFor(() -> FileUtil.isExist(app, audio));
        row.findViewById(R.id.rlContent).performClick();
        assertTrue(((ImageView) row.findViewById(R.id.ivAudio)).getDrawable() instanceof AnimationDrawable);
    }
}
