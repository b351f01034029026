// Stand-in for the customised LAME recorder library's com.czt.mp3recorder.DataEncodeThread: a
// HandlerThread that takes the PCM buffers read from AudioRecord, encodes them to MP3 with
// LameUtil and appends the frames to the output file. After a stop message it encodes what is
// left, writes the last frames, closes the file and tells the EncordListener (on the main thread);
// the thread itself keeps running, setOutput opens a new file for the next take, quitout ends it.
// setOutput with the file that is still open keeps appending to it (a paused take goes on).
package com.czt.mp3recorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.czt.mp3recorder.util.EncordListener;
import com.czt.mp3recorder.util.LameUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DataEncodeThread extends HandlerThread implements AudioRecord.OnRecordPositionUpdateListener {
    private static final String TAG = "DataEncodeThread";
    private static final int PROCESS_DATA = 1;
    private static final int PROCESS_STOP = 2;

    private final Object lock = new Object();
    private final List<short[]> tasks = new ArrayList<short[]>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private EncodeHandler handler;
    private FileOutputStream os;
    private File currentFile;
    private byte[] mp3Buffer;
    private EncordListener encordListener;

    /**
     * @param file       the MP3 file to write (replaced if it exists)
     * @param bufferSize the number of samples of one PCM buffer
     */
    public DataEncodeThread(File file, int bufferSize) throws FileNotFoundException {
        super(TAG);
        this.os = new FileOutputStream(file);
        this.currentFile = file.getAbsoluteFile();
        this.mp3Buffer = new byte[(int) (7200 + (bufferSize * 2 * 1.25))];
    }

    /**
     * Writes the next data to this file: a new file (replacing an old one) unless it is the file
     * that is still open, which is then continued.
     */
    public void setOutput(File file) throws FileNotFoundException {
        synchronized (lock) {
            File target = file.getAbsoluteFile();
            if (os != null && target.equals(currentFile)) {
                return;
            }
            FileOutputStream next = new FileOutputStream(target);
            closeQuietly(os);
            os = next;
            currentFile = target;
        }
    }

    public void setEncordListener(EncordListener listener) {
        this.encordListener = listener;
    }

    @Override
    public synchronized void start() {
        super.start();
        handler = new EncodeHandler(getLooper(), this);
    }

    public Handler getHandler() {
        if (handler == null) {
            throw new IllegalStateException("start the thread first");
        }
        return handler;
    }

    /**
     * Queues readSize samples of data (copied) for encoding.
     */
    public void addTask(short[] data, int readSize) {
        if (data == null || readSize <= 0) {
            return;
        }
        short[] copy = new short[Math.min(readSize, data.length)];
        System.arraycopy(data, 0, copy, 0, copy.length);
        synchronized (lock) {
            tasks.add(copy);
        }
        if (handler != null) {
            handler.sendEmptyMessage(PROCESS_DATA);
        }
    }

    /**
     * Encodes what is queued, finishes the MP3 file and reports to the listener.
     */
    public void sendStopMessage() {
        getHandler().sendEmptyMessage(PROCESS_STOP);
    }

    /**
     * Ends the thread once the queued messages are handled.
     */
    public void quitout() {
        quitSafely();
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        processData();
    }

    /**
     * Encodes one queued buffer.
     *
     * @return the number of samples encoded, 0 when nothing was queued
     */
    private int processData() {
        synchronized (lock) {
            if (tasks.isEmpty()) {
                return 0;
            }
            short[] buffer = tasks.remove(0);
            int readSize = buffer.length;
            if (mp3Buffer.length < 7200 + readSize * 2 * 1.25) {
                mp3Buffer = new byte[(int) (7200 + readSize * 2 * 1.25)];
            }
            int encodedSize = LameUtil.encode(buffer, buffer, readSize, mp3Buffer);
            if (encodedSize > 0 && os != null) {
                try {
                    os.write(mp3Buffer, 0, encodedSize);
                } catch (IOException e) {
                    Log.e(TAG, "write failed", e);
                }
            }
            return readSize;
        }
    }

    private void flushAndRelease() {
        boolean written = false;
        synchronized (lock) {
            int flushResult = LameUtil.flush(mp3Buffer);
            if (os != null) {
                try {
                    if (flushResult > 0) {
                        os.write(mp3Buffer, 0, flushResult);
                    }
                    os.flush();
                    written = true;
                } catch (IOException e) {
                    Log.e(TAG, "flush failed", e);
                } finally {
                    closeQuietly(os);
                    os = null;
                }
            }
        }
        final boolean success = written;
        final EncordListener listener = encordListener;
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.endEncode();
                    if (success) {
                        listener.encodeSuccess();
                    }
                }
            });
        }
    }

    private static void closeQuietly(FileOutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static class EncodeHandler extends Handler {
        private final DataEncodeThread thread;

        EncodeHandler(Looper looper, DataEncodeThread thread) {
            super(looper);
            this.thread = thread;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PROCESS_DATA) {
                thread.processData();
            } else if (msg.what == PROCESS_STOP) {
                removeMessages(PROCESS_DATA);
                while (thread.processData() > 0) {
                    // drain the queue
                }
                thread.flushAndRelease();
            }
        }
    }
}
