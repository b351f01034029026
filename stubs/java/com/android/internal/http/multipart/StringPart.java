// Stand-in for Android's hidden com.android.internal.http.multipart.StringPart: a text form field
// (text/plain, UTF-8), built on Apache httpmime.
package com.android.internal.http.multipart;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class StringPart extends Part {
    private final String value;

    public StringPart(String name, String value) {
        super(name);
        if (value == null) {
            throw new IllegalArgumentException("Value may not be null");
        }
        this.value = value;
    }

    @Override
    void addTo(MultipartEntityBuilder builder) {
        builder.addTextBody(getName(), value, ContentType.create("text/plain", "UTF-8"));
    }
}
