/*
 * Post-recording screen: it plays a recorded vocal track over its accompaniment, lets the user
 * pick a voice effect and the two volumes, then merges both into one mp3 to save or upload. Two
 * MediaPlayerFunc instances share one play button and one progress bar: the accompaniment player's
 * loading callback starts the vocal player, and the vocal player's time callbacks drive the bar
 * and the time label. Save and send run one async chain: decode the vocal file, decode the
 * accompaniment, compose them into mergePath. The finishing callback then opens the save screen or
 * uploads, depending on the action field. Incoming and outgoing calls pause playback once the
 * media permission check succeeds.
 */
package com.weltavia.wheat.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.PresetReverb;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weltavia.wheat.R;
import com.weltavia.wheat.fragment.MusicSubLocalFragment;
import com.weltavia.wheat.imp.OnOptionDialogClickListener;
import com.weltavia.wheat.model.RecordInfo;
import com.weltavia.wheat.music.merge.com.Tool.Function.AudioFunction;
import com.weltavia.wheat.music.merge.composeaudio.Tool.Interface.ComposeAudioInterface;
import com.weltavia.wheat.music.merge.composeaudio.Tool.Interface.DecodeOperateInterface;
import com.weltavia.wheat.music.utils.MusicSp;
import com.weltavia.wheat.music.utils.OssUpDataUtils;
import com.weltavia.wheat.utils.DialogUtils;
import com.weltavia.wheat.utils.MediaPlayerFunc;
import com.weltavia.wheat.utils.MediaPlayerListener;
import com.weltavia.wheat.utils.PermissionsUtil;
import com.weltavia.wheat.utils.ToastUtils;
import com.weltavia.wheat.utils.UserInfoUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 后期处理界面
 */

