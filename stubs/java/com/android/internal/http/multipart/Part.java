// Stand-in for Android's hidden com.android.internal.http.multipart.Part (one part of a
// multipart/form-data body), built on Apache httpmime.
package com.android.internal.http.multipart;

import org.apache.http.entity.mime.MultipartEntityBuilder;

public abstract class Part {
    private final String name;

    protected Part(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Adds this part to the httpmime body being built.
     */
    abstract void addTo(MultipartEntityBuilder builder);
}
