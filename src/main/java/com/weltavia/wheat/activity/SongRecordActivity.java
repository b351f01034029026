/*
 * Runs the karaoke recording screen. It loads one song's metadata by id, makes sure the original
 * and accompaniment audio are stored locally (downloading them if needed), and shows lyrics that
 * follow playback. The record button starts or toggles one of two MediaPlayerFunc players, picked
 * by isOrgin, together with an AudioRecordFunc that writes to mp3Path. The first player to report
 * loaded becomes timeFun and starts a 10 ms timer that scrolls the lyrics. getTime returns the
 * larger position of the initialized players and serves as the shared clock for the progress bar,
 * the lyrics, the countdown dots and the saved duration. When a take finishes, a RecordInfo is
 * stored under the song name, the encoder's success callback opens PreRecordActivity, and its
 * result either closes this screen or restarts; a ringing or outgoing phone call pauses
 * everything.
 */
package com.weltavia.wheat.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.czt.mp3recorder.util.EncordListener;
import com.czt.mp3recorder.util.LameUtil;
import com.google.gson.Gson;
import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.tools.LoggerUtils;
import com.weltavia.wheat.R;
import com.weltavia.wheat.data.MusicDataManager;
import com.weltavia.wheat.fragment.MusicSubLocalFragment;
import com.weltavia.wheat.imp.OnOptionDialogClickListener;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.RecordInfo;
import com.weltavia.wheat.model.SongWorldInfo;
import com.weltavia.wheat.music.utils.MusicSp;
import com.weltavia.wheat.music.view.ILrcBuilder;
import com.weltavia.wheat.music.view.impl.DefaultLrcBuilder;
import com.weltavia.wheat.music.view.impl.LrcRow;
import com.weltavia.wheat.music.view.impl.LrcView;
import com.weltavia.wheat.utils.AudioRecordFunc;
import com.weltavia.wheat.utils.DefaultOkHttpClient;
import com.weltavia.wheat.utils.DialogUtils;
import com.weltavia.wheat.utils.ImageLoaderUtils;
import com.weltavia.wheat.utils.MediaPlayerFunc;
import com.weltavia.wheat.utils.MediaPlayerListener;
import com.weltavia.wheat.utils.MusicTimeHelper;
import com.weltavia.wheat.utils.PermissionsUtil;
import com.weltavia.wheat.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 唱歌页面
 */
public class SongRecordActivity extends NewBaseActivity implements View.OnClickListener, MediaPlayerListener, MusicTimeHelper, EncordListener {
    public static final String RECORD_INFO = "record_info";
    SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
    ImageView recordIv;
    LrcView lrcView;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted here from
     * OkHttp callback threads run on the UI thread; it also drives the countdown dots.
     */
    Handler handler = new Handler();
    TextView recordTimeTv;
    TextView originTv;
    TextView songTimeTv;
    TextView downloadText;
    View overStartTV;
    LinearLayout dots;
    ProgressBar pb;
    ProgressBar downloadPb;
    /**
     * Plays the accompaniment file banzhouFile. It is created lazily on the first record tap or
     * mode switch while isOrgin is false.
     */
    MediaPlayerFunc bgPlayerFunc;
    /**
     * Plays the original song file musicFile. It is created lazily on the first record tap or mode
     * switch while isOrgin is true.
     */
    MediaPlayerFunc playerFunc;
    AudioRecordFunc recordFunc;
    /**
     * Recorder output path under STORAGE/temp, built from the song name. The same path is passed
     * to PreRecordActivity after encoding.
     */
    String mp3Path;
    /**
     * Temporary PCM path that onDestroy deletes; nothing else in this class reads it.
     */
    String recordPath;

    /**
     * Stays null until loadData parses a result. The record, switch, finish and reset handlers all
     * do nothing while it is null.
     */
    SongWorldInfo info;
    String musicImg;
    /**
     * The first player that reported loaded. Record taps, finish and completion use it to pause or
     * resume the recorded-time count.
     */
    MediaPlayerFunc timeFun;


