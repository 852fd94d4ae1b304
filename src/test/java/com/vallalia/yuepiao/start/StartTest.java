/*
 * Tests startup from the moment the application is created, through the splash screen, to the
 * menu. This covers network detection, the version check and its dialogs, the login check and the
 * location lookup. `Global`'s public fields are snapshotted before each test and written back
 * after it, because startup changes them. Helpers start the activity, wait for a new dialog or for
 * the menu intent, and click dialog buttons after checking their labels. The network is varied per
 * test through Robolectric's `ConnectivityManager` shadow.
 */
package com.vallalia.yuepiao.start;

import static com.vallalia.yuepiao.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;

import com.vallalia.stub.BookingServer;
import com.vallalia.yuepiao.Config;
import com.vallalia.yuepiao.Global;
import com.vallalia.yuepiao.MainApplication;
import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.ui.MenuActivity;
import com.vallalia.yuepiao.ui.StartupActivity;
import com.vallalia.yuepiao.utils.CrashHandler;
import com.vallalia.yuepiao.utils.HttpUtils;
import com.vallalia.yuepiao.utils.JsonService;
import com.vallalia.yuepiao.utils.Preferences;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Maps each public `Global` field to its value at the start of the test.
     */
    private final Map<Field, Object> saved = new HashMap<>();

    @Before
    public void save() throws Exception {
        // `getFields` returns public fields, and `get(null)` works only for static ones, so all of
        // `Global`'s public fields must be static.
        for (Field f : Global.class.getFields()) saved.put(f, f.get(null));
    }

    @After
    public void restore() throws Exception {
        // `Field.set` throws on a static final field, so the fields saved here must stay
        // non-final.
        for (Field f : saved.keySet()) f.set(null, saved.get(f));
    }

    private StartupActivity start() {
        return Robolectric.buildActivity(StartupActivity.class).setup().get();
    }

    /** Starts the app and waits for a dialog other than the last one. */
    private AlertDialog startToDialog() {
        // The latest dialog is remembered, because `ShadowAlertDialog` still returns an earlier
        // dialog from the same test until a new one appears.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        start();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for the menu the app moves on to (its splash delay included). */
    private void toMenu() {
        // Each poll moves the looper on by a second, because the splash delay passes only as the
        // clock moves. Polling stops once any activity has been started.
        waitUntil(() -> {
            idleFor(1000);
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        nextIntent(MenuActivity.class);
    }

    private void click(AlertDialog d, int which, int label) {
        // The button's label is checked before the click. Two seconds of looper time then let the
        // work posted by the click run.
        assertEquals(app.getString(label), d.getButton(which).getText().toString());
        d.getButton(which).performClick();
        idleFor(2000);
    }

    private void setNetwork(int type, boolean on) {
        // The info is available in either case and is connected only when `on` is true. It
        // replaces whatever was registered for that type.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, on));
    }

    @Test
    public void applicationSetsUpChannelDeviceMacAndCrashHandler() {
        assertTrue(app instanceof MainApplication);
        assertEquals("C0000", Global.CHANNEL);
        // `DEVICE_ID` must be exactly 32 lowercase hex digits.
        assertTrue(Global.DEVICE_ID, Global.DEVICE_ID.matches("[0-9a-f]{32}"));
        assertEquals("02-00-00-00-00-00", Global.WIFI_MAC);
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void withoutNetworkMenuFollowsTwoSecondSplash() {
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        setNetwork(ConnectivityManager.TYPE_MOBILE, false);
        // The deadline is taken before `start`, because starting the activity itself moves the
        // clock.
        long splashEnd = SystemClock.uptimeMillis() + 2000;
        start(); // its window moves the clock on by itself (the plane's animation)
        // The test idles up to 1 ms before the deadline, when no activity may have started yet.
        // For example, if `start` used 300 ms, it idles 1699 ms, and the next 100 ms crosses the
        // deadline.
        idleFor(splashEnd - 1 - SystemClock.uptimeMillis());
        assertNull(shadowOf(app).peekNextStartedActivity());
        idleFor(100);
        nextIntent(MenuActivity.class);
    }

    @Test
    public void wifiWithoutMobileRadioIsANetwork() {
        startServers();
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        // With no mobile info at all, only Wi-Fi can count as the network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Preferences prefs = new Preferences(app);
        start();
        waitUntil(() -> prefs.getLoginFlag() == Global.notLogin); // checkUser is asked only with a network
        toMenu();
    }

    @Test
    public void sameVersionGoesStraightToMenu() {
        startServers();
        start();
        toMenu();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void newVersionDialogButtons() throws Exception {
        startServers();
        // With the first version left null and a newer second version, the optional update dialog
        // appears.
        BookingServer.setVersions(null, "1.1.0");
        AlertDialog d = startToDialog();
        assertEquals(app.getString(R.string.new_version), shadowOf(d).getTitle().toString());
        assertEquals("1. 修复已知问题\n2. 优化购票体验", shadowOf(d).getMessage().toString());
        // "Next time" goes straight on to the menu.
        click(d, AlertDialog.BUTTON_NEUTRAL, R.string.prompt_next_time);
        nextIntent(MenuActivity.class);

        // The download is written to external storage, so storage must be reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(startToDialog(), AlertDialog.BUTTON_POSITIVE, R.string.download_new_version);
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本更新中...", shadowOf(progress).getTitle().toString());
        View bar = progress.findViewById(R.id.pb_update_progress);
        // The progress bar turns invisible when the download ends. The file must then match the
        // server's data byte for byte, and no screen is opened.
        waitUntil(() -> bar.getVisibility() == View.INVISIBLE);
        File apk = new File(Environment.getExternalStorageDirectory(), "yuepiao_qunar/yuepiao.apk");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/yuepiao-apk.txt")), Files.readAllBytes(apk.toPath()));
        assertNull(shadowOf(app).peekNextStartedActivity());

        // "Never" stores `ignore_new_version` in the "kaipiao" preferences and goes on to the
        // menu.
        click(startToDialog(), AlertDialog.BUTTON_NEGATIVE, R.string.prompt_never);
        nextIntent(MenuActivity.class);
        assertTrue(app.getSharedPreferences("kaipiao", Context.MODE_PRIVATE).getBoolean("ignore_new_version", false));

        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        start();
        toMenu();
        // The same dialog object is still the latest, which proves the later start showed no
        // update dialog.
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void versionsCompareNumberByNumber() {
        startServers();
        // "1.9" against "1.10" only shows a newer version if the parts are compared as numbers (9
        // < 10). Compared as text, "1.9" sorts after "1.10".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        BookingServer.setVersions(null, "1.10");
        assertEquals(app.getString(R.string.new_version), shadowOf(startToDialog()).getTitle().toString());
    }

    @Test
    public void tooOldVersionAsksToDownloadOrQuit() {
        startServers();
        // Once the first version is set, the app shows the too-old message instead. Cancelling
        // finishes the startup screen and opens nothing.
        BookingServer.setVersions("1.1.0", "1.1.0");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        StartupActivity a = start();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.version_too_old), shadowOf(d).getMessage().toString());
        assertEquals(app.getString(R.string.download_new_version), d.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        click(d, AlertDialog.BUTTON_NEGATIVE, R.string.cancel);
        assertTrue(a.isFinishing());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void loginFlagComesFromCheckUser() {
        startServers();
        Preferences prefs = new Preferences(app);
        start();
        // No token has been saved yet, so `checkUser` leaves the flag at `notLogin`.
        waitUntil(() -> prefs.getLoginFlag() == Global.notLogin);
        toMenu();
        // A login against the server supplies a real token. Once it is saved, the next start must
        // reach `hasLogin`.
        String json = HttpUtils.getHttpJSON(Config.BASE_URL + "/b2b/api/logins", Arrays.asList(
                new BasicNameValuePair("loginId", "zhangwei"), new BasicNameValuePair("password", "zw123456")));
        prefs.saveYuePiaoToken(JsonService.getYuePiaoToken(json));
        start();
        waitUntil(() -> prefs.getLoginFlag() == Global.hasLogin);
        toMenu();
    }

    @Test
    public void currentCityFromGeoOnWifi() {
        startServers();
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(22.6);
        here.setLongitude(114.1);
        // The location is given as the network provider's last known fix, which startup looks up
        // while on Wi-Fi.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        start();
        waitUntil(() -> "深圳市".equals(Global.currentLocation));
        // Both location fields are written by startup, and `restore` puts them back after the
        // test.
        assertEquals("深圳市", Global.currentCity);
        toMenu();
    }
}
