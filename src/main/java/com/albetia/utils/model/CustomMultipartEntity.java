/*
 * Extends MultipartEntity to report upload progress. writeTo wraps the target stream in a
 * CountingOutputStream, which forwards each write and then calls the listener with the running
 * byte total on the writing thread.
 */
package com.albetia.utils.model;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 可以监听上传进度的 MultipartEntity: 写出数据时把已写出的字节数告诉 ProgressListener
 */
public class CustomMultipartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public CustomMultipartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // A new counter is created on each writeTo, so a second write of the entity restarts the
        // total at 0.
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    /**
     * 上传进度监听
     */
    public interface ProgressListener {
        /**
         * @param num 到目前为止已写出的字节数
         */
        void transferred(long num);
    }

    /**
     * 统计写出字节数的输出流
     */
    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        /**
         * Running total of bytes passed to out since this stream was created.
         */
        private long transferred;

        public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Overriding the array form writes the whole chunk at once and reports once per chunk;
            // FilterOutputStream's default would send each byte separately through write(int).
            out.write(b, off, len);
            this.transferred += len;
            notifyListener();
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            notifyListener();
        }

        /**
         * A null listener is allowed, in which case bytes are only counted.
         */
        private void notifyListener() {
            if (listener != null) {
                listener.transferred(this.transferred);
            }
        }
    }
}
