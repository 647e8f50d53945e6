/*
 * Pairs an image bitmap with the HTTP headers that came with it and reads the UUID header value
 * from them.
 */
package com.evmevex.ustudy.model.register;

import android.graphics.Bitmap;
import android.util.Log;

import okhttp3.Headers;

public class VerCodeImageResponse {
    public Headers headers;
    public Bitmap bitmap;

    /**
     * Matches the header name case-sensitively and does not stop at a match, so the last UUID
     * header wins. Returns an empty string if none matches, and headers must be set before this is
     * called.
     */
    public String uuid() {
        int size = headers.size();
        String uuid = "";
        for (int i = 0; i < size; i++) {
            if (headers.name(i).equals("UUID")) {
                uuid = headers.value(i);
                Log.d("UUID", "onSuccess headers name=" + headers.name(i));
                Log.d("UUID", "onSuccess uuid =" + headers.value(i));

            }
        }
        return uuid;
    }
}