public class PreRecordActivity extends NewBaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, DecodeOperateInterface, ComposeAudioInterface {
    /**
     * Plays the accompaniment from banzhouUrl; its loading callback is what starts recordFun, so
     * the vocal never starts on its own.
     */
    MediaPlayerFunc bgfun;
    /**
     * Plays the recorded vocal from mp3Path and owns the audio session that the bass boost and
     * reverb effects attach to.
     */
    MediaPlayerFunc recordFun;
    SeekBar recordBar;
    SeekBar songVoBar;
    SeekBar bgVoBar;
    TextView timeTv;
    ImageView playView;
    int maxVol = 0;
    AudioManager am;
    String mp3Path;
    String recordPath;
    File decodeFile;
    String mergePath;
    String banzhouUrl;
    MyAdapter adapter;
    GridView gridView;
    View downloadLl;
    ProgressBar downloadPb;
    TextView downloadText;
    String duration;
    String songName;
    /**
     * Formats millisecond offsets as minutes and seconds; onCreate pins it to UTC so 65000 ms
     * always renders as 01:05 whatever the device time zone is.
     */
    SimpleDateFormat sf = new SimpleDateFormat("mm:ss");
    Handler handler = new Handler();
    /**
     * Taken from the intent and used only to bound both decodes as recordTime / 1000 + 2, e.g.
     * 61500 gives 63.
     */
    int recordTime;
    int[] ids;
    String[] names;
    List<HunYinInfo> list;
    BassBoost bb;
    /**
     * Chooses what composeSuccess does: 1 is set by save and leads to the save screen, 2 is set by
     * send and leads to upload; 0 is the untouched start value.
     */
    int action = 0;
    PresetReverb prb;
    /**
     * Reverb presets for grid positions 2 to 7, indexed by position - 2, so position 2 is the
     * small room and position 7 the plate.
     */
    short[] prbs = {PresetReverb.PRESET_SMALLROOM, PresetReverb.PRESET_MEDIUMROOM, PresetReverb.PRESET_LARGEROOM, PresetReverb.PRESET_MEDIUMHALL, PresetReverb.PRESET_LARGEHALL, PresetReverb.PRESET_PLATE};
    View downloadLoadingIv;
    ProgressDialog dialog;
    MyBoradcast receiver;
    PhoneListener phoneListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initView must run before either player starts, because it is what reads mp3Path and
        // banzhouUrl from the intent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pre_record_activity_layout);
        sf.setTimeZone(TimeZone.getTimeZone("UTC"));
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        bgfun = new MediaPlayerFunc();
        recordFun = new MediaPlayerFunc();
        bgfun.setIsBgMusic(true);
        bgfun.setMediaListener(new MediaPlayerListener() {

            @Override
            public void stateLoading() {
                // Starting the vocal here, when the accompaniment begins loading, keeps the two
                // tracks starting together; both get the same 0.8 volume the volume bars show
                // initially.
                recordFun.startMedia(getApplication(), mp3Path);
                bgfun.setVoice(0.8f);
                recordFun.setVoice(0.8f);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Duration may already be filled from the saved RecordInfo in initView;
                        // only when it is still empty does the player's own length set the bar
                        // maximum and label.
                        if (TextUtils.isEmpty(duration)) {
                            int time = recordFun.getMaxDuration();
                            final String t = sf.format(new Date(time));
                            duration = t;
                            recordBar.setMax(time);
                            timeTv.setText("00:00" + "/" + duration);
                        }
                    }
                });
            }

            @Override
            public void stateLoaded(MediaPlayerFunc mpFun) {

            }

            @Override
            public void stateStart() {

            }

            @Override
            public void stateCompleted() {

            }

            @Override
            public void stateError() {

            }

            @Override
            public void stateTime(int t) {

            }

            @Override
            public boolean hasInit() {
                return true;
            }
        });
        initView();
        bgfun.startMedia(getApplication(), banzhouUrl);
        checkPermission();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_base_top_title)).setText(R.string.music_pre_record);
        playView = (ImageView) findViewById(R.id.start);
        playView.setOnClickListener(this);
        playView.setImageResource(R.mipmap.pause_bt);
        findViewById(R.id.rl_base_top).setBackgroundColor(Color.parseColor("#69802b"));
        findViewById(R.id.tv_base_top_back).setOnClickListener(this);
        findViewById(R.id.ll_base_top_more).setVisibility(View.GONE);
        recordBar = (SeekBar) findViewById(R.id.record_progressbar);
        songVoBar = (SeekBar) findViewById(R.id.person_vo_progressbar);
        bgVoBar = (SeekBar) findViewById(R.id.bg_vo_progressbar);
        maxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        timeTv = (TextView) findViewById(R.id.time);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);
        findViewById(R.id.reset).setOnClickListener(this);
        recordBar.setMax(100);
        // The 0..100 range is provisional; the bar max is replaced by the duration in milliseconds
        // once it is known.
        recordBar.setProgress(20);
        songVoBar.setMax(maxVol);
        // Both volume bars start at 80 percent of the stream maximum, e.g. maxVol 15 gives
        // progress 12.
        songVoBar.setProgress((int) (maxVol * 0.8));
        bgVoBar.setProgress((int) (maxVol * 0.8));
        bgVoBar.setMax(maxVol);
        downloadLl = findViewById(R.id.download_ll);
        downloadLl.setVisibility(View.GONE);
        downloadText = (TextView) findViewById(R.id.download_text);
        downloadPb = (ProgressBar) findViewById(R.id.download_progressbar);
        // The huge max is temporary; decode resets it to 100 before any progress is shown.
        downloadPb.setMax(Integer.MAX_VALUE);
        downloadLoadingIv = findViewById(R.id.download_loading);
        Animation circle_anim = AnimationUtils.loadAnimation(this, R.anim.revert);
        downloadLoadingIv.startAnimation(circle_anim);
        // Returning true consumes every touch, so while the processing overlay is visible the
        // controls beneath it cannot be pressed.
        downloadLl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        gridView = (GridView) findViewById(R.id.grid_view);
        mp3Path = getIntent().getStringExtra("record_path");
        banzhouUrl = getIntent().getStringExtra("banzhou");
        recordTime = getIntent().getIntExtra("recordTime", 0);
        songName = getIntent().getStringExtra("song_name");
        // Temporary PCM of the decoded vocal; composeSuccess deletes it after merging.
        recordPath = MusicSubLocalFragment.STORAGE + "/temp/" + songName + ".pcm";
        // Final merged file; an existing file here is deleted before each compose.
        mergePath = MusicSubLocalFragment.STORAGE + "/" + songName + ".mp3";
        decodeFile = new File(MusicSubLocalFragment.MUSIC_STORAGE + "/" + "decode_" + songName + ".pcm");
        // Recording details are looked up in MusicSp under the song name; if the JSON parses, its
        // durationTime sets the bar maximum and the duration text, and a parse failure simply
        // leaves the defaults.
        String recordInfoString = MusicSp.getStringSp(this, songName);
        if (!TextUtils.isEmpty(recordInfoString)) {
            try {
                RecordInfo recorInfo = new Gson().fromJson(recordInfoString, RecordInfo.class);
                final String t = sf.format(new Date(recorInfo.durationTime));
                recordBar.setMax((int) recorInfo.durationTime);
                if (TextUtils.isEmpty(duration)) {
                    duration = t;
                }
                timeTv.setText(t + "/" + duration);
            } catch (Exception e) {
            }

        }
        // names and ids are parallel arrays of eight entries; initData pairs them by index, so
        // their order must match the grid effect positions used in the click handler.
        names = new String[]{getString(R.string.music_pre_record_type_origin), getString(R.string.music_pre_record_type_ktv)
                , getString(R.string.music_pre_record_type_studio), getString(R.string.music_pre_record_type_distant),
                getString(R.string.music_pre_record_type_warm), getString(R.string.music_pre_record_type_charming),
                getString(R.string.music_pre_record_type_etheral), getString(R.string.music_pre_record_type_gramophone)};
        ids = new int[]{R.drawable.yuanyin_selector, R.drawable.ktv_selector, R.drawable.luyingpeng_selector, R.drawable.youyuan_selector,
                R.drawable.wennuan_selector, R.drawable.cixing_selector, R.drawable.kongling_selector, R.drawable.old_song_selector};
        initData();
        adapter = new MyAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every flag before setting the clicked one keeps exactly one effect
                // highlighted.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).isSelect = false;
                }
                list.get(position).isSelect = true;
                adapter.notifyDataSetChanged();
                // Any reverb is dropped on every click; it is recreated below only for positions 2
                // and up, so switching effects never stacks two reverbs.
                if (prb != null) {
                    prb.release();
                    prb = null;
                }

                // Position 1 applies bass boost at strength 1000 on the vocal session, created
                // once and kept while position 1 stays chosen; any other position releases it.
                if (position == 1) {
                    if (bb == null) {
                        bb = new BassBoost(0, recordFun.getSessionId());
                        bb.setStrength((short) 1000);
                        bb.setEnabled(true);
                    }
                } else if (bb != null) {
                    bb.release();
                    bb = null;
                }
                // Positions 0 and 1 carry no reverb; position 0 therefore ends with no effect
                // attached at all.
                if (position != 0 && position != 1) {
                    prb = new PresetReverb(0, recordFun.getSessionId());
                    prb.setPreset(prbs[position - 2]);
                    prb.setEnabled(true);
                }
            }
        });
        recordFun.setMediaListener(new MediaPlayerListener() {
            @Override
            public void stateLoading() {

            }

            @Override
            public void stateLoaded(MediaPlayerFunc mpFun) {

            }

            @Override
            public void stateStart() {

            }

            @Override
            public void stateCompleted() {
                // When the vocal finishes, both players are rewound and their time tracking
                // stopped, and the icon switches to play so the next press starts again from the
                // bar position.
                recordBar.setProgress(0);
                recordFun.reStartPlaying();
                recordFun.stopRecordTime();
                bgfun.reStartPlaying();
                bgfun.stopRecordTime();
                playView.setImageResource(R.mipmap.play_bt);
            }

            @Override
            public void stateError() {

            }

            @Override
            public void stateTime(int t) {
                // Time callbacks are posted to the handler so the bar and label are updated on the
                // main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This programmatic progress lands in onProgressChanged, but because it
                        // equals the current play time the 1500 ms seek threshold there is not
                        // reached.
                        recordBar.setProgress(recordFun.getPlayTime());
                        final String d = sf.format(new Date(recordFun.getPlayTime()));
                        timeTv.setText(d + "/" + duration);
                    }
                });

            }

            @Override
            public boolean hasInit() {
                return true;
            }
        });
        bgVoBar.setOnSeekBarChangeListener(this);
        recordBar.setOnSeekBarChangeListener(this);
        songVoBar.setOnSeekBarChangeListener(this);
    }

    private void initData() {
        // Builds one HunYinInfo per name, with entry 0 preselected to match the state where no
        // effect is applied.
        list = new ArrayList<HunYinInfo>();
        for (int i = 0; i < names.length; i++) {
            HunYinInfo info = new HunYinInfo();
            info.resId = ids[i];
            info.text = names[i];
            if (i == 0) {
                info.isSelect = true;
            }
            list.add(info);
        }
    }

    private void stopPlay() {
        if (bgfun != null) {
            bgfun.stopMedia(this);
        }

        if (recordFun != null) {
            recordFun.stopMedia(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the players, the call receivers and both audio effects; the null checks cover
        // the case where permission failed and the listeners were never registered.
        stopPlay();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (phoneListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            phoneListener = null;
        }
        if (bb != null) {
            bb.release();
            bb = null;
        }
        if (prb != null) {
            prb.release();
            prb = null;
        }
    }


    private void pause() {
        // Pauses both players and shows the play icon; used before decoding so nothing plays while
        // the files are processed.
        if (bgfun != null) {
            bgfun.pausePlaying();
        }

        if (recordFun != null) {
            recordFun.pausePlaying();
        }
        playView.setImageResource(R.mipmap.play_bt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start:
                // Play state is judged by the accompaniment alone; resuming passes the bar
                // position to both players so vocal and accompaniment restart at the same offset.
                if (bgfun.isPlaying()) {
                    playView.setImageResource(R.mipmap.play_bt);
                    bgfun.pausePlaying();
                    recordFun.pausePlaying();
                } else {
                    playView.setImageResource(R.mipmap.pause_bt);
                    bgfun.pauseOrPlayMedia(recordBar.getProgress());
                    recordFun.pauseOrPlayMedia(recordBar.getProgress());
                }

                break;
            // Send and save share the same chain and differ only in the action value read by
            // composeSuccess.
            case R.id.send:
                action = 2;
                pause();
                decode();
                break;
            case R.id.tv_base_top_back:
                // Leaving only happens after confirmation; the result action 2 tells the caller
                // the recording was discarded.
                DialogUtils.showOptionDialogNoContent(this, getString(R.string.music_pre_record_sure_quite), new OnOptionDialogClickListener() {
                    @Override
                    public void onClick(Dialog optionDialog, View optionView) {
                        Intent resetIntent = new Intent();
                        resetIntent.putExtra("action", 2);
                        setResult(RESULT_OK, resetIntent);
                        stopPlay();
                        finish();
                    }
                }, null, true);
                break;
            case R.id.reset:
                // Reset leaves at once without a dialog, with the same action 2 result as a
                // confirmed back.
                Intent resetIntent = new Intent();
                resetIntent.putExtra("action", 2);
                setResult(RESULT_OK, resetIntent);
                stopPlay();
                finish();
                break;
            case R.id.save:
                action = 1;
                pause();
                decode();
                break;
            default:
                break;
        }
    }

    private void upData() {
        // The result is set to action 1 before the login check, so the caller sees it even if the
        // user abandons login.
        Intent sendIntent = new Intent();
        sendIntent.putExtra("action", 1);
        setResult(RESULT_OK, sendIntent);
        // Without login, the login screen is opened with request code 2, and onActivityResult
        // calls upData again when it returns OK.
        if (!UserInfoUtils.isLogin(this)) {
            Intent i = new Intent(this, LoginActivity.class);
            i.putExtra("close", false);
            this.startActivityForResult(i, 2);
            return;
        }
        // The progress dialog is created once and reused on later upload attempts.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.music_pre_record_uploading));
        }
        dialog.show();
        OssUpDataUtils ossUpDataUtils = new OssUpDataUtils(this);
        ossUpDataUtils.setOssUpDataListener(new OssUpDataUtils.OssUpDataListener() {
            @Override
            public void progress(int progress) {

            }

            @Override
            public void upDataFail() {
                // Dismissing is skipped while the activity is finishing, so the dialog is not
                // touched after teardown starts.
                if (!isFinishing()) {
                    dialog.dismiss();
                }
                // The toast is posted to the handler so it is shown on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.getInstance().showToast(getApplication(), getString(R.string.music_pre_record_upload_failed));
                    }
                });
            }

            @Override
            public void upDataSuccess() {
                if (!isFinishing()) {
                    dialog.dismiss();
                }
                // After a successful upload the main screen opens at position 1 and this screen
                // closes.
                Intent i = new Intent(getApplication(), MainActivity.class);
                i.putExtra("position", 1);
                startActivity(i);
                finish();
            }
        });
        ossUpDataUtils.upDataFileSite(new File(mergePath));
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Volumes are the bar fraction of the stream maximum, e.g. progress 12 of maxVol 15 gives
        // 0.8.
        if (seekBar == bgVoBar) {
            bgfun.setVoice((float) progress / maxVol);
        } else if (seekBar == songVoBar) {
            recordFun.setVoice((float) progress / maxVol);
        } else if (seekBar == recordBar) {
            // A seek only happens when the bar differs from the play time by at least 1500 ms,
            // e.g. a drag to 30000 while at 10000 seeks, but the 10200 set by a time callback at
            // 10000 does not.
            if (Math.abs(recordFun.getPlayTime() - progress) >= 1500) {
                final String t = sf.format(new Date(progress));
                timeTv.setText(t + "/" + duration);
                recordFun.setPlayTime(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onBackPressed() {
        // Same confirmation and action 2 result as the title back button; after finishing and
        // stopping playback the default back handling also runs.
        DialogUtils.showOptionDialogNoContent(this, getString(R.string.music_pre_record_sure_quite), new OnOptionDialogClickListener() {
            @Override
            public void onClick(Dialog optionDialog, View optionView) {
                Intent resetIntent = new Intent();
                resetIntent.putExtra("action", 2);
                setResult(RESULT_OK, resetIntent);
                finish();
                stopPlay();
                PreRecordActivity.super.onBackPressed();
            }
        }, null, true);
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    /**
     * One effect cell: its drawable selector, its label, and whether it is the chosen effect.
     */
    class HunYinInfo {
        public int resId;
        public String text;
        boolean isSelect;
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = View.inflate(PreRecordActivity.this, R.layout.hunyin_item, null);
            TextView tv = (TextView) view.findViewById(R.id.text);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, list.get(position).resId, 0, 0);
            tv.setText(list.get(position).text);
            if (list.get(position).isSelect) {
                tv.setSelected(true);
            } else {
                tv.setSelected(false);
            }
            return view;
        }
    }


    /**
     * Pauses playback when the phone starts ringing; registered only after the media permission
     * check succeeds.
     */
    private final class PhoneListener extends PhoneStateListener {
        private Context context;

        public PhoneListener(Context context) {
            this.context = context;
        }

        @Override
        public void onCallStateChanged(int state,
                                       String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // 来电时暂停播放
                    try {
                        Log.d("来电话了", incomingNumber);
                        // IllegalStateException from the players is caught so a call during a
                        // player state change does not crash the screen.
                        pauseRecord();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void pauseRecord() {
        // Guarding with isPlaying means a call arriving while playback is already paused leaves
        // both players untouched.
        if (bgfun != null && bgfun.isPlaying()) {
            bgfun.pauseOrPlayMedia(-1);
        }
        if (recordFun != null && recordFun.isPlaying()) {
            recordFun.pauseOrPlayMedia(-1);
        }
    }

    /**
     * Subscribes to call-state changes; onDestroy unsubscribes through the stored phoneListener
     * field.
     */
    private void registPhoneStatuListener() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneListener = new PhoneListener(this);
        tm.listen(phoneListener,
                PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Pauses playback when the user places an outgoing call.
     */
    private class MyBoradcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                pauseRecord();
            }
        }

    }

    private void registPhoneCallOutListener() {
        // The receiver is kept in a field so onDestroy can unregister it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        receiver = new MyBoradcast();
        registerReceiver(receiver, filter);
    }

    private void checkPermission() {
        // Call listeners are registered only when permission is granted; otherwise a toast is
        // shown and the screen closes.
        PermissionsUtil.CheckPerssionInMediaPlay(this, new PermissionsUtil.IperssionCallBack() {
            @Override
            public void isSuccess() {
                registPhoneStatuListener();
                registPhoneCallOutListener();
            }

            @Override
            public void isFalure() {
                ToastUtils.getInstance().showToast(getApplication(), com.weltavia.wheat.R.string.permissions_not_granted_record);
                finish();
            }
        });
    }

    private void decode() {
        // The overlay is reset to 0 percent with max 100 before decoding starts, and it stays up
        // until the chain ends in success or failure.
        handler.post(new Runnable() {
            @Override
            public void run() {
                downloadLl.setVisibility(View.VISIBLE);
                downloadPb.setMax(100);
                downloadPb.setProgress(0);
                downloadText.setText("0%");
            }
        });
        // Step one decodes the recorded vocal into recordPath; its success starts step two, the
        // accompaniment decode, with this activity as listener, so the later stages arrive in the
        // activity's own callbacks.
        AudioFunction.DecodeMusicFile(mp3Path, recordPath, 0, recordTime / 1000 + 2, new DecodeOperateInterface() {
            @Override
            public void updateDecodeProgress(final int decodeProgress) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The vocal decode fills the first third of the bar: progress 60 shows 20.
                        int r = decodeProgress / 3;
                        downloadPb.setProgress(r);
                        downloadText.setText(r + "%");
                    }
                });
            }

            @Override
            public void decodeSuccess() {
                // Both decodes get the same recordTime / 1000 + 2 bound, so the two PCM files are
                // cut to matching lengths.
                AudioFunction.DecodeMusicFile(banzhouUrl, decodeFile.getAbsolutePath(), 0, (recordTime / 1000 + 2), PreRecordActivity.this);
            }

            @Override
            public void decodeFail() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadLl.setVisibility(View.GONE);
                        ToastUtils.getInstance().showToast(getApplication(), "保存录音失败");
                    }
                });
            }
        });
    }

    @Override
    public void updateDecodeProgress(final int decodeProgress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int r = (decodeProgress + 100) / 3;
                downloadPb.setProgress(r);
                downloadText.setText(r + "%");
            }
        });
    }

    @Override
    public void decodeSuccess() {
        File file2 = new File(mergePath);
        if (file2.exists()) {
            file2.delete();
        }
        AudioFunction.BeginComposeAudio(recordPath, decodeFile.getPath(), mergePath, false, songVoBar.getProgress() / 100f, bgVoBar.getProgress() / 100f, -88200, PreRecordActivity.this);
    }

    @Override
    public void decodeFail() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                downloadLl.setVisibility(View.GONE);
                ToastUtils.getInstance().showToast(getApplication(), getResources().getString(R.string.save_record_fail));
            }
        });
    }

    @Override
    public void updateComposeProgress(final int composeProgress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int r = (composeProgress + 200) / 3;
                downloadPb.setProgress(r);
                downloadText.setText(r + "%");
            }
        });
    }

    @Override
    public void composeSuccess() {
        File file2 = new File(recordPath);
        file2.delete();
        handler.post(new Runnable() {
            @Override
            public void run() {
                downloadLl.setVisibility(View.GONE);
                // Save sets result action 1 and opens the save screen with the merged path,
                // leaving this screen open; send uploads the merged file.
                if (action == 1) {
                    Intent saveIntent = new Intent();
                    saveIntent.putExtra("action", 1);
                    setResult(RESULT_OK, saveIntent);
                    Intent intent = new Intent(PreRecordActivity.this, SaveMusicActivity.class);
                    intent.putExtra("local_path",mergePath);
                    startActivity(intent);
                } else {
                    upData();
                }
            }
        });
    }

    @Override
    public void composeFail() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                downloadLl.setVisibility(View.GONE);
                ToastUtils.getInstance().showToast(getApplication(), getResources().getString(R.string.save_record_fail));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the login launched by upData; a successful login retries the upload,
        // and other results are ignored.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            upData();
        }
    }
}
