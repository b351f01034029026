/*
 * Replaces bracketed URLs in comment text with inline images. The text between each "[" and the
 * next "]" is taken as an image URL. That URL maps to a file in the comment image cache dir, named
 * from part of an MD5 hex of its last path segment. The file is read if present; otherwise the
 * image is downloaded with a wait of at most 500 ms. The result is attached as an ImageSpan over
 * the brackets. loadingImageWithCommentInUIThread drives this for each pair through loadImage,
 * which uses getCommentImagePath and downloadBySync.
 */
package com.weltavia.wheat.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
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

public class CommentImageUtils {

    private static final String TAG = "CommentImageUtils";


    /**
     * 获取评论的ImageUrl对应的本地的ImagePath
     * @param imageUrl 图片的链接地址
     * @return imagePath 本地图片的路径
     */
    public static String getCommentImagePath(String imageUrl){
        String imagePath=imageUrl;
        try {
            imagePath=getURLDecoder(imageUrl);
            String[] paths=imagePath.split("/");
            String voicePath=paths[paths.length-1];
            imagePath= ConstantParam.COMMENT_IMAGE_CACHE_DIR+getMD5Str(voicePath);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return  imagePath;
    }

    public static String getURLDecoder(String imageUrl) throws UnsupportedEncodingException {
       return URLDecoder.decode(imageUrl, "utf-8");
    }



    /**
     * get the md5 string of voice path
     * @param voicePath
     * @return
     */
    public static String getMD5Str(String voicePath) {
        // If MD5 is unavailable the process exits, so the digest below only runs with an instance.
        // If the encoding call throws, the trace is printed and the digest runs over no input
        // bytes.
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.reset();

            messageDigest.update(voicePath.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException caught!");
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();

        // Each byte is masked to 0-255 and written as two lowercase hex digits, with a zero added
        // to single digits (0x0A becomes "0a"), so 16 digest bytes give 32 characters.
        for (int i = 0; i < byteArray.length; i++) {
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                md5StrBuff.append("0").append(
                        Integer.toHexString(0xFF & byteArray[i]));
            else
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
        }

        // Keeps characters 8 to 23 of the 32-character hex, the middle 16, uppercased, so every
        // cache file name is 16 characters long.
        return md5StrBuff.substring(8,24).toString().toUpperCase();
    }



    /**
     * Non-static inner Handler that sets a TextView's text on the thread of the given Looper. Each
     * message must carry a SpannableString in obj, or the cast throws ClassCastException.
     */
    class TextviewUpdateHandler extends Handler {

        TextView textView;

        public TextviewUpdateHandler(Looper looper, TextView textView) {
            super(looper);
            this.textView = textView;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SpannableString ss = (SpannableString) msg.obj;
            // 通知UI去更新界面
            textView.setText(ss);
        }
    }


    /**
     * 需要在主线程中执行
     * @param tv
     * @param comment
     * @return
     */
    public static SpannableString loadingImageWithCommentInUIThread(final TextView tv,String comment) {
        String START_IMAGE_STRING="[";
        String END_IMAGE_STRING="]";
        // endIndex is the first "]" after startIndex, so "[a]b]" yields "a". Text with a "[" but
        // no later "]" never enters the loop and is returned without spans.
        int startIndex=comment.indexOf(START_IMAGE_STRING);
        int endIndex=comment.indexOf(END_IMAGE_STRING, startIndex+START_IMAGE_STRING.length());
        SpannableString ss=new SpannableString(comment);
        while(startIndex!=-1&&endIndex!=-1){
            // str is only the text inside the brackets; e.g. "hi[u1]x" gives startIndex 2,
            // endIndex 5 and str "u1".
            String str = comment.substring(startIndex+START_IMAGE_STRING.length(), endIndex);
            Drawable d=loadImage(str);
            // 更新SpannableString
            if(d!=null){
                // Bounds are 1.5 times the intrinsic size, so a 40x40 image is drawn at 60x60,
                // with fractions dropped by the int cast.
                d.setBounds(0, 0, (int)(d.getIntrinsicWidth()*1.5), (int)(d.getIntrinsicHeight()*1.5));

                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                // The span covers the brackets too, from startIndex to one past endIndex, so the
                // image replaces all of "[u1]" (indices 2 to 5). When loading fails, the bracketed
                // text stays visible.
                ss.setSpan(span, startIndex, endIndex+END_IMAGE_STRING.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }else{
                Log.d("123", "Loading image failed");
            }
            // The next "[" is searched after the current "]", and the next "]" after that "[", so
            // the next pair is looked for only in the remaining text.
            startIndex=comment.indexOf(START_IMAGE_STRING, endIndex+END_IMAGE_STRING.length());
            endIndex=comment.indexOf(END_IMAGE_STRING,startIndex+START_IMAGE_STRING.length());
        }
        return ss;
    }

    //加载保存Image到本地
    public static Drawable loadImage(String remoteImageUrl) {


        Drawable localImageDrawable;

        // 判断本地是否存在了此Image,如果有的话,则直接加载本地的Image
        String imagePath=getCommentImagePath(remoteImageUrl);
        File file = new File(imagePath);


        // A cached file is used without downloading. Otherwise existence is checked again after
        // the bounded wait, and null is returned if the file is not there yet.
        if (!file.exists()) {
            downloadBySync(remoteImageUrl, imagePath);
            Log.i("123","loading success: "+file.exists());
            if (file.exists()) {
                localImageDrawable = Drawable.createFromPath(imagePath);
                return localImageDrawable;
            }
            return null;
        } else {
            // 加载本地图片
            localImageDrawable = Drawable.createFromPath(imagePath);
            return localImageDrawable;
        }
    }


    private static void downloadBySync(final String url, final String path) {

        // The lock is local to each call, so concurrent downloads never wake each other. The
        // worker notifies after HHDownLoadHelper.download returns. The caller's wait ends on that
        // notification or after 500 ms, whichever comes first, so the calling thread blocks for up
        // to about that long per image.
        final Object downloadLock = new Object();

        new Thread(new Runnable() {
            @Override
            public void run() {

                HHDownLoadHelper.download(url, path);
                synchronized(downloadLock){
                    downloadLock.notifyAll();
                }
            }
        }).start();

        synchronized(downloadLock){
            try {
                downloadLock.wait(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
