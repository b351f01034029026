/*
 * Shows one recording's playback screen with its comments. The recording passed in the intent is
 * fetched in detail, which supplies the audio path, the lyric and the first page of comments;
 * later pages come through loadData. Playback runs through a MediaPlayerFunc whose listener drives
 * the seek bar, while a Timer task keeps the lyric view in step with play time. Comments are typed
 * in an edit box with an emoji panel that swaps places with the soft keyboard, posted in the
 * background, and followed by a reload from page one. pageIndex and the comment list are shared by
 * the detail load and the paging loads, and calls pause playback once permission is granted.
 */
package com.weltavia.wheat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.albetia.utils.tools.LoggerUtils;
import com.weltavia.wheat.R;
import com.weltavia.wheat.adapter.RecordCommentAdapter;
import com.weltavia.wheat.data.MusicDataManager;
import com.weltavia.wheat.fragment.FaceViewFragment;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.RcordMusicDetailInfo;
import com.weltavia.wheat.model.RecordCommentInfo;
import com.weltavia.wheat.model.RecordCommentInfos;
import com.weltavia.wheat.model.RecordInfo;
import com.weltavia.wheat.music.view.ILrcBuilder;
import com.weltavia.wheat.music.view.impl.DefaultLrcBuilder;
import com.weltavia.wheat.music.view.impl.LrcRow;
import com.weltavia.wheat.music.view.impl.LrcView;
import com.weltavia.wheat.utils.ImageLoaderUtils;
import com.weltavia.wheat.utils.MediaPlayerFunc;
import com.weltavia.wheat.utils.MediaPlayerListener;
import com.weltavia.wheat.utils.PermissionsUtil;
import com.weltavia.wheat.utils.ToastUtils;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.wheelview.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is itself the click listener for play, send, emoji and back, and the seek bar's
 * listener, so one onClick dispatches by view identity or id.
 */
