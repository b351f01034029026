/*
 * Plays a word's pronunciation from a local cache file and animates the tapped ImageView while it
 * plays. initial must run first to create the shared instance, and initVoice must run before any
 * playback or volume call, because audioMgr is only assigned there. playWordVoice checks the
 * network and URL, stops any current playback, and derives the cache path from the URL. It plays a
 * cached file at once; a missing file is first downloaded by loadVoice. player, voiceAnimation and
 * the last view and type are shared by both paths, and the callback gets true only from the
 * completion listener.
 */
package com.weltavia.wheat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.albetia.hhbaseutils.HHDownLoadHelper;
import com.weltavia.wheat.R;

import java.io.File;
import java.io.IOException;

/**
 * 语音的管理类：
 */
public class VoicePlayManager {

    /**
     * The single shared instance is created only by initial; getInstance returns null until then.
     */
    private static VoicePlayManager mInstance;
    private MediaPlayer player; // 播放录音文件的类
    private AnimationDrawable voiceAnimation;// 录音开始，结束，播放的动画（播放，停）
    private final String TAG = VoicePlayManager.class.getSimpleName();
    private Context mContext;
    /**
     * These remember which view and bubble type the running animation belongs to, so a new
     * playback can restore that view's static image before animating another one.
     */
    private ImageView lastPlayImageView = null;
    private int lastPlayType = VOICE_TYPE_NORMAL;
    private final AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    };
    public static final String APP_CONFIG_SP = "app_config_sp";
    public static final String DEFAULT_VOLUME = "default_volume";
    public static final int VOICE_TYPE_NORMAL = 0;
    public static final int VOICE_TYPE_AUTO = 1;
    /**
     * 系统声音的管理
     */
    public AudioManager audioMgr;

    /**
     * Each call replaces the instance and drops any player or animation held by the previous one.
     * The context is kept for the network check, toasts, the system service and the download
     * thread's check.
     */
    public static void initial(Context context) {
        mInstance = new VoicePlayManager();
        mInstance.mContext = context;
    }

    /**
     * The current music volume is saved before setVol lowers it, so resetDefaultVolume can put it
     * back later. The method works on mInstance, not on this, and uses its parameter only for the
     * preferences.
     */
    public void initVoice(Context context) {
        mInstance.initAutoManager();
        mInstance.recordDefaultVolume(context);//记录下当前默认的音量
        mInstance.setVol();// 设置默认音量
    }

    public static VoicePlayManager getInstance() {

        return mInstance;
    }


    private void initAutoManager() {

        if (audioMgr == null) {// 获取系统音量管理器
            audioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }

    }

    private void setVol() {
        // 默认声音
        initDefaultVoice();
    }

    /**
     * Example: a maximum of 15 gives 15 / 3 = 5. Integer division rounds down, so a maximum of 2
     * gives 0. No flags are passed.
     */
    private void initDefaultVoice() {
        int maxVol = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 最大音量
        audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, maxVol / 3, 0);// 设置为最大音量的三分之一
    }


    /**
     * @category 播放词的发音
     */
    public void playWordVoice(final ImageView voiceImageView, final String voiceUrl) {
        playWordVoice(voiceImageView, voiceUrl, VOICE_TYPE_NORMAL);
    }

    /**
     * @category 播放词的发音
     * type = 0,短的气泡,
     * type = 1 ,长的气泡
     */
    public void playWordVoice(final ImageView voiceImageView, final String voiceUrl, final int type) {
        playWordVoice(voiceImageView, voiceUrl, type, null);

    }

    public static class VoicePlayCallback {
        public void onVoicePlayCallback(boolean result) {

        }
    }

    /**
     * @category 播放词的发音
     * type = 0,短的气泡,
     * type = 1 ,长的气泡
     */
    public void playWordVoice(final ImageView voiceImageView, final String voiceUrl, final int type, final VoicePlayCallback callback) {
        if (!NetUtils.isNetworkAvailable(mContext)) {
            ToastUtils.getInstance().showToast(mContext, R.string.has_no_net);
            if (callback != null) {
                callback.onVoicePlayCallback(false);
            }
            return;
        }
        if (TextUtils.isEmpty(voiceUrl)) {
            ToastUtils.getInstance().showToast(mContext, R.string.hint_no_path);
            if (callback != null) {
                callback.onVoicePlayCallback(false);
            }
            return;
        }
        // 停止以前播放的录音
        if (player != null && player.isPlaying()) {
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
        // Focus is requested on every call, each time with the same listener that ignores focus
        // changes.
        setAudio();
        // 停止动画
        if (voiceAnimation != null) {
            voiceAnimation.stop();
            if (lastPlayImageView != null) {
                // 设置成原图片
                initialVoiceImageSource(lastPlayImageView, lastPlayType);
            }
        }
        final String path = VoiceUtils.getVoicePath(voiceUrl);
        File f = new File(path);
        if (!f.exists()) {
            loadVoice(voiceImageView, voiceUrl, path, type, callback);
        } else {
            // 设置成动画
            initialVoiceImageDrawable(voiceImageView, type);
            player = new MediaPlayer();
            try {
                player.setDataSource(path);// 设置录音文件的路径
                player.prepare();
                player.start();
                // The cast relies on initialVoiceImageDrawable having just set an animation-list
                // drawable on this view.
                voiceAnimation = (AnimationDrawable) voiceImageView.getDrawable();
                voiceAnimation.start();
                lastPlayImageView = voiceImageView;
                lastPlayType = type;
                // 播放完成后释放播放器并恢复原图片
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        player.release();
                        player = null;
                        voiceAnimation.stop();
                        voiceAnimation = null;
                        initialVoiceImageSource(voiceImageView, type);
                        if (callback != null) {
                            callback.onVoicePlayCallback(true);
                        }
                    }
                });
            } catch (IOException ex) {
                ex.printStackTrace();
                player.stop();
                player.release();
                player = null;
                if (voiceAnimation != null) {
                    voiceAnimation.stop();
                    voiceAnimation = null;
                }
                if (callback != null) {
                    callback.onVoicePlayCallback(false);
                }
            }
        }
    }

    // 初始化音频声音背景框
    public void initialVoiceImageSource(ImageView voiceImageSource, int type) {
        if (type == VOICE_TYPE_NORMAL) {
            voiceImageSource.setImageResource(R.mipmap.voice_play);
        } else {
            voiceImageSource.setImageResource(R.mipmap.voice_play_long);
        }
    }

    // 初始化音频动画
    private void initialVoiceImageDrawable(ImageView voiceImageDrawable, int type) {
        if (type == VOICE_TYPE_NORMAL) {
            voiceImageDrawable.setImageResource(R.drawable.im_voice_play);
        } else {
            voiceImageDrawable.setImageResource(R.drawable.im_voice_play_long);
        }
    }


    /**
     * @category 加载语音
     */
    private void loadVoice(final ImageView voiceImageView, final String voiceUrl, final String path, final int type, final VoicePlayCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                HHDownLoadHelper.download(voiceUrl, path);
                if (mContext == null) {
                    if (callback != null) {
                        callback.onVoicePlayCallback(false);
                    }
                    return;
                }
                voiceImageView.post(new Runnable() {

                    @Override
                    public void run() {
                        String path = VoiceUtils.getVoicePath(voiceUrl);
                        File file = new File(path);
                        if (file.exists()) {
                            // 设置成动画
                            initialVoiceImageDrawable(voiceImageView, type);
                            player = new MediaPlayer();
                            try {
                                player.setDataSource(path);// 设置录音文件的路径
                                player.prepare();
                                player.start();
                                voiceAnimation = (AnimationDrawable) voiceImageView.getDrawable();
                                voiceAnimation.start();
                                lastPlayImageView = voiceImageView;
                                lastPlayType = type;
                                // 播放完成后释放播放器并恢复原图片
                                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        player.release();
                                        player = null;
                                        voiceAnimation.stop();
                                        voiceAnimation = null;
                                        initialVoiceImageSource(voiceImageView, type);
                                        if (callback != null) {
                                            callback.onVoicePlayCallback(true);
                                        }
                                    }
                                });
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                player.stop();
                                player.release();
                                player = null;
                                if (voiceAnimation != null) {
                                    voiceAnimation.stop();
                                    voiceAnimation = null;
                                }
                                initialVoiceImageSource(voiceImageView, type);
                                if (callback != null) {
                                    callback.onVoicePlayCallback(false);
                                }
                            }
                        } else {
                            // This is reached when the download left no file at the path, for
                            // example after a failed request.
                            ToastUtils.getInstance().showToast(mContext, R.string.load_voice_error);
                            if (callback != null) {
                                callback.onVoicePlayCallback(false);
                            }
                        }

                    }
                });

            }
        }).start();

    }

    /**
     * 请求音频焦点
     */
    private void setAudio() {
        audioMgr.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * 调整音量
     */
    public void adjustVolume(int keyCode) {
        int ajust_dircetion = AudioManager.ADJUST_RAISE;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            ajust_dircetion = AudioManager.ADJUST_RAISE;
        } else {
            ajust_dircetion = AudioManager.ADJUST_LOWER;
        }
        audioMgr.adjustSuggestedStreamVolume(ajust_dircetion, AudioManager.STREAM_MUSIC, 5);
    }

    /**
     * 初始化AudioManager的状态
     */
    public void initialAudioManagerState() {
        audioMgr.setMode(AudioManager.MODE_NORMAL);
    }


    /**
     * 记录默认音量到配置文件中
     */
    private void recordDefaultVolume(Context context) {
        // commit writes synchronously, so the value is stored before initVoice goes on to change
        // the volume.
        int defaultVol = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        SharedPreferences sp = context.getSharedPreferences(APP_CONFIG_SP, Context.MODE_PRIVATE);
        sp.edit().putInt(DEFAULT_VOLUME, defaultVol).commit();
    }

    /**
     * 復原默认音量到默认状态
     */
    public void resetDefaultVolume(Context context) {
        int defaultVol = 0;
        SharedPreferences sp = context.getSharedPreferences(APP_CONFIG_SP, Context.MODE_PRIVATE);
        defaultVol = sp.getInt(DEFAULT_VOLUME, defaultVol);
        audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, defaultVol, 0);
    }


}
