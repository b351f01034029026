/*
 * Uploads a local recording to OSS and registers its URL with the app server. upDataFileSite first
 * fetches temporary STS credentials in a background AsyncTask. Then, on the main thread, it builds
 * an OSSClient and starts an asynchronous put whose object key combines the user ID with an MD5 of
 * the file name. When the upload succeeds, it loads the recording's metadata JSON saved in MusicSp
 * under the same base name and posts the URL, song ID and duration to the server. It deletes the
 * local file once the server answers 200. The optional listener receives percentage progress and a
 * success or failure outcome on the paths that reach a callback.
 */
package com.weltavia.wheat.music.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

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
import com.weltavia.wheat.data.MusicDataManager;
import com.weltavia.wheat.model.OssModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.RecordInfo;
import com.weltavia.wheat.utils.MD5Utils;
import com.weltavia.wheat.utils.UserInfoUtils;

import java.io.File;

public class OssUpDataUtils {

    String endpoint = "oss-cn-hangzhou.aliyuncs.com";
    // 在OSS创建的bucket
    String bucketName = "links123-word";

    /**
     * The full key is this prefix, the user ID, a slash, and the MD5 of the base file name
     * followed directly by its extension.
     */
    String objectKey = "KTV/Record/";//文件存放位置

    Activity activity;
    /**
     * Handle of the most recent put; each upload started by asyncPutObjectFromLocalFile replaces
     * it.
     */
    OSSAsyncTask task;
    /**
     * May be null; every callback checks it before use. It is read when each event fires, so it
     * can be set before or after an upload starts.
     */
    OssUpDataListener listener;

    public OssUpDataUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * The file's name must match a MusicSp key written when it was recorded, or the post-upload
     * step reports failure.
     */
    public void upDataFileSite(final File file) {
        //从服务器获取OSS上传需要的信息
        new AsyncTask<Void, Void, OssModel>() {

            @Override
            protected OssModel doInBackground(Void... voids) {

                OssModel ossModels = null;

                ParseModel parseModel = MusicDataManager.getOssInfo();
                // Only a non-null reply with code "200" is parsed; any other reply leaves the
                // model null, which onPostExecute turns into upDataFail.
                if (parseModel != null && "200".equals(parseModel.getCode())) {
                    String result = parseModel.getResult();
                    Gson gson = new Gson();
                    ossModels = gson.fromJson(result, OssModel.class);
                }

                return ossModels;
            }

            @Override
            protected void onPostExecute(OssModel ossModels) {
                // Runs on the main thread; with no activity, nothing is started or reported.
                if (activity != null) {
                    if (ossModels != null) {
                        createOssUpInfoAndUpLoad(ossModels.AccessKeyId, ossModels.AccessKeySecret, ossModels.SecurityToken, file);
                    } else if (listener != null) {
                        listener.upDataFail();
                    }
                }
            }

        }.execute();


    }

    /**
     * The credentials are the temporary STS triple from the server, and each upload builds a new
     * client with them.
     */
    private void createOssUpInfoAndUpLoad(String AccessKeyId, String AccessKeySecret, String SecurityToken, final File file) {
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, AccessKeySecret, SecurityToken);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒。
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒。
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个。
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次。
        OSSLog.enableLog();
        // The client is bound to the application context rather than the activity.
        OSSClient oss=new OSSClient(activity.getApplication(), endpoint, credentialProvider, conf);