    View downloadLl;
    View downloadLoadingIv;
    /**
     * First parsed lyric row. Its time is the target for the skip-intro seek and the countdown
     * dots; it stays null if the lyrics fail to parse.
     */
    LrcRow firstRow;
    /**
     * Number of downloads that finished writing. It is incremented under the activity lock from
     * OkHttp threads, and the overlay hides when it reaches 2.
     */
    int totalCount;
    View overStartClose;
    View overStartLl;
    private String songId;
    String songName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.song_record_activity_layout);
        // UTC is needed because timeFormat is used to show elapsed milliseconds as a Date. With
        // UTC, 83000 ms prints as "01:23" instead of being shifted by the local zone offset.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Views and songName must be bound before loadData, because its onPostExecute writes to
        // them and builds file paths from songName.
        initViewAndData();
        loadData();
        // Phone listeners are registered only after the permission check succeeds; if it is
        // denied, the screen closes.
        checkPermission();
        // Keeps the screen on while singing, since no user touch may happen for the length of a
        // song.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * 初始化view和参数
     */
    private void initViewAndData() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.over_song).setOnClickListener(this);
        originTv = (TextView) findViewById(R.id.origin_song);
        originTv.setOnClickListener(this);
        overStartClose = findViewById(R.id.over_start_close);
        overStartLl = findViewById(R.id.over_start_ll);
        overStartTV = findViewById(R.id.over_start_text);
        overStartTV.setOnClickListener(this);
        overStartClose.setOnClickListener(this);
        dots = (LinearLayout) findViewById(R.id.dots);
        findViewById(R.id.reset_song).setOnClickListener(this);
        recordIv = (ImageView) findViewById(R.id.record);
        TextView musicNameTv = (TextView) findViewById(R.id.music_title);
        ImageView musicImgIv = (ImageView) findViewById(R.id.music_thumb);
        recordIv.setOnClickListener(this);
        lrcView= (LrcView) findViewById(R.id.krc);
        pb = (ProgressBar) findViewById(R.id.progressbar);
        songId = getIntent().getStringExtra("song_id");
        songName=getIntent().getStringExtra("song_name");
        musicImg = getIntent().getStringExtra("music_img");
        musicNameTv.setText(songName);
        ImageLoaderUtils.getinstance(getApplication()).getImage(musicImgIv, musicImg, null,1);

        // Both paths depend on songName from the intent, so two songs with the same name share
        // these files.
        mp3Path = MusicSubLocalFragment.STORAGE + "/temp/" + songName + "_temp.mp3";
        recordPath = MusicSubLocalFragment.STORAGE + "/temp/" + songName + ".pcm";
        songTimeTv = (TextView) findViewById(R.id.song_time);
        recordTimeTv = (TextView) findViewById(R.id.record_time);
        downloadLl = findViewById(R.id.download_ll);
        downloadText = (TextView) findViewById(R.id.download_text);
        downloadPb = (ProgressBar) findViewById(R.id.download_progressbar);
        downloadPb.setMax(Integer.MAX_VALUE);
        downloadLoadingIv = findViewById(R.id.download_loading);
        Animation circle_anim = AnimationUtils.loadAnimation(this, R.anim.revert);
        downloadLoadingIv.startAnimation(circle_anim);
        // Returning true consumes every touch on the download overlay, so the controls underneath
        // cannot be used until both files are present.
        downloadLl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }

    @Override
    protected boolean isSupportSwipeBack() {
        // Swipe-back is turned off so leaving always goes through the confirmation in
        // onBackPressed.
        return false;
    }

    /**
     * 事件回调
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.record:
                // Cleared so that the next successful encode opens the preview screen instead of
                // being ignored as a reset.
                isReset=false;
                if (info != null) {
                    // A new recorder is built only when none exists or the current one has not
                    // started. Setting isStart to true before restart therefore makes the next tap
                    // reuse the existing recorder.
                    if (recordFunc == null || !recordFunc.isStart) {
                        recordFunc = new AudioRecordFunc(this, mp3Path, this);
                        recordFunc.setSongName(mp3Path);
                        recordFunc.setEnCoderListener(this);
                    }
                    recordFunc.resetOutPut();
                    // Only the player for the current mode plays; the other one is paused first so
                    // the two tracks never sound together.
                    if (isOrgin) {
                        if (bgPlayerFunc != null) {
                            bgPlayerFunc.pausePlaying();
                        }
                        // First tap in original mode: the player only starts loading here.
                        // Recording itself begins in stateLoaded, 100 ms after the first player
                        // reports loaded.
                        if (playerFunc == null) {
                            playerFunc = new MediaPlayerFunc();
                            playerFunc.setMusicPlayTimeListener(this);
                            playerFunc.setMediaListener(this);
                            playerFunc.startMedia(this, musicFile.getAbsolutePath());
                            recordIv.setImageResource(R.mipmap.record_pause_icon);

                        } else {
                            // Later taps toggle this player at the shared clock position, so a
                            // track that was switched away from resumes where the other one
                            // stopped. The player's resulting state then decides whether the
                            // recorder and the time count resume or pause.
                            playerFunc.pauseOrPlayMediaWithNoPause(getTime());
                            if (playerFunc.isPlaying()) {
                                timeFun.pauseOrPlayRecord(false);
                                recordFunc.startRecord();
                                recordIv.setImageResource(R.mipmap.record_pause_icon);

                            } else {
                                timeFun.pauseOrPlayRecord(true);
                                recordFunc.pauseRecord();
                                recordIv.setImageResource(R.mipmap.record_pause);
                            }
                        }
                    } else {
                        if (bgPlayerFunc == null) {
                            bgPlayerFunc = new MediaPlayerFunc();
                            bgPlayerFunc.setMusicPlayTimeListener(this);
                            bgPlayerFunc.setMediaListener(this);
                            bgPlayerFunc.startMedia(this, banzhouFile.getAbsolutePath());

                            recordIv.setImageResource(R.mipmap.record_pause_icon);
                        } else {
                            bgPlayerFunc.pauseOrPlayMediaWithNoPause(getTime());
                            if (playerFunc != null) {
                                playerFunc.pausePlaying();
                            }
                            if (bgPlayerFunc.isPlaying()) {
                                timeFun.pauseOrPlayRecord(false);

                                recordFunc.startRecord();
                                recordIv.setImageResource(R.mipmap.record_pause_icon);
                            } else {
                                timeFun.pauseOrPlayRecord(true);
                                recordFunc.pauseRecord();
                                recordIv.setImageResource(R.mipmap.record_pause);
                            }
                        }
                        // isResetStart is set by restart's simulated tap and is consumed here once
                        // the accompaniment toggle has run.
                        if(isResetStart){
                            isResetStart=false;
                        }
                    }
                }
                break;
            case R.id.over_start_text:
                overStartLl.setVisibility(View.GONE);
                if (firstRow == null)
                    break;
                // Seeks to 4000 ms before the first lyric so the four-dot countdown has its full
                // length. For example, a first row at 30000 ms gives a seek to 26000.
                long time = firstRow.time - 4000;
                if (isOrgin) {
                    if (playerFunc != null)
                        playerFunc.setPlayTime((int) time);
                } else {
                    if (bgPlayerFunc != null)
                        bgPlayerFunc.setPlayTime((int) time);
                }
                // The label and bar are refreshed from the new position before the countdown reads
                // the same clock.
                setProgressTime();
                dealStartTime();
                break;
            case R.id.over_start_close:
                overStartLl.setVisibility(View.GONE);
                break;
            case R.id.origin_song:
                // Switching only flips the mode and its label; the audible track changes right
                // away only while the recorder is running. Otherwise the new mode takes effect on
                // the next record tap.
                if (info != null) {
                    if (isOrgin) {
                        isOrgin = false;
                        originTv.setText(R.string.music_song_record_origin);
                    } else {
                        isOrgin = true;
                        originTv.setText(R.string.music_song_record_accompany);
                    }
                    if (recordFunc != null && recordFunc.isRecording()) {
                        if (isOrgin) {
                            if (bgPlayerFunc != null) {
                                bgPlayerFunc.pausePlaying();
                            }
                            if (playerFunc == null) {
                                playerFunc = new MediaPlayerFunc();
                                playerFunc.setMusicPlayTimeListener(this);
                                playerFunc.setMediaListener(this);
                                playerFunc.startMedia(this, musicFile.getAbsolutePath());
                            } else {
                                playerFunc.pauseOrPlayMediaWithNoPause(getTime());
                            }

                        } else {
                            if (playerFunc != null) {
                                playerFunc.pausePlaying();
                            }
                            if (bgPlayerFunc == null) {
                                bgPlayerFunc = new MediaPlayerFunc();
                                bgPlayerFunc.setMusicPlayTimeListener(this);
                                bgPlayerFunc.setMediaListener(this);
                                bgPlayerFunc.startMedia(this, banzhouFile.getAbsolutePath());

                            } else {
                                bgPlayerFunc.pauseOrPlayMediaWithNoPause(getTime());
                            }
                        }
                    }

                }
                break;
            case R.id.over_song:
                if (info != null) {
                    // startRecord here is the recorder's field, not the method. Finishing is
                    // offered only once recording has begun; otherwise a plain notice is shown.
                    if (recordFunc != null && recordFunc.startRecord) {
                        DialogUtils.showOptionDialogNoContent(this, getString(R.string.music_pre_record_sure_quite),
                                new OnOptionDialogClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog, View view) {
                                        recordFunc.stopRecordAndSave();
                                        // recordTime is filled only while it is still 0, so the
                                        // first finish time is kept and later passed to
                                        // PreRecordActivity.
                                        if (recordTime == 0)
                                            recordTime = getTime();
                                        RecordInfo rf = new RecordInfo();
                                        rf.durationTime = getTime();
                                        rf.songId = songId;
                                        rf.lyric = info.lyric;
                                        rf.thumb = musicImg;
                                        // The take's metadata is saved as JSON under the song's
                                        // name, replacing any earlier entry for that name.
                                        MusicSp.setStringSp(getApplication(), info.name, new Gson().toJson(rf));
                                        timeFun.pauseOrPlayRecord(true);
                                        if (bgPlayerFunc != null)
                                            bgPlayerFunc.pausePlaying();
                                        if (playerFunc != null)
                                            playerFunc.pausePlaying();
                                        recordIv.setImageResource(R.mipmap.record_pause);

                                    }
                                }, null, true);
                    } else {
                        DialogUtils.showOptionDialogNoContent(this, getString(R.string.music_song_record_no_start_record),
                                null, null, false);
                    }
                }

                break;
            case R.id.reset_song:
                if (info != null) {
                    // Resetting requires a started recorder. After confirming, the take is stopped
                    // and saved with isReset raised, so that encodeSuccess can tell this stop from
                    // a real finish.
                    if (recordFunc != null && recordFunc.isStart) {
                        DialogUtils.showOptionDialogNoContent(this, getString(R.string.music_song_record_restart),
                                new OnOptionDialogClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog, View view) {
                                        recordFunc.stopRecordAndSave();
                                        if (bgPlayerFunc != null)
                                            bgPlayerFunc.pausePlaying();
                                        if (playerFunc != null)
                                            playerFunc.pausePlaying();
                                        recordIv.setImageResource(R.mipmap.record_pause);
                                        isReset=true;
                                        timeFun.pauseOrPlayRecord(true);
                                        recordFunc.stopDecode();
                                        // Marking the recorder as started makes the simulated tap
                                        // in restart reuse this recorder instead of building a new
                                        // one.
                                        recordFunc.isStart=true;
                                        restart();
                                    }
                                }, null, true);
                    } else {
                        DialogUtils.showOptionDialogNoContent(this, getString(R.string.music_song_record_no_start_record),
                                null, null, false);
                    }

                }
                break;
        }

    }

    /**
     * Starts the progress-driven countdown only when the bar is at least 4000 ms in. For example,
     * progress 10000 sets downloadPb to 6000, draws four dots and posts recordDotsRun with 4000 ms
     * to go.
     */
    private void dealStartRecordDots() {
        int progress = pb.getProgress();
        if (progress >= 4000) {
            time = 4000;
            progress = progress - 4000;
            downloadPb.setProgress(progress);
            int page = 4;
            layoutDot(page);
            handler.post(recordDotsRun);
        }
    }

    /**
     * Remaining countdown in milliseconds for recordDotsRun; several methods declare a local with
     * the same name that shadows it.
     */
    long time = 4000;
    /**
     * false means the accompaniment track is the active one.
     */
    boolean isOrgin = false;
    boolean isReset;

    /**
     * 倒计时圆点，同时推进录音进度
     */
    Runnable recordDotsRun = new Runnable() {
        @Override
        public void run() {
            if (time > 3000) {
                if (time <= 4000) {
                    dots.setVisibility(View.VISIBLE);
                } else {
                    dots.setVisibility(View.GONE);
                }
            } else {
                dots.setVisibility(View.VISIBLE);
            }
            int dotPage = dots.getChildCount();
            int page = 0;
            if (time > 3000) {

                page = 4;
            } else if (time > 2000) {

                page = 3;
            } else if (time > 1000) {

                page = 2;
            } else if (time > 200) {

                page = 1;
            }
            if (page < 1) {
                if (dotPage > 0)
                    dots.getChildAt(0).setVisibility(View.INVISIBLE);
                dots.setVisibility(View.INVISIBLE);
            } else {
                if (page < 2) {
                    if (dotPage > 1)
                        dots.getChildAt(1).setVisibility(View.INVISIBLE);
                } else if (page < 3) {
                    if (dotPage > 2)
                        dots.getChildAt(2).setVisibility(View.INVISIBLE);
                } else if (page < 4) {
                    if (dotPage > 3)
                        dots.getChildAt(3).setVisibility(View.INVISIBLE);
                }
                pb.setProgress(pb.getProgress() + 200);
                time = time - 200;
                String showTime = timeFormat.format(new Date(pb.getProgress()));
                recordTimeTv.setText(String.format(getString(R.string.music_record_use_time), showTime));
                handler.postDelayed(this, 200);
            }
        }
    };


    /**
     * 重新录制
     */
    private void restart() {
        isStartDealStartTime=false;
        recordIv.setImageResource(R.mipmap.record_pause);
        if (playerFunc != null) {
            playerFunc.reStartPlaying();
            playerFunc.stopRecordTime();
        }
        if (bgPlayerFunc != null) {
            bgPlayerFunc.reStartPlaying();
            bgPlayerFunc.stopRecordTime();
        }
        pb.setProgress(0);
        recordTimeTv.setText(String.format(getString(R.string.music_record_use_time), "00:00"));
        recordFunc.resetRecord();
        // The delay gives the players and recorder time to settle before the lyrics rewind and the
        // record button is clicked in code. That click starts the new take through the normal
        // onClick path, with isResetStart raised.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lrcView.seekLrcToTime(0);
                isResetStart=true;
                recordIv.performClick();

            }
        },200);

    }

    boolean isResetStart;

    /**
     * 暂停
     */
    private void pause() {
        // Dereferences both players and mTimer without checks, so all three must already exist. A
        // cancelled java.util.Timer cannot schedule further tasks.
        playerFunc.pausePlaying();
        bgPlayerFunc.pausePlaying();
        mTimer.cancel();
    }


    /**
     * 暂停状态 点击继续状态 衔接
     */
    private void gotoRecord() {
        // Toggles only the accompaniment, passing -1 instead of a clock position, the same
        // argument pauseRecord uses.
        bgPlayerFunc.pauseOrPlayMediaWithNoPause(-1);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // The metadata request runs off the main thread. Only a result whose code is the string
        // "200" is parsed, and any exception is logged and turned into a null result.
        new AsyncTask<Void, Void, SongWorldInfo>() {
            @Override
            protected SongWorldInfo doInBackground(Void... params) {
                SongWorldInfo models = null;
                try {
                    ParseModel model = MusicDataManager.getKTVMusicsInfo(songId);
                    if (model != null && "200".equals(model.getCode())) {
                        final String json = model.getResult();
                        Gson gson = new Gson();
                        models = gson.fromJson(json, SongWorldInfo.class);
                    }
                } catch (Exception e) {
                    LoggerUtils.d("dev_user", "message: " + e.getMessage());
                }
                return models;
            }

            @Override
            protected void onPostExecute(SongWorldInfo model) {
                // info is assigned even when null, which keeps all info-guarded click handlers
                // inert after a failed load.
                info = model;
                if (model == null) {
                    return;
                }
                // Local names come from the last URL path segment plus a prefix. For example,
                // ".../abc.mp3" becomes MUSIC_STORAGE/music_abc.mp3 and bg_abc.mp3, the same names
                // downloadMusic computes, so the existence checks here match its output.
                String musicUrl = info.file;
                String[] musicNames = musicUrl.split("/");
               musicFile = new File(MusicSubLocalFragment.MUSIC_STORAGE
                       + "/music_" + musicNames[musicNames.length - 1]);

                String bangzhouUrl = info.accompany_file;
                String[] bangzhouNames = bangzhouUrl.split("/");
                banzhouFile = new File(MusicSubLocalFragment.MUSIC_STORAGE
                        + "/bg_" + bangzhouNames[bangzhouNames.length - 1]);
                decodeFile = new File(MusicSubLocalFragment.MUSIC_STORAGE
                        + "/decode_" + songName + ".pcm");
                // decodeFile's parent is the music storage directory, so this creates that
                // directory before any file check or download.
                File parent = decodeFile.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                // Both files must exist to skip downloading. If only one is present, it is deleted
                // and both are fetched, so totalCount reaches exactly 2 and the overlay hides.
                if (musicFile.exists() && banzhouFile.exists()) {
                    downloadLl.setVisibility(View.GONE);
                } else {
                    if (musicFile.exists()) {
                        musicFile.delete();
                    }
                    if (banzhouFile.exists()) {
                        banzhouFile.delete();
                    }
                    downloadMusic(info.file, "music_");
                    downloadMusic(info.accompany_file, "bg_");
                }
                if (model != null) {
                    try {
                        ILrcBuilder builder = new DefaultLrcBuilder();
                        // If the lyrics fail to parse or produce no rows, the exception is printed
                        // and swallowed. firstRow then stays null, and the skip-intro handler
                        // checks for that.
                        List<LrcRow> rows = builder.getLrcRows(model.lyric);
                        lrcView.setLrc(rows, model.duration);
                        firstRow = rows.get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The bar's range is the song duration in milliseconds, the same unit getTime
                    // feeds it.
                    pb.setMax((int) model.duration);
                    String songDuration = timeFormat.format(new Date(model.duration));
                    songTimeTv.setText(songDuration);

                }
            }
        }.execute();


    }
    /**
     * Ensures the countdown starts at most once per take; restart clears it.
     */
    boolean isStartDealStartTime;
    /**
     * Requires firstRow to be non-null. It works from the live clock rather than a fixed counter:
     * the remaining ms to the first lyric decide whether the skip-intro panel (over 4000) or the
     * dots are shown and how many dots to draw. For example, a first row at 12000 with the clock
     * at 9500 leaves 2500, which draws three dots.
     */
    private void dealStartTime() {
if(!isStartDealStartTime) {
    isStartDealStartTime=true;

    long time = firstRow.time - getTime();

    if (time > 3000) {
        if (time <= 4000) {
            dots.setVisibility(View.VISIBLE);
            overStartLl.setVisibility(View.GONE);
        } else {
            dots.setVisibility(View.GONE);
            overStartLl.setVisibility(View.VISIBLE);
        }
    } else {
        overStartLl.setVisibility(View.GONE);
        dots.setVisibility(View.VISIBLE);
    }
    int page = 0;

    if (time > 3000) {

        page = 4;
    } else if (time > 2000) {

        page = 3;
    } else if (time > 1000) {

        page = 2;
    } else if (time > 200) {

        page = 1;
    }
    layoutDot(page);
    // Polls every 200 ms, recomputing the remaining time from getTime and hiding the dot for the
    // current count. Unlike recordDotsRun, it does not move the bar, and it stops once 200 ms or
    // less remain.
    handler.post(new Runnable() {
        @Override
        public void run() {
            long time = firstRow.time - getTime();
            if (time > 3000) {
                if (time <= 4000) {
                    overStartLl.setVisibility(View.GONE);
                    dots.setVisibility(View.VISIBLE);
                } else {
                    dots.setVisibility(View.GONE);
                }
            } else {
                dots.setVisibility(View.VISIBLE);
                overStartLl.setVisibility(View.GONE);
            }
            int page = 0;
            int dotPage = dots.getChildCount();
            if (time > 3000) {

                page = 4;
            } else if (time > 2000) {

                page = 3;
            } else if (time > 1000) {

                page = 2;
            } else if (time > 200) {

                page = 1;
            }
            if (page < 1) {
                if (dotPage > 0)
                    dots.getChildAt(0).setVisibility(View.INVISIBLE);
                dots.setVisibility(View.INVISIBLE);
            } else if (page < 2) {
                if (dotPage > 1)
                    dots.getChildAt(1).setVisibility(View.INVISIBLE);
            } else if (page < 3) {
                if (dotPage > 2)
                    dots.getChildAt(2).setVisibility(View.INVISIBLE);
            } else if (page < 4) {

                if (dotPage > 3)
                    dots.getChildAt(3).setVisibility(View.INVISIBLE);
            }
            if (page >= 1) {
                handler.postDelayed(this, 200);
            }
        }
    });
}

    }

    /**
     * Rebuilds the container with the given number of dot images, each with a 12 dp right margin.
     * A page of 0 leaves it empty.
     */
    private void layoutDot(int page) {
        dots.removeAllViews();
        for (int i = 0; i < page; i++) {
            ImageView iv = new ImageView(this);
            ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            mp.setMargins(0, 0, DensityUtils.dip2px(this, 12), 0);
            iv.setLayoutParams(mp);
            iv.setImageResource(R.drawable.dot);
            dots.addView(iv);
        }
    }

    /**
     * 转换
     *
     * @param duration
     */
    private void formatDuration(long duration) {
        // Splits a millisecond duration into zero-padded day, hour, minute and second strings. For
        // example, 3725000 ms gives 3725 s, which becomes "00", "01", "02", "05".
        String[] time = new String[4];
        long second = duration / 1000;
        int day = (int) (second / (60 * 60 * 24));
        int hour = (int) ((second % (60 * 60 * 24)) / (60 * 60));
        int min = (int) ((second % (60 * 60)) / (60));
        int ss = (int) (second % 60);
        time[0] = day < 10 ? "0" + day : "" + day;
        time[1] = hour < 10 ? "0" + hour : "" + hour;
        time[2] = min < 10 ? "0" + min : "" + min;
        time[3] = ss < 10 ? "0" + ss : "" + ss;
    }


    @Override
    public void stateStart() {

    }

    @Override
    public void stateError() {

    }

    @Override
    public boolean hasInit() {

        // Returns true while either player has not been created yet.
        return bgPlayerFunc == null || playerFunc == null;
    }

    @Override
    public void stateCompleted() {
        if (recordTime == 0)
            recordTime = getTime();
        recordFunc.stopRecordAndSave();
        RecordInfo rf = new RecordInfo();
        rf.durationTime = getTime();
        rf.songId = songId;
        rf.lyric = info.lyric;
        rf.thumb = musicImg;
        MusicSp.setStringSp(getApplication(), info.name, new Gson().toJson(rf));
        timeFun.pauseOrPlayRecord(true);
        if (bgPlayerFunc != null)
            bgPlayerFunc.reStartPlaying();
        if (playerFunc != null)
            playerFunc.reStartPlaying();
        recordIv.setImageResource(R.mipmap.record_pause);


    }

    @Override
    public void stateLoading() {

    }

    @Override
    public void stateLoaded(MediaPlayerFunc f) {
        // Synchronized on the activity, with isOk, so only the first player to report loaded
        // becomes timeFun, starts the recorder and starts the lyric timer. Later loads, such as
        // the other track after a switch, change nothing here.
        synchronized (this) {
            if (!isOk) {
                if (timeFun == null)
                    timeFun = f;
                //开始计时
                isOk = true;

                if (recordFunc == null) {
                    recordFunc = new AudioRecordFunc(this, mp3Path, this);
                    recordFunc.setSongName(mp3Path);
                    recordFunc.setEnCoderListener(this);
                }
                // Recording starts 100 ms after loading rather than immediately.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recordFunc.startRecord();

                    }
                }, 100);

                // Only one lyric timer exists at a time; onDestroy cancels it and clears the
                // reference.
                if (mTimer == null) {
                    mTimer = new Timer();
                    mTask = new LrcTask();
                    mTimer.scheduleAtFixedRate(mTask, 0, mPalyTimerDuration);
                }
            }
        }

    }

    boolean isOk;

    @Override
    public void stateTime(int pos) {
        // Progress is redrawn only while the recorder is running, so a paused take keeps its
        // displayed time.
        if (recordFunc != null && recordFunc.isRecording()) {
            setProgressTime();
        }

    }

    private void setProgressTime() {
        String songDuration = timeFormat.format(new Date(getTime()));
        recordTimeTv.setText(String.format(getString(R.string.music_record_use_time), songDuration));
        pb.setProgress(getTime());
    }

    LrcTask mTask;

    /**
     * Lyric refresh period in milliseconds: the timer posts a lyric seek to the UI thread every 10
     * ms.
     */
    private int mPalyTimerDuration = 10;
    Timer mTimer;


    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Used by both phone listeners. It pauses whichever player is currently playing, stops the
     * recorder and shows the paused icon. Nothing resumes automatically when the call ends.
     */
    private void pauseRecord() {
        if (bgPlayerFunc != null && bgPlayerFunc.isPlaying())
            bgPlayerFunc.pauseOrPlayMediaWithNoPause(-1);
        if (playerFunc != null && playerFunc.isPlaying())
            playerFunc.pauseOrPlayMediaWithNoPause(-1);
        if (recordFunc != null) {
            recordFunc.stopRecord();
        }
        recordIv.setImageResource(R.mipmap.record_pause);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the temporary PCM file, then releases the recorder, both players and the timer.
        if (!TextUtils.isEmpty(recordPath)) {
            File f = new File(recordPath);
            f.delete();
        }
        if (recordFunc != null) {
            recordFunc.stopRecord();
            recordFunc.quitOut();

        }
        if (playerFunc != null) {
            playerFunc.stopMedia(this);
        }
        if (bgPlayerFunc != null)
            bgPlayerFunc.stopMedia(this);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // receiver and phoneListener exist only if the permission callback succeeded, so they are
        // unregistered only in that case.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (phoneListener != null) {
            ((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        LameUtil.close();


    }

    /**
     * Runs on the Timer's thread. The clock is read there, and the value captured at that moment
     * is then posted to the UI thread for the lyric view.
     */
    class LrcTask extends TimerTask {
        @Override
        public void run() {
            final long timePassed = getTime();
            SongRecordActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lrcView.seekLrcToTime(timePassed);
                }
            });
        }
    }

    @Override
    public int getTime() {
        int time = 0;
        if (bgPlayerFunc != null && bgPlayerFunc.hasInit) {
            time = bgPlayerFunc.getPlayTime();
        }
        if (playerFunc != null && playerFunc.hasInit) {
            int tempTime = playerFunc.getPlayTime();
            if (tempTime > time) {
                time = tempTime;
            }
        }
        return time;
    }

    /**
     * These are set in loadData's onPostExecute and stay null until metadata arrives.
     */
    File banzhouFile;
    File musicFile;
    File decodeFile;

    /**
     * 开始编码
     */
    @Override
    public void startEncode() {
       // Clears the reset flag when encoding begins.
       if(isReset){
           isReset=false;
       }
    }

    /**
     * 结束编码
     */
    @Override
    public void endEncode() {


    }

    /**
     * 编码成功
     */
    @Override
    public void encodeSuccess() {

       // An encode that follows a reset is consumed here without navigation. Otherwise the
       // recording path, the accompaniment path, recordTime and the song name go to the preview
       // screen under request code 1.
       if(isReset){
           isReset=false;
       } else {
           Intent intent = new Intent(this, PreRecordActivity.class);
           intent.putExtra("record_path",mp3Path);
           intent.putExtra("banzhou",banzhouFile.getAbsolutePath());
           intent.putExtra("recordTime",recordTime);
           intent.putExtra("song_name",songName);
           startActivityForResult(intent,1);
       }
    }

    int recordTime;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from request 1 is handled, and data must then be non-null. Action 1
        // closes this screen, action 2 records again from the start, and any other value does
        // nothing.
        if(requestCode==1&&resultCode== Activity.RESULT_OK){
            int action=data.getIntExtra("action",0);
            if(action==1){
                finish();
            } else if(action==2){
                // Keeps the recorder marked as started so that restart's simulated tap reuses it.
                recordFunc.isStart=true;
                restart();
            }

        }
    }

    /**
     * 下载
     */
    private void downloadMusic(String url, String tt) {

        // Builds the same target name as loadData (prefix plus the last URL segment). Nothing is
        // fetched if that file already exists.
        String[] names = url.split("/");
        final File file = new File(MusicSubLocalFragment.MUSIC_STORAGE
                + "/" + tt + names[names.length - 1]);
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            File files[] = parent.listFiles();
            long time = 0;
            File deleteFile = null;
            // When the directory holds more than 50 entries, one file with the oldest lastModified
            // is deleted; at most one file is removed per call.
            if (files.length > 50) {
                for (int i = 0; i < files.length; i++) {
                    File ff = files[i];
                    long timeTemp = ff.lastModified();
                    if (time == 0) {
                        time = timeTemp;
                        deleteFile = ff;
                    } else if (timeTemp < time) {
                        time = timeTemp;
                        deleteFile = ff;
                    }
                }
                if (deleteFile != null)
                    deleteFile.delete();
            }
            // Data is written to a ".temp" sibling and renamed only after the whole body is read.
            // A partial download therefore never has the final name that the existence checks look
            // for.
            final File fileTemp = new File(MusicSubLocalFragment.MUSIC_STORAGE
                    + "/" + tt + names[names.length - 1] + ".temp");
            OkHttpClient okHttpClient = DefaultOkHttpClient.get();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            // The request runs asynchronously, so the callbacks below run on OkHttp threads and
            // post UI work through handler.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Any network failure shows a toast and closes the screen, because recording
                    // needs both files.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.getInstance().showToast(getApplication(), R.string.music_song_record_download_failed);
                            finish();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only status 200 is written to disk; any other response is closed and
                    // reported through onFailure with its code.
                    if (response != null && response.code() == 200) {
                        InputStream is = null;
                        byte[] buf = new byte[2048];
                        int len = 0;
                        FileOutputStream out = null;
                        try {
                            ResponseBody body = response.body();
                            is = body.byteStream();
                            out = new FileOutputStream(fileTemp);
                            int totaltemp = (int) response.body().contentLength();
                            final int temp = totaltemp;
                            long lastTime = System.currentTimeMillis();


                            // total sums the body sizes of both downloads on the main thread. The
                            // first arrival only records its size, and the second also switches
                            // the bar to a 0–100 percentage scale.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (total == 0) {
                                        total += temp;

                                    } else {
                                        total += temp;
                                        downloadPb.setMax(100);

                                    }
                                }
                            });
                            // sum counts bytes across both downloads and is updated under the
                            // activity lock, since two OkHttp threads write to it.
                            while ((len = is.read(buf)) != -1) {
                                out.write(buf, 0, len);
                                synchronized (SongRecordActivity.this) {
                                    sum += len;
                                }
                                // The percentage is pushed only after more than a second has
                                // passed since this response began and once a total is known. For
                                // example, sum 3,000,000 of total 6,000,000 gives 50.
                                if (System.currentTimeMillis() - lastTime > 1000 && total > 0) {

                                    final  int percent = getPercent(sum, total);
                                    downloadPb.setProgress(percent);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            downloadText.setText(String.format(getString(R.string.music_song_record_loading_progress), percent));
                                        }
                                    });
                                }
                            }
                            // Counted under the same lock as sum. The UI check runs on the main
                            // thread, so the overlay disappears only after both files are written.
                            synchronized (SongRecordActivity.this) {
                                totalCount++;
                            }
                            out.flush();
                            fileTemp.renameTo(file);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (totalCount == 2) {
                                        downloadLl.setVisibility(View.GONE);
                                    }
                                }
                            });

                        } catch (Exception e) {

                            // A read or write failure has the same effect as a network failure: a
                            // toast, then the screen closes.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.getInstance().showToast(getApplication(), R.string.music_song_record_download_failed);
                                    finish();
                                }
                            });
                        } finally {
                            // Streams are closed even after a failure; an IOException from close
                            // propagates out of onResponse.
                            if (is != null)
                                is.close();
                            if (out != null)
                                out.close();
                        }

                    } else if (response != null) {
                        response.close();
                        onFailure(call, new IOException("HTTP " + response.code()));
                    }
                }
            });

        }

    }

    int total;
    int sum = 0;

    /**
     * Returns 100 whenever integer division gives 1, that is when current is at least total but
     * less than twice total. Otherwise it returns the truncated ratio times 100; for example, 1500
     * of 6000 gives 25. The 0.1f factors cancel out, and a zero total would throw, which the
     * caller prevents by checking total > 0.
     */
    private int getPercent(long currentLength, long totalLenth) {
        float rate = 1.0f;
        if (currentLength / totalLenth == 1) {
            rate = 1.0f;
        } else {
            rate = (0.1f * currentLength) / (0.1f * totalLenth);
        }
        int percent = (int) (rate * 100);
        return percent;
    }


    /**
     * Set only after the permission check passes; onDestroy uses it to stop listening.
     */
    PhoneListener phoneListener;

    private void registPhoneStatuListener() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        phoneListener = new PhoneListener(this);
        // Listens for call state changes so a ringing phone pauses the take.
        tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }


    private void registPhoneCallOutListener() {
        // Outgoing calls are caught through the NEW_OUTGOING_CALL broadcast, which the call-state
        // listener is not relied on to report.
        IntentFilter filter = new IntentFilter("android.intent.action.NEW_OUTGOING_CALL");
        receiver = new MyBoradcast();
        registerReceiver(receiver, filter);
    }

    private void checkPermission() {
        // On grant, both call listeners are registered; on denial, a toast is shown and the screen
        // closes.
        PermissionsUtil.CheckPerssionInRecord(this, new PermissionsUtil.IperssionCallBack() {
            @Override
            public void isSuccess() {
                registPhoneStatuListener();
                registPhoneCallOutListener();


            }

            @Override
            public void isFalure() {
                ToastUtils.getInstance().showToast(getApplication(), R.string.permissions_not_granted_record);
                finish();
            }
        });
    }

    private class MyBoradcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any outgoing call pauses playback and stops the recorder through pauseRecord.
            if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
                pauseRecord();
            }
        }
    }

    MyBoradcast receiver;


    private final class PhoneListener extends PhoneStateListener {
        private Context context;

        public PhoneListener(Context context) {
            this.context = context;
        }

        @Override
        public void onCallStateChanged(int state, final String incomingNumber) {

            // Only the ringing state acts: it pauses the take and swallows an
            // IllegalStateException. Off-hook and idle do nothing, so the take stays paused until
            // the user taps record.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING://来电铃声响起
                    try {
                        Log.d("来电话了", incomingNumber);
                        pauseRecord();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();

                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:

                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The wording depends only on whether the accompaniment player is playing. Confirming
        // finishes the screen, and super is never called, so back never exits without the dialog.
        String msg=getString(R.string.music_record_playing_sure_quite);
        if(bgPlayerFunc==null||!bgPlayerFunc.isPlaying()){
            msg=getString(R.string.music_record_sure_quite);
        }
        DialogUtils.showOptionDialogNoContent(SongRecordActivity.this, msg, new OnOptionDialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                finish();
            }
        }, null, true);
    }
}
