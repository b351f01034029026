/*
 * A callback for voice playback, notified on start, on finish or on failure.
 */
package com.weltavia.wheat.music.merge.composeaudio.Tool.Interface;

public interface VoicePlayerInterface {


    void playVoiceBegin();

    void playVoiceFinish();

    void playVoiceFail();


}
