/*
 * Stand-in for com.android.internal.http.multipart.Part of the platform's optional
 * org.apache.http.legacy library, which android-all 15 no longer has: one part of a
 * multipart/form-data body, written by httpmime 4.5.14.
 */
package com.android.internal.http.multipart;

import org.apache.http.entity.mime.MultipartEntityBuilder;

public abstract class Part {
    final String name;

    Part(String name) {
        this.name = name;
    }

    abstract void addTo(MultipartEntityBuilder builder);
}
