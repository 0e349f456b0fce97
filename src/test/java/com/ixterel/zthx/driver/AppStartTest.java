/*
 * Checks that starting the app with no stored user ends on the login screen, showing its login,
 * register and forgot-password texts.
 */
package com.ixterel.zthx.driver;

import android.app.Activity;

import com.ixterel.zthx.driver.mvp.ui.activity.LoginActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void freshInstallStartsOnTheLoginScreen() {
        // Everything the splash screen starts is followed, so the assertions see the final screen,
        // not the splash.
        Activity screen = AppDriver.follow(AppDriver.launch(SplashActivity.class), 2500);

        assertEquals(LoginActivity.class, screen.getClass());
        String texts = AppDriver.texts(screen);
        assertTrue(texts, texts.contains("登录") && texts.contains("注册") && texts.contains("忘记密码"));
    }
}
