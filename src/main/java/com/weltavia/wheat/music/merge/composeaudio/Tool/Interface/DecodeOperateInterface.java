/*
 * A callback for a decode job, reporting success, failure and integer progress.
 */
package com.weltavia.wheat.music.merge.composeaudio.Tool.Interface;

public interface DecodeOperateInterface {


    void decodeSuccess();

    void decodeFail();

    void updateDecodeProgress(int decodeProgress);

}
