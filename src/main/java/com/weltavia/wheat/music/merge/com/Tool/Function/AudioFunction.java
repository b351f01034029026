package com.weltavia.wheat.music.merge.com.Tool.Function;

import android.util.Log;

import com.weltavia.wheat.music.merge.composeaudio.Tool.Interface.ComposeAudioInterface;
import com.weltavia.wheat.music.merge.composeaudio.Tool.Interface.DecodeOperateInterface;

import de.sciss.jump3r.lowlevel.LameEncoder;
import de.sciss.jump3r.mp3.MP3Data;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

/**
 * 音频处理: MP3 解码成 PCM, 两段 PCM 混音后编码成 MP3 (jump3r, pure Java).
 * <p>
 * Every PCM file made or read here has one format: 44100 Hz, 16 bit signed little-endian, two
 * channels (4 bytes per frame). Mono sources are copied to both channels and other sample
 * rates are resampled, so a recording and an accompaniment line up sample for sample.
 * <p>
 * Both jobs run on their own thread and report through the given listener, from that thread;
 * progress runs from 0 to 100.
 */
public class AudioFunction {

    private static final String TAG = "AudioFunction";

    public static final int SAMPLE_RATE = 44100;
    public static final int CHANNELS = 2;
    /** Bytes per frame: 2 channels of 16 bit. */
    public static final int FRAME_SIZE = 2 * CHANNELS;
    /** Bit rate of the composed MP3, kbit/s. */
    private static final int COMPOSE_BITRATE = 128;

    private AudioFunction() {
    }

