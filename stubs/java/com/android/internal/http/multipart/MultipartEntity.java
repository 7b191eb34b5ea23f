/*
 * Stand-in for com.android.internal.http.multipart.MultipartEntity of the platform's optional
 * org.apache.http.legacy library, which android-all 15 no longer has: a multipart/form-data
 * request body made of the given parts, written by httpmime 4.5.14.
 */
package com.android.internal.http.multipart;

import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class MultipartEntity extends HttpEntityWrapper {

    public MultipartEntity(Part[] parts) {
        super(build(parts));
    }

    private static org.apache.http.HttpEntity build(Part[] parts) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        for (Part part : parts) {
            part.addTo(builder);
        }
        return builder.build();
    }
}
