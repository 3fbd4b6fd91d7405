/*
 * Shows the text and voice messages of one work and plays voice messages with an animated icon.
 * onCreate reads the work id, title and two avatar values, builds the adapter around a shared
 * AudioPlayerUtil and binds the views. It then fetches the messages on a worker thread and shows
 * them, an empty note or a load-failure note. Tapping a voice item starts playback; a second tap
 * on the playing item, completion of the audio or pausing the activity stops it and resets the
 * icon.
 */
package com.elmetec.student.activity.task;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.adapter.AppDetAssAdapter2;
import com.elmetec.student.bean.MessageList;
import com.elmetec.student.business.TaskBusiness;
import com.elmetec.student.business.businessImpl.TaskBusinessImpl;
import com.elmetec.student.util.AudioPlayerUtil;
import com.elmetec.student.util.FileUtil;
import com.elmetec.student.util.NetworkUtil;
import com.elmetec.student.widget.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 作品留言界面：老师和学生的文字、语音留言
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener,
        AppDetAssAdapter2.OnAdapterListener, AudioPlayerUtil.OnAudioPlayerListener {

    /** 一次取回作品的全部留言 */
    private static final int PAGE_SIZE = 100;

    /**
     * Parsed with Long.valueOf when loading, so it has to be numeric.
     */
    private String workId;
    private String musicTitle;
    private String avatar;
    private String useravatar;

    private TextView tvTitle;
    private ListView lvMessage;
    private LinearLayout llLoading;
    private TextView tvNone;

    /**
     * Replaced by the loaded list; onClick indexes into this field, so it and the adapter must
     * hold the same list.
     */
    private List<MessageList.DataBean.ListBean> messages = new ArrayList<>();
    private AppDetAssAdapter2 adapter;
    /**
     * Shared with the adapter, and released by stopAudio before each new playback.
     */
    private AudioPlayerUtil audioPlayerUtil;
    private TaskBusiness taskBusiness;
    private NetworkUtil networkUtil;
    private MyToast toast;

    /**
     * The icon currently animating, or null when nothing is playing; animationType keeps that
     * message's type so stopAudio restores the matching still image.
     */
    private ImageView ivAnimation;
    private int animationType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_message);
        getIntentData();
        // initData uses the adapter and views, so it must run after initInstance and initWidget.
        initInstance();
        initWidget();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Stops playback and resets the icon when the screen leaves the foreground.
        stopAudio();
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        workId = getIntent().getStringExtra("workId");
        musicTitle = getIntent().getStringExtra("musicTitle");
        avatar = getIntent().getStringExtra("avatar");
        useravatar = getIntent().getStringExtra("useravatar");
    }

    @Override
    protected void initInstance() {
        super.initInstance();
        taskBusiness = TaskBusinessImpl.getInstance(this);
        networkUtil = new NetworkUtil(this);
        toast = new MyToast(this);
        audioPlayerUtil = new AudioPlayerUtil(this);
        audioPlayerUtil.setOnAudioPlayerListener(this);
        // 类型 0 是老师的留言，其他是学生的
        adapter = new AppDetAssAdapter2(this, messages, useravatar, avatar, audioPlayerUtil);
        adapter.setOnAdapterListener(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(musicTitle);
        lvMessage = (ListView) findViewById(R.id.lvMessage);
        lvMessage.setAdapter(adapter);
        llLoading = (LinearLayout) findViewById(R.id.llLoading);
        tvNone = (TextView) findViewById(R.id.tvNone);
    }

    @Override
    protected void initData() {
        super.initData();
        // Without a connection nothing is requested, and the note is shown in place of the list.
        if (networkUtil.getType() == 0) {
            tvNone.setText(getResources().getString(R.string.network_0));
            tvNone.setVisibility(View.VISIBLE);
            return;
        }
        llLoading.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                MessageList list = null;
                try {
                    // Requests page 1 of size PAGE_SIZE; no later page is requested. A null or
                    // non-numeric workId throws here, and the catch turns that into the
                    // load-failure note.
                    list = taskBusiness.getMessageList(Long.valueOf(workId), 1, PAGE_SIZE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final MessageList messageList = list;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        llLoading.setVisibility(View.GONE);
                        // A non-zero status or an exception shows the load-failure text; a
                        // successful but empty list shows the no-messages note.
                        if (messageList == null || messageList.getStatus() != 0) {
                            tvNone.setText(getResources().getString(R.string.loadFail));
                            tvNone.setVisibility(View.VISIBLE);
                        } else if (messageList.getData() == null || messageList.getData().getList() == null
                                || messageList.getData().getList().size() == 0) {
                            tvNone.setText("暂无留言");
                            tvNone.setVisibility(View.VISIBLE);
                        } else {
                            // The field is replaced so that onClick reads the same list the
                            // adapter now shows.
                            messages = messageList.getData().getList();
                            adapter.setAssesses(messages);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 点击语音留言：播放，再次点击正在播放的留言则停止
     */
    @Override
    public void onClick(int index, ImageView ivAudio) {
        // index is the adapter position handed back through OnAdapterListener.
        MessageList.DataBean.ListBean message = messages.get(index);
        if (message.getAudio() == null || message.getAudio().length() == 0) {
            return;
        }
        // Computed before stopAudio, because stopping clears ivAnimation; a tap on the icon that
        // is already playing only stops it.
        boolean same = ivAudio.equals(ivAnimation) && audioPlayerUtil.isPlaying();
        stopAudio();
        if (same) {
            return;
        }
        ivAnimation = ivAudio;
        // Type 0 selects one animation set and any other type selects the other; stopAudio uses
        // the same type to choose the still image.
        animationType = message.getType();
        ivAnimation.setImageResource(animationType == 0 ? R.drawable.animation_g_speak : R.drawable.animation_w_speak);
        ((AnimationDrawable) ivAnimation.getDrawable()).start();
        try {
            // FileUtil.getLPath turns the stored audio value into the path given to the player; if
            // starting fails, stopAudio resets the icon.
            audioPlayerUtil.start(FileUtil.getLPath(context, message.getAudio()));
        } catch (IOException e) {
            e.printStackTrace();
            stopAudio();
        }
    }

    @Override
    public void onAudioCompletion() {
        stopAudio();
    }

    private void stopAudio() {
        // release runs even when nothing is playing, so stopAudio also serves as a general reset.
        audioPlayerUtil.release();
        if (ivAnimation != null) {
            ivAnimation.setImageResource(animationType == 0 ? R.drawable.speak_g_3 : R.drawable.speak_w_3);
            ivAnimation = null;
        }
    }
}
