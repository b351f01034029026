/*
 * Copies an input stream into a file in 8192-byte chunks, creating missing parent directories and
 * overwriting any existing content. On an IOException the partial file is closed and deleted, so
 * no truncated copy is left. Once the copy starts, the finally block closes the input stream, so
 * callers hand over ownership of it.
 */
package com.albetia.utils.tools;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 功能描述：文件工具类<br/>
 */
public class FileUtils {
    private static final String tag = FileUtils.class.getName();

    /**
     * 功能描述：把输入流写入文件（覆盖原文件），写完后关闭输入流<br/>
     *
     * @param inputStream 输入流
     * @param filePath    文件路径
     */
    public static void writeFileFromInputStream(InputStream inputStream, String filePath) {
        // Null arguments return at once and leave the stream open.
        if (inputStream == null || filePath == null) {
            return;
        }
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
        } catch (IOException e) {
            Log.e(tag, "写入文件失败===" + e.getMessage());
            try {
                // Closing before the delete releases the file handle first; setting the reference
                // to null stops the finally block from closing it a second time.
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
            } catch (IOException ignored) {
            }
            file.delete();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
