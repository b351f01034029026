/*
 * Base activity that gets an image from the gallery or the camera through startActivityForResult
 * and passes a local file path to the subclass's onImageSelectFinish. For the camera, a target
 * file is chosen before launch and kept in savePath. It is sent as EXTRA_OUTPUT, and savePath
 * survives in the instance state so the result still has a path after the activity is recreated.
 * For the gallery, the first returned uri is copied into the cache directory unless it is already
 * a file uri. Results other than RESULT_OK and unknown request codes produce no callback.
 */
package com.weltavia.wheat.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.weltavia.wheat.utils.VoicePlayManager;
import com.weltavia.wheat.view.SwipeBackActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 功能描述：支持滑动返回、可以从相册或相机取图片的界面基类<br/>
 * 调用getImageFromAlbum/getImageFromCamera，取到图片后回调onImageSelectFinish(图片路径, 返回的Intent)。<br/>
 * 注意事项：拍照前先给savePath赋值(照片保存的路径)，不赋值时存到缓存目录
 */
public abstract class SwipeBackImageActivity extends SwipeBackActivity {
    private static final String tag = SwipeBackImageActivity.class.getName();
    /** 相册选图的请求码 */
    private static final int REQUEST_IMAGE_ALBUM = 0x101;
    /** 拍照的请求码 */
    private static final int REQUEST_IMAGE_CAMERA = 0x102;
    /**
     * FileProvider.getUriForFile resolves this authority to the app's declared provider; if the
     * file lies outside that provider's paths, it throws, and getOutputUri falls back.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.weltavia.wheat.fileprovider";

    /** 拍照(或从相册复制)的图片保存路径 */
    protected String savePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app may outlive this activity's process; the target path comes back here.
        if (savedInstanceState != null && TextUtils.isEmpty(savePath)) {
            // Only fills savePath when it is still empty, so a value already assigned, for example
            // by a subclass field initializer, wins over the saved one.
            savePath = savedInstanceState.getString("save_path");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        outState.putString("save_path", savePath);
    }

    /**
     * 功能描述：从相册选择图片<br/>
     *
     * @param isSingle 是否单选
     * @param maxCount 多选时最多选择的张数(系统相册不能限制张数，回调里给的是第一张，全部结果在data里)
     */
    protected void getImageFromAlbum(boolean isSingle, int maxCount) {
        Intent intent;
        if (isSingle) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // Multiple selection is requested only when maxCount is above 1; for example, isSingle
            // false with maxCount 1 still asks for a single item.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        }
        try {
            // A device with no gallery app only logs the error, and no callback follows.
            startActivityForResult(intent, REQUEST_IMAGE_ALBUM);
        } catch (ActivityNotFoundException e) {
            Log.e(tag, "no album app", e);
        }
    }

    /**
     * 功能描述：拍照取图片，照片存到savePath<br/>
     */
    protected void getImageFromCamera() {
        if (TextUtils.isEmpty(savePath)) {
            // The default name comes from the current time in milliseconds, inside the app's cache
            // directory.
            savePath = new File(getCacheDir(), System.currentTimeMillis() + ".jpg").getAbsolutePath();
        }
        File file = new File(savePath);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            // Missing parent directories are created so the camera app has a place to write the
            // photo.
            file.getParentFile().mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getOutputUri(file));
        // The grant flags let the camera app write to a content uri it does not own.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_IMAGE_CAMERA);
        } catch (ActivityNotFoundException e) {
            Log.e(tag, "no camera app", e);
        }
    }

    /**
     * From API 24 a file:// uri may not leave the app, so the camera gets a FileProvider uri.
     */
    private Uri getOutputUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // On API 24 and above, the file uri is returned only if getUriForFile throws.
                return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
            } catch (IllegalArgumentException e) {
                Log.e(tag, "file is outside the provider paths", e);
            }
        }
        return Uri.fromFile(file);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed requests return without calling onImageSelectFinish.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_IMAGE_CAMERA:
                // The photo is already at savePath, because the camera wrote to the EXTRA_OUTPUT
                // uri; data is passed through and may be null.
                onImageSelectFinish(savePath, data);
                break;
            case REQUEST_IMAGE_ALBUM:
                Uri uri = getFirstUri(data);
                if (uri != null) {
                    // A null path means the copy failed, and then the subclass is not called.
                    String path = copyToLocalFile(uri);
                    if (path != null) {
                        onImageSelectFinish(path, data);
                    }
                }
                break;
            default:
                break;
        }
    }

    private Uri getFirstUri(Intent data) {
        if (data == null) {
            return null;
        }
        // A single pick arrives in getData; a multiple pick arrives in ClipData, and only its
        // first item is used.
        if (data.getData() != null) {
            return data.getData();
        }
        if (data.getClipData() != null && data.getClipData().getItemCount() > 0) {
            return data.getClipData().getItemAt(0).getUri();
        }
        return null;
    }

    /**
     * The picked image is copied to a file of our own, because a content uri has no readable path.
     * A file:// uri is used as it is.
     */
    private String copyToLocalFile(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The timestamped name gives each pick its own file instead of overwriting the previous
        // copy.
        File target = new File(getCacheDir(), "album_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at end of stream; only the len bytes actually read are written.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return target.getAbsolutePath();
        } catch (IOException e) {
            Log.e(tag, "copy image failed", e);
            return null;
        } finally {
            // Both streams are closed on every path, including the early return when
            // openInputStream gives null.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 功能描述：播放单词或例句的发音，播放时图片显示播放动画<br/>
     *
     * @param voiceImageView 发音图标
     * @param voiceUrl       发音地址
     */
    public void playWordVoice(ImageView voiceImageView, String voiceUrl) {
        // Delegates to the shared VoicePlayManager singleton, so playback state is shared with
        // other screens.
        VoicePlayManager.getInstance().playWordVoice(voiceImageView, voiceUrl);
    }

    /**
     * 功能描述：取到图片后的回调<br/>
     *
     * @param path 图片文件路径
     * @param data 相册或相机返回的Intent(拍照时可能为null)
     */
    protected abstract void onImageSelectFinish(String path, Intent data);
}
