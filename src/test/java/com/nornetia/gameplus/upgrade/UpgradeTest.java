/*
 * Exercises the upgrade flow of querying the update service, prompting, downloading the apk,
 * checking its MD5 and starting the installer. It runs the flow both through SdkInterface and by
 * driving UpgradeUtility and UpgradeCallBack directly. Progress is observed through log4j lines
 * captured on the root logger, shown AlertDialogs found through ShadowDialog, and the install
 * Intent recorded by the activity's shadow. Each test starts with a fresh Backend, mounted
 * external storage, Wi-Fi reported as connected and the apk file removed, so no earlier download
 * carries over.
 */
package com.nornetia.gameplus.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import GHome.SDK.R;
import SDK.SdkInterface;
import SDK.UpgradeCallBack;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.belvatro.woool.guaji.main;

import console.Backend;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /**
     * Expected MD5 of the update file the Backend serves, compared with the file on disk after a
     * download.
     */
    private static final String MD5 = "d2aa41afd85fabd20206d236410677f6";

    private Backend backend;
    private main activity;
    /**
     * Collects every log4j line during the test; waitForLog and direct contains checks read it.
     */
    private final StringWriter log = new StringWriter();
    private WriterAppender appender;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start().pointAppAt();
        // Attached before the activity is built, so its startup logging is captured too.
        appender = new WriterAppender(new SimpleLayout(), log);
        Logger.getRootLogger().addAppender(appender);
        // Gives the download somewhere to be saved; one test later switches it to removed to get
        // the storage-card result.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clears any apk an earlier test left, since the resume test depends on exactly what is on
        // disk.
        apk().delete();
        activity = Robolectric.buildActivity(main.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With Wi-Fi connected, checkNetworkStatus returns 1, the Wi-Fi case.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        idle();
        Cocos2dxLuaJavaBridge.calls.clear();
    }

    @After
    public void tearDown() {
        // The root logger is shared, so each test's appender is removed to avoid piling up
        // writers.
        Logger.getRootLogger().removeAppender(appender);
        backend.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 seconds. The final assertTrue fails without a
        // message if the condition never holds.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void waitForLog(String text) throws InterruptedException {
        waitFor(() -> log.toString().contains(text));
    }

    /** Waits for a showing alert dialog with the title. */
    private AlertDialog waitForDialog(String title) throws InterruptedException {
        // A one-element array because the lambda can only capture effectively final locals. If
        // several dialogs match, the last one in the shown list wins.
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // String.valueOf turns the CharSequence title into text, and a missing title into
                // "null", before comparing.
                if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private String text(int id) {
        return activity.getString(id);
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    private static File apk() {
        // Where the downloaded apk lands: the SDK's storage directory plus a file name for version
        // 0.31.
        return new File(CommonUtility.getStoreageDir() + "传奇挂机0.31.apk");
    }

    /** The installed app is already the latest version of the update data (0.31, code 103). */
    private void installLatest() {
        // Edits Robolectric's package record so the update check sees version code 103 and name
        // 0.31.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.versionCode = 103;
        info.versionName = "0.31";
    }

    private boolean loggedIn() {
        // True once any Lua bridge call carries the login event.
        return Cocos2dxLuaJavaBridge.calls.stream().anyMatch(c -> c.contains("\"event\":\"login\""));
    }

    @Test
    public void upgradeWithoutUpdateShowsNothing() throws Exception {
        installLatest();
        // Counts dialogs beforehand so a new one would show as a change.
        int dialogs = ShadowDialog.getShownDialogs().size();
        SdkInterface.GHomeUpgrade();
        // With nothing shown, the log line for result 0 is the only sign that the check finished.
        waitForLog("onUpgradeInfoResult:result[0]");
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        Backend.Request query = backend.received("/update/query").get(0);
        // The host stays the update service's name because the request reaches the Backend as an
        // HTTP proxy.
        assertEquals("upgrade.example", query.host);
        assertEquals("791", query.params.get("gameid"));
        assertEquals("103", query.params.get("versionCode"));
        assertEquals("guopan", query.params.get("channel"));
        assertEquals("0", query.params.get("promoter_id"));
    }

    @Test
    public void forcedUpdateOnWifiDownloadsChecksAndInstalls() throws Exception {
        // The installed version is older than 0.31, so the check leads to the upgrade prompt.
        SdkInterface.GHomeUpgrade();
        AlertDialog prompt = waitForDialog(text(R.string.prompt_title_upgrade));
        assertEquals(text(R.string.prompt_message_newversion), shadowOf(prompt).getMessage().toString());
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        waitForLog("onMD5CheckFinish.success[true]");
        // The last progress line reports all 20480 bytes.
        assertTrue(log.toString().contains("onDownloadChange.progress[20480],total[20480]"));
        assertEquals(MD5, CommonUtility.fileMD5(apk().getPath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the apk as a content:// URI of the app's FileProvider, which the installer may read
        assertEquals("content", install.getData().getScheme());
        assertEquals(activity.getPackageName() + ".gshare.fileprovider", install.getData().getAuthority());
        assertEquals(apk().getName(), install.getData().getLastPathSegment());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void wrongMd5ShowsRetryAndDeletesTheFile() throws Exception {
        byte[] damaged = Backend.data("update-0.31.apk");
        // Flipping the lowest bit of the first byte keeps the size but changes the MD5.
        damaged[0] ^= 1;
        backend.route("/update/file", request -> new Backend.Reply(200, "application/vnd.android.package-archive", damaged));
        SdkInterface.GHomeUpgrade();
        click(waitForDialog(text(R.string.prompt_title_upgrade)), DialogInterface.BUTTON_POSITIVE);
        AlertDialog error = waitForDialog(text(R.string.prompt_title_verificationerror));
        assertEquals(text(R.string.prompt_button_retry), error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // A file that fails the check is removed and no installer is started.
        assertFalse(apk().exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unreachableServerShowsErrorWhoseRetryChecksAgain() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Port 0 picks a free port. Closing the socket right away leaves that port with nothing
        // listening, so the proxy connection fails.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        SdkInterface.GHomeUpgrade();
        AlertDialog error = waitForDialog(text(R.string.prompt_title_error));
        // The error message ends with the error code 4.
        assertEquals(text(R.string.prompt_message_othererror) + 4, shadowOf(error).getMessage().toString());
        // The proxy is restored before retry so that the repeated check reaches the server and
        // leads to the upgrade prompt.
        System.setProperty("http.proxyPort", port);
        click(error, DialogInterface.BUTTON_POSITIVE);
        waitForDialog(text(R.string.prompt_title_upgrade));
    }

    @Test
    public void loginWithUpgradeFlagChecksFirstThenLogsIn() throws Exception {
        installLatest();
        // upgrade is a private static flag. Setting it by reflection makes login run the update
        // check first.
        Field flag = SdkInterface.class.getDeclaredField("upgrade");
        flag.setAccessible(true);
        flag.set(null, true);
        SdkInterface.GHomeLogin();
        waitFor(this::loggedIn);
        assertEquals(1, backend.received("/update/query").size());
        // The flag is cleared after the check, so later logins skip it.
        assertFalse((Boolean) flag.get(null));
    }

    @Test
    public void syncCheckReadsTheAnswerThroughTheProxy() throws Exception {
        UpgradeUtility upgrade = new UpgradeUtility();
        // With Wi-Fi and an older installed version, the synchronous check returns 1 and fills
        // getUpdateRet with version 0.31 and size 20480.
        assertEquals(1, upgrade.InitUpgrade(activity));
        assertEquals("0.31", upgrade.getUpdateRet().getLastVersion());
        assertEquals(20480, upgrade.getUpdateRet().getFileSize());
        assertEquals("upgrade.example", backend.received("/update/query").get(0).host);
        assertEquals("0", backend.received("/update/query").get(0).params.get("promoter_id"));
        // an update without a storage card to save it on
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, the same update gives 7, the code that the storage-card prompt
        // below handles.
        assertEquals(7, upgrade.InitUpgrade(activity, 1000));
    }

    @Test
    public void debugCheckAsksTheGivenUrl() throws Exception {
        UpgradeUtility upgrade = new UpgradeUtility();
        assertEquals(1, upgrade.checkNetworkStatus(activity, false));
        assertEquals(1, upgrade.InitUpgradeDebug(activity, backend.url() + "/update/query?gameid=791"));
        // The debug check sends isDebug=1 on top of the given URL's parameters.
        assertEquals("1", backend.received("/update/query").get(0).params.get("isDebug"));
    }

    @Test
    public void autoUpdateDownloadsAndInstalls() throws Exception {
        UpgradeUtility upgrade = new UpgradeUtility();
        upgrade.startAutoUpdate(activity);
        click(waitForDialog("发现更新"), DialogInterface.BUTTON_POSITIVE);
        // The auto-update path logs with a full-width comma, so its text differs from the
        // SdkInterface flow's.
        waitForLog("onMD5CheckFinish，success[true]");
        assertEquals(apk().getName(), shadowOf(activity).getNextStartedActivity().getData().getLastPathSegment());
    }

    @Test
    public void stopUpdateCancelsTheDownload() throws Exception {
        // asked fires when the download request reaches the server. release holds the reply back
        // for up to 10 s, so stopUpdate runs mid-download.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        backend.route("/update/file", request -> {
            asked.countDown();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return new Backend.Reply(200, "application/octet-stream", Backend.data("update-0.31.apk"));
        });
        UpgradeUtility upgrade = new UpgradeUtility();
        upgrade.startAutoUpdate(activity);
        click(waitForDialog("发现更新"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(asked.await(10, TimeUnit.SECONDS)); // the download is under way
        upgrade.stopUpdate();
        release.countDown();
        // After the reply is released, 300 ms gives the download thread time to see the cancel and
        // log it before the checks.
        Thread.sleep(300);
        idle();
        assertTrue(log.toString().contains("onDownloadCancel"));
        assertFalse(log.toString(), log.toString().contains("onDownloadFinish"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void partialFileIsResumedAndCompleteFileOnlyChecked() throws Exception {
        byte[] all = Backend.data("update-0.31.apk");
        // Writes only the first 5000 bytes, so the downloader finds a partial file.
        apk().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk())) {
            out.write(all, 0, 5000);
        }
        SdkInterface.GHomeUpgrade();
        click(waitForDialog(text(R.string.prompt_title_upgrade)), DialogInterface.BUTTON_POSITIVE);
        waitForLog("onMD5CheckFinish.success[true]");
        List<Backend.Request> files = backend.received("/update/file");
        // The download resumes with a Range header starting at byte 5000.
        assertEquals("bytes=5000-", files.get(0).headers.get("range"));
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // the complete file is checked and installed without downloading again
        SdkInterface.GHomeUpgrade();
        click(waitForDialog(text(R.string.prompt_title_upgrade)), DialogInterface.BUTTON_POSITIVE);
        assertEquals(MD5, CommonUtility.fileMD5(apk().getPath()));
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // There is still one file request in all: the second run only checked the MD5.
        assertEquals(1, backend.received("/update/file").size());
    }

    @Test
    public void upgradeInfoResultPicksThePrompt() throws Exception {
        // As the cases below show, UpgradeCallBack takes a network status (0 none, 1 Wi-Fi, 2
        // mobile) and a mode in which 0 means the check runs during login. Result 1 is a forced
        // update, 2 optional and 7 no storage card.
        UpgradeUtility upgrade = new UpgradeUtility();
        // forced update on a mobile network while logging in: cancel and confirm
        new UpgradeCallBack(activity, upgrade, 2, 0).onUpgradeInfoResult(1, "Forced Upgrade");
        AlertDialog mobile = waitForDialog(text(R.string.prompt_title_network));
        assertEquals(text(R.string.prompt_message_mobilenetwork), shadowOf(mobile).getMessage().toString());
        assertEquals(text(R.string.prompt_button_cancel), mobile.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        mobile.dismiss();
        // no card to save the file on
        new UpgradeCallBack(activity, upgrade, 1, 1).onUpgradeInfoResult(7, "SDCard Not Available");
        AlertDialog card = waitForDialog(text(R.string.prompt_title_error));
        assertEquals(text(R.string.prompt_message_sdcarderror), shadowOf(card).getMessage().toString());
        card.dismiss();
        // no network: retry runs the check again
        new UpgradeCallBack(activity, upgrade, 0, 1).onUpgradeInfoResult(1, "Forced Upgrade");
        AlertDialog offline = waitForDialog(text(R.string.prompt_title_error));
        assertEquals(text(R.string.prompt_message_networkerror), shadowOf(offline).getMessage().toString());
        click(offline, DialogInterface.BUTTON_POSITIVE);
        // Retry runs the real check, which shows up as the first /update/query request.
        waitFor(() -> backend.received("/update/query").size() == 1);
        // optional update on Wi-Fi while logging in: cancel skips it and logs in
        new UpgradeCallBack(activity, upgrade, 1, 0).onUpgradeInfoResult(2, "Optional Upgrade");
        AlertDialog optional = waitForDialog(text(R.string.prompt_title_upgrade));
        // Cancelling an optional update during login goes on to the login event.
        click(optional, DialogInterface.BUTTON_NEGATIVE);
        waitFor(this::loggedIn);
    }

    @Test
    public void resultsWithoutPromptShowNothing() throws Exception {
        int dialogs = ShadowDialog.getShownDialogs().size();
        UpgradeUtility upgrade = new UpgradeUtility();
        // Each triple is result, network status and mode. None of results 0, -1 or 2 with mode 5
        // opens a dialog or starts login.
        for (int[] c : Arrays.asList(new int[] {0, 1, 1}, new int[] {-1, 1, 0}, new int[] {2, 1, 5})) {
            new UpgradeCallBack(activity, upgrade, c[1], c[2]).onUpgradeInfoResult(c[0], "");
        }
        idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertFalse(loggedIn());
    }
}