        asyncPutObjectFromLocalFile(oss,file);
    }


    private void asyncPutObjectFromLocalFile(OSSClient oss,final File file) {

        // 构造上传请求
        String localFileName = "";
        String name = file.getName();
        try {
            // Drops the last four characters, so "rec_01.aac" gives "rec_01". A name of exactly
            // four characters leaves this empty, and a shorter name throws, which is swallowed.
            localFileName = file.getName().substring(0, name.length() - 4);
        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(localFileName)) {
            // Returns without any listener callback, so the caller receives no outcome in this
            // case.
            return;
        }

        //文件后缀名
        String[] split = name.split("\\.");
        // Text after the last dot, e.g. "aac"; a name without a dot yields the whole name.
        String houZui = split[split.length - 1];

        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey + UserInfoUtils.getUserID(activity.getApplication()) + "/" + MD5Utils.getMD5String(localFileName) + houZui, file.getAbsolutePath());

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.i("ossupload", "currentSize: " + currentSize + " totalSize: " + totalSize);
                // Percentage as a float before truncation, e.g. 512 of 2048 bytes gives 25.
                float prcentF = currentSize / (float) totalSize * 100;
                if (listener != null){
                    listener.progress((int) prcentF);
                }
            }
        });

        task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("ossupload", "UploadSuccess");

                // Metadata is looked up by the same base name that keyed the upload.
                RecordInfo recordInfo = initData(activity.getApplication(), file.getAbsolutePath());

                String duration = "1";

                if (recordInfo != null) {
                    duration = (recordInfo.durationTime / 1000) + "";
                }

                // Recomputes the same key parts as the upload so the posted URL points at the
                // uploaded object.
                String localFileName = "";
                String name = file.getName();
                try {
                    localFileName = file.getName().substring(0, name.length() - 4);
                } catch (Exception e) {
                }

                if (TextUtils.isEmpty(localFileName)) {
                    return;
                }

                //文件后缀名
                String[] split = name.split("\\.");
                String houZui = split[split.length - 1];

                if (recordInfo == null) {
                    if (listener != null) {
                        listener.upDataFail();
                    }
                    return;
                }

                //把上传后的文件地址提交到服务器
                ParseModel parseModel = MusicDataManager.upDataFileUrl(activity, recordInfo.songId, "https://" + bucketName + "." + endpoint + "/" + objectKey + UserInfoUtils.getUserID(activity) + "/" + MD5Utils.getMD5String(localFileName) + houZui, "1", duration, UserInfoUtils.getUserID(activity));

                if (parseModel != null && "200".equals(parseModel.getCode())) {
                    file.delete();

                    if (listener!= null){
                        listener.upDataSuccess();
                    }

                } else if (listener != null) {
                    listener.upDataFail();
                }

            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Reached once the SDK gives up after its configured retries. The listener hears
                // upDataFail first, then the error details are logged.
                if (activity != null) {
                    if (listener != null) {
                        listener.upDataFail();
                    }

                    if (clientExcepion != null) {
                        // 本地异常如网络异常等
                        clientExcepion.printStackTrace();
                    }
                    if (serviceException != null) {
                        // 服务异常
                        Log.e("ossupload", serviceException.getErrorCode());
                    }
                }
            }
        });

    }

    // 设置监听
    public void setOssUpDataListener(OssUpDataListener listener) {
        this.listener = listener;
    }

    // 读取上传文件对应的录音信息
    private RecordInfo initData(Context context, String fileUrl) {

        File file = new File(fileUrl);
        // The key is the base name with the last four characters removed, matching the upload
        // path.
        String key = file.getName().substring(0, file.getName().length() - 4);
        String recordInfo = MusicSp.getStringSp(context, key);

        RecordInfo record = null;
        Gson gson = null;
        if (!TextUtils.isEmpty(recordInfo)) {
            if (gson == null) {
                gson = new Gson();
            }
        }
        // Missing or empty stored text leaves gson null, and unparsable JSON throws. Both land in
        // the catch and return null, which onSuccess reports as upDataFail.
        try {
            record = gson.fromJson(recordInfo, RecordInfo.class);
        } catch (Exception e) {
        }

        return record;
    }


    /**
     * progress receives an int from 0 to 100. upDataSuccess fires only after the server accepts
     * the URL and deletion of the local file has been attempted.
     */
    public  interface OssUpDataListener {
        //更新百分比
        void progress(int progress);
        //更新成功
        void upDataSuccess();
        //更新失败
        void upDataFail();
    }
}
