// Stand-in for the ad SDK that the landing screen starts, which no registry serves: it takes the
// activity and shows no ads.
package com.xiong.maoo;

import android.app.Activity;

public class iwlpezo {

    public static void a(Activity activity) {
    }

    public static void c(Activity activity) {
    }

    public static void d(Activity activity) {
    }
}
