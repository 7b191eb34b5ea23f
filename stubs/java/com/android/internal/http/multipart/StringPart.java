/*
 * Stand-in for com.android.internal.http.multipart.StringPart of the platform's optional
 * org.apache.http.legacy library, which android-all 15 no longer has: a text field in a
 * multipart/form-data body, written by httpmime 4.5.14.
 */
package com.android.internal.http.multipart;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class StringPart extends Part {
    final String value;
    final String charset;

    public StringPart(String name, String value, String charset) {
        super(name);
        this.value = value;
        this.charset = charset;
    }

    void addTo(MultipartEntityBuilder builder) {
        builder.addTextBody(name, value, ContentType.create("text/plain", charset));
    }
}
