/*
 * Resolves the app's folder on external storage and checks for it on every call, so it is created
 * again if something removed it.
 */
package com.galrenix.common.util;

import android.os.Environment;

import java.io.File;

public class ZZFileUtil {

    /**
     * The app's folder on external storage, made if missing: downloaded videos and the refreshed
     * catalogue are kept there.
     */
    public static String getSourceBasePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "galrenix/childsong");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
