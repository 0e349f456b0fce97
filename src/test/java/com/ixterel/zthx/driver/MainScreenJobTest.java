/*
 * Checks the main screen's bottom navigation and back key for a driver already logged in through
 * AppDriver. The test taps each tab item and gives the switch 300 ms. It then compares the
 * screen's texts, so each tab must show its own content and hide the other's. Last, a back press
 * must start the launcher's home intent and leave MainActivity running instead of finishing it.
 */
package com.ixterel.zthx.driver;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixterel.zthx.driver.mvp.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen: the bottom navigation between home and mine; back goes to the phone's home screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobTest {

    @Test
    public void bottomNavigationSwitchesTabsAndBackGoesToThePhonesHomeScreen() {
        AppDriver.logIn("13800138000", "zt123456");
        // The stored login alone must be enough for a restart to skip the login screen.
        Activity main = AppDriver.restart();
        assertEquals(MainActivity.class, main.getClass());
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        String home = AppDriver.texts(main);
        // Home shows both tab labels but not the sign-out text, which belongs only to the mine
        // tab.
        assertTrue(home, home.contains("首页") && home.contains("我的") && !home.contains("退出登录"));

        main.findViewById(R.id.item_mine).performClick();
        AppDriver.settle(300);
        String mine = AppDriver.texts(main);
        assertEquals(R.id.item_mine, navigation.getSelectedItemId());
        // The driver's name, shown on home, must be gone once the mine tab replaces it.
        assertTrue(mine, mine.contains("退出登录") && mine.contains("存储空间") && !mine.contains("张伟"));

        main.findViewById(R.id.item_home).performClick();
        AppDriver.settle(300);
        assertEquals(R.id.item_home, navigation.getSelectedItemId());
        assertTrue(AppDriver.texts(main).contains("张伟"));
        assertFalse(AppDriver.texts(main).contains("退出登录"));

        // Clearing first makes the next started intent the one produced by the back press.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }
}
