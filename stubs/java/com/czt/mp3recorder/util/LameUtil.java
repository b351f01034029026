// Stand-in for the LAME recorder library's com.czt.mp3recorder.util.LameUtil (JNI to libmp3lame).
// Encodes for real with the pure-Java LAME port de.sciss:jump3r: 16-bit PCM in, MP3 frames out.
package com.czt.mp3recorder.util;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

public class LameUtil {
    private static LameEncoder encoder;
    private static int inSampleRate;
    private static int inChannel;
    private static int outSampleRate;
    private static int outBitrate;
    private static int quality;
    private static boolean configured;

    /**
     * Sets up the encoder.
     *
     * @param inSampleRate  sample rate of the PCM handed to encode
     * @param inChannel     1 (mono) or 2 (stereo) input channels
     * @param outSampleRate sample rate of the MP3
     * @param outBitrate    MP3 bit rate in kbps
     * @param quality       LAME quality 0 (best) .. 9 (fastest)
     */
    public static synchronized void init(int inSampleRate, int inChannel, int outSampleRate,
                                         int outBitrate, int quality) {
        close();
        LameUtil.inSampleRate = inSampleRate;
        LameUtil.inChannel = inChannel < 2 ? 1 : 2;
        LameUtil.outSampleRate = outSampleRate;
        LameUtil.outBitrate = outBitrate;
        LameUtil.quality = quality;
        configured = true;
    }

    /**
     * Encodes samples 16-bit PCM frames. For mono input only left is read.
     *
     * @return the number of MP3 bytes written to mp3buf
     */
    public static synchronized int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        LameEncoder e = encoder();
        if (e == null || samples <= 0) {
            return 0;
        }
        byte[] pcm = new byte[samples * 2 * inChannel];
        int j = 0;
        for (int i = 0; i < samples; i++) {
            short l = left[i];
            pcm[j++] = (byte) l;
            pcm[j++] = (byte) (l >> 8);
            if (inChannel == 2) {
                short r = right != null ? right[i] : l;
                pcm[j++] = (byte) r;
                pcm[j++] = (byte) (r >> 8);
            }
        }
        int chunk = Math.max(e.getPCMBufferSize() - e.getPCMBufferSize() % (2 * inChannel), 2 * inChannel);
        byte[] out = new byte[Math.max(e.getMP3BufferSize(), 7200 + chunk * 2)];
        int written = 0;
        for (int off = 0; off < pcm.length; off += chunk) {
            int len = Math.min(chunk, pcm.length - off);
            int n = e.encodeBuffer(pcm, off, len, out);
            if (n > 0) {
                if (written + n > mp3buf.length) {
                    return -1; // mp3buf too small, as LAME reports it
                }
                System.arraycopy(out, 0, mp3buf, written, n);
                written += n;
            }
        }
        return written;
    }

    /**
     * Writes the encoder's last frames; the next encode starts a new stream.
     *
     * @return the number of MP3 bytes written to mp3buf
     */
    public static synchronized int flush(byte[] mp3buf) {
        if (encoder == null) {
            return 0;
        }
        byte[] out = new byte[Math.max(encoder.getMP3BufferSize(), 7200)];
        int n = encoder.encodeFinish(out);
        encoder.close();
        encoder = null;
        if (n <= 0) {
            return 0;
        }
        n = Math.min(n, mp3buf.length);
        System.arraycopy(out, 0, mp3buf, 0, n);
        return n;
    }

    public static synchronized void close() {
        if (encoder != null) {
            encoder.close();
            encoder = null;
        }
    }

    private static LameEncoder encoder() {
        if (encoder == null && configured) {
            AudioFormat source = new AudioFormat(inSampleRate, 16, inChannel, true, false);
            Map<String, Object> props = new HashMap<String, Object>();
            props.put(LameEncoder.P_BITRATE, String.valueOf(outBitrate));
            props.put(LameEncoder.P_QUALITY, qualityName(quality));
            props.put(LameEncoder.P_CHMODE, inChannel == 1 ? "MONO" : "STEREO");
            props.put(LameEncoder.P_VBR, "false");
            AudioFormat target = new AudioFormat(LameEncoder.MPEG1L3, outSampleRate,
                    AudioSystem.NOT_SPECIFIED, inChannel, AudioSystem.NOT_SPECIFIED,
                    AudioSystem.NOT_SPECIFIED, false, props);
            encoder = new LameEncoder(source, target);
        }
        return encoder;
    }

    private static String qualityName(int q) {
        if (q >= 9) {
            return "lowest";
        } else if (q >= 7) {
            return "low";
        } else if (q >= 5) {
            return "middle";
        } else if (q >= 2) {
            return "high";
        }
        return "highest";
    }
}
