/*
 * Compresses an image file into a JPEG under a size limit. compressAndGenImage first decodes the
 * file through decodeSampled, which picks a power-of-two sample size from the image bounds. It
 * then lowers JPEG quality in steps of 10 while the encoded bytes are still too large. Finally it
 * writes the bytes to the output path and can delete the source.
 */
package com.weltavia.wheat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩
 */
public class ImageFactory {

    /**
     * 解码时的最大边长（px），避免大图占用过多内存
     */
    private static final int MAX_SIDE = 1280;

    /**
     * 压缩图片并保存成jpg：降低质量直到文件不超过 maxSize KB（质量最低到 10）
     *
     * @param imgPath     原图路径
     * @param outPath     保存路径
     * @param maxSize     最大大小（KB）
     * @param needsDelete 压缩后是否删除原图
     * @throws IOException 原图无法解码或保存失败时抛出
     */
    public static void compressAndGenImage(String imgPath, String outPath, int maxSize, boolean needsDelete)
            throws IOException {
        Bitmap bitmap = decodeSampled(imgPath);
        if (bitmap == null) {
            throw new IOException("cannot decode image: " + imgPath);
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        // Sizes are compared in whole KB by integer division, so 1,100,000 bytes counts as 1074
        // KB. A maxSize of zero or less skips the loop and keeps quality 100. Quality stops at 10
        // even if the result is still too large.
        while (maxSize > 0 && os.size() / 1024 > maxSize && quality > 10) {
            // reset empties the buffer, so each try holds only the bytes of the current quality.
            os.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        }
        File outFile = new File(outPath);
        File parent = outFile.getParentFile();
        // Missing parent folders are created so the stream below can open the file.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream fos = new FileOutputStream(outFile);
        try {
            fos.write(os.toByteArray());
            fos.flush();
        } finally {
            fos.close();
        }
        // Comparing absolute paths keeps the new file from being deleted when it overwrote the
        // source itself.
        if (needsDelete && !new File(imgPath).getAbsolutePath().equals(outFile.getAbsolutePath())) {
            new File(imgPath).delete();
        }
    }

    private static Bitmap decodeSampled(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // The sample size doubles while halving again would still leave a side at or above
        // MAX_SIDE. For 4000x3000, 2000 and 1500 pass, then 1000 and 750 stop, so the sample size
        // is 2 and the decode is about 2000x1500.
        while (options.outWidth / (sampleSize * 2) >= MAX_SIDE || options.outHeight / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
