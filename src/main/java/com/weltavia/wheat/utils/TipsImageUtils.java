/*
 * Turns a "[:speaker:]" marker inside text into an inline image fetched from a url. The image is
 * cached on disk in a file named by an MD5-derived key of the url. loadImage reuses that file, or
 * downloads it on a helper thread while blocking the caller for at most 500 ms, and then builds a
 * Drawable from it. loadingImageWithTipsInUIThread sizes that Drawable and wraps it in an
 * ImageSpan over the marker. The inner Handler subclass sets a SpannableString carried in a
 * message onto a TextView, on the looper it is given.
 */
package com.weltavia.wheat.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.widget.TextView;

import com.albetia.hhbaseutils.HHDownLoadHelper;
import com.weltavia.wheat.constant.ConstantParam;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TipsImageUtils {

    private final static String TAG = "TipsImageUtils";

    /**
     * The returned path depends only on the hash of the raw url, so the same url always maps to
     * the same cache file. If decoding throws UnsupportedEncodingException, the url itself is
     * returned.
     */
    public static String getCommentImagePath(String url) {
        String imagePath = url.toString();
        try {

            imagePath = URLDecoder.decode(url, "utf-8");
            imagePath.split("/");

            imagePath = ConstantParam.COMMENT_IMAGE_CACHE_DIR +getMD5Str(url);
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return imagePath;
    }

    /**
     * @param str the url that will be decode
     * @return str url decode data
     */
    public static String getURLDecoder(String str) throws UnsupportedEncodingException {
        String string;

        string = URLDecoder.decode(str, "utf-8");

        return string;
    }


    public static String getMD5Str(String str) {
        MessageDigest messageDigest = null;

        try {

            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();

            messageDigest.update(str.getBytes("UTF-8"));
        }catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException caught!");
            System.exit(-1);
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();

        for (int i = 0; i < byteArray.length; i++) {
            // Bytes below 0x10 produce one hex digit, so a leading zero keeps every byte at two
            // characters; for example 0x0a becomes "0a".
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            }else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }
        // The 32-character hex digest is cut to characters 8 through 23 and uppercased, which
        // gives a 16-character key.
        return md5StrBuff.substring(8,24).toString().toUpperCase();
    }

    /**
     * Replaces the "[:speaker:]" marker in the text with the image at the given url.
     */
    public static SpannableString loadingImageWithTipsInUIThread(String text,String url, float dipHeight){

        String mInsertString = "[:speaker:]";
        int start = text.indexOf(mInsertString);
        int len = start + mInsertString.length();

        SpannableString helpSp = new SpannableString(text);

        // Without a marker the text is returned with no spans.
        if (start != -1 && len != -1) {
            text.substring(start, len);
            Drawable drawable = null;
            drawable = loadImage(url);

            if (drawable != null){
                float height,width;
                // The intrinsic size is doubled, and a nonzero dipHeight then fixes the height
                // while keeping the ratio. For example, 20x10 becomes 40x20 with a ratio of 2, and
                // a dipHeight of 30 gives 60x30.
                width = drawable.getIntrinsicWidth() * 2;
                height = drawable.getIntrinsicHeight() * 2;
                float ratio = width / height;

                if (dipHeight != 0) {
                    width =  dipHeight * ratio;
                    height = dipHeight;
                }

                drawable.setBounds(0, 0, (int)width, (int)height);

                ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                // The span covers the marker's 11 characters, so the image is drawn in place of
                // the marker text.
                helpSp.setSpan(imageSpan, start, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                Log.d("1234444","Loading image failed");
            }
        }
        return helpSp;
    }

    //  同步加载图片
    public static Drawable loadImage (String url){

        // An existing cache file is used directly, without any download.
        String path = getCommentImagePath(url);
        File file = new File(path);

        //  如果文件不存在,则同步加载图片
        if(!file.exists()){
            downloadBySync(url,path);

            Log.i("12345","loading success: " + file.exists() + ", imgUrl: " + url);

            // If the download has not written the file within the wait, this returns null.
            return file.exists() ? Drawable.createFromPath(path) : null;
        }

        return Drawable.createFromPath(path);
    }

    /**
     * Returns when the download thread notifies, or after about 500 ms. The thread keeps running
     * after that and may finish the file later, so a later call can find it. The lock is local, so
     * only these two threads use it.
     */
    private static void downloadBySync(final String url , final String path){

        final Object downloadLock = new Object();

        new Thread(new Runnable() {
            @Override
            public void run() {
                HHDownLoadHelper.download(url,path);

                //  任务结束,notify;
                synchronized (downloadLock){
                    downloadLock.notifyAll();
                }
            }
        }).start();

        //  等待下载线程结束
        synchronized (downloadLock){
            try {
                downloadLock.wait(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * This is a non-static inner class, so creating it needs an enclosing TipsImageUtils instance.
     * msg.obj must be a SpannableString or the cast fails.
     */
    class TextviewUpdateHandler extends Handler {
        TextView textView;

        public TextviewUpdateHandler(Looper mainLooper,TextView textView) {
            super(mainLooper);
            this.textView = textView;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SpannableString spannableString = (SpannableString) msg.obj;
            textView.setText(spannableString);
        }
    }
}
