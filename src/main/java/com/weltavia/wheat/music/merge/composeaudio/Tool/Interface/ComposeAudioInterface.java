/*
 * A callback for a compose job: success, failure and integer progress updates.
 */
package com.weltavia.wheat.music.merge.composeaudio.Tool.Interface;

public interface ComposeAudioInterface {


    void composeSuccess();

    void composeFail();

    void updateComposeProgress(int progress);


}
