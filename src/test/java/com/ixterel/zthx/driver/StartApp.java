/*
 * Runs the whole app once under Robolectric with native graphics, so the screen it ends on can be
 * read as text and also drawn as a real picture.
 */
package com.ixterel.zthx.driver;

import android.app.Activity;

import com.ixterel.zthx.driver.mvp.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command (mvn -q test -Pstart), not a test: starts the backend replacement,
 * then the app as the phone does on a fresh install (application, then the launcher activity),
 * follows the screens it opens, prints the texts of the one it ends on and draws it into
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppDriver.server();
        // The splash screen is launched rather than the main one, so any screen it sends the
        // driver on to is what follow ends on.
        Activity screen = AppDriver.follow(AppDriver.launch(SplashActivity.class), 3000);
        // A relative path, so the picture lands under the working directory the build runs in.
        File png = new File("target/start-screen.png");
        AppDriver.screenshot(screen, png);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + "\n" + AppDriver.texts(screen)
                + "Picture: " + png.getAbsolutePath());
    }
}
