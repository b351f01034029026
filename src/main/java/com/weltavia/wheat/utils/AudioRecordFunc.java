/*
 * Records microphone audio as 16-bit PCM and feeds it to a DataEncodeThread that encodes it with
 * LameUtil into an MP3 at mp3Path. The constructor runs initLame, which sizes the buffer, clears
 * any old output file, initializes the encoder and starts the encode thread before startRecord is
 * called. startRecord runs AudioRecordTask, which creates the AudioRecord on first use and loops
 * read-then-addTask while the volatile isRecording flag is set. The stop methods clear that flag
 * from another thread, after which the recorder is released, and stopRecordAndSave then asks the
 * encode thread to finish the file.
 */
package com.weltavia.wheat.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;

import com.czt.mp3recorder.DataEncodeThread;
import com.czt.mp3recorder.PCMFormat;
import com.czt.mp3recorder.util.EncordListener;
import com.czt.mp3recorder.util.LameUtil;
import com.weltavia.wheat.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioRecordFunc {
    /**
     * Written by the caller's thread and read by the recording loop on the AsyncTask thread, hence
     * volatile; every stop path ends the loop by clearing it.
     */
    volatile boolean isRecording;
    EncordListener enCoderListener;
    String mp3Path;
    Context context;
    /**
     * Set true once recording actually starts and false on stop or failure; stopRecordAndSave
     * checks it again after its delay to tell whether a new recording has begun meanwhile.
     */
    public boolean isStart;
    MediaRecordListener listener;
    public boolean startRecord;
    private File audioFile;

    private AudioRecord audioRecord;
    private int inBufSize = 0;
    private static AudioRecordFunc mInstance;
    private int mBufferSize;
    private final static int FRAME_COUNT = 160;
    private short[] mPCMBuffer;
    private DataEncodeThread mEncodeThread;
    private RecordCallBack mCallback;
    //通话录音
    private final int audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    //录制频率，可以为8000hz或者11025hz等，不同的频率生产的amr文件音质也不同
    private final int sampleRateInHz = 16000;
    //录制通道，可以为AudioFormat.CHANNEL_CONFIGURATION_MONO和AudioFormat.CHANNEL_CONFIGURATION_STEREO
    private final int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    // 量化的精度
    private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Created with the looper of the thread that constructs this object, so the failure toast and
     * the delayed stop run on that thread.
     */
    private Handler handler = new Handler();

    public AudioRecordFunc(Context context, String mp3Path, EncordListener enCoderListener) {
        this.enCoderListener=enCoderListener;
        this.context = context;
        this.mp3Path = mp3Path;
        initLame();
    }

    public void setEnCoderListener(EncordListener listener) {
        this.enCoderListener = listener;
    }

    private static final int DEFAULT_LAME_MP3_QUALITY = 7;

    /**
     * 缺省的MP3比特率为32kbps
     */
    private static final int DEFAULT_LAME_MP3_BIT_RATE = 32;

    /**
     * 缺省的音频源为麦克风
     */
    private static final int DEFAULT_AUDIO_SOURCE = 1;

    /**
     * 缺省音频采样率
     */
    private static final int DEFAULT_SAMPLING_RATE = 44100;

    /**
     * 缺省的声道数
     */
    private static final int DEFAULT_LAME_IN_CHANNEL = 1;

    /**
     * 缺省的声道配置为单声道
     */
    private static final int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;

    /**
     * 缺省的音频录制格式
     */
    private static final PCMFormat DEFAULT_AUDIO_FORMAT = PCMFormat.PCM_16BIT;


    /**
     * audioFile is set only here, so getRecordFilePath and deleteFile act on nothing until a name
     * is given; the running encoder keeps writing its old file until resetOutPut is called.
     */
    public void setSongName(String fileName) {
        mp3Path = fileName;
        audioFile = new File(fileName);
    }

    public void setRecordCallBack(RecordCallBack callBack) {
        this.mCallback = callBack;
    }

    /**
     * 重置输出流
     */
    public void resetOutPut() {
        if (mEncodeThread != null)
            try {
                mEncodeThread.setOutput(new File(mp3Path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ToastUtils.getInstance().showToast(context, context.getString(R.string.music_record_failed));
            }
    }


    /**
     * 判断录音是否正在进行
     *
     * @return
     */
    public boolean isRecording() {
        return isRecording;
    }


    /**
     * 获取录音文件的存放路径
     *
     * @return
     */
    public String getRecordFilePath() {
        return audioFile == null ? null : audioFile.exists() ? audioFile.getPath() : null;
    }

    /**
     * 获取录音文件的大小
     *
     * @return
     */
    public long getRecordFileSize() {
        long fileSize = AudioFileFunc.getFileSize(mp3Path);
        return fileSize;
    }

    public void setMedirecordListener(MediaRecordListener listener) {
        this.listener = listener;
    }

    private void onError(EErrorType errorType) {
        deleteFile();
        if (mCallback != null)
            mCallback.onError(errorType);
    }


    /**
     * 删除文件
     */
    private void deleteFile() {
        if (audioFile != null && audioFile.exists()) {
            audioFile.delete();
        }
    }


    /**
     * 构建录制的音频文件并初始化DataEncodeThread进行录制
     *
     */
    private void initLame() {
        // The minimum AudioRecord buffer is in bytes, for 44100 Hz mono 16-bit; it is then divided
        // by the bytes per frame to count frames.
        mBufferSize = AudioRecord.getMinBufferSize(DEFAULT_SAMPLING_RATE,
                DEFAULT_CHANNEL_CONFIG, DEFAULT_AUDIO_FORMAT.getAudioFormat());

        // Compute the buffer size in frames
        final int frameSizeInBytes = DEFAULT_AUDIO_FORMAT.getBytesPerFrame()
                * DEFAULT_LAME_IN_CHANNEL;

        // 能被160整除的最小值
        int mod = (mBufferSize / frameSizeInBytes) % FRAME_COUNT;

        // Example: if the minimum buffer held 1792 frames, 1792 % 160 = 32, so it grows by 128
        // frames to 1920, a multiple of 160 that matches the 160-frame notification period set in
        // initAudioRecorder.
        if (mod != 0) {
            // 确保帧数可以被160整除
            int frameCount = (mBufferSize / frameSizeInBytes);
            mBufferSize = (frameCount + (FRAME_COUNT - mod))
                    * frameSizeInBytes;
        }
        // Creates the parent directory if needed and deletes an older file at the same path, so
        // the encoder starts from an empty output.
        final File m4aSongFile = new File(mp3Path);
        if (!m4aSongFile.getParentFile().exists()) {
            m4aSongFile.getParentFile().mkdirs();
        }
        if (m4aSongFile.exists()) {
            m4aSongFile.delete();
        }

        LameUtil.init(DEFAULT_SAMPLING_RATE, DEFAULT_LAME_IN_CHANNEL,
                DEFAULT_SAMPLING_RATE, DEFAULT_LAME_MP3_BIT_RATE,
                DEFAULT_LAME_MP3_QUALITY);

        try {
            mEncodeThread = new DataEncodeThread(m4aSongFile, mBufferSize);
        } catch (
                FileNotFoundException e) {
            e.printStackTrace();
        }
        mEncodeThread.setEncordListener(enCoderListener);
        mEncodeThread.start();
    }

    private void initAudioRecorder() throws IOException {

        // Uses the same rate, channel and format as initLame and the rounded mBufferSize, so the
        // buffer sizes of the recorder and the encoder agree.
        audioRecord = new AudioRecord(DEFAULT_AUDIO_SOURCE,
                DEFAULT_SAMPLING_RATE, DEFAULT_CHANNEL_CONFIG,
                DEFAULT_AUDIO_FORMAT.getAudioFormat(), mBufferSize);

        mPCMBuffer = new short[mBufferSize];
        /*
         * 设置录音过程中更新信息的监听者
		 */
        audioRecord.setRecordPositionUpdateListener(mEncodeThread, mEncodeThread.getHandler());
        /*
         * 设置录音事件的帧周期
		 */
        audioRecord.setPositionNotificationPeriod(FRAME_COUNT);
    }

    /**
     * 创建编码线程
     */
    private void initAudioRecord() {
        // Builds a recorder from the instance fields instead: voice-communication source, 16000 Hz
        // stereo, sized to the minimum buffer. The encoder and the PCM buffer get a quarter of
        // that size, and LameUtil is initialized with the 44100 Hz mono defaults.
        inBufSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                channelConfig, audioFormat, inBufSize);
        File m4aSongFile = new File(mp3Path);
        if (!m4aSongFile.getParentFile().exists()) {
            m4aSongFile.getParentFile().mkdirs();
        }
        try {
            LameUtil.init(DEFAULT_SAMPLING_RATE, DEFAULT_LAME_IN_CHANNEL,
                    DEFAULT_SAMPLING_RATE, DEFAULT_LAME_MP3_BIT_RATE,
                    DEFAULT_LAME_MP3_QUALITY);
            mEncodeThread = new DataEncodeThread(m4aSongFile, inBufSize / 4);
            mPCMBuffer = new short[inBufSize / 4];

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        mEncodeThread.start();

    }



    /**
     * 开启录音
     */
    public void startRecord() {
        // AsyncTask.execute runs tasks one at a time on a shared serial executor, so a second call
        // waits in the queue behind a loop that is still running.
        new AudioRecordTask().execute();
    }

    /**
     * 重新开始录音
     */
    public void reStartRecord() {
        // Setting the flag before the task runs makes isRecording() report true at once; the task
        // sets it again when recording starts.
        isRecording = true;
        new AudioRecordTask().execute();
    }

    /**
     * 录音开始
     */
    class AudioRecordTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The recorder is created lazily because the loop below releases and nulls it on every
            // exit, so each start builds a fresh one.
            if (audioRecord == null) {
                try {
                    initAudioRecorder();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                byte[] readData = new byte[mBufferSize];
                audioRecord.startRecording();
                isRecording = true;
                startRecord = true;
                isStart = true;
                // Each read returns the number of shorts read, and exactly that count is handed to
                // the encoder along with the shared buffer.
                while (isRecording) {
                    int end = audioRecord.read(mPCMBuffer, 0, mBufferSize);
                    mEncodeThread.addTask(mPCMBuffer, end);
                }

                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            } catch (Exception e) {
                // On any exception the recorder is released, all three state flags are cleared and
                // the partial MP3 is deleted; the toast goes through handler because this code
                // runs on a worker thread.
                if (audioRecord != null) {
                    audioRecord.release();
                    audioRecord = null;
                }
                isStart = false;
                isRecording = false;
                startRecord = false;
                File file = new File(mp3Path);
                if (file.exists()) {
                    file.delete();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.getInstance().showToast(context, context.getString(R.string.music_record_failed));
                    }
                });

                e.printStackTrace();
            }


            return null;
        }
    }

    public void pauseRecord() {
        isRecording = false;
    }


    public void resetRecord() {
        isRecording = false;
        File file = new File(mp3Path);
        if (file.exists()) {
            file.delete();
        }
    }

    public void stopRecordAndSave() {
        startRecord = false;
        isRecording = false;
        isStart = false;
        // After 200 ms, which gives the loop time to exit, the listener is notified and the
        // encoder is told to stop, but only if isStart is still false, meaning no new recording
        // began in the meantime.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isStart) {
                    enCoderListener.startEncode();
                    mEncodeThread.sendStopMessage();
                }
            }
        }, 200);
    }

    public void stopDecode() {
        mEncodeThread.sendStopMessage();

    }

    public void stopRecord() {
        isRecording = false;
    }


    public void quitOut() {
        //quit the thread in the DataEncodeThread.java
        mEncodeThread.quitout();
    }

    /**
     * 录音结束 调用编码
     */
    class AudioEncoderTask extends AsyncTask<Void, Void, Long> {
        /**
         * Only notifies the listener before execution; its background step returns null and does
         * no work.
         */
        @Override
        protected void onPreExecute() {
            if (enCoderListener != null)
                enCoderListener.startEncode();

        }
        @Override
        protected Long doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
        }
    }


    /**
     * 录音回调
     */
    public interface RecordCallBack {
        /**
         * 录音过程中的错误信息
         *
         * @param error
         */
        void onError(EErrorType error);
    }

    /**
     * 录音过程中的错误类型
     */
    public enum EErrorType {
        AUTHORITY_LIMIT(0), TIME_SHORT(1);
        private int value;

        EErrorType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps 0 to AUTHORITY_LIMIT and 1 to TIME_SHORT; any other value, for example 5, also
         * gives AUTHORITY_LIMIT.
         */
        public static EErrorType getErrorType(int value) {
            return value == AUTHORITY_LIMIT.getValue() ? AUTHORITY_LIMIT : (value == TIME_SHORT.getValue() ? TIME_SHORT : AUTHORITY_LIMIT);
        }
    }
}
