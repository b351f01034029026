/*
 * Downloads the audio file of one song and shows its progress. onCreate reads the song id and
 * binds the loading views, then runs a background lookup of the song info. When that lookup yields
 * a SongModel, startDownload fetches its file URL with OkHttp into a folder on external storage.
 * The OkHttp callbacks run off the main thread, so they report progress, success and failure to
 * the main-thread handler as messages tagged with the three codes. The handler then updates the
 * progress bar, the text and the loading panel.
 */
package com.weltavia.wheat;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weltavia.wheat.data.MusicDataManager;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.SongModel;
import com.weltavia.wheat.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadAndSingMusicActivity extends FragmentActivity {


    View loaddingLl;
    ProgressBar downloadProgress;

    TextView loadTextTv;

    String songId;



    /**
     * Message codes shared by the download callback, which sends them, and the handler, which
     * branches on them.
     */
    private final static int DOWNLOAD_PROGRESS = 1;
    private final static int DOWNLOAD_SUCCESS = 2;
    private final static int DOWNLOAD_ERROR = 3;

    /**
     * Target folder for downloaded songs; the file name taken from the last URL segment is
     * appended to it.
     */
    private static final String FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wheat/songs";

    /**
     * Runs on the main thread and is the only place download messages reach the views; each
     * message carries its numbers in its Bundle under "current" and "max".
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            int arg = msg.what;
            if (arg == DOWNLOAD_PROGRESS) {
                long downSize = data.getLong("current");
                long maxSize = data.getLong("max");
                float percent = 0;
                if (maxSize <= 0) {
                    percent = 0;
                } else if(downSize / maxSize  != 1) {
                    percent =  downSize * 0.1f / (maxSize * 0.1f);
                }else {
                    percent = 1;
                }
                int progress = (int) (100 * percent);
                downloadProgress.setProgress(progress);
                loadTextTv.setText(String.format(getString(R.string.music_loadding), progress + "%"));
                Log.i("aaa", "progress: "+progress);

            } else if (arg == DOWNLOAD_SUCCESS) {
                downloadProgress.setProgress(100);
                loadTextTv.setText(String.format(getString(R.string.music_loadding), "100%"));
                // The panel is hidden once the file is complete; this message arrives one second
                // after the last byte is written.
                loaddingLl.setVisibility(View.GONE);
            } else if (arg == DOWNLOAD_ERROR) {
                loaddingLl.setVisibility(View.GONE);
                Toast.makeText(DownloadAndSingMusicActivity.this, R.string.loadding_fail, Toast.LENGTH_SHORT).show();
            }

        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_and_sing_music_activity_layout);

        songId = getIntent().getStringExtra("song_id");

        // initView must run before loadSongInfo so the views the handler writes to are set before
        // any download message can arrive.
        initView();
        loadSongInfo();
    }

    private void initView() {
        loadTextTv = (TextView) findViewById(R.id.download_text);
        downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        loaddingLl = findViewById(R.id.download_ll);

    }

    /**
     * 加载歌曲信息
     */
    private void loadSongInfo() {
        // The song lookup runs in doInBackground off the main thread; onPostExecute then starts
        // the download on the main thread.
        new AsyncTask<Void,Void,SongModel>(){

            @Override
            protected SongModel doInBackground(Void... params) {
                SongModel songInfo = null;
                ParseModel parseModel = MusicDataManager.getMusicInfo(songId);
                if (parseModel != null){
                    // Only a result code of "200" is parsed. Any other code, or a null result,
                    // leaves songInfo null, so no download starts and the loading panel stays
                    // visible.
                    if ("200".equals(parseModel.getCode())){
                        String songInfoStr = parseModel.getResult();
                        Gson gson = new Gson();
                        songInfo = gson.fromJson(songInfoStr,SongModel.class);
                    }
                }

                return songInfo;
            }

            @Override
            protected void onPostExecute(SongModel songModel) {
                if (songModel != null){
                    String fileUrl = songModel.getFile();
                    startDownload(fileUrl,FILE_PATH);
                }
            }
        }.execute();
    }


    /**
     * description: 下载
     *
     * @param url      下载连接
     * @param filePath 储存下载文件的SDCard目录
     */
    private void startDownload(final String url, final String filePath) {
        //下载函数
        String filename = null;
        //获取文件名
        if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            ToastUtils.getInstance().showToast(this, R.string.music_download_no_sdcard);
            return;
        }
        // The file name is the text after the last "/" in the URL; for example, ".../abc.mp3"
        // gives "abc.mp3".
        String[] str = url.split("/");
        if (str == null || str.length < 1) {
            return;
        }
        // An existing entry at the folder path is removed when delete succeeds, then mkdirs
        // creates the folder chain before the file stream is opened.
        File emptyFile = new File(filePath);
        if (emptyFile.exists()) {
            emptyFile.delete();
        }
        emptyFile.mkdirs();
        filename = str[str.length - 1];
        final String filePath1 = filePath + "/" + filename;
        final File file = new File(filePath1);
        final String finalFilename = filename;
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        Request request = new Request.Builder().url(url).build();
        // enqueue returns at once; both callbacks run on an OkHttp worker thread, so every UI
        // change goes through the handler.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("luoxiao","下载失败");
                // Gives the same UI result as a DOWNLOAD_ERROR message: the panel is hidden and
                // the failure toast is shown.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loaddingLl.setVisibility(View.GONE);
                        Toast.makeText(DownloadAndSingMusicActivity.this, R.string.loadding_fail, Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                long total = 0, sum = 0;
                // Only status 200 writes a file. Any other status reports a download error.
                if (response != null && response.code() == 200) {
                    try {
                        is = response.body().byteStream();
                        fos = new FileOutputStream(file);
                        // contentLength is -1 when the server sends no length, and the handler
                        // shows that as 0 percent.
                        total = response.body().contentLength();
                        long curTime = System.currentTimeMillis();
                        long preTime = curTime;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            long nowTime = System.currentTimeMillis();
                            // report progress at most once per second
                            if (nowTime - preTime > 1000) {
                                preTime = nowTime;
                                // Progress messages carry the running byte count and the total;
                                // the handler reads only "current" and "max".
                                Message msg = handler.obtainMessage();
                                msg.what = DOWNLOAD_PROGRESS;
                                Bundle bundle = msg.getData();
                                bundle.putString("file", filePath1);
                                bundle.putLong("max", total);
                                bundle.putLong("current", sum);
                                bundle.putString("name", finalFilename);
                                handler.sendMessage(msg);
                            }

                        }
                        Message msg = handler.obtainMessage();
                        msg.what = DOWNLOAD_SUCCESS;
                        Bundle bundle = msg.getData();
                        bundle.putString("file", filePath1);
                        bundle.putLong("max", total);
                        bundle.putLong("current", sum);
                        bundle.putString("url", url);
                        // Sent with a one-second delay, before flush; the handler then shows 100
                        // percent and hides the panel.
                        handler.sendMessageDelayed(msg, 1000);
                        fos.flush();
                    } catch (Exception e) {
                        Log.i("luoxiao", "message: "+e.getMessage());
                        // An error is reported only when no bytes arrived or the count differs
                        // from the length. For example, an exception after all 1024000 of 1024000
                        // bytes were written sends no message.
                        if (sum == 0 || sum != total) {
                            Message msg = handler.obtainMessage();
                            Bundle bundle = msg.getData();
                            msg.what = DOWNLOAD_ERROR;
                            handler.sendMessage(msg);

                        }
                    } finally {
                        // Both streams are closed here whether the copy finished or threw.
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    }
                } else if (response != null) {
                    // The unread body is closed before the error is reported.
                    response.body().close();
                    handler.sendEmptyMessage(DOWNLOAD_ERROR);
                }
            }
        });
    }
}
