// Stand-in for the customised LAME recorder library (com.czt.mp3recorder): the encoder's listener.
package com.czt.mp3recorder.util;

public interface EncordListener {
    /** Encoding of the recorded PCM is about to finish (called by the app itself). */
    void startEncode();

    /** The last data has been encoded and the MP3 file is closed. */
    void endEncode();

    /** The MP3 file is complete and can be used. */
    void encodeSuccess();
}
