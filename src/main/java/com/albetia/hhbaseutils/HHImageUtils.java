/*
 * Shows images in ImageViews and compresses image files. loadImage first checks a process-wide
 * LruCache of bitmaps. On a miss it queues work on a three-thread daemon pool: a network image is
 * downloaded through HHDownLoadHelper to a cache file if that file is absent, the file is decoded
 * with downsampling by decodeFile, and the bitmap is optionally shaped by toRound. The result is
 * posted to the main thread and applied only if the view's tag still holds the same request key.
 * One instance exists per cache directory, while the memory cache and the pool are shared by all
 * instances.
 */
package com.albetia.hhbaseutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 功能描述：图片加载和压缩工具类<br/>
 * 网络图片先下载到缓存目录再显示，本地图片直接解码；解码后的图片放入内存缓存
 */
public class HHImageUtils {
    private static final String tag = HHImageUtils.class.getName();
    /**
     * Keyed by cacheDir, with null stored as "", so getInstance returns the same object for equal
     * directories.
     */
    private static final Map<String, HHImageUtils> instances = new HashMap<>();
    /**
     * Created on the first getInstance call. Instances are only obtainable through getInstance, so
     * loadImage always finds it set. Keys do not include cacheDir.
     */
    private static LruCache<String, Bitmap> memoryCache;
    private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            // 后台加载线程不阻止进程退出
            Thread thread = new Thread(r, "HHImageUtils-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private final String cacheDir;
    /**
     * Posts decoded results back to the UI thread, because ImageView may only be touched there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 图片加载回调
     */
    public interface OnImageLoadListener {
        /**
         * 加载结束
         *
         * @param imageView 显示图片的控件
         * @param bitmap    加载到的图片，失败时为null
         */
        void onLoadFinish(ImageView imageView, Bitmap bitmap);
    }

    private HHImageUtils(String cacheDir) {
        // Appends a trailing slash so getCachePath can concatenate a file name, e.g. "/data/cache"
        // becomes "/data/cache/".
        if (!TextUtils.isEmpty(cacheDir) && !cacheDir.endsWith("/")) {
            cacheDir = cacheDir + "/";
        }
        this.cacheDir = cacheDir;
    }

    /**
     * 功能描述：获取实例<br/>
     *
     * @param cacheDir 网络图片的缓存目录
     */
    public static HHImageUtils getInstance(String cacheDir) {
        synchronized (HHImageUtils.class) {
            if (memoryCache == null) {
                // The capacity is in bytes because sizeOf returns bytes, so a 256 MB heap limit
                // gives a 32 MB cache.
                int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
                memoryCache = new LruCache<String, Bitmap>(maxSize) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        // Row bytes times height is the size of the bitmap's pixel data.
                        return value.getRowBytes() * value.getHeight();
                    }
                };
            }
            // null and "" map to one instance; both make getCachePath fall back to java.io.tmpdir.
            String key = cacheDir == null ? "" : cacheDir;
            HHImageUtils utils = instances.get(key);
            if (utils == null) {
                utils = new HHImageUtils(cacheDir);
                instances.put(key, utils);
            }
            return utils;
        }
    }

    /**
     * 功能描述：加载图片<br/>
     *
     * @param defaultImageID 加载中和加载失败时显示的图片，0表示不显示
     * @param imagePath      图片地址，http开头的为网络图片，其余为本地路径
     * @param savePath       网络图片的保存路径，为null时保存到缓存目录
     * @param imageView      显示图片的控件
     * @param width          最大宽度（px），0表示不限制
     * @param height         最大高度（px），0表示不限制
     * @param isCircle       是否显示成圆形
     * @param isRound        是否显示成圆角
     * @param roundPx        圆角半径（px）
     * @param errorImageID   加载失败时显示的图片，0表示使用defaultImageID
     * @param listener       加载结束回调，可为null
     * @param isMemoryCache  是否使用内存缓存
     */
    public void loadImage(int defaultImageID, final String imagePath, String savePath, final ImageView imageView,
                          final int width, final int height, final boolean isCircle, final boolean isRound,
                          final int roundPx, int errorImageID, final OnImageLoadListener listener,
                          final boolean isMemoryCache) {
        if (imageView == null) {
            return;
        }
        // A non-positive error image falls back to the default image, e.g. (defaultImageID=R,
        // errorImageID=0) shows R on failure.
        final int failImageID = errorImageID > 0 ? errorImageID : defaultImageID;
        if (TextUtils.isEmpty(imagePath)) {
            // Clearing the tag makes any load still pending for this view drop its result, since
            // null never equals a key.
            imageView.setTag(null);
            if (failImageID > 0) {
                imageView.setImageResource(failImageID);
            }
            if (listener != null) {
                listener.onLoadFinish(imageView, null);
            }
            return;
        }
        // Size and shape are part of the key, so one path shown at 300x300 and as a circle is
        // cached separately from its plain version, e.g. "a.jpg_300_300_true_false_0".
        final String key = imagePath + "_" + width + "_" + height + "_" + isCircle + "_" + isRound + "_" + roundPx;
        // 复用的控件以tag判断是否还要显示这张图片
        imageView.setTag(key);
        Bitmap cached = isMemoryCache ? memoryCache.get(key) : null;
        // On a memory hit, the listener runs synchronously on the calling thread before loadImage
        // returns.
        if (cached != null) {
            imageView.setImageBitmap(cached);
            if (listener != null) {
                listener.onLoadFinish(imageView, cached);
            }
            return;
        }
        if (defaultImageID > 0) {
            imageView.setImageResource(defaultImageID);
        }
        // A network image goes to savePath or, when that is empty, to a cache file; a local path
        // is decoded in place.
        final String localPath = isNetPath(imagePath) ? (TextUtils.isEmpty(savePath) ? getCachePath(imagePath) : savePath) : imagePath;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // An existing file is reused without downloading. The download's result is not
                // checked: if no file appears, decodeFile returns null and the failure image is
                // shown.
                if (isNetPath(imagePath) && !new File(localPath).exists()) {
                    HHDownLoadHelper.download(imagePath, localPath);
                }
                Bitmap bitmap = decodeFile(localPath, width, height);
                if (bitmap != null) {
                    if (isCircle) {
                        // The radius is half the shorter side, and toRound crops to that square,
                        // so 300x200 becomes a 200x200 circle of radius 100.
                        bitmap = toRound(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f, true);
                    } else if (isRound && roundPx > 0) {
                        bitmap = toRound(bitmap, roundPx, false);
                    }
                    if (isMemoryCache) {
                        // Only successful, already shaped bitmaps are cached; failures are retried
                        // on the next call.
                        memoryCache.put(key, bitmap);
                    }
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the view was rebound to another request meanwhile, this result is
                        // dropped and the listener is not called.
                        if (!key.equals(imageView.getTag())) {
                            return;
                        }
                        if (result != null) {
                            imageView.setImageBitmap(result);
                        } else if (failImageID > 0) {
                            imageView.setImageResource(failImageID);
                        }
                        if (listener != null) {
                            listener.onLoadFinish(imageView, result);
                        }
                    }
                });
            }
        });
    }

    /**
     * 功能描述：压缩图片文件（同步）<br/>
     * 先按宽高缩小，再以指定质量保存成jpg
     *
     * @param path     原图路径
     * @param width    最大宽度（px），0表示不限制
     * @param height   最大高度（px），0表示不限制
     * @param savePath 保存路径
     * @param quality  jpg质量 0-100
     * @return 压缩成功返回true
     */
    public boolean compressImageFile(String path, int width, int height, String savePath, int quality) {
        // A missing, unreadable or too large source gives null here and the method returns false
        // without creating savePath.
        Bitmap bitmap = decodeFile(path, width, height);
        if (bitmap == null) {
            return false;
        }
        File file = new File(savePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            // Quality is clamped to 0..100, e.g. 150 becomes 100 and -5 becomes 0.
            bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(0, Math.min(100, quality)), outputStream);
            outputStream.flush();
            return true;
        } catch (IOException e) {
            Log.i(tag, "压缩图片失败===" + e.getMessage());
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 按最大宽高解码本地图片，宽高为0时不缩小
     */
    public static Bitmap decodeFile(String path, int width, int height) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This pass reads only the dimensions into outWidth and outHeight and allocates no
            // pixels.
            BitmapFactory.decodeFile(path, options);
            int sampleSize = 1;
            // If the bounds cannot be read, the sample size stays 1, and the full decode below
            // normally returns null for a non-image.
            if (options.outWidth > 0 && options.outHeight > 0) {
                // The sample size doubles while the next halving still meets a limit. For
                // 4000x3000 with width 1000: 4000/2>=1000 gives 2, 4000/4>=1000 gives 4, and
                // 4000/8<1000 stops, decoding about 1000x750. A limit of 0 is skipped.
                while ((width > 0 && options.outWidth / (sampleSize * 2) >= width)
                        || (height > 0 && options.outHeight / (sampleSize * 2) >= height)) {
                    sampleSize *= 2;
                }
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            Log.i(tag, "图片过大===" + path);
            return null;
        }
    }

    private static boolean isNetPath(String path) {
        return path.startsWith("http://") || path.startsWith("https://");
    }

    /**
     * 网络图片的缓存文件名取地址的hash，避免不同地址的同名文件冲突
     */
    private String getCachePath(String url) {
        String dir = TextUtils.isEmpty(cacheDir) ? System.getProperty("java.io.tmpdir") + "/" : cacheDir;
        // The name is the hex String.hashCode of the URL, an underscore, the URL's character count
        // and ".img", so a 40-character URL gives a name ending in "_40.img".
        return dir + Integer.toHexString(url.hashCode()) + "_" + url.length() + ".img";
    }

    /**
     * Draws source through a shader into a rounded rectangle on a transparent ARGB_8888 bitmap. In
     * circle mode it first crops to a centered square of the shorter side.
     */
    private static Bitmap toRound(Bitmap source, float radius, boolean circle) {
        int w = source.getWidth();
        int h = source.getHeight();
        if (circle) {
            w = h = Math.min(w, h);
        }
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (circle) {
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            // Centers the crop: for 300x200, w=h=200 and the shader shifts left by 50, so source
            // columns 50..249 are drawn.
            matrix.setTranslate(-(source.getWidth() - w) / 2f, -(source.getHeight() - h) / 2f);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        return output;
    }
}
