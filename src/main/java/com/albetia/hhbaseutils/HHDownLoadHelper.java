/*
 * Downloads one URL synchronously to a file path and returns whether the file ended up there. It
 * opens the connection in a loop so that redirects are followed by hand, up to five hops. The body
 * is streamed into a temp file whose name carries the calling thread's id, and that temp file is
 * then renamed onto the target. The finally block releases the streams and the connection and
 * deletes any leftover temp file, on success, failure or early return alike.
 */
package com.albetia.hhbaseutils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 功能描述：文件下载帮助类<br/>
 * 同步下载，需在子线程调用。先写临时文件，下载完整后再改名，
 * 所以目标文件存在就说明已经下载完成
 */
public class HHDownLoadHelper {
    private static final String tag = HHDownLoadHelper.class.getName();
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;
    private static final int MAX_REDIRECTS = 5;

    /**
     * 功能描述：下载文件<br/>
     *
     * @param url      下载地址
     * @param savePath 保存路径
     * @return 下载成功返回true
     */
    public static boolean download(String url, String savePath) {
        // Nothing is created on disk when either argument is empty.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
            return false;
        }
        File file = new File(savePath);
        File parent = file.getParentFile();
        // The result of mkdirs is not checked; if the directory is still missing, the
        // FileOutputStream below throws an IOException and the method returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Each thread gets its own temp name, so two threads downloading to the same savePath
        // never write into one temp file.
        File tempFile = new File(savePath + ".tmp" + Thread.currentThread().getId());
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        boolean success = false;
        try {
            String currentUrl = url;
            int redirects = 0;
            while (true) {
                connection = (HttpURLConnection) new URL(currentUrl).openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setInstanceFollowRedirects(true);
                // getResponseCode performs the request; any network error here goes to the
                // IOException branch and yields false.
                int code = connection.getResponseCode();
                // http 与 https 之间的跳转不会自动跟随
                if ((code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP
                        || code == HttpURLConnection.HTTP_SEE_OTHER || code == 307 || code == 308)
                        && redirects < MAX_REDIRECTS) {
                    String location = connection.getHeaderField("Location");
                    connection.disconnect();
                    if (location == null) {
                        return false;
                    }
                    // A relative Location is resolved against the address that returned it, so
                    // "/img/a.png" keeps the current scheme and host.
                    currentUrl = new URL(new URL(currentUrl), location).toString();
                    redirects++;
                    continue;
                }
                // Once five redirects have been taken, a sixth 3xx response is no longer followed
                // and ends here as a failure, because 3xx is outside 200..299.
                if (code < 200 || code >= 300) {
                    Log.i(tag, "下载失败，返回码===" + code + "===" + url);
                    return false;
                }
                break;
            }
            inputStream = connection.getInputStream();
            outputStream = new FileOutputStream(tempFile);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            // The stream is closed before the rename so every byte is in the temp file first;
            // nulling it stops the finally block from closing it a second time.
            outputStream.close();
            outputStream = null;
            // 改名会直接覆盖已存在的目标文件，避免先删除导致其他线程读取不到
            success = tempFile.renameTo(file);
            if (!success && file.exists()) {
                // 目标文件已由其他下载任务完整写入
                success = true;
            }
        } catch (IOException e) {
            Log.i(tag, "下载失败===" + url + "===" + e.getMessage());
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
            // Only a failed or aborted download leaves the temp file behind, because a successful
            // rename has already moved it.
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
        return success;
    }
}
