// Stand-in for Android's hidden com.android.internal.http.multipart.MultipartEntity: a
// multipart/form-data request body made of Parts, written by Apache httpmime.
package com.android.internal.http.multipart;

import org.apache.http.HttpEntity;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class MultipartEntity extends AbstractHttpEntity {
    private final HttpEntity body;

    public MultipartEntity(Part[] parts) {
        if (parts == null) {
            throw new IllegalArgumentException("parts cannot be null");
        }
        // The whole body is built here with httpmime's browser-compatible headers; Android's
        // MultipartEntity writes the parts on each writeTo, with Content-Transfer-Encoding headers
        // as well.
        MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                .setCharset(Charset.forName("UTF-8"));
        for (Part part : parts) {
            part.addTo(builder);
        }
        body = builder.build();
        setContentType(body.getContentType());
        setChunked(false);
    }

    @Override
    public boolean isRepeatable() {
        return body.isRepeatable();
    }

    @Override
    public long getContentLength() {
        return body.getContentLength();
    }

    @Override
    public InputStream getContent() throws IOException {
        return body.getContent();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        body.writeTo(out);
    }

    @Override
    public boolean isStreaming() {
        return body.isStreaming();
    }
}
