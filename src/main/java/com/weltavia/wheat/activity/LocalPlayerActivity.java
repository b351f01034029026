/*
 * Plays back a locally saved recording whose path arrives in the launching intent, showing its
 * lyrics, cover image, elapsed time and total length. On creation the activity reads a JSON record
 * stored under the file's name, turns it into lyric rows and a cover image, and presses its own
 * play button so playback starts at once. The player reports loading, ticks and completion through
 * listener callbacks. Loading starts a fixed-rate timer whose task reads the play position and
 * moves the lyric view on the UI thread. Completion and destruction stop the player and cancel the
 * timer.
 */
package com.weltavia.wheat.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weltavia.wheat.R;
import com.weltavia.wheat.imp.OnOptionDialogClickListener;
import com.weltavia.wheat.model.RecordInfo;
import com.weltavia.wheat.model.SongWorldInfo;
import com.weltavia.wheat.music.utils.MusicSp;
import com.weltavia.wheat.music.view.ILrcBuilder;
import com.weltavia.wheat.music.view.impl.DefaultLrcBuilder;
import com.weltavia.wheat.music.view.impl.LrcRow;
import com.weltavia.wheat.music.view.impl.LrcView;
import com.weltavia.wheat.utils.DialogUtils;
import com.weltavia.wheat.utils.ImageLoaderUtils;
import com.weltavia.wheat.utils.MediaPlayerFunc;
import com.weltavia.wheat.utils.MediaPlayerListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class LocalPlayerActivity extends NewBaseActivity implements View.OnClickListener, MediaPlayerListener {
    ImageView headerIv;

    ImageView playBt;

    ProgressBar pb;

    LrcView lrcView;

    String path;

    File file;

    // 播放器
    MediaPlayerFunc playerFunc;

    //record info
    RecordInfo recorInfo;

    // 利用一个Timer和一个TimerTask来实时刷新歌词位置
    Timer mTimer;

    LrcTask mTask;
    //录制或播放  播放时间计时器的刷新频率
    private int mPalyTimerDuration = 10;

    //歌曲总时长
    TextView songTimeTv;

    //已播放时间
    TextView recordTimeTv;
    /**
     * Formats millisecond counts as minutes and seconds; with the UTC zone set in onCreate, 83000
     * ms prints as "01:23", and any whole hours are dropped from the output.
     */
    SimpleDateFormat sm = new SimpleDateFormat("mm:ss");
    SongWorldInfo info;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sm.setTimeZone(TimeZone.getTimeZone("UTC"));
        setContentView(R.layout.local_player_activity_layout);
        path = getIntent().getStringExtra("path");
        file = new File(path);
        initViewAndData();
        Gson gson = new Gson();
        // Drops the last four characters to get the key under which the record was saved, e.g.
        // "song.mp3" becomes "song".
        String fileName = file.getName().substring(0, file.getName().length() - 4);
        String recordInfoString = MusicSp.getStringSp(this, fileName);
        if (!TextUtils.isEmpty(recordInfoString)) {
            // A malformed record is ignored and recorInfo stays null, so the screen plays audio
            // without lyrics or cover.
            try {
                recorInfo = gson.fromJson(recordInfoString, RecordInfo.class);
            }
            catch (Exception e) {
            }
        }
        if (recorInfo != null) {
            ILrcBuilder builder = new DefaultLrcBuilder();
            List<LrcRow> rows = builder.getLrcRows(recorInfo.lyric);
            // Lyric rows are laid out against the duration stored with the record, not the length
            // the player reports later.
            lrcView.setLrc(rows, recorInfo.durationTime);
            ImageLoaderUtils.getinstance(getApplicationContext()).getImage(headerIv, recorInfo.thumb, null, 1);
        }
    }

    private void initViewAndData() {
        findViewById(R.id.tv_base_top_title).setVisibility(View.GONE);
        findViewById(R.id.tv_base_top_back).setOnClickListener(this);
        findViewById(R.id.ll_base_top_more).setVisibility(View.GONE);
        headerIv = (ImageView) findViewById(R.id.image);
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.up_data).setOnClickListener(this);
        playBt = (ImageView) findViewById(R.id.play);
        playBt.setOnClickListener(this);
        lrcView = (LrcView) findViewById(R.id.krc);
        pb = (ProgressBar) findViewById(R.id.progressbar);
        findViewById(R.id.rl_base_top).setBackgroundResource(R.drawable.tranlate_drawable);
        songTimeTv = (TextView) findViewById(R.id.song_time);
        recordTimeTv = (TextView) findViewById(R.id.record_time);
        // Runs the play branch of onClick, which creates the player and starts the file before the
        // stored record has been read.
        playBt.callOnClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete:
                DialogUtils.showOptionDialogNoContent(this, getString(R.string.music_dialog_delete_record), new OnOptionDialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        // Runs only after the user confirms; the screen closes whether or not a
                        // file was there to delete.
                        File f = new File(path);
                        if (f.exists()) {
                            f.delete();
                        }
                        finish();
                    }
                }, null, true);

                break;
            case R.id.tv_base_top_back:
                finish();
                break;
            case R.id.up_data:
                // Passes the recording's path to MainActivity with position 2 and closes this
                // screen.
                Intent i1 = new Intent(this, MainActivity.class);
                i1.putExtra("position", 2);
                i1.putExtra("local_path", path);
                startActivity(i1);
                finish();
                break;
            case R.id.play:
                // The first press builds a player for the file. A press after completion also
                // lands here, because stateCompleted clears playerFunc, so replay starts from the
                // beginning.
                if (playerFunc == null) {
                    playerFunc = new MediaPlayerFunc();
                    playerFunc.setMediaListener(this);
                    playerFunc.startMedia(this, path);
                }
                if (playerFunc.isPlaying()) {
                    playerFunc.pausePlaying();
                    playBt.setImageResource(R.mipmap.record_pause);
                }
                else {
                    playBt.setImageResource(R.mipmap.record_pause_icon);
                    // Resumes from the position the player last reported.
                    playerFunc.pauseOrPlayMedia(playerFunc.getPlayTime());
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops audio and the lyric timer so neither outlives the activity.
        if (playerFunc != null) {
            playerFunc.stopMedia(this);
            playerFunc = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void stateStart() {

    }

    @Override
    public void stateError() {


    }

    @Override
    public void stateCompleted() {
        // A cancelled Timer cannot be scheduled again, so it is cleared here to let the next
        // stateLoaded build a fresh one.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (playerFunc != null) {
            playerFunc.stopMedia(getApplication());
            playerFunc = null;
        }
        // Resets lyrics, progress bar and elapsed-time text to zero for the next play.
        lrcView.seekLrcToTime(0);
        playBt.setImageResource(R.mipmap.record_pause);
        pb.setProgress(0);
        String songDuration = sm.format(0);
        recordTimeTv.setText(String.format(getString(R.string.music_record_use_time), songDuration));

    }

    @Override
    public void stateLoading() {

    }

    @Override
    public void stateLoaded(MediaPlayerFunc mediaPlayerFunc) {
        // The bar's maximum is the track length in milliseconds, matching the millisecond
        // positions fed to setProgress.
        pb.setMax(playerFunc.getMaxDuration());
        String songDuration = sm.format(new Date(playerFunc.getMaxDuration()));
        songTimeTv.setText(songDuration);
        // Only one timer runs at a time; a second load while one is active reuses it.
        if (mTimer == null) {
            mTimer = new Timer();
            mTask = new LrcTask();
            mTimer.scheduleAtFixedRate(mTask, 0, mPalyTimerDuration);

        }
    }

    @Override
    public void stateTime(int time) {
        // The time argument is not used; the position is read from the player instead.
        final int duration = playerFunc.getPlayTime();
        pb.setProgress(duration);
        String songDuration = sm.format(duration);
        recordTimeTv.setText(String.format(getString(R.string.music_record_use_time), songDuration));
        Log.i("playerdebug", "time: " + duration + "  " + songDuration);
        pb.setProgress(duration);
    }

    @Override
    public boolean hasInit() {
        return true;
    }

    /**
     * Runs on the Timer's background thread, so it only reads the position there and posts the
     * view update to the UI thread.
     */
    class LrcTask extends TimerTask {

        @Override
        public void run() {
            // Taken into a local because stateCompleted or onDestroy can clear the field on the UI
            // thread while this task runs.
            final MediaPlayerFunc player = playerFunc;
            if (player == null || mTimer == null) {
                return;
            }
            final long timePassed = player.getPlayTime();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("playerdebug", "time: " + timePassed);
                    // Checked again because playback may have stopped between posting this
                    // runnable and its running.
                    if (playerFunc == null || mTimer == null) {
                        return;
                    }
                    lrcView.seekLrcToTime(timePassed);
                }
            });
        }

    }
}
