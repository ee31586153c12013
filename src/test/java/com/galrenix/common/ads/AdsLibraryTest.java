/*
 * Pins the exact output of the ad library's static helpers and its preferences wrapper under
 * Robolectric, one group of helpers per test. Device conditions such as external storage state,
 * StatFs figures, telephony, connectivity and permissions are set through shadows inside the test
 * that needs them, and no test relies on another's state. Only the HTTP test reaches outside the
 * process, through a LoopbackServer, and it waits on a latch because answers arrive through
 * callbacks.
 */
package com.galrenix.common.ads;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galrenix.LoopbackServer;
import com.galrenix.common.ads.entity.AdData;
import com.galrenix.common.ads.util.AdTools;
import com.galrenix.common.ads.util.Base64Coder;
import com.galrenix.common.ads.util.HttpUtil;
import com.galrenix.common.ads.util.Log;
import com.galrenix.common.ads.util.PhoneParams;
import com.galrenix.common.ads.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsLibraryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void iconUrlTakesRequestedSizeAtLastWidthSuffix() {
        AdData ad = new AdData();
        ad.setIconUrl("http://img.example/a=W10/icon=w300-h300");
        // Only the last "=w" part is rewritten: the uppercase "=W10" earlier is kept, and
        // "w300-h300" after the final "=w" becomes "w" plus the size, so 72 gives "icon=w72". A
        // size of 0, or a URL with no "=w", comes back unchanged, and null stays null.
        assertEquals("http://img.example/a=W10/icon=w72", ad.getIconUrl(AdData.ICON_SIZE_HDPI_72X72));
        assertEquals("http://img.example/a=W10/icon=w192", ad.getIconUrl(AdData.ICON_SIZE_XXXHDPI_192X192));
        assertEquals("http://img.example/a=W10/icon=w300-h300", ad.getIconUrl(0));
        ad.setIconUrl("http://img.example/icon.png");
        assertEquals("http://img.example/icon.png", ad.getIconUrl(AdData.ICON_SIZE_MDPI_48X48));
        ad.setIconUrl(null);
        assertNull(ad.getIconUrl(AdData.ICON_SIZE_LDPI_36X36));
    }

    @Test
    public void adToolsChecksTextAndPackages() {
        assertTrue(AdTools.isNull(null));
        assertTrue(AdTools.isNull(""));
        // "null" in any case counts as empty, just like null and "".
        assertTrue(AdTools.isNull("NuLL"));
        assertFalse(AdTools.isNull("x"));
        String own = app.getPackageName();
        assertEquals(own, AdTools.getPackageName(app));
        assertTrue(AdTools.isInstalled(app, own));
        assertFalse(AdTools.isInstalled(app, "com.example.absent"));
        // needSave is the reverse of isInstalled for these packages, and the text "null" also
        // needs saving.
        assertFalse(AdTools.needSave(app, own));
        assertTrue(AdTools.needSave(app, "com.example.absent"));
        assertTrue(AdTools.needSave(app, "null"));
    }

    @Test
    public void storeLinksConvertBothWays() {
        String web = "https://play.google.com/store/apps/details?id=com.example.game&hl=zh";
        assertEquals("market://details?id=com.example.game&hl=zh", AdTools.getGpWebToMarketUrl(web));
        assertEquals("market://details?id=x", AdTools.getGpWebToMarketUrl("market://details?id=x"));
        assertEquals("http://example.com/app", AdTools.getGpWebToMarketUrl("http://example.com/app"));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game",
                AdTools.getGpMarketToWebUrl("market://details?id=com.example.game"));
        // The reverse conversion returns "null" as it is.
        assertEquals("null", AdTools.getGpMarketToWebUrl("null"));
    }

    @Test
    public void storedPathPrefersReadyExternalStorage() {
        String url = "http://ads.example/a?b=c/d";
        String name = Base64Coder.encodeStrUrlSafe(url);
        // URL-safe Base64 has no slash, so the stored name is always a single path segment even
        // when the URL contains slashes.
        assertFalse(name.contains("/"));
        // With external storage not mounted, the file goes in the app's internal files directory.
        assertEquals(app.getFilesDir().getAbsolutePath() + File.separator + name, AdTools.getStoredPath(url, app));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Once external storage is mounted and has free blocks, the stored path moves under its
        // Download folder.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        String stored = AdTools.getStoredPath(url, app);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/" + name, stored);
        // getStoredPath also creates the Download folder, not just the path string.
        assertTrue(new File(stored).getParentFile().isDirectory());
    }

    @Test
    public void copyFileCopiesOrReportsFailure() throws Exception {
        File src = new File(app.getFilesDir(), "src.bin");
        File dst = new File(app.getFilesDir(), "dst.bin");
        byte[] data = new byte[3000];
        // A nonzero last byte shows the copy ran to the end instead of stopping short, which
        // trailing zeros could hide.
        data[2999] = 9;
        FileOutputStream out = new FileOutputStream(src);
        out.write(data);
        out.close();
        assertTrue(AdTools.copyFile(src, dst));
        assertArrayEquals(data, Files.readAllBytes(dst.toPath()));
        // A missing source returns false instead of throwing.
        assertFalse(AdTools.copyFile(new File(app.getFilesDir(), "absent"), dst));
    }

    @Test
    public void networkCheckFollowsActiveNetwork() {
        // Robolectric starts with an active network; removing it gives false, and a null context
        // also gives false instead of throwing.
        assertTrue(AdTools.isNetworkConnected(app));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(AdTools.isNetworkConnected(app));
        assertFalse(AdTools.isNetworkConnected(null));
    }

    @Test
    public void base64PlainAndUrlSafe() {
        // Six input bytes need no padding, and these characters produce the '/' and '+' digits
        // that the URL-safe form swaps for '_' and '-'.
        assertEquals("aGk/Pz4+", Base64Coder.encodeString("hi??>>"));
        assertEquals("hi??>>", Base64Coder.decodeString("aGk/Pz4+"));
        assertEquals("aGk_Pz4-", Base64Coder.encodeStrUrlSafe("hi??>>"));
        assertEquals("hi??>>", Base64Coder.decodeStrUrlSafe("aGk_Pz4-"));
        // Zero, 0xFF and a newline byte check that non-text bytes survive a round trip.
        byte[] bytes = {0, -1, 64, 10};
        assertArrayEquals(bytes, Base64Coder.decodeByte(new String(Base64Coder.encodeByte(bytes))));
    }

    @Test
    public void httpGetHandsBodyOrNullToCallback() throws Exception {
        LoopbackServer server = new LoopbackServer();
        // Only /ad gets a body, so the request for /missing must fail.
        server.files.put("/ad", "line1\nline2\n".getBytes("UTF-8"));
        final List<String> responses = Collections.synchronizedList(new ArrayList<String>());
        // Callbacks may arrive on other threads in either order, so the list is synchronized, and
        // the latch waits for both; the 10 s await fails the test if either callback never comes.
        final CountDownLatch done = new CountDownLatch(2);
        try {
            HttpUtil.http_get("http://ads.example/ad", resp -> {
                responses.add(resp);
                done.countDown();
            });
            HttpUtil.http_get("http://ads.example/missing", resp -> {
                responses.add(resp);
                done.countDown();
            });
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } finally {
            // Stopping in finally shuts the server down even when the await times out.
            server.stop();
        }
        // Line breaks are dropped as the body is read, so "line1\nline2\n" arrives as
        // "line1line2", and a failed fetch passes null.
        assertTrue(responses.contains("line1line2"));
        assertTrue(responses.contains(null));
    }

    @Test
    public void logWritesInfoAndAboveOnly() {
        ShadowLog.clear();
        // Verbose and debug calls return UNLOGGABLE and write nothing, so only the four calls
        // after them reach the log under Log.TAG.
        assertEquals(Log.UNLOGGABLE, Log.v("verbose"));
        assertEquals(Log.UNLOGGABLE, Log.d("a", "b"));
        assertEquals(Log.UNLOGGABLE, Log.d("debug", new RuntimeException()));
        Log.i("info");
        Log.w("warn", new RuntimeException("w"));
        Log.e("a", null, 3);
        Log.e("no trace", (Throwable) null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Log.TAG);
        assertEquals(4, logs.size());
        assertEquals("info", logs.get(0).msg);
        assertEquals("w", logs.get(1).throwable.getMessage());
        // Each argument is followed by a space and null prints as empty: "a", null, 3 gives "a " +
        // " " + "3 ", which is "a  3 ".
        assertEquals("a  3 ", logs.get(2).msg);
        // The cast picks the Throwable overload; a null throwable still logs the message.
        assertEquals("no trace", logs.get(3).msg);
    }

    @Test
    public void phoneFigures() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // With ANDROID_ID set in secure settings, both the device id and the Android id return it.
        assertEquals("a1b2", PhoneParams.getDeviceId(app));
        assertEquals("a1b2", PhoneParams.getAndroid_id(app));
        assertEquals(1, PhoneParams.getAppVersionCode(app));
        assertEquals(app.getPackageName(), PhoneParams.getPackageName(app));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(activity.getResources().getDisplayMetrics().density, PhoneParams.getDensity(activity), 0f);
        assertEquals(java.util.Locale.getDefault().getLanguage(), PhoneParams.getLanguage());
    }

    @Test
    public void simFiguresFollowImsiRules() {
        // The SIM getters are tested with the phone-state permission granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("cn");
        assertEquals("cn", PhoneParams.getSimCountry(app));
        shadowOf(tm).setSubscriberId("460011234567890");
        assertEquals("460011234567890", PhoneParams.getImsi(app));
        assertEquals("460", PhoneParams.getMcc(app));
        // The MCC is the first three IMSI digits and the MNC the next two, so "460011234567890"
        // gives "460" and "01".
        assertEquals("01", PhoneParams.getMnc(app));
        shadowOf(tm).setSubscriberId("4600212");
        assertEquals("02", PhoneParams.getMnc(app));
        shadowOf(tm).setSubscriberId("460021");
        // A six-digit IMSI gives null for both, while the seven digits above were enough for an
        // MNC.
        assertNull(PhoneParams.getMcc(app));
        assertNull(PhoneParams.getMnc(app));
        shadowOf(tm).setSubscriberId(null);
        assertNull(PhoneParams.getMnc(app));
    }

    @Test
    public void storageFiguresInKilobytesOrMinusOne() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 300, 200);
        // Robolectric's StatFs uses 4096-byte blocks, so 1000 blocks give 4000 KB in total. Used
        // is total minus available blocks, (1000 - 200) * 4 = 3200, not total minus free, and
        // available is 200 * 4 = 800.
        assertEquals(4000, PhoneParams.getExternalStorageTotalSize());
        assertEquals(3200, PhoneParams.getExternalStorageUsedSize());
        assertEquals(800, PhoneParams.getExternalStorageAvailableSize());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // When storage is not mounted, all three sizes are -1.
        assertEquals(-1, PhoneParams.getExternalStorageTotalSize());
        assertEquals(-1, PhoneParams.getExternalStorageUsedSize());
        assertEquals(-1, PhoneParams.getExternalStorageAvailableSize());
    }

    @Test
    public void storageTextThresholds() {
        // Input is in KB: it becomes MB at 1024 and GB at 1048576. 100 keeps one decimal but 150
        // and 200 print whole, 1048575 KB rounds to "1024 MB" because it is still below the GB
        // cut, and zero or negative values print in B.
        assertEquals("-1 B", PhoneParams.convertStorage(-1));
        assertEquals("0 B", PhoneParams.convertStorage(0));
        assertEquals("1.0 KB", PhoneParams.convertStorage(1));
        assertEquals("100.0 KB", PhoneParams.convertStorage(100));
        assertEquals("150 KB", PhoneParams.convertStorage(150));
        assertEquals("1.0 MB", PhoneParams.convertStorage(1024));
        assertEquals("1.5 MB", PhoneParams.convertStorage(1536));
        assertEquals("200 MB", PhoneParams.convertStorage(204800));
        assertEquals("1024 MB", PhoneParams.convertStorage(1048575));
        assertEquals("1.0 GB", PhoneParams.convertStorage(1048576));
    }

    @Test
    public void preferencesStoreValuesAndTimeSinceSaved() {
        SharePreferenceUtil prefs = SharePreferenceUtil.getNewInstance(app, "test_prefs");
        prefs.save("int", 3);
        prefs.save("bool", true);
        prefs.save("float", 2.5f);
        prefs.save("long", 5L);
        prefs.save("double", 1.5);
        // Saving null leaves the stored 3 in place.
        prefs.save("int", null);
        assertEquals(3, prefs.getInt("int", 0));
        assertTrue(prefs.getBoolean("bool", false));
        assertEquals(2.5f, prefs.getFloat("float", 0f), 0f);
        assertEquals(5L, prefs.getLong("long", 0L));
        // A double is stored as its text, so getString returns "1.5", and a missing key gives the
        // float default widened to 7.0.
        assertEquals("1.5", prefs.getString("double"));
        assertEquals(1.5, prefs.getDouble("double", 0f), 0);
        assertEquals(7.0, prefs.getDouble("missing", 7f), 0);
        prefs.remove("int");
        assertEquals(-4, prefs.getInt("int", -4));

        // A key that was never saved gives -1.
        assertEquals(-1, prefs.getSaveTimeDif("never", SharePreferenceUtil.DIF_TIME_SS));
        // The value is in seconds, which is the unit getSaveTimeDif compares against the current
        // time.
        prefs.save("then", System.currentTimeMillis() / 1000 - 90000L);
        long seconds = prefs.getSaveTimeDif("then", SharePreferenceUtil.DIF_TIME_SS);
        // The range allows for a few seconds of test run time.
        assertTrue(seconds >= 90000 && seconds < 90010);
        // Results are truncated: 90000 s is 1500 min, 25 h, 1 day and 0 weeks, and an unknown unit
        // such as 99 gives 0.
        assertEquals(1500, prefs.getSaveTimeDif("then", SharePreferenceUtil.DIF_TIME_MIN));
        assertEquals(25, prefs.getSaveTimeDif("then", SharePreferenceUtil.DIF_TIME_HOUR));
        assertEquals(1, prefs.getSaveTimeDif("then", SharePreferenceUtil.DIF_TIME_DAY));
        assertEquals(0, prefs.getSaveTimeDif("then", SharePreferenceUtil.DIF_TIME_WEEK));
        assertEquals(0, prefs.getSaveTimeDif("then", 99));
        prefs.save("then", System.currentTimeMillis() / 1000 - 400L * 86400);
        // 400 days truncates to 57 weeks, 13 months and 1 year.
        assertEquals(57, prefs.getSaveTimeDif("then", SharePreferenceUtil.DIF_TIME_WEEK));
        assertEquals(13, prefs.getSaveTimeDif("then", SharePreferenceUtil.DIF_TIME_MONTH));
        assertEquals(1, prefs.getSaveTimeDif("then", SharePreferenceUtil.DIF_TIME_YEAR));
        prefs.saveCurrTime("now");
        assertTrue(prefs.getSaveTimeDif("now", SharePreferenceUtil.DIF_TIME_SS) < 5);
    }
}
