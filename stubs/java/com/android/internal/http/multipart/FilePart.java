/*
 * Stand-in for com.android.internal.http.multipart.FilePart of the platform's optional
 * org.apache.http.legacy library, which android-all 15 no longer has: a file in a
 * multipart/form-data body, written by httpmime 4.5.14.
 */
package com.android.internal.http.multipart;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.entity.mime.MultipartEntityBuilder;

public class FilePart extends Part {
    final File file;

    public FilePart(String name, File file) throws FileNotFoundException {
        super(name);
        if (!file.isFile() || !file.canRead()) {
            throw new FileNotFoundException(file.getPath());
        }
        this.file = file;
    }

    void addTo(MultipartEntityBuilder builder) {
        builder.addBinaryBody(name, file);
    }
}