    /**
     * 解码: decodes the MP3 file musicFileUrl (a local path) into the PCM file decodeFileUrl,
     * keeping only the part from startSecond to endSecond. A source shorter than endSecond simply
     * ends early. Fails when the source can't be read or holds no MP3 audio in that part.
     */
    public static void DecodeMusicFile(final String musicFileUrl, final String decodeFileUrl,
                                       final int startSecond, final int endSecond,
                                       final DecodeOperateInterface decodeOperateInterface) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success;
                try {
                    success = decodeMusicFile(musicFileUrl, decodeFileUrl, startSecond, endSecond,
                            decodeOperateInterface);
                } catch (Exception e) {
                    Log.e(TAG, "decode failed: " + musicFileUrl, e);
                    success = false;
                }
                if (decodeOperateInterface == null) {
                    return;
                }
                if (success) {
                    decodeOperateInterface.decodeSuccess();
                } else {
                    decodeOperateInterface.decodeFail();
                }
            }
        }, "AudioFunction-decode").start();
    }

    private static boolean decodeMusicFile(String musicFileUrl, String decodeFileUrl, int startSecond,
                                           int endSecond, DecodeOperateInterface listener) throws IOException {
        File source = new File(musicFileUrl);
        if (!source.isFile() || endSecond <= startSecond) {
            Log.e(TAG, "nothing to decode: " + musicFileUrl + " " + startSecond + "-" + endSecond);
            return false;
        }
        File target = new File(decodeFileUrl);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        long skipFrames = (long) startSecond * SAMPLE_RATE;
        long wantFrames = (long) (endSecond - startSecond) * SAMPLE_RATE;

        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        intf.setModules(new VBRTag(), common);
        mpg.setModules(intf, common);
        MPGLib.mpstr_tag mp = mpg.hip_decode_init();
        MP3Data mp3Data = new MP3Data();

        short[] left = new short[1152 * 2];
        short[] right = new short[1152 * 2];
        byte[] inBuffer = new byte[4096];
        PcmSink sink = new PcmSink(skipFrames, wantFrames, listener);

        InputStream in = new BufferedInputStream(new FileInputStream(source));
        try {
            sink.open(target);
            int read;
            while (!sink.done && (read = in.read(inBuffer)) > 0) {
                int samples = mpg.hip_decode1_headers(mp, inBuffer, read, left, right, mp3Data);
                // One call decodes at most one frame; calls with no new input take the rest.
                while (samples > 0 && !sink.done) {
                    sink.write(left, right, samples, mp3Data);
                    samples = mpg.hip_decode1_headers(mp, inBuffer, 0, left, right, mp3Data);
                }
                if (samples < 0) {
                    Log.e(TAG, "bad mp3 data in " + musicFileUrl);
                    return false;
                }
            }
            // End of file: frames may still wait in the decoder (a header-only frame gives 0).
            int idle = 0;
            while (!sink.done && idle < 2) {
                int samples = mpg.hip_decode1_headers(mp, inBuffer, 0, left, right, mp3Data);
                if (samples > 0) {
                    sink.write(left, right, samples, mp3Data);
                    idle = 0;
                } else if (samples == 0) {
                    idle++;
                } else {
                    break;
                }
            }
        } finally {
            mpg.hip_decode_exit(mp);
            closeQuietly(in);
            sink.close();
        }
        if (sink.writtenFrames == 0) {
            Log.e(TAG, "no audio decoded from " + musicFileUrl);
            return false;
        }
        if (listener != null && sink.lastProgress != 100) {
            listener.updateDecodeProgress(100);
        }
        return true;
    }

    /**
     * Takes decoded frames, brings them to 44100 Hz stereo, drops the ones before the start and
     * writes the rest to the PCM file until the wanted length is reached.
     */
    private static final class PcmSink {
        private final long skipFrames;
        private final long wantFrames;
        private final DecodeOperateInterface listener;
        private final byte[] outBuffer = new byte[4096 * FRAME_SIZE];
        private OutputStream out;
        private Resampler resampler;
        private long seenFrames;
        long writtenFrames;
        int lastProgress = -1;
        boolean done;

        PcmSink(long skipFrames, long wantFrames, DecodeOperateInterface listener) {
            this.skipFrames = skipFrames;
            this.wantFrames = wantFrames;
            this.listener = listener;
        }

        void open(File target) throws IOException {
            out = new BufferedOutputStream(new FileOutputStream(target));
        }

        void write(short[] left, short[] right, int samples, MP3Data mp3Data) throws IOException {
            if (resampler == null) {
                resampler = new Resampler(mp3Data.samplerate);
            }
            boolean stereo = mp3Data.stereo == 2;
            int outLength = 0;
            for (int i = 0; i < samples && !done; i++) {
                int l = left[i];
                int r = stereo ? right[i] : l;
                int produced = resampler.push(l, r);
                for (int k = 0; k < produced; k++) {
                    if (seenFrames++ < skipFrames) {
                        continue;
                    }
                    if (writtenFrames >= wantFrames) {
                        done = true;
                        break;
                    }
                    if (outLength + FRAME_SIZE > outBuffer.length) {
                        out.write(outBuffer, 0, outLength);
                        outLength = 0;
                    }
                    outLength = putFrame(outBuffer, outLength, resampler.outLeft[k], resampler.outRight[k]);
                    writtenFrames++;
                }
            }
            out.write(outBuffer, 0, outLength);
            int progress = (int) (writtenFrames * 100 / wantFrames);
            if (listener != null && progress != lastProgress) {
                lastProgress = progress;
                listener.updateDecodeProgress(progress);
            }
        }

        void close() throws IOException {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * 合成: mixes two PCM files (made by DecodeMusicFile) and encodes the mix as an MP3 at
     * composeFilePath.
     *
     * @param audioFilePath        first PCM, e.g. the voice
     * @param audioFilePath2       second PCM, e.g. the accompaniment
     * @param deleteSource         delete both PCM files once the MP3 is written
     * @param audioWeight          share of the first audio in the mix
     * @param audioWeight2         share of the second audio; the two shares are scaled to add
     *                             up to 1, so the mix never clips (0.12 and 0.12 give half each)
     * @param audioOffset          bytes by which the first audio is moved against the second:
     *                             negative drops that many of its leading bytes (it starts
     *                             earlier), positive puts that much silence before it. -88200
     *                             is half a second.
     */
    public static void BeginComposeAudio(final String audioFilePath, final String audioFilePath2,
                                         final String composeFilePath, final boolean deleteSource,
                                         final float audioWeight, final float audioWeight2,
                                         final int audioOffset,
                                         final ComposeAudioInterface composeAudioInterface) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success;
                try {
                    success = composeAudio(audioFilePath, audioFilePath2, composeFilePath, audioWeight,
                            audioWeight2, audioOffset, composeAudioInterface);
                } catch (Exception e) {
                    Log.e(TAG, "compose failed: " + composeFilePath, e);
                    success = false;
                }
                if (success && deleteSource) {
                    new File(audioFilePath).delete();
                    new File(audioFilePath2).delete();
                }
                if (!success) {
                    new File(composeFilePath).delete();
                }
                if (composeAudioInterface == null) {
                    return;
                }
                if (success) {
                    composeAudioInterface.composeSuccess();
                } else {
                    composeAudioInterface.composeFail();
                }
            }
        }, "AudioFunction-compose").start();
    }

    private static boolean composeAudio(String audioFilePath, String audioFilePath2, String composeFilePath,
                                        float audioWeight, float audioWeight2, int audioOffset,
                                        ComposeAudioInterface listener) throws IOException {
        File file1 = new File(audioFilePath);
        File file2 = new File(audioFilePath2);
        if (!file1.isFile() || !file2.isFile()) {
            Log.e(TAG, "compose sources missing: " + audioFilePath + ", " + audioFilePath2);
            return false;
        }
        // Offsets are whole frames, so channels never swap.
        long offset = (audioOffset / FRAME_SIZE) * (long) FRAME_SIZE;
        long length1 = file1.length() / FRAME_SIZE * FRAME_SIZE;
        long length2 = file2.length() / FRAME_SIZE * FRAME_SIZE;
        long skip1 = offset < 0 ? Math.min(-offset, length1) : 0;
        long silence1 = offset > 0 ? offset : 0;
        long total = Math.max(silence1 + length1 - skip1, length2);
        if (total <= 0) {
            return false;
        }

        float gain1 = 0f;
        float gain2 = 0f;
        float sum = Math.max(0f, audioWeight) + Math.max(0f, audioWeight2);
        if (sum > 0f) {
            gain1 = Math.max(0f, audioWeight) / sum;
            gain2 = Math.max(0f, audioWeight2) / sum;
        }

        File target = new File(composeFilePath);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        AudioFormat format = new AudioFormat(SAMPLE_RATE, 16, CHANNELS, true, false);
        LameEncoder encoder = new LameEncoder(format, COMPOSE_BITRATE, LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                LameEncoder.QUALITY_MIDDLE, false);
        int chunk = encoder.getPCMBufferSize() / FRAME_SIZE * FRAME_SIZE;
        byte[] pcm1 = new byte[chunk];
        byte[] pcm2 = new byte[chunk];
        byte[] mix = new byte[chunk];
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];

        InputStream in1 = null;
        InputStream in2 = null;
        OutputStream out = null;
        try {
            in1 = new BufferedInputStream(new FileInputStream(file1));
            in2 = new BufferedInputStream(new FileInputStream(file2));
            out = new BufferedOutputStream(new FileOutputStream(target));
            skipFully(in1, skip1);
            long position = 0;
            int lastProgress = -1;
            while (position < total) {
                int length = (int) Math.min(chunk, total - position);
                // First audio: silence until silence1, then its data.
                int silent = (int) Math.max(0, Math.min(length, silence1 - position));
                java.util.Arrays.fill(pcm1, 0, silent, (byte) 0);
                int got1 = readFully(in1, pcm1, silent, length - silent);
                java.util.Arrays.fill(pcm1, silent + got1, length, (byte) 0);
                int got2 = readFully(in2, pcm2, 0, length);
                java.util.Arrays.fill(pcm2, got2, length, (byte) 0);

                for (int i = 0; i < length; i += 2) {
                    int s1 = (short) ((pcm1[i] & 0xff) | (pcm1[i + 1] << 8));
                    int s2 = (short) ((pcm2[i] & 0xff) | (pcm2[i + 1] << 8));
                    int m = Math.round(s1 * gain1 + s2 * gain2);
                    if (m > Short.MAX_VALUE) {
                        m = Short.MAX_VALUE;
                    } else if (m < Short.MIN_VALUE) {
                        m = Short.MIN_VALUE;
                    }
                    mix[i] = (byte) m;
                    mix[i + 1] = (byte) (m >> 8);
                }
                int encoded = encoder.encodeBuffer(mix, 0, length, mp3);
                if (encoded > 0) {
                    out.write(mp3, 0, encoded);
                }
                position += length;
                int progress = (int) (position * 100 / total);
                if (listener != null && progress != lastProgress) {
                    lastProgress = progress;
                    listener.updateComposeProgress(progress);
                }
            }
            int encoded = encoder.encodeFinish(mp3);
            if (encoded > 0) {
                out.write(mp3, 0, encoded);
            }
        } finally {
            encoder.close();
            closeQuietly(in1);
            closeQuietly(in2);
            if (out != null) {
                out.close();
            }
        }
        return true;
    }

    private static int putFrame(byte[] buffer, int offset, int left, int right) {
        buffer[offset] = (byte) left;
        buffer[offset + 1] = (byte) (left >> 8);
        buffer[offset + 2] = (byte) right;
        buffer[offset + 3] = (byte) (right >> 8);
        return offset + FRAME_SIZE;
    }

    private static int readFully(InputStream in, byte[] buffer, int offset, int length) throws IOException {
        int total = 0;
        while (total < length) {
            int read = in.read(buffer, offset + total, length - total);
            if (read < 0) {
                break;
            }
            total += read;
        }
        return total;
    }

    private static void skipFully(InputStream in, long bytes) throws IOException {
        while (bytes > 0) {
            long skipped = in.skip(bytes);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    return;
                }
                skipped = 1;
            }
            bytes -= skipped;
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do
        }
    }

    /**
     * Linear-interpolation resampler from the source rate to SAMPLE_RATE, one stereo frame in
     * at a time. Each push leaves its output frames in outLeft/outRight and returns how many.
     */
    private static final class Resampler {
        private final double step;
        /** Position of the next output frame, in input frames. */
        private double position = 0;
        private long inputIndex = -1;
        private int previousLeft;
        private int previousRight;
        final int[] outLeft = new int[16];
        final int[] outRight = new int[16];

        Resampler(int sourceRate) {
            // Rates the decoder does not report are taken as SAMPLE_RATE.
            step = sourceRate > 0 ? (double) sourceRate / SAMPLE_RATE : 1.0;
        }

        int push(int left, int right) {
            inputIndex++;
            if (inputIndex == 0) {
                previousLeft = left;
                previousRight = right;
            }
            int count = 0;
            // Output frames that fall between the previous input frame and this one.
            while (position <= inputIndex && count < outLeft.length) {
                double fraction = position - (inputIndex - 1);
                if (inputIndex == 0 || fraction >= 1.0) {
                    outLeft[count] = left;
                    outRight[count] = right;
                } else {
                    outLeft[count] = (int) Math.round(previousLeft + (left - previousLeft) * fraction);
                    outRight[count] = (int) Math.round(previousRight + (right - previousRight) * fraction);
                }
                count++;
                position += step;
            }
            previousLeft = left;
            previousRight = right;
            return count;
        }
    }
}
