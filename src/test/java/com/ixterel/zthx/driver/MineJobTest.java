/*
 * Follows a logged-in driver to the mine tab, reads the storage size and signs out. The
 * BackendServer handle lets the test watch the driver's record. innerCode is set once the main
 * screen is up, and sign-out must clear it while the record itself stays. A restart after sign-out
 * must land on the login screen, which proves the logout was stored and not only shown.
 */
package com.ixterel.zthx.driver;

import android.app.Activity;
import android.widget.TextView;

import com.ixterel.zthx.driver.mvp.ui.activity.LoginActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The mine tab: the app's storage size, and signing out so the next start asks to log in. */
@RunWith(RobolectricTestRunner.class)
public class MineJobTest {

    @Test
    public void driverSeesTheStorageSizeAndSignsOutForGood() {
        BackendServer server = AppDriver.server();
        AppDriver.logIn("13800138000", "zt123456");
        Activity main = AppDriver.restart();
        assertEquals(MainActivity.class, main.getClass());
        // Waiting until innerCode is set makes the later null check prove that sign-out cleared
        // it, not that it was never set.
        assertTrue(AppDriver.waitFor(() -> server.driver("13800138000").get("innerCode") != null, 5000));

        main.findViewById(R.id.item_mine).performClick();
        AppDriver.settle(300);
        TextView size = main.findViewById(R.id.tv_storage_space);
        // The size is polled for up to 5 s; the pattern accepts values such as 12.5MB or 300B.
        assertTrue(AppDriver.waitFor(() -> size.getText().toString().matches("\\d+(\\.\\d+)?(GB|MB|KB|B)"), 5000));
        main.findViewById(R.id.btn_sign_out).performClick();
        Activity login = AppDriver.next(5000);

        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(main.isFinishing());
        // A dialog was opened during sign-out and is closed by the time the login screen appears.
        assertTrue(ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(server.driver("13800138000").get("innerCode"));
        assertEquals(LoginActivity.class, AppDriver.restart().getClass());
        assertNotNull(server.driver("13800138000"));
    }
}
