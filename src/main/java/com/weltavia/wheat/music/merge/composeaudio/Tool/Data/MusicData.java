/*
 * Constants numbering player states 0 to 3, in the order reset, preparing, playing, pausing; they
 * can be read without an instance.
 */
package com.weltavia.wheat.music.merge.composeaudio.Tool.Data;

public class MusicData {

    public class MusicPlayerState {
        public final static int reset = 0;
        public final static int preparing = 1;
        public final static int playing = 2;
        public final static int pausing = 3;
    }
}
