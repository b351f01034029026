/*
 * Downloads one voice file in the background into the voice cache directory, named after the last
 * path segment of its url, and then removes itself from its MessageService's task map.
 */
package com.weltavia.wheat.service;

import android.os.AsyncTask;
import android.util.Log;

import com.albetia.utils.tools.ImageUtils;
import com.weltavia.wheat.constant.ConstantParam;

import java.io.File;

public class VoiceDownLoadTask extends AsyncTask<String, Integer, String> {
    private String url;
    private String key;
    private MessageService service;

    public VoiceDownLoadTask(MessageService service, String url, String key) {
        this.service=service;
        this.url = url;
        this.key = key;
    }

    @Override
    protected String doInBackground(String... params) {

        // For a url ending "voice/abc.amr" the cache file is VOICE_CACHE_DIR + "abc.amr"; if that
        // file already exists, the download is skipped.
        String[] split = url.split("/");
        File file = new File(ConstantParam.VOICE_CACHE_DIR + split[split.length - 1]);
        if (!file.exists()){
            Log.i("robinkay","下载语音的地址是==="+url);
            Log.i("robinkay","保存的地址是==="+ConstantParam.VOICE_CACHE_DIR+split[split.length - 1]);
            ImageUtils.downloadImage(url, ConstantParam.VOICE_CACHE_DIR + split[split.length - 1]);
            Log.i("robinkay","下载完成==="+ConstantParam.VOICE_CACHE_DIR+split[split.length - 1]);
        }

        // This runs while the task is still RUNNING, so the removal also cancels the task, then
        // frees its softID for new requests.
        service.removeVoiceBaseTask(key);

        return null;
    }

}
