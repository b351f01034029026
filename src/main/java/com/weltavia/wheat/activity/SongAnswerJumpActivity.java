/*
 * Shows one song found by the keyword passed in the intent and lets the user play it alongside its
 * lyrics. loadData fetches the song info on a background task, then fills in the title, cover and
 * lyrics, and starts downloadMusic if the audio is not cached yet; a full-screen overlay blocks
 * touches until the download ends. Tapping the record image creates a MediaPlayerFunc on first use
 * and toggles play and pause. The player's callbacks start a timer that moves the lyrics and
 * update the time text and progress bar. If PermissionsUtil's check succeeds, call listeners are
 * registered that pause playback, and onDestroy releases the player, timer and listeners.
 */
package com.weltavia.wheat.activity;

import android.app.Activity;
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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.albetia.utils.tools.LoggerUtils;
import com.weltavia.wheat.R;
import com.weltavia.wheat.data.MusicDataManager;
import com.weltavia.wheat.fragment.MusicSubLocalFragment;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.SongSearchByKeyWordInfo;
import com.weltavia.wheat.music.view.ILrcBuilder;
import com.weltavia.wheat.music.view.impl.DefaultLrcBuilder;
import com.weltavia.wheat.music.view.impl.LrcRow;
import com.weltavia.wheat.music.view.impl.LrcView;
import com.weltavia.wheat.utils.DefaultOkHttpClient;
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

/**
 * Acts as the player's MediaPlayerListener and MusicTimeHelper, so the player reports state
 * changes here and reads the resume position from getTime.
 */
