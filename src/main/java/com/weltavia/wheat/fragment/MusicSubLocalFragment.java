/*
 * Lists local recordings and uploads a chosen one to OSS object storage, then reports its address.
 * getData scans the record folder for mp3 files, keeps those whose base name has RecordInfo JSON
 * saved in MusicSp, deletes the rest and sorts the kept ones newest first for MyAdapter. An upload
 * starts from a row button or setUpData, and both set currentFile and pass a login check. updata
 * reloads the RecordInfo, upDataFileSite fetches temporary credentials, and
 * asyncPutObjectFromLocalFile sends the file and registers its URL. The task field holds the
 * running upload, so only one upload starts at a time and the cancel button can stop it.
 */
package com.weltavia.wheat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.albetia.utils.ui.frag.HHBaseDataFragment;
import com.weltavia.wheat.R;
import com.weltavia.wheat.activity.LocalPlayerActivity;
import com.weltavia.wheat.activity.LoginActivity;
import com.weltavia.wheat.activity.MainActivity;
import com.weltavia.wheat.activity.RecordSearchActivity;
import com.weltavia.wheat.data.MusicDataManager;
import com.weltavia.wheat.model.OssModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.RecordInfo;
import com.weltavia.wheat.music.utils.MusicSp;
import com.weltavia.wheat.utils.MD5Utils;
import com.weltavia.wheat.utils.ToastUtils;
import com.weltavia.wheat.utils.UserInfoUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import okhttp3.MediaType;

/**
 * 描述：本地录音
 */
public class MusicSubLocalFragment extends HHBaseDataFragment {
    /**
     * Folder scanned by getData; recordings are matched to their saved info by file name without
     * the four-character extension.
     */
    public static final String STORAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wheat/record";
    public static final String MUSIC_STORAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wheat/music";

    private ListView lv_list;
    private RelativeLayout rl_no_data;

    MyAdapter adapter;

    /**
     * Upload panel: the bar, the percentage label and the container shown while an upload runs.
     */
    ProgressBar pb;
    TextView progressTv;
    View progerssLl;


    /**
     * Recordings shown by MyAdapter; getData rebuilds this list, and it shrinks when an upload is
     * registered.
     */
    List<File> files = new ArrayList<>();
    /**
     * Bound to the thread that creates the fragment; upload callbacks post view updates through
     * it.
     */
    Handler okHandler = new Handler();
    String endpoint = "oss-cn-hangzhou.aliyuncs.com";
    String bucketName = "example-record-bucket";
    /**
     * Object-key prefix; the user ID and a hash of the file name are appended in
     * asyncPutObjectFromLocalFile and in the URL sent on success.
     */
    String objectKey = "KTV/Record/";

    SimpleDateFormat sf = new SimpleDateFormat("mm:ss");
    private static final MediaType MEDIA_OBJECT_STREAM = MediaType.parse("application/octet-stream");
    /**
     * RecordInfo of the last file passed to initData; updata reads it straight after calling
     * initData.
     */
    RecordInfo info = null;
    Gson gson;
    /**
     * File awaiting upload, kept in a field so onActivityResult can resume the upload after login.
     */
    File currentFile;
    /**
     * Latest upload; updata starts a new one only when this is null, completed or canceled.
     */
    OSSAsyncTask task;

