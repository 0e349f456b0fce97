/*
 * Drives the app's cold start against the backend replacement: each test seeds the app's user
 * store with store, restarts through AppDriver and checks which screen the start lands on and what
 * became of the stored user. Mobile 13800138000 with password zt123456 is a driver the server
 * accepts with a complete profile, so a matching stored user ends on the main screen. Later seeds
 * in one test overwrite earlier ones, so every restart sees only the latest.
 */
package com.ixterel.zthx.driver;

import android.app.Activity;

import com.ixterel.zthx.driver.common.manager.AppManager;
import com.ixterel.zthx.driver.common.manager.UserManager;
import com.ixterel.zthx.driver.mvp.model.entity.User;
import com.ixterel.zthx.driver.mvp.ui.activity.LoginActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.MainActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.PersonalInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Start: the splash screen logs a stored user in again, or sends the driver to log in. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void storedDriverIsLoggedInAgainAndLandsOnTheMainScreen() {
        AppDriver.server();
        store("13800138000", "zt123456", "C001", "榆林顺达物流有限公司", "陕K12345");
        // No screen left: the app's activity stack has no top.
        AppManager.INSTANCE.finishAllActivity();
        // Asserted first so the restart below begins with no live activity, as after the process
        // has ended, and not from a screen still open.
        assertNull(AppManager.INSTANCE.getTopActivity());

        Activity screen = AppDriver.restart();

        assertEquals(MainActivity.class, screen.getClass());
        // The name comes from the server's answer to the renewed login, which lands after the
        // screen is up, hence the wait.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(screen).contains("张伟"), 5000));
        // The stored user is replaced by the server's, the password kept.
        User user = UserManager.Companion.getInstance().getUser();
        assertEquals("张伟", user.getDataName());
        assertEquals("zt123456", user.getPassword());
    }

    @Test
    public void incompleteProfileOpensPersonalInfoAndARefusedPasswordOpensLogin() {
        AppDriver.server();
        store("13900139000", "lisi@2026", null, null, null);
        // A stored user without carrier and plate makes the start open the personal-info screen
        // instead of the main one.
        assertEquals(PersonalInfoActivity.class, AppDriver.restart().getClass());

        // A stored user older than the server's profile: the server's complete profile counts.
        store("13800138000", "zt123456", "C001", "榆林顺达物流有限公司", null);
        assertEquals(MainActivity.class, AppDriver.restart().getClass());

        // The same driver with a password the server refuses: the renewed login fails and the
        // start falls back to the login screen.
        store("13800138000", "old-password", "C001", "榆林顺达物流有限公司", "陕K12345");
        assertEquals(LoginActivity.class, AppDriver.restart().getClass());
    }

    /** What an earlier session left in the app's encrypted user file. */
    private static void store(String mobile, String password, String carrId, String carrName, String plate) {
        User user = new User();
        user.setMobile(mobile);
        user.setPassword(password);
        user.setCarrId(carrId);
        user.setCarrName(carrName);
        user.setPlateNumber(plate);
        // upDateUser writes the whole user into the app's store, replacing what an earlier call of
        // the same test left there.
        UserManager.Companion.getInstance().upDateUser(user);
    }
}
