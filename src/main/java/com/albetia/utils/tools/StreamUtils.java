/*
 * Reads an InputStream fully into a String for GetPostUtils' response bodies, and opens raw
 * resources as streams.
 */
package com.albetia.utils.tools;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
    private static String tag="StreamUtils";
    /**
     * Copies the stream in 1 KB chunks, closes it, and decodes the bytes with the platform default
     * charset. A null stream or an IOException gives null.
     */
    public static String streamToString(InputStream  is){
        try {
        	if (is!=null) {
        		//读取输入流中的所有字节，并且存储到字节数组中
        		LoggerUtils.i(tag, "available=="+is.available());
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len = -1;
                while( (len = is.read(buf))!= -1){//读到流的结尾时返回-1
                    bos.write(buf, 0, len);
                }
                is.close();
                bos.close();
                byte[] array = bos.toByteArray();
                return new String(array);
			}
        } catch (IOException e) {
            e.printStackTrace();
            LoggerUtils.iE(tag, tag,  e);
        }
        return null;
    }

    /**
     * 从资源文件夹读取文件，得到输入流
     * @param id 资源文件的id
     * @param context 上下文
     */
    public static InputStream getInputStreamFromResource(Context context,int id){
        Resources resources = context.getResources();
        // The caller owns the returned stream and must close it; an unknown id throws
        // Resources.NotFoundException.
        InputStream is = resources.openRawResource(id);  
        return is;
    }
}
