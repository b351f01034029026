/*
 * A callback for voice recording: start, finish, failure, time updates as an int pastSecond and a
 * long mileSecond, and resume, give-up and pre-give-up events.
 */
package com.weltavia.wheat.music.merge.composeaudio.Tool.Interface;

public interface VoiceRecorderOperateInterface {


    void recordVoiceBegin();

    void recordVoiceFinish();

    void recordVoiceFail();

    void recordVoiceStateChanged(int pastSecond, long mileSecond);//录音时间变化的返回


    void recoverRecordVoice();//恢复录音

    void giveUpRecordVoice();//放弃录音

    void prepareGiveUpRecordVoice();//准备放弃录音

}