public class RecordCommentActivity extends NewBaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    PullToRefreshListView listView;
    TextView sendTv;
    private EditText tv_comment_write_comment;
    View faceContainer;
    ImageView changeIv;
    ImageView userHeaderIv;
    TextView userNameTV;

    MediaPlayerFunc mf;
    ImageView playBt;
    LrcView lrcView;
    SeekBar seekBar;
    /**
     * Backing list handed to RecordCommentAdapter in onCreate; every loader clears or appends to
     * it and then calls notifyDataSetChanged.
     */
    List<RecordCommentInfo> list = new ArrayList<>();

    /**
     * Next page to request, starting at 1; every loadData completion increments it, so after the
     * detail load fills page 1 it already points at page 2.
     */
    private int pageIndex = 1;//页数
    /**
     * Size of the last page received; a value below 10 switches off pull-up paging.
     */
    private int pageCount = 0;//本页的数量
    private int visibleCount = 0;

    private boolean isRefresh = false;

    RecordInfo recordInfo;
    RecordCommentAdapter adapter;

    /**
     * Set by stateLoaded; until then the play button only starts media and never calls
     * pauseOrPlayMedia.
     */
    boolean hasPlay;
    String recordId;
    String musicPath;
    String recordPath;
    String lyric;
    /**
     * Recording length from the detail response, multiplied by 1000 before storing and used as the
     * seek bar maximum.
     */
    long time;
    LrcTask mTask;
    Timer mTimer;
    Handler handler = new Handler();
    /**
     * Period in milliseconds of the lyric Timer.
     */
    private int mPalyTimerDuration = 10;
    /**
     * Stays null unless the permission check succeeds, which is why onDestroy checks it before
     * unregistering.
     */
    MyBoradcast receiver;
    private PhoneListener phoneListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is attached before anything can start playback, so every state change
        // reaches the seek bar and lyric timer.
        mf = new MediaPlayerFunc();
        mf.setMediaListener(new MediaPlayerListener() {
            @Override
            public void stateStart() {

            }

            @Override
            public void stateError() {

            }

            @Override
            public boolean hasInit() {
                return true;
            }

            @Override
            public void stateCompleted() {
                // On completion the icon returns to play and the bar to 0, then reStartPlaying and
                // stopRecordTime are called in that order.
                playBt.setImageResource(R.mipmap.comment_play_bt);
                seekBar.setProgress(0);
                mf.reStartPlaying();
                mf.stopRecordTime();
            }

            @Override
            public void stateLoading() {

            }

            @Override
            public void stateLoaded(MediaPlayerFunc fun) {
                hasPlay = true;
                seekBar.setMax((int) time);
                // The null check keeps a repeated stateLoaded from starting a second Timer; the
                // one task then runs every mPalyTimerDuration ms until onDestroy cancels it.
                if (mTimer == null) {
                    mTimer = new Timer();
                    mTask = new LrcTask();
                    mTimer.scheduleAtFixedRate(mTask, 0, mPalyTimerDuration);
                }

            }

            @Override
            public void stateTime(int time) {

                // The handler was created with the activity on the main thread, so the seek bar is
                // updated there whatever thread calls stateTime; the value is read from mf, not
                // from the time argument.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        seekBar.setProgress(mf.getPlayTime());
                    }
                });


            }
        });
        // The intent must carry a RecordInfo under "record_info"; it is read before initView,
        // which uses its song name, user name and thumbnail.
        recordInfo= (RecordInfo) getIntent().getSerializableExtra("record_info");
        setContentView(R.layout.record_comment_activity_layout);
        recordId=recordInfo.id;
        // The adapter is created before initView because initView attaches it to the list.
        adapter = new RecordCommentAdapter(this, list);
        adapter.setRecordId(recordId);
        initView();
        // Runs after initView because its callback writes to lrcView and listView.
        loadRecordDetail();
        checkPermission();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        playBt = (ImageView) findViewById(R.id.play_bt);
        playBt.setOnClickListener(this);

        lrcView = (LrcView) findViewById(R.id.krc);
        lrcView.setSelectTextColor(Color.parseColor("#baca6c"));
        lrcView.setNormalTextColor(Color.parseColor("#a1cf0a"));

        seekBar = (SeekBar) findViewById(R.id.record_progressbar);
        seekBar.setOnSeekBarChangeListener(this);


        faceContainer = findViewById(R.id.face_ll);
        userHeaderIv = (ImageView) findViewById(R.id.user_header);
        userNameTV = (TextView) findViewById(R.id.user_name);
        tv_comment_write_comment = (EditText) findViewById(R.id.tv_comment_write_comment);
        TextView titleTv = ((TextView) findViewById(R.id.tv_base_top_title));
        changeIv = ((ImageView) findViewById(R.id.emotion));

        titleTv.setText(recordInfo.songName);
        userNameTV.setText(recordInfo.name);
        ImageLoaderUtils.getinstance(this).
                getImage(userHeaderIv, recordInfo.thumb, null, 1);

        findViewById(R.id.tv_base_top_back).setOnClickListener(this);
        findViewById(R.id.ll_base_top_more).setVisibility(View.GONE);

        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        sendTv = (TextView) findViewById(R.id.send);
        listView.setAdapter(adapter);

        sendTv.setOnClickListener(this);
        changeIv.setOnClickListener(this);

        // The emoji fragment writes into the comment box; it is added into face_ll and the
        // container is then hidden until the emoji button shows it.
        FaceViewFragment faceViewFragment = FaceViewFragment.newInstance(tv_comment_write_comment);
        faceViewFragment.setEdittv(tv_comment_write_comment);
        getSupportFragmentManager().beginTransaction().add(R.id.face_ll, faceViewFragment).commit();
        faceContainer.setVisibility(View.GONE);

        tv_comment_write_comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // 输入框获得焦点时隐藏表情面板
                if (b) {
                    faceContainer.setVisibility(View.GONE);
                }
            }
        });


        // Starts with pull from start only; each completed load then picks the mode from the page
        // size.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        getKeyBoardHeight();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to page 1 makes onPostExecute clear the list instead of appending.
                isRefresh = true;
                pageIndex = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageIndex already points at the next page, so pull-up just loads it.
                isRefresh = true;
                loadData();
            }
        });
        View view = View.inflate(this, R.layout.record_comment_header, null);
        listView.addHeader(view);
    }

    private void loadData() {
        if (!isRefresh) {
        }

        // Fetches 10 comments for pageIndex off the main thread; a null result, any code other
        // than "200" or an exception all yield null.
        AsyncTask<Void, Void, RecordCommentInfos> task = new AsyncTask<Void, Void, RecordCommentInfos>() {

            @Override
            protected RecordCommentInfos doInBackground(Void... arg0) {
                RecordCommentInfos recordCommentInfos = null;

                try {
                    ParseModel parseModel = MusicDataManager.getRecordComments(getApplication(), recordId, 10, pageIndex);
                    if (parseModel != null) {
                        if ("200".equals(parseModel.getCode())) {
                            recordCommentInfos = new Gson().fromJson(parseModel.getResult(), RecordCommentInfos.class);
                        }
                    }
                } catch (Exception e) {
                    LoggerUtils.d("debugtag", "message: " + e.getMessage());
                }

                return recordCommentInfos;
            }

            @Override
            protected void onPostExecute(final RecordCommentInfos tempInfos) {
                // Ends the pull indicator first, whatever the result.
                listView.onRefreshComplete();


                if (tempInfos != null && tempInfos.list != null) {
                    // Example: pageIndex 1 clears and refills the list, while pageIndex 3 appends
                    // after the 20 rows already shown.
                    if (pageIndex == 1) {
                        list.clear();
                        list.addAll(tempInfos.list);
                    } else {
                        list.addAll(tempInfos.list);
                    }
                    pageCount = tempInfos.list.size();
                } else {
                    // Tips，没有数据，或者数据错误
                    pageCount = 0;
                }

                isRefresh = false;
                adapter.notifyDataSetChanged();
                // Example: 10 rows received gives BOTH, so pulling up fetches the next page; 7
                // rows gives pull-down only. A full final page therefore needs one more pull-up,
                // returning 0 rows, before paging switches off.
                if (pageCount < 10) {
                    listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                } else {
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                // Incremented after every completion, so the next pull-up asks for the following
                // page.
                pageIndex++;
            }
        };
        task.execute();
    }

    private void loadRecordDetail() {
        // Fetches the recording detail; on a null result nothing on screen changes and pageIndex
        // stays at 1.
        final AsyncTask<Void, Void, RcordMusicDetailInfo> task = new AsyncTask<Void, Void, RcordMusicDetailInfo>() {

            @Override
            protected RcordMusicDetailInfo doInBackground(Void... arg0) {
                RcordMusicDetailInfo recordCommentInfos = null;
                try {
                    ParseModel parseModel = MusicDataManager.getRcordMusicdetail(getApplication(), recordId);
                    if (parseModel != null) {
                        if ("200".equals(parseModel.getCode())) {
                            recordCommentInfos = new Gson().fromJson(parseModel.getResult(), RcordMusicDetailInfo.class);
                        }
                    }
                } catch (Exception e) {
                    LoggerUtils.d("debugtag", "message: " + e.getMessage());
                }

                return recordCommentInfos;
            }

            @Override
            protected void onPostExecute(final RcordMusicDetailInfo tempInfos) {

                if (tempInfos != null) {
                    if (tempInfos.record_info != null) {
                        recordPath = tempInfos.record_info.file;
                        musicPath = tempInfos.record_info.song_file;
                        lyric = tempInfos.record_info.lyric;
                        // The stored time is the duration times 1000, while lrcView below receives
                        // the raw duration.
                        time = tempInfos.record_info.duration * 1000L;
                        // Lyric parsing errors are caught here, so a bad lyric still lets the
                        // comment list load.
                        try {
                            ILrcBuilder builder = new DefaultLrcBuilder();
                            List<LrcRow> rows = builder.getLrcRows(lyric);
                            lrcView.setLrc(rows, tempInfos.record_info.duration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Same paging rules as loadData; onCreate never calls loadData, so this is
                    // where page 1 of the comments comes from.
                    if (tempInfos.comment_list != null && tempInfos.comment_list.list != null) {
                        if (pageIndex == 1) {
                            list.clear();
                            list.addAll(tempInfos.comment_list.list);
                        } else {
                            list.addAll(tempInfos.comment_list.list);
                        }
                        pageCount = tempInfos.comment_list.list.size();
                    } else {
                        // Tips，没有数据，或者数据错误
                        pageCount = 0;
                    }

                    isRefresh = false;
                    adapter.notifyDataSetChanged();
                    if (pageCount < 10) {
                        listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    pageIndex++;
                }
            }
        };
        task.execute();
    }


    @Override
    public void onClick(View view) {
        // The input and emoji views are matched by identity, the others by id.
        if (view == tv_comment_write_comment) {
            faceContainer.setVisibility(View.GONE);
        } else if (R.id.send == view.getId()) {
            commitComment();
        } else if (changeIv == view) {
            // Visible panel: hide it and bring up the keyboard; hidden panel: slide it in and
            // close the keyboard, swapping the icon each way.
            if (faceContainer.getVisibility() == View.VISIBLE) {
                faceContainer.setVisibility(View.GONE);
                changeIv.setImageResource(R.mipmap.change_em);
                openKeybord();
            } else {
                faceContainer.setVisibility(View.VISIBLE);
                changeIv.setImageResource(R.mipmap.change_board);
                Animation ta = AnimationUtils.loadAnimation(getApplication(), R.anim.anim_botomtotop);
                faceContainer.startAnimation(ta);
                closeKeybord();
            }
        } else if (view.getId() == R.id.tv_base_top_back) {
            finish();
        } else if (view.getId() == R.id.play_bt) {//播放或暂停
            // Does nothing until the detail load has set recordPath.
            if (!TextUtils.isEmpty(recordPath)) {
                // The first press starts the media and shows the pause icon; later presses toggle
                // via pauseOrPlayMedia from the current bar position, but only once loading has
                // finished.
                if (!mf.isStart()) {
                    mf.startMedia(this, recordPath);
                    playBt.setImageResource(R.mipmap.comment_pause_bt);
                } else {
                    if (hasPlay) {
                        mf.pauseOrPlayMedia(seekBar.getProgress());
                    }
                }
                // Before stateLoaded this is skipped, so the pause icon set on start stays.
                if (hasPlay) {
                    if (mf.isPlaying()) {
                        playBt.setImageResource(R.mipmap.comment_pause_bt);
                    } else {
                        playBt.setImageResource(R.mipmap.comment_play_bt);
                    }
                }
            }
        }
    }


    /**
     * Runs on every global layout of the window, so the check repeats each time the keyboard opens
     * or closes.
     */
    private void getKeyBoardHeight() {
        //获取软键盘的高度
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        Rect r = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        // 获取屏幕的高度
                        int screenHeight = getWindow().getWindowManager()
                                .getDefaultDisplay().getHeight();

                        // 屏幕高度减去可见区域的高度
                        int size = screenHeight - (r.bottom - r.top) - DensityUtil.dip2px(getApplication(), 10);

                        Log.i("debugtag", "Size: " + size);
                        if (size != 0) {
                            if (size != faceContainer.getHeight()) {
                                if (size > getWindow().getDecorView().getHeight() / 3) {
                                    // The panel gets a fixed 1000 px height once the covered area
                                    // exceeds a third of the window and differs from the panel's
                                    // current height.
                                    faceContainer.getLayoutParams().height = 1000;
                                }
                            }
                        }
                    }
                });
    }

    private void commitComment() {
        final String content = tv_comment_write_comment.getText().toString();
        // Empty text only shows a toast; nothing is sent.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.getInstance().showToast(this, R.string.comment_reply_should_not_be_null);
        } else {
            faceContainer.setVisibility(View.GONE);
            closeKeybord();

            // Clears the value saved under "last_input_comment" before posting.
            UserInfoUtils.saveUserInfo(this, "last_input_comment", "");
            AsyncTask<Void, Void, ParseModel> task = new AsyncTask<Void, Void, ParseModel>() {

                @Override
                protected ParseModel doInBackground(Void... arg0) {
                    ParseModel parseModel = null;
                    // Posts the text for recordId with an empty second argument.
                    parseModel = MusicDataManager.commitComments(RecordCommentActivity.this, recordId, "", content);
                    return parseModel;
                }

                @Override
                protected void onPostExecute(final ParseModel tempInfos) {
                    if (tempInfos != null && tempInfos != null) {
                        // Only code "201" counts as success; any other result leaves the typed
                        // text in place.
                        if (tempInfos.getCode().equals("201")) {
                            Toast.makeText(
                                    getApplicationContext(),
                                    R.string.comment_reply_success,
                                    Toast.LENGTH_SHORT).show();
                            tv_comment_write_comment.setText("");
                            isRefresh = true;
                            // On success the list is reloaded from page 1, replacing what was
                            // shown.
                            pageIndex = 1;
                            loadData();
                        }
                    }

                }
            };
            task.execute();
        }
    }


    /**
     * Sends action for comment id in the background and reports the outcome as a toast; the task
     * result is always null. Action "1" shows the removal message, any other action the plain
     * success message.
     */
    public void pariseComment(final String id, final String action) {
        AsyncTask<Void, Void, RecordCommentInfos> task = new AsyncTask<Void, Void, RecordCommentInfos>() {

            @Override
            protected RecordCommentInfos doInBackground(Void... arg0) {
                RecordCommentInfos recordCommentInfos = null;
                try {
                    final ParseModel parseModel = MusicDataManager.recordParise(RecordCommentActivity.this, id, action);
                    // The toast work is posted to the main thread because doInBackground runs on a
                    // worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (parseModel != null) {
                                if ("201".equals(parseModel.getCode())) {
                                    if (action.equals("1")) {
                                        ToastUtils.getInstance().showToast(getApplication(), R.string.comment_remove_parise_success);
                                    } else {
                                        ToastUtils.getInstance().showToast(getApplication(), R.string.comment_parise_success);
                                    }
                                } else {
                                    ToastUtils.getInstance().showToast(getApplication(), R.string.net_error);
                                }
                            } else {
                                ToastUtils.getInstance().showToast(getApplication(), R.string.net_error);
                            }


                        }
                    });
                } catch (Exception e) {
                    LoggerUtils.d("debugtag", "message: " + e.getMessage());
                }

                return recordCommentInfos;
            }

        };
        task.execute();
    }

    /**
     * 打开键盘的方法
     */
    public void openKeybord() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks for the keyboard on the comment box, then forces it shown through toggleSoftInput.
        imm.showSoftInput(tv_comment_write_comment, InputMethodManager.RESULT_SHOWN);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 关闭键盘的方法
     */
    public void closeKeybord() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the comment box's window token.
        imm.hideSoftInputFromWindow(tv_comment_write_comment.getWindowToken(), 0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Only jumps of 1500 or more units seek the player. Example: play time 20000 and a drag to
        // 30000 gives 10000, so it seeks; stateTime setting 20010 against 20000 gives 10, so
        // normal progress updates never cause a seek.
        if (Math.abs(mf.getPlayTime() - i) >= 1500) {
            mf.setPlayTime(i);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Runs on the Timer thread every mPalyTimerDuration ms.
     */
    class LrcTask extends TimerTask {
        @Override
        public void run() {
            // Play time is read on the timer thread and the lyric seek is posted to the main
            // thread.
            final long timePassed = mf.getPlayTime();
            RecordCommentActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    Log.i("debugtag", "time: " + timePassed);
                    lrcView.seekLrcToTime(timePassed);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops media, cancels the lyric timer so no task touches lrcView afterwards, then drops
        // the call listeners registered by checkPermission.
        if (mf != null) {
            mf.stopMedia(this);
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (phoneListener != null) {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            phoneListener = null;
        }

    }

    private void pausePlayer() {
        if (mf != null) {
            // Passes -1 instead of the seek-bar position that the play button uses.
            mf.pauseOrPlayMedia(-1);
        }

    }

    /**
     * Watches call state so a ringing call reaches PhoneListener.
     */
    private void registPhoneStatuListener() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        phoneListener = new PhoneListener(this);
        tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Registers MyBoradcast for outgoing calls; unregistered in onDestroy.
     */
    private void registPhoneCallOutListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        receiver = new MyBoradcast();
        registerReceiver(receiver, filter);
    }

    private class MyBoradcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the outgoing-call action pauses playback.
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                pausePlayer();
            }
        }
    }

    private final class PhoneListener extends PhoneStateListener {
        private Context context;

        public PhoneListener(Context context) {
            this.context = context;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                // Only the ringing state acts; an IllegalStateException from pausing is caught and
                // printed.
                case TelephonyManager.CALL_STATE_RINGING:

                    try {
                        pausePlayer();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    private void checkPermission() {
        // On success both call listeners are registered; on failure a toast is shown and the
        // activity finishes.
        PermissionsUtil.CheckPerssionInMediaPlay(this, new PermissionsUtil.IperssionCallBack() {
            @Override
            public void isSuccess() {
                registPhoneStatuListener();
                registPhoneCallOutListener();
            }

            @Override
            public void isFalure() {
                ToastUtils.getInstance().showToast(getApplication(),R.string.permissions_not_granted_record);
                finish();
            }
        });
    }
}