    @Override
    protected void initListeners() {
        // Opens the player for the tapped recording, passing its absolute path in the path extra;
        // row positions map directly to indices in files.
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, LocalPlayerActivity.class);
                intent.putExtra("path", files.get(position).getAbsolutePath());
                startActivity(intent);
            }
        });
    }

    /**
     * 本地 三级界面 传入地址直接显示点击上传按钮
     */
    public void setUpData(String path) {
        // Rescans the folder first, so the list and the empty-state views match the folder before
        // the upload starts.
        getData();
        initData(path);
        currentFile = new File(path);
        if (!UserInfoUtils.isLogin(getActivity())) {
            Intent i = new Intent(getActivity(), LoginActivity.class);
            i.putExtra("close", false);
            // Request code 2 is matched in onActivityResult, which calls updata once login returns
            // RESULT_OK.
            startActivityForResult(i, 2);
        } else {
            updata();
        }
    }

    private void initData(String path) {
        File file = new File(path);
        // Drops the last four characters, the extension such as .mp3, to get the key under which
        // RecordInfo is stored: a.mp3 gives a.
        String name = file.getName().substring(0, file.getName().length() - 4);
        String recordInfoString = MusicSp.getStringSp(getActivity(), name);
        // The Gson instance is created lazily and shared with the adapter.
        if (!TextUtils.isEmpty(recordInfoString)) {
            if (gson == null) {
                gson = new Gson();
            }
        }

        try {
            info = gson.fromJson(recordInfoString, RecordInfo.class);
        } catch (Exception e) {
        }
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initView(LayoutInflater layoutInflater, Bundle bundle) {
        View view = View.inflate(context, R.layout.fragment_music_sub_local, null);
        lv_list = (ListView) view.findViewById(R.id.lv_list);
        rl_no_data = (RelativeLayout) view.findViewById(R.id.rl_no_data);
        addViewToContainer(view);
        topBaseLayout.setVisibility(View.GONE);
        // getData calls notifyDataSetChanged on this adapter and sets visibility on lv_list and
        // rl_no_data, so initView must run before onResume or setUpData.
        adapter = new MyAdapter();
        lv_list.setAdapter(adapter);

        view.findViewById(R.id.cancle_updata).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels only an upload still running; the panel is hidden either way.
                if (task != null && !task.isCompleted()) {
                    task.cancel();
                }
                progerssLl.setVisibility(View.GONE);
            }
        });

        pb = (ProgressBar) view.findViewById(R.id.progressbar);
        progressTv = (TextView) view.findViewById(R.id.progress_percent);
        progerssLl = view.findViewById(R.id.progress_ll);
        progerssLl.setVisibility(View.GONE);
        view.findViewById(R.id.ll_music_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(getActivity(), RecordSearchActivity.class);
                startActivity(searchIntent);
            }
        });
        view.findViewById(R.id.tv_no_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // The no-data hint opens MainActivity on position 0.
                intent.putExtra("position", 0);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rescans on every resume, so the list follows changes made to the folder while the page
        // was hidden.
        getLocalList();
    }

    private void updateUi() {
        // Same visibility rule as at the end of getData: an empty list shows the no-data layout.
        if (files.size() == 0) {
            rl_no_data.setVisibility(View.VISIBLE);
        } else {
            rl_no_data.setVisibility(View.GONE);
        }
    }


    /**
     * 从sp取，取到的表示此时的本地录音录制成功（不一定上传成功）。从而能取到RecordInfo。
     */
    private void getLocalList() {
        getData();
        // getLocalList is the entry used on resume and on reload; updateUi repeats the empty-state
        // check after getData.
        updateUi();
    }

    private void getData() {
        // Cleared first so that repeated scans don't accumulate duplicates.
        files.clear();
        //从sp中获取最新的fileList ,多余的本地文件拿着名字删掉
        List<File> deleteLl = new ArrayList<>();
        File file = new File(STORAGE);
        if (file.exists()) {
            File[] localFiles = file.listFiles();
            if (localFiles != null && localFiles.length > 0) {
                for (int i = 0; i < localFiles.length; i++) {
                    File tempFile = localFiles[i];
                    // Files without the mp3 ending are neither listed nor deleted.
                    if (tempFile.getName().endsWith("mp3")) {
                        String songName = tempFile.getName().substring(0, (tempFile.getName().length() - 4));
                        String text = MusicSp.getStringSp(getContext(), songName);
                        // An mp3 with no saved RecordInfo under its base name is marked for
                        // deletion; the deletes wait until the scan ends.
                        if (TextUtils.isEmpty(text)) {
                            deleteLl.add(tempFile);
                        } else {//用文件在用文件获取info（包括名字，时间等信息）
                            files.add(tempFile);
                        }
                    }
                }
            }
            if (deleteLl.size() > 0) {
                for (int k = 0; k < deleteLl.size(); k++) {
                    deleteLl.get(k).delete();
                }
            }
        }
        onFirstLoadSuccess();
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // Sorts by modification time, newest first: with lhs at 100 and rhs at 200 it
                // returns 1, placing lhs after rhs.
                return lhs.lastModified() < rhs.lastModified() ? 1 : (lhs.lastModified() == rhs.lastModified() ? 0 : -1);
            }
        });
        if (files.size() == 0) {
            rl_no_data.setVisibility(View.VISIBLE);
            lv_list.setVisibility(View.GONE);
        } else {
            rl_no_data.setVisibility(View.GONE);
            lv_list.setVisibility(View.VISIBLE);
        }
        // Notified after sorting so the rows show the new order.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onReloadData() {
        // Reload from the base fragment uses the same rescan as onResume.
        getLocalList();
    }

    class MyAdapter extends BaseAdapter {
        /**
         * Formats for each row's recording time and its duration; this sf shadows the fragment's
         * field of the same name.
         */
        SimpleDateFormat sf = new SimpleDateFormat("MM-dd HH:mm");
        SimpleDateFormat durationsf = new SimpleDateFormat("mm:ss");

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Holder holder;
            // Holder pattern: a recycled row reuses the views looked up when it was first
            // inflated.
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.local_music_item_layout, null);
                holder = new Holder();
                holder.durationTimeTv = (TextView) view.findViewById(R.id.duration_time);
                holder.recordTimeTv = (TextView) view.findViewById(R.id.record_time);
                holder.titleTv = (TextView) view.findViewById(R.id.song_title);
                holder.upDataTv = (TextView) view.findViewById(R.id.tv_start_song);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            final File file = files.get(position);

            holder.recordTimeTv.setText(sf.format(new Date(file.lastModified())));
            String fileName = file.getName();

            // Same extension stripping as getData; the result is both the shown title and the
            // MusicSp key.
            fileName = fileName.substring(0, fileName.length() - 4);

            String recordInfoString = MusicSp.getStringSp(getActivity(), fileName);
            RecordInfo info = null;
            if (!TextUtils.isEmpty(recordInfoString)) {
                if (gson == null) {
                    gson = new Gson();
                }
                info = gson.fromJson(recordInfoString, RecordInfo.class);
            }
            if (info != null) {
                try {
                    // UTC keeps the local zone offset out of a millisecond duration, so 185000 ms
                    // formats as 03:05.
                    durationsf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    holder.durationTimeTv.setText(durationsf.format(new Date(info.durationTime)));
                } catch (Exception e) {
                }
            }

            holder.titleTv.setText(fileName);
            holder.upDataTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's file becomes the upload target before the login check, so
                    // onActivityResult can pick it up after login.
                    currentFile = file;
                    if (!UserInfoUtils.isLogin(getActivity())) {
                        Intent i = new Intent(getActivity(), LoginActivity.class);
                        i.putExtra("close", false);
                        startActivityForResult(i, 2);
                    } else {
                        updata();
                    }

                }
            });
            return view;
        }
    }

    /**
     * Row views cached in each row's tag by getView.
     */
    class Holder {
        public TextView titleTv;
        public TextView recordTimeTv;
        public TextView durationTimeTv;
        public TextView upDataTv;

    }

    private void updata() {
        // Starts only when there is a target file and no upload in progress; a second tap during
        // an upload does nothing.
        if (currentFile != null && (task == null || task.isCompleted() || task.isCanceled())) {
            progerssLl.setVisibility(View.VISIBLE);
            pb.setProgress(0);

            // Reloads the RecordInfo for the target each time, since a row tap sets only
            // currentFile.
            initData(currentFile.getAbsolutePath());
            // Without saved info no upload is attempted; the panel closes and a failure toast is
            // shown.
            if (info == null) {
                progerssLl.setVisibility(View.GONE);
                ToastUtils.getInstance().showToast(getActivity(), getString(R.string.R_string_music_record_local_record_failed));
            } else {
                upDataFileSite(currentFile, info);

            }
        }
    }

    private void upDataFileSite(final File file, final RecordInfo ri) {


        // getOssInfo runs in doInBackground, off the UI thread; its result comes back to
        // onPostExecute on the UI thread, where the upload starts.
        new AsyncTask<Void, Void, OssModel>() {

            @Override
            protected OssModel doInBackground(Void... params) {
                // Credentials are parsed from the result JSON only when the reply's code is 200;
                // in every other case null is returned and the upload is abandoned.
                ParseModel model = MusicDataManager.getOssInfo();
                OssModel ossModels = null;
                if (model != null) {
                    if ("200".equals(model.getCode())) {
                        String json = model.getResult();
                        Gson gson = new Gson();
                        ossModels = gson.fromJson(json, OssModel.class);
                    }
                }
                return ossModels;
            }

            @Override
            protected void onPostExecute(OssModel model) {
                // getActivity is null once the fragment is detached, and then neither the upload
                // nor the failure toast happens.
                if (getActivity() != null) {
                    if (model != null) {
                        createOssUpInfoAndUpLoad(model.AccessKeyId, model.AccessKeySecret, model.SecurityToken, file, ri);
                    } else {
                        progerssLl.setVisibility(View.GONE);
                        ToastUtils.getInstance().showToast(getActivity(), R.string.music_record_local_update_failed);
                    }
                }
            }
        }.execute();

    }


    private void createOssUpInfoAndUpLoad(String keyId, String secret, String token, File file, RecordInfo ri) {
        // The temporary key ID, secret and security token from the server build an STS credential
        // provider for this client.
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(keyId, secret, token);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试2次
        OSSLog.enableLog();
        // The client is tied to the application context rather than to the activity.
        OSSClient oss = new OSSClient(getActivity().getApplication(), endpoint, credentialProvider, conf);
        asyncPutObjectFromLocalFile(oss, file, ri);
    }

    public void asyncPutObjectFromLocalFile(OSSClient oss, final File file, final RecordInfo ri) {
        String fileName = "";
        String fileFullName = file.getName();
        try {
            // Base name without the four-character extension. For a name shorter than four
            // characters, substring throws and fileName stays empty, so nothing is uploaded.
            fileName = file.getName().substring(0, fileFullName.length() - 4);
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(fileName)) {
            String[] suffixs = fileFullName.split("\\.");
            // Text after the last dot: song.mp3 gives mp3. The object key joins the prefix, the
            // user ID, a slash, the MD5 of the base name and this suffix with no dot between them.
            String suffix = suffixs[suffixs.length - 1];
            // 构造上传请求
            PutObjectRequest put = new PutObjectRequest(bucketName, objectKey + UserInfoUtils.getUserID(getActivity()) + "/" + MD5Utils.getMD5String(fileName) + suffix, file.getAbsolutePath());

            // 异步上传时可以设置进度回调
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

                    Log.i("UploadLog", "currentSize: " + currentSize + " totalSize: " + totalSize);
                    // Percentage of bytes sent: 512 of 2048 gives 25.0, which the bar shows as 25.
                    final float prcentF = ((float) currentSize / (float) totalSize) * 100;
                    pb.setProgress((int) prcentF);

                    // The text update and the hiding are posted to the UI thread.
                    okHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the bar's value back for the label and hides the panel once
                            // the whole-number percentage reaches 100.
                            progressTv.setText(pb.getProgress() + "");
                            if ((int) prcentF == 100) {
                                progerssLl.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
            // Stored so that updata and the cancel button can see whether this upload is still
            // running.
            task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    Log.d("UploadLog", "UploadSuccess");
                    String duration = "1";
                    if (ri != null) {
                        // Milliseconds to whole seconds: 185000 gives 185; 1 is sent when there is
                        // no info.
                        duration = ri.durationTime / 1000 + "";
                    }
                    String fileName = "";
                    String fileFullName = file.getName();
                    try {
                        fileName = file.getName().substring(0, fileFullName.length() - 4);
                    } catch (Exception e) {
                    }
                    if (!TextUtils.isEmpty(fileName)) {
                        String[] suffixs = fileFullName.split("\\.");
                        String suffix = suffixs[suffixs.length - 1];
                        ParseModel model = MusicDataManager.upDataFileUrl(getActivity(), ri.songId, "https://" + bucketName + "." + endpoint + "/" + objectKey + UserInfoUtils.getUserID(getActivity()) + "/" + MD5Utils.getMD5String(fileName) + suffix, "1", duration, UserInfoUtils.getUserID(getActivity()));
                        // Checked after the server call because the fragment may have detached
                        // meanwhile; without an activity there is no deletion, list change or
                        // toast.
                        if (getActivity() != null) {
                            if (model != null && "200".equals(model.getCode())) {
                                // The local copy is removed only after the server answers 200; the
                                // list entry and the adapter are updated on the UI thread.
                                file.delete();


                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        files.remove(file);
                                        adapter.notifyDataSetChanged();
                                        ToastUtils.getInstance().showToast(getActivity(), getString(R.string.music_record_local_update_success));
                                    }
                                });
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.getInstance().showToast(getActivity(), getString(R.string.music_record_local_update_failed));
                                    }
                                });
                            }
                        }
                    }

                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    if (getActivity() != null) {
                        // After an upload failure the file is kept and the panel is hidden, on the
                        // UI thread, as the callback runs on the upload's thread.
                        okHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progerssLl.setVisibility(View.GONE);
                                ToastUtils.getInstance().showToast(getActivity(), getString(R.string.music_record_local_update_failed));
                            }
                        });
                        // 请求异常
                        if (clientExcepion != null) {
                            // 本地异常如网络异常等
                            clientExcepion.printStackTrace();
                        }
                        if (serviceException != null) {
                            // 服务异常
                            Log.e("UploadLog", serviceException.getErrorCode());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the login request from setUpData and from the row button; the upload resumes for
        // the stored currentFile only if login succeeded.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            updata();
        }
    }

}
