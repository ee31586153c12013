/*
 * Loads an asset image into a Bitmap with BitmapFactory. A read error is printed and gives null,
 * and decodeStream also gives null for a file it can't decode.
 */
package com.galrenix.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ZZBitMapUtil {

    /**
     * The bitmap of an asset file, or null where it can't be read.
     */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        Bitmap image = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }
}
