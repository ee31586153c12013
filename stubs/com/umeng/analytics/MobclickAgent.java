// Stand-in for the Umeng analytics SDK, which no registry serves: it takes the calls the app makes
// and sends nothing anywhere.
package com.umeng.analytics;

import android.content.Context;

/**
 * Every method here has an empty body, so unlike the Umeng SDK nothing is recorded or sent.
 */
public class MobclickAgent {

    public static void updateOnlineConfig(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void reportError(Context context, Throwable e) {
    }
}
