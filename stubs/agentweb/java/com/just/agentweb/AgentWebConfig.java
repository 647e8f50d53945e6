// Stand-in for AgentWeb 4.x (com.just.agentweb, not served by any registry here): AgentWeb's
// file cache lives in the app's cache folder under agentweb-cache.
package com.just.agentweb;

import android.content.Context;

import java.io.File;

public class AgentWebConfig {

    public static void clearDiskCache(Context context) {
        delete(new File(context.getCacheDir(), "agentweb-cache"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
