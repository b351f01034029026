/*
 * Declares five music actions, each passed the View that triggered it, and leaves all behaviour to
 * the implementing class.
 */
package com.weltavia.wheat.music.merge.composeaudio.Tool.Interface;

import android.view.View;

/**
 * 将动作集成在此接口，暴露自定义动作机制，使用者可依照项目自定义业务
 */
public interface MusicOperateInterface {

    void goMusicPlayer(View view);

    void playPrevious(View view);

    void playNext(View view);

    void playToggle(View view);

    void collectMusic(View view);


}