public class SongAnswerJumpActivity extends NewBaseActivity implements View.OnClickListener, MediaPlayerListener, MusicTimeHelper {
    ImageView recordIv;
    LrcView lrcView;
    TextView recordTimeTv;
    TextView songTimeTv;
    ProgressBar pb;
    File musicFile;
    /**
     * Formats millisecond counts as elapsed minutes and seconds once onCreate sets it to UTC, for
     * example 185000 ms becomes "03:05".
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
    MediaPlayerFunc playerFunc;
    TextView musicNameTv;
    ImageView musicImgIv;
    SongSearchByKeyWordInfo info;
    public static final String KEY_WORD = "KEY_WORD";
    View downloadLl;
    TextView downloadText;
    ProgressBar downloadPb;
    View downloadLoadingIv;
    Handler handler = new Handler();
    /**
     * Sum of the response content lengths, added on the main thread; getPercent divides by it, so
     * progress is shown only while it is above zero.
     */
    int total;
    Timer mTimer;
    LrcTask mTask;
    MyBoradcast receiver;
    boolean isOrgin = true;
    PhoneListener phoneListener;
    /**
     * Period in milliseconds of the lyric timer, so the lyric view is moved about a hundred times
     * a second.
     */
    private int mPalyTimerDuration = 10;
    /**
     * Bytes written so far, added on the OkHttp thread while reading the response body.
     */
    int sum = 0;
    public static final String RECORD_INFO = "record_info";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.song_answer_jump_activity_layout);
        // Without UTC, formatting a Date built from a duration would add the device's zone offset
        // to the shown time.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        initViewAndData();
        // loadData only starts the background fetch, so checkPermission runs at once and may
        // finish the activity before the fetch returns.
        loadData();
        checkPermission();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    private void initViewAndData() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.more).setOnClickListener(this);
        findViewById(R.id.start_song).setOnClickListener(this);

        recordIv = (ImageView) findViewById(R.id.record);
        musicNameTv = (TextView) findViewById(R.id.music_title);
        musicImgIv = (ImageView) findViewById(R.id.music_thumb);
        recordIv.setOnClickListener(this);
        lrcView = (LrcView) findViewById(R.id.krc);
        pb = (ProgressBar) findViewById(R.id.progressbar);
        songTimeTv = (TextView) findViewById(R.id.song_time);
        recordTimeTv = (TextView) findViewById(R.id.record_time);
        downloadLl = findViewById(R.id.download_ll);
        downloadText = (TextView) findViewById(R.id.download_text);
        downloadPb = (ProgressBar) findViewById(R.id.download_progressbar);
        // Placeholder maximum; once the response length is known, the maximum becomes 100 and
        // progress is set in percent.
        downloadPb.setMax(Integer.MAX_VALUE);
        downloadLoadingIv = findViewById(R.id.download_loading);
        Animation circle_anim = AnimationUtils.loadAnimation(this, R.anim.revert);
        downloadLoadingIv.startAnimation(circle_anim);
        // Swallow touches so the views underneath are blocked while downloading
        downloadLl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.start_song:
                startSong();
                break;
            // Ignored until loadData has set info; musicFile is set in the same UI-thread step, so
            // it is never null here.
            case R.id.record:
                if (info != null) {
                    // The first tap creates the player and starts the file at musicFile; after
                    // stateCompleted clears playerFunc, the next tap starts the song from the
                    // beginning.
                    if (playerFunc == null) {
                        playerFunc = new MediaPlayerFunc();
                        playerFunc.setMusicPlayTimeListener(this);
                        playerFunc.setMediaListener(this);
                        playerFunc.startMedia(SongAnswerJumpActivity.this, musicFile.getAbsolutePath());
                    }
                    if (playerFunc.isPlaying()) {
                        if (playerFunc != null) {
                            playerFunc.pausePlaying();
                        }
                        recordIv.setImageResource(R.mipmap.record_pause);
                    } else {
                        recordIv.setImageResource(R.mipmap.record_pause_icon);
                        // Resumes from getTime, which reads the position from this same player.
                        playerFunc.pauseOrPlayMedia(getTime());
                    }
                }
                break;
            case R.id.more:
                // Playback is paused before leaving so the song does not keep playing under the
                // next screen.
                pauseRecord();
                String keyWord = getIntent().getStringExtra(KEY_WORD);
                Intent i = new Intent(this, SongAnswerJumpMoreActivity.class);
                i.putExtra(KEY_WORD, keyWord);
                startActivity(i);
                break;
        }
    }

    private void loadData() {
        final String keyWord = getIntent().getStringExtra(KEY_WORD);

        // The network call runs in doInBackground and the views are updated in onPostExecute on
        // the UI thread.
        new AsyncTask<Void, Void, SongSearchByKeyWordInfo>() {
            @Override
            protected SongSearchByKeyWordInfo doInBackground(Void... params) {
                SongSearchByKeyWordInfo models = null;
                try {
                    ParseModel model = MusicDataManager.getSongByWord(keyWord);
                    // Only a result code of "200" is parsed; any other code, a null model or an
                    // exception leads to a null result.
                    if (model != null && "200".equals(model.getCode())) {
                        String json = model.getResult();
                        Gson gson = new Gson();
                        models = gson.fromJson(json, SongSearchByKeyWordInfo.class);
                    }
                } catch (Exception e) {
                    LoggerUtils.d("dev_tag", "message: " + e.getMessage());
                }
                return models;
            }

            @Override
            protected void onPostExecute(SongSearchByKeyWordInfo model) {
                // info is assigned even when null, which leaves the record button inactive.
                info = model;
                if (model == null) {
                    return;
                }
                musicNameTv.setText(info.name);
                ImageLoaderUtils.getinstance(getApplication()).getImage(musicImgIv, info.thumb, null, 1);
                String[] musicNames = info.file.split("/");
                // The cached name is "music_" plus the last path segment of the URL, for example
                // ".../a/song.mp3" becomes MUSIC_STORAGE/music_song.mp3; downloadMusic builds the
                // same path from the "music_" prefix.
                musicFile = new File(MusicSubLocalFragment.MUSIC_STORAGE + "/music_" + musicNames[musicNames.length - 1]);
                String[] accompanyNames = info.accompany_file.split("/");
                // A file at this path is a completed download, because downloadMusic writes to a
                // ".temp" file and renames it only at the end.
                if (musicFile.exists()) {
                    downloadLl.setVisibility(View.GONE);
                } else {
                    if (musicFile.exists())
                        musicFile.delete();
                    downloadMusic(info.file, "music_");
                }
                if (model != null) {
                    try {
                        // If parsing the lyrics fails, the stack trace is printed and the progress
                        // bar and duration below are still set.
                        ILrcBuilder builder = new DefaultLrcBuilder();
                        List<LrcRow> rows = builder.getLrcRows(model.lyric);
                        lrcView.setLrc(rows, model.duration);
                        lrcView.seekLrcToWord(keyWord);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Both the maximum and the progress in stateTime are in milliseconds, so the
                    // bar fills as the play time nears the duration.
                    pb.setMax((int) model.duration);
                    String songDuration = timeFormat.format(new Date(model.duration));
                    songTimeTv.setText(songDuration);
                }
            }
        }.execute();
    }


    private void formatDuration(long duration) {
        String[] times = new String[4];
        long second = duration / 1000;
        int days = (int) (second / 86400);
        second = second % 86400;
        int hours = (int) (second / 3600);
        second = second % 3600;
        int minutes = (int) (second / 60);
        int seconds = (int) (second % 60);
        times[0] = (days < 10 ? "0" + days : "" + days);
        times[1] = (hours < 10 ? "0" + hours : "" + hours);
        times[2] = (minutes < 10 ? "0" + minutes : "" + minutes);
        times[3] = (seconds < 10 ? "0" + seconds : "" + seconds);

    }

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

    /**
     * Called when playback finishes. The timer is cancelled before playerFunc is cleared so
     * LrcTask stops reading the player. The lyrics, progress bar and time text are reset to zero.
     */
    @Override
    public void stateCompleted() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (playerFunc != null) {
            playerFunc.stopMedia(this);
            playerFunc = null;
        }
        lrcView.seekLrcToTime(0);
        pb.setProgress(0);
        String songDuration = timeFormat.format(new Date(0));
        recordTimeTv.setText(String.format("%1$s", songDuration));
        recordIv.setImageResource(R.mipmap.record_pause);
    }

    @Override
    public void stateLoading() {

    }

    @Override
    public void stateLoaded(MediaPlayerFunc fun) {
        recordIv.setImageResource(R.mipmap.record_pause_icon);
        // The timer is created only while none exists, so repeated load callbacks do not stack
        // tasks; the first run happens at once, then every mPalyTimerDuration ms at a fixed rate.
        if (mTimer == null) {
            mTimer = new Timer();
            mTask = new LrcTask();
            mTimer.scheduleAtFixedRate(mTask, 0, mPalyTimerDuration);
        }
    }

    @Override
    public void stateTime(int time) {
        // The time argument is not used; the shown time and the progress are read from the player
        // itself.
        String songDuration = timeFormat.format(new Date(playerFunc.getPlayTime()));
        recordTimeTv.setText(String.format("%1$s", songDuration));
        pb.setProgress(playerFunc.getPlayTime());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Pauses only while playing, but always shows the paused icon; this is called before leaving
     * the screen and when a call rings or is dialled.
     */
    private void pauseRecord() {
        if (playerFunc != null && playerFunc.isPlaying()) {
            playerFunc.pauseOrPlayMedia(-1);
        }
        recordIv.setImageResource(R.mipmap.record_pause);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playerFunc != null) {
            playerFunc.stopMedia(this);
        }
        // The receiver and phone listener exist only if the permission check succeeded, so each
        // one is released only when it is set.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (phoneListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public int getTime() {
        // Returns 0 when there is no player, so a new player is asked to start from the beginning.
        return playerFunc != null ? playerFunc.getPlayTime() : 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes this screen only for request code 1 with RESULT_OK and an "action" extra of 1;
        // data is read without a null check.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            int action = data.getIntExtra("action", 0);
            if (action == 1) {
                finish();
            }
        }
    }

    /**
     * Runs on the Timer's background thread: it reads the play time there and posts only the lyric
     * seek to the UI thread.
     */
    class LrcTask extends TimerTask {
        @Override
        public void run() {
            if (null == playerFunc || mTimer == null) return;
            final long timePassed = playerFunc.getPlayTime();
            SongAnswerJumpActivity.this.runOnUiThread(new Runnable() {    // UI thread
                @Override
                public void run() {
                    // Checked again on the UI thread, because stateCompleted may clear playerFunc
                    // or mTimer after the task posted this runnable.
                    if (null == playerFunc || mTimer == null) return;
                    lrcView.seekLrcToTime(timePassed);
                }
            });
        }
    }

    private void downloadMusic(final String url, String tt) {
        String[] names = url.split("/");
        // Same naming as loadData: the prefix tt plus the last URL segment under MUSIC_STORAGE; if
        // that file exists, nothing is done.
        final File file = new File(MusicSubLocalFragment.MUSIC_STORAGE + "/" + tt + names[names.length - 1]);
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            File[] files = parent.listFiles();
            long time = 0;
            File deleteFile = null;
            // Keep the cache small: drop an old file once there are more than 50
            if (files.length > 50) {
                // Picks the entry with the smallest lastModified; time 0 marks "nothing picked
                // yet". With 51 entries, the oldest is deleted before this download adds one more.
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
            // The body is written to this ".temp" file and renamed only after the last byte, so a
            // partial download never appears under the cached name.
            final File fileTemp = new File(MusicSubLocalFragment.MUSIC_STORAGE + "/" + tt + names[names.length - 1] + ".temp");


            OkHttpClient okHttpClient = DefaultOkHttpClient.get();
            Request request = new Request.Builder().url(url)
                    .build();
            // Both callbacks run on an OkHttp background thread, so every view change and finish()
            // call is posted through handler, which was created on the main thread.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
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
                    // Any status other than 200 fails the download as onFailure does.
                    if (response == null) return;
                    // The body is closed before reporting failure; onFailure then shows the toast
                    // and finishes the activity.
                    if (response.code() != 200) {
                        response.body().close();
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    InputStream input = null;
                    FileOutputStream output = null;
                    try {
                        input = response.body().byteStream();
                        output = new FileOutputStream(fileTemp);
                        // contentLength is -1 when the server gives no length; total then becomes
                        // -1, and the total > 0 check below stops any progress from being shown.
                        final int totaltemp = (int) response.body().contentLength();
                        final int temp = totaltemp;
                        // total is changed on the main thread, so the read loop may see 0 until
                        // this runnable has run, and no progress is shown until then.
                        handler.post(new Runnable() {
                                         @Override
                                         public void run() {
                                             total += temp;
                                             downloadPb.setMax(100);
                                         }
                                     }
                        );
                        long lastTime = System.currentTimeMillis();
                        byte[] buf = new byte[2048];
                        int len;
                        while ((len = input.read(buf)) != -1) {
                            output.write(buf, 0, len);
                            sum += len;
                            long currentTime = System.currentTimeMillis();
                            // Progress is posted only after more than a second has passed since
                            // reading began, and only once total is known.
                            if (currentTime - lastTime > 1000 && total > 0) {
                                final int percent = getPercent(sum, total);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        downloadPb.setProgress(percent);
                                        downloadText.setText(String.format(getString(R.string.music_song_record_loading_progress), percent));
                                    }
                                });

                            }
                        }
                        output.flush();
                        fileTemp.renameTo(file);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Hiding the overlay also removes the view that was blocking
                                // touches, so the record and start buttons can be used.
                                downloadLl.setVisibility(View.GONE);
                            }
                        });
                    } catch (Exception e) {
                        // Any error while reading or writing is handled like a network failure: a
                        // toast, then finish().
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.getInstance().showToast(getApplication(), R.string.music_song_record_download_failed);
                                finish();
                            }
                        });
                    } finally {
                        // close() can throw IOException here, which leaves onResponse with that
                        // exception.
                        if (input != null) input.close();
                        if (output != null) output.close();
                    }
                }
            });

        }
    }

    /**
     * Needs totalLenth above zero; the caller checks total > 0 before calling. The integer
     * quotient is 1 when currentLength is at least totalLenth and less than twice it, giving 100.
     * Otherwise the 0.1f factors cancel out and the float ratio is used, for example 512000 of
     * 2048000 gives 0.25, so 25.
     */
    private int getPercent(long currentLength, long totalLenth) {
        float rate;
        if (currentLength / totalLenth == 1) {
            rate = 1;
        } else {
            rate = currentLength * 0.1f / (totalLenth * 0.1f);
        }
        int percent = (int) (100 * rate);
        return percent;
    }

    private void registPhoneStatuListener() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The field keeps this instance so onDestroy can pass it back with LISTEN_NONE to stop the
        // updates.
        phoneListener = new PhoneListener(this);
        tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void startSong() {
        // Reads info without a null check, so it depends on loadData having succeeded.
        pauseRecord();
        Intent i = new Intent(this, SongRecordActivity.class);
        i.putExtra("song_id", info.id);
        i.putExtra("song_name", info.name);
        i.putExtra("music_img", info.thumb);
        startActivity(i);

    }

    //注册监听拨打电话广播
    private void registPhoneCallOutListener() {
        IntentFilter filter = new IntentFilter();
        // This string is the value of Intent.ACTION_NEW_OUTGOING_CALL, which MyBoradcast compares
        // against.
        filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        receiver = new MyBoradcast();
        registerReceiver(receiver, filter);
    }


    private void checkPermission() {
        // Both call listeners are registered only in the success callback; on failure, the
        // activity shows a toast and closes.
        PermissionsUtil.CheckPerssionInMediaPlay(SongAnswerJumpActivity.this, new PermissionsUtil.IperssionCallBack() {
            @Override
            public void isSuccess() {
                //注册电话监听
                registPhoneStatuListener();
                //注册拨打电话广播监听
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
            String action = intent.getAction();
            // Any outgoing call pauses playback; nothing resumes it afterwards.
            if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                pauseRecord();
            }
        }
    }

    private final class PhoneListener extends PhoneStateListener {
        private Context context = null;

        public PhoneListener(Context context) {
            this.context = context;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only CALL_STATE_RINGING is handled; other states, such as a call ending, change
            // nothing, so playback stays paused.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:    //电话呼入
                    // An IllegalStateException thrown while pausing is printed and ignored, so the
                    // listener keeps running.
                    try {
                        Log.d("来电话了", incomingNumber);
                        pauseRecord();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
