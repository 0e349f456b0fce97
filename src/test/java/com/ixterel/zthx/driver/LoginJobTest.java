/*
 * Drives the login screen end to end under Robolectric against the test backend that
 * AppDriver.server() sets up. The first test starts at the splash screen, logs in a seeded driver
 * and checks the main screen, the plan it loads and the user kept by UserManager. The second runs
 * each bad input through assertRefused. Both share logIn, which clears the record of started
 * screens, taps the button and waits for either a toast or a new screen, so a success and a
 * refusal both end the wait.
 */
package com.ixterel.zthx.driver;

import android.app.Activity;
import android.widget.EditText;

import com.ixterel.zthx.driver.common.manager.UserManager;
import com.ixterel.zthx.driver.mvp.ui.activity.LoginActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.MainActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in: from the login screen to the main screen, and the checks and refusals on the way. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Test
    public void seededDriverLogsInAndSeesHisPlanOnTheMainScreen() {
        AppDriver.server();
        // The splash screen must hand over to the login screen by itself within the 2500 ms given
        // to follow.
        Activity login = AppDriver.follow(AppDriver.launch(SplashActivity.class), 2500);
        assertEquals(LoginActivity.class, login.getClass());

        Activity main = logIn(login, "13800138000", "zt123456");

        assertEquals(MainActivity.class, main.getClass());
        assertTrue(login.isFinishing());
        // The plan loads after the screen opens, so its code is polled for up to 5 s before all
        // texts are read as one string.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(main).contains("JH3310261215001"), 5000));
        String texts = AppDriver.texts(main);
        assertTrue(texts, texts.contains("张伟") && texts.contains("送货") && texts.contains("已审核")
                && texts.contains("到达公司: 陕西中泰能源有限公司") && texts.contains("发货公司: 榆阳区大保当煤矿"));
        // Stored with the password typed, for the next start.
        assertEquals("zt123456", UserManager.Companion.getInstance().getUser().getPassword());
        // The plate number was never typed here, so it can only have come from the server's record
        // of this driver.
        assertEquals("陕K12345", UserManager.Companion.getInstance().getUser().getPlateNumber());
    }

    @Test
    public void formChecksAndTheServersRefusalKeepTheLoginScreen() {
        AppDriver.server();
        assertRefused("", "zt123456", "请输入手机号");
        // A ten-digit number fails the format check, and so does an eleven-digit one starting with
        // 2; both get the same toast.
        assertRefused("1380013800", "zt123456", "请输入正确的手机号");
        assertRefused("23800138000", "zt123456", "请输入正确的手机号");
        assertRefused("13800138000", "", "请输入密码");
        // These two pass the form checks and reach the server, which refuses them with its own
        // messages.
        assertRefused("13800138000", "wrong-pass", "密码错误");
        assertRefused("13600136000", "zt123456", "该手机号未注册");
    }

    private static void assertRefused(String phone, String password, String message) {
        // Resetting first makes the latest toast belong to this attempt and not to an earlier
        // call.
        ShadowToast.reset();
        Activity login = AppDriver.launch(LoginActivity.class);
        assertNull(logIn(login, phone, password));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // Any dialog the attempt opened must not be left showing once the refusal appears.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Types the phone and password, taps log in and gives the screen the app opened (or null). */
    private static Activity logIn(Activity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_passwd)).setText(password);
        // Clearing first means a screen found afterwards was started by this tap, not by an
        // earlier step such as the splash hand-over.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        login.findViewById(R.id.btn_login).performClick();
        AppDriver.waitFor(() -> ShadowToast.shownToastCount() > 0
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        // The refused cases expect null here, meaning no screen was started.
        return AppDriver.next(300);
    }
}
