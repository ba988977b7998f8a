/*
 * Robolectric tests of the launch flow against a GameServer serving the stubs/game folder:
 * permission request, version check, ZIP download and unpacking, the dialogs for refused
 * permissions, missing network and failed downloads, the clear-cache and help buttons, and the
 * clipboard tag. DefConfig flags and the server's settings outlive a test, so clean resets them
 * and empties the preload folder first. Results come from background threads, so tests drive the
 * main looper through opened and awaitRequest, which poll in 20 ms steps up to a limit rather than
 * waiting a fixed time.
 */
package com.dorlaria.wish;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorlaria.wish.HotUpdate.ZIPUpdate;
import com.livechatinc.inappchat.ChatWindowView;

import example.game.GameServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private static final File PRELOAD = new File(DefConfig.preloadPath());
    /**
     * Once this file matches the server's version.json, the version check answers update 0 and no
     * download happens.
     */
    private static final File LOCAL_VERSION = new File(PRELOAD, "http/egret/game/version.json");
    /**
     * Shared by all tests; it binds the port in the http.proxyPort system property, which is how
     * the app's requests reach it.
     */
    private static GameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new GameServer(new File("stubs/game"));
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    @Before
    public void clean() {
        // Without these resets, a ZIP, answer or local-play flag set by one test would carry into
        // the next.
        LaunchActivity.deleteAllFilesOfDir(PRELOAD);
        DefConfig.USELocalResourcePlay = false;
        server.zipName = GameServer.ZIP;
        server.zip = null;
        server.versionAnswer = null;
        server.requests.clear();
    }

    @Test
    public void startShowsLaunchScreen() {
        // Zeroed first so the assertion below proves onCreate set it to 1.
        App.APP_STATUS = 0;
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(activity.getApplication() instanceof App);
        assertEquals(1, App.APP_STATUS);
        // The progress views stay hidden until a download reports its first bytes.
        assertEquals(View.INVISIBLE, activity.Bar_Percentage.getVisibility());
        assertEquals(View.INVISIBLE, activity.Updatetext.getVisibility());
        assertEquals(View.INVISIBLE, activity.Updatetext2.getVisibility());
        assertEquals("Clear Cache", ((Button) activity.findViewById(R.id.button4)).getText().toString());
        assertEquals("Help", ((Button) activity.findViewById(R.id.button5)).getText().toString());
    }

    @Test
    public void refusedPermissionShowsDialogWhoseConfirmCloses() {
        // With the storage permission not granted, the activity asks for it during launch.
        LaunchActivity activity = launch(false);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Robolectric does not answer permission requests itself, so the denial is delivered by
        // hand with request code 1.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cannot proceed without obtaining relevant permissions, please restart application authorization.",
                shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedPermissionChecksVersionOnceThoughTheScreenResumes() throws Exception {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        // Lets delayed main-looper work run, so the permission request has been made before it is
        // read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        LaunchActivity activity = controller.get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The grant is made in the shadow as well, so the app's later permission checks see it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The pause and resume must not trigger a second check; versionChecks must stay at one.
        controller.pause().resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(opened(activity));
        assertEquals(1, versionChecks());
    }

    @Test
    public void firstLaunchDownloadsUnpacksReportsAndOpensGame() throws Exception {
        LaunchActivity activity = launch(true);
        Intent intent = opened(activity);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(DefConfig.preloadPath(), intent.getStringExtra("preloadPath"));
        assertTrue(new File(PRELOAD, "http/egret/game/index.html").isFile());
        // The download folder lies inside the preload folder and must be gone after unpacking.
        assertTrue(DefConfig.preloadDownLoadZIPPath.startsWith(DefConfig.preloadPath()));
        assertFalse(new File(DefConfig.preloadDownLoadZIPPath).exists());
        assertTrue(ZIPUpdate.downOK);
        assertEquals(View.VISIBLE, activity.Updatetext.getVisibility());
        // The pattern accepts only B units, so the test game's ZIP must stay within 1024 bytes,
        // where the size text stays in bytes.
        assertTrue(activity.Updatetext.getText().toString().matches("\\d+B/\\d+B"));
        assertEquals("100%", activity.Updatetext2.getText().toString());
        assertEquals(100, activity.Bar_Percentage.getProgress());
        // The first event report is matched only as a prefix, so fields after h5_version may vary.
        awaitRequest("/game/hall/buriedpoint.php {\"sid\":\"104\",\"channel\":\"1002\",\"version\":\"1.0.0\",\"h5_version\":\"1.0.1\"");
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/game/hall/buriedpoint.php") && r.endsWith("\"type\":2}")));
    }

    @Test
    public void upToDateLaunchOpensGameWithoutDownload() throws Exception {
        // Local and server versions now match, so the app opens the game from local files and
        // never requests /game/res/.
        installServersVersion();
        assertNotNull(opened(launch(true)));
        assertTrue(DefConfig.USELocalResourcePlay);
        // The first request is the version check, which carries the locally installed h5version.
        assertTrue(server.requests.get(0).contains("\"h5version\":\"1.0.1\""));
        assertFalse(server.requests.stream().anyMatch(r -> r.startsWith("/game/res/")));
    }

    @Test
    public void clearCacheConfirmDeletesAndDownloadsAgainCancelKeeps() throws Exception {
        installServersVersion();
        File old = new File(PRELOAD, "old.js");
        assertTrue(old.createNewFile());
        LaunchActivity activity = launch(false);
        activity.findViewById(R.id.button4).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tips", shadowOf(dialog).getTitle().toString());
        assertEquals("Confirm to Clear Cache", shadowOf(dialog).getMessage().toString());
        // Cancel must keep both files and send nothing to the server.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(old.exists() && LOCAL_VERSION.exists());
        assertTrue(server.requests.isEmpty());

        activity.findViewById(R.id.button4).performClick();
        // Confirm deletes the preload folder, so the following check finds no local version and
        // downloads the ZIP again.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(old.exists());
        // Clears the confirm dialog, which opened would otherwise take for an error dialog and
        // return null.
        ShadowAlertDialog.reset();
        assertNotNull(opened(activity));
        // Each entry is path, a space, then req, which is empty for the ZIP download.
        assertTrue(server.requests.contains("/game/res/game.zip "));
        assertTrue(new File(PRELOAD, "http/egret/game/index.html").isFile());
    }

    @Test
    public void helpOpensChatWindow() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        activity.findViewById(R.id.button5).performClick();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // createAndAttachChatWindowInstance adds the chat view last to the content frame, so it is
        // the final child.
        ChatWindowView chat = (ChatWindowView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, chat.getVisibility());
        String line = ((TextView) chat.getChildAt(0)).getText().toString();
        // The chat view writes its configuration into its first child, so this proves the group
        // and visitor were set up.
        assertTrue(line, line.contains("group_id") && line.contains("Visitor name"));
    }

    @Test
    public void firstBackPressShowsExitToast() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // A single press only shows the toast; the activity keeps running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Click again to exit game", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noNetworkShowsDialogWhoseConfirmChecksAgain() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network is what the app treats as having no network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LaunchActivity activity = launch(true);
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Network error", shadowOf(dialog).getTitle().toString());
        assertEquals("The network connection is broken. Please try again after recovery.", shadowOf(dialog).getMessage().toString());
        awaitRequest("/game/hall/downloaderror.php");
        // Seven seconds of looper time must not replace this dialog with another one.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, confirming makes the app check again and this time open the game.
        ShadowAlertDialog.reset();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertNotNull(opened(activity));
    }

    @Test
    public void failedVersionRequestShowsConnectionFailAfter6sMalformedAnswerAtOnce() throws Exception {
        // The server answers an empty versionAnswer with 404 Not Found.
        server.versionAnswer = "";
        launch(true);
        awaitRequest("/game/hall/checkVersion.php");
        // Gives any retry time to arrive; exactly one check must have been sent.
        Thread.sleep(300);
        assertEquals(1, versionChecks());
        // No dialog appears at once on an HTTP failure; it comes only after the looper has run for
        // a while.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertConnectionFail();
        awaitRequest("/game/hall/downloaderror.php");

        // A 200 answer that is not JSON gives the same dialog, without the delay.
        server.versionAnswer = "not json";
        ShadowAlertDialog.reset();
        assertNull(opened(launch(true)));
        assertConnectionFail();
    }

    @Test
    public void failedDownloadOrBadZipShowsNetworkDialogAndReports() throws Exception {
        byte[] data = new byte[4096];
        new Random(1).nextBytes(data);
        // Three failures: an entry whose name climbs out of the target folder, a ZIP cut to 100
        // bytes, and (null) a ZIP name the server offers but answers with 404.
        byte[][] zips = {zip("../evil.txt", data), Arrays.copyOf(zip("http/egret/game/index.html", data), 100), null};
        for (byte[] zip : zips) {
            server.zip = zip;
            // The server serves only GameServer.ZIP, so offering missing.zip makes the download
            // get 404.
            server.zipName = zip == null ? "missing.zip" : GameServer.ZIP;
            server.requests.clear();
            ShadowAlertDialog.reset();
            assertNull(opened(launch(true)));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Network error", shadowOf(dialog).getTitle().toString());
            assertEquals("The network connection is broken. Please try again after recovery.", shadowOf(dialog).getMessage().toString());
            assertFalse(ZIPUpdate.downOK);
            awaitRequest("/game/hall/downloaderror.php");
        }
        // The ../ entry must not have been written beside the preload folder.
        assertFalse(new File(PRELOAD.getParentFile(), "evil.txt").exists());
    }

    @Test
    public void clipboardNumberFrom10000SetsTagZeroElseIsgoogle() {
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        String isgoogle = RuntimeEnvironment.getApplication().getString(R.string.isgoogle);
        // The number before => decides the tag: 12345 gives "0", while 99 or an empty clipboard
        // gives R.string.isgoogle.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "12345=>x"));
        launch(false);
        assertEquals("0", DefConfig.Tag);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "99=>x"));
        launch(false);
        assertEquals(isgoogle, DefConfig.Tag);
        clipboard.clearPrimaryClip();
        // Cleared so the last check proves the tag was set again rather than left from before.
        DefConfig.Tag = "";
        launch(false);
        assertEquals(isgoogle, DefConfig.Tag);
    }

    private static void installServersVersion() throws Exception {
        LOCAL_VERSION.getParentFile().mkdirs();
        // Files.copy fails if the target exists, which clean rules out by emptying the preload
        // folder.
        Files.copy(Paths.get("stubs/game/http/egret/game/version.json"), LOCAL_VERSION.toPath());
    }

    /**
     * setup runs onCreate through onResume; the 500 ms idle then lets delayed main-looper work
     * such as the permission request run.
     */
    private static LaunchActivity launch(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    /** Runs the main looper until the game screen is started (its intent) or a dialog shows (null); the permission request has no component. */
    private static Intent opened(LaunchActivity activity) throws InterruptedException {
        // 500 rounds of 20 ms bound the wait near 10 s; the looper is drained each round so
        // results posted by background threads are handled.
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                return intent;
            }
            if (ShadowAlertDialog.getLatestAlertDialog() != null) {
                return null;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("neither the game nor a dialog opened; server got " + server.requests);
    }

    /**
     * Counts checkVersion requests so tests can prove the check is sent only once.
     */
    private static long versionChecks() {
        return server.requests.stream().filter(r -> r.startsWith("/game/hall/checkVersion.php")).count();
    }

    private static void assertConnectionFail() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Network error", shadowOf(dialog).getTitle().toString());
        assertEquals("Connection fail. Please check your network connection.", shadowOf(dialog).getMessage().toString());
    }

    /**
     * Polls up to 250 times 20 ms, about 5 s, then asserts, so a failure lists every request the
     * server got.
     */
    private static void awaitRequest(String prefix) throws InterruptedException {
        for (int i = 0; i < 250 && server.requests.stream().noneMatch(r -> r.startsWith(prefix)); i++) {
            Thread.sleep(20);
        }
        assertTrue(prefix + " not in " + server.requests, server.requests.stream().anyMatch(r -> r.startsWith(prefix)));
    }

    private static void click(AlertDialog dialog, int which) {
        // Idling afterwards runs the button's handler and anything it posts before the caller
        // asserts.
        dialog.getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Builds a one-entry ZIP in memory; the entry name is stored as given, so names with ../ are
     * possible.
     */
    private static byte[] zip(String name, byte[] data) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(data);
        }
        return bytes.toByteArray();
    }
}
