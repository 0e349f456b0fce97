/*
 * Checks the in-app update path end to end against the backend replacement. installed sets the
 * version the phone reports; the main screen asks the server for the latest version and shows
 * VersionUpdateDialog when it differs; the dialog's button downloads the apk into the app's
 * external files folder and starts the system installer on it. versionDialog and installIntent
 * poll, because both the dialog and the installer start arrive after work that runs off the test's
 * thread. One test calls FileDownloader directly to check that a partial file is continued from a
 * given byte offset.
 */
package com.ixterel.zthx.driver;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.ixterel.zthx.driver.common.download.DownloadCallBack;
import com.ixterel.zthx.driver.common.download.FileDownloader;
import com.ixterel.zthx.driver.common.manager.UserManager;
import com.ixterel.zthx.driver.mvp.model.entity.User;
import com.ixterel.zthx.driver.mvp.model.entity.VersionInfo;
import com.ixterel.zthx.driver.mvp.ui.activity.MainActivity;
import com.ixterel.zthx.driver.mvp.ui.dialog.VersionUpdateDialog;
import com.qmuiteam.qmui.util.QMUIPackageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The version check on the main screen, the update dialog, the download and the installer. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateJobTest {
    /**
     * The same address the app downloads from, read directly by serverApk to get the bytes the
     * saved file is compared with.
     */
    private static final String APK_URL = "https://download.example:8019/sj/api/sys-app/download/101";

    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        AppDriver.server();
        // A reported 1.0 lies below the server's latest, so the main screen has to offer V1.0.1.
        installed("1.0");
        assertEquals(MainActivity.class, AppDriver.logInOnScreen("13800138000", "zt123456").getClass());
        Dialog dialog = versionDialog();
        String texts = textsOf(dialog.getWindow().getDecorView());
        // textsOf ends every TextView's text with a newline, so these checks match whole labels:
        // the version line and the release notes line by line.
        assertTrue(texts, texts.contains("V1.0.1\n") && texts.contains("1. 远程签到增加人脸核验\n2. 排队信息支持叫号提醒\n3. 修复已知问题\n"));

        dialog.findViewById(R.id.btn_update).performClick();
        // Tapping update swaps the notes panel for the progress panel right away, before any byte
        // has arrived.
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_content).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_start_update).getVisibility());
        Intent install = installIntent();
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "download/update.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer must receive a content URI of the app's FileProvider authority, not a file
        // path; the apk sits under download/ of the external files folder.
        assertEquals(FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.ixterel.zthx.driver.fileProvider", apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Byte-for-byte equal to what the server serves, so the whole file was written and not
        // just part of it.
        assertArrayEquals(serverApk(), Files.readAllBytes(apk.toPath()));
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.tv_progress_num)).getText().toString());
    }

    @Test
    public void theInstalledVersionShowsNoDialog() throws Exception {
        AppDriver.server();
        // The installed version equals the server's latest, so no update dialog may follow.
        installed("1.0.1");
        signIn("13800138000");
        AppDriver.launch(MainActivity.class);
        // Gives the version check time to answer before checking that no update dialog was shown.
        AppDriver.settle(3000);
        assertFalse(ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog);
    }

    @Test
    public void failedDownloadOffersToDownloadAgainAndATapRetries() throws Exception {
        AppDriver.server();
        installed("1.0");
        signIn("13800138000");
        MainActivity main = AppDriver.launch(MainActivity.class);
        Dialog dialog = versionDialog();
        // Drops activity starts recorded so far, so the null check below sees only what the failed
        // download might start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        TextView button = dialog.findViewById(R.id.btn_update);

        // The server unreachable: back to the notes with the retry text.
        AppDriver.server().stop();
        try {
            button.performClick();
            // The button text turns to the retry label only once the download has failed.
            assertTrue(AppDriver.waitFor(() -> "重新下载".contentEquals(button.getText()), 15000));
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_content).getVisibility());
            assertEquals(View.GONE, dialog.findViewById(R.id.ll_start_update).getVisibility());
            // A failed download must hand nothing to the installer.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            // AppDriver keeps the stopped instance; a new one serves the same ports from here on.
            BackendServer.start();
        }
        // The same button again with a server back up: the progress panel shows and
        // installIntent's wait must see the installer started.
        button.performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_start_update).getVisibility());
        installIntent();

        // The server answering an error (no such version): the retry is offered as well.
        VersionUpdateDialog unknown = new VersionUpdateDialog(main, new VersionInfo("9.9", "999", null, "x"));
        unknown.show();
        unknown.findViewById(R.id.btn_update).performClick();
        assertTrue(AppDriver.waitFor(() -> "重新下载".contentEquals(((TextView) unknown.findViewById(R.id.btn_update)).getText()), 15000));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void downloaderResumesFromTheStartPositionItIsGiven() throws Exception {
        AppDriver.server();
        byte[] whole = serverApk();
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "resume");
        dir.mkdirs();
        // The first 4000 bytes of the real apk, as a download broken off midway would leave them;
        // the same 4000 is passed as the start position below.
        Files.write(new File(dir, "part.apk").toPath(), Arrays.copyOf(whole, 4000));
        List<Integer> progress = new ArrayList<>();
        // A one-slot array, because the anonymous callback cannot assign a local variable of the
        // test.
        File[] done = new File[1];
        FileDownloader.INSTANCE.downloadFile(APK_URL, dir.getPath(), "part.apk", 4000L, new DownloadCallBack() {
            public void onProgress(int percent, long total) {
                progress.add(percent);
                // total must be the whole file's length, not just the bytes remaining after the
                // start position.
                assertEquals(whole.length, total);
            }

            public void onSuccess(File f) {
                done[0] = f;
            }

            public void onError(Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(AppDriver.waitFor(() -> done[0] != null, 10000));
        assertArrayEquals(whole, Files.readAllBytes(done[0].toPath()));
        // Progress counts from the start position: the first report is at least the share already
        // on disk, e.g. for a 40000-byte apk 4000 * 100 / 40000 = 10, and the last report is 100.
        assertTrue(progress.toString(), progress.get(0) >= 4000 * 100 / whole.length && progress.get(progress.size() - 1) == 100);
    }

    /** The version dialog the main screen shows once the server's answer has landed. */
    private static Dialog versionDialog() {
        // The dialog appears only after the version request has returned, so Robolectric's record
        // of the latest dialog is polled until it is the update dialog.
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog, 5000));
        return ShadowDialog.getLatestDialog();
    }

    private static Intent installIntent() {
        Intent[] started = new Intent[1];
        // Assigns inside the condition so the intent that ended the wait is the one returned;
        // getNextStartedActivity also takes it off Robolectric's queue, so the next call sees only
        // later starts.
        assertTrue(AppDriver.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 15000));
        // Any other activity start fails here, so a stray screen start cannot pass for the
        // installer.
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        return started[0];
    }

    /**
     * Sets the version name the phone reports for the app, and drops what library statics kept from
     * an earlier test of this JVM: QMUI's version name and FileProvider's roots (each test has its
     * own files folder).
     */
    private static void installed(String versionName) throws Exception {
        // Robolectric's package manager answers the app's own package info from this mutable
        // record, so the app reads versionName as its installed version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = versionName;
        Field cached = QMUIPackageHelper.class.getDeclaredField("appVersionName");
        cached.setAccessible(true);
        cached.set(null, null);
        // Both fields are private statics, so reflection is the only way in; if a library renames
        // them, getDeclaredField throws NoSuchFieldException and every test using installed fails.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private static byte[] serverApk() throws Exception {
        try (InputStream in = new URL(APK_URL).openStream()) {
            return in.readAllBytes();
        }
    }

    private static void signIn(String mobile) {
        // Converts the server's driver record into the app's User class through Gson JSON, matched
        // by field name, so the main screen can be launched as if already logged in, without the
        // login screen.
        UserManager.Companion.getInstance().upDateUser(new Gson().fromJson(new Gson().toJson(AppDriver.server().driver(mobile)), User.class));
    }

    private static String textsOf(View view) {
        // Depth-first: a TextView adds its text and a newline, then each child adds its texts in
        // child order; other views add nothing of their own.
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.append(textsOf(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
