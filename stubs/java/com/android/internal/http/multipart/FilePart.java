// Stand-in for Android's hidden com.android.internal.http.multipart.FilePart: a file form field
// (application/octet-stream, with the file name), built on Apache httpmime.
package com.android.internal.http.multipart;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;
import java.io.FileNotFoundException;

public class FilePart extends Part {
    private final File file;

    public FilePart(String name, File file) throws FileNotFoundException {
        super(name);
        if (file == null) {
            throw new IllegalArgumentException("File may not be null");
        }
        if (!file.isFile()) {
            throw new FileNotFoundException("File is not a normal file: " + file);
        }
        if (!file.canRead()) {
            throw new FileNotFoundException("File is not readable: " + file);
        }
        this.file = file;
    }

    @Override
    void addTo(MultipartEntityBuilder builder) {
        // The file part's Content-Type carries no charset parameter, unlike Android's FilePart,
        // which adds charset=ISO-8859-1 by default.
        builder.addBinaryBody(getName(), file, ContentType.APPLICATION_OCTET_STREAM, file.getName());
    }
}
