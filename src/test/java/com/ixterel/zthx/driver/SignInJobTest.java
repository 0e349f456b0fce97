/*
 * Drives the sign-in screen. The driver's current plan is loaded, and the sign-in button follows
 * the device's distance from the plan's fence. An optional photo comes back from the camera and is
 * compressed. A successful sign-in opens the queue screen and marks the plan on the backend. Other
 * tests cover a plan without fence data, no plan at all, and installed packages that block sign-in
 * and are reported to the server.
 */
package com.ixterel.zthx.driver;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.MediaStore;
import android.net.Uri;
import android.view.View;

import com.ixterel.zthx.driver.common.manager.AppManager;
import com.ixterel.zthx.driver.common.util.FileUtil;
import com.ixterel.zthx.driver.mvp.model.entity.Plan;
import com.ixterel.zthx.driver.mvp.ui.activity.QueuingInfoActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.SignInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

    @Before
    public void setUp() {
        AppDriver.server();
        // Granted before any screen opens, so neither location nor camera asks for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
    }

    /** Activities of a finished test are never destroyed here, so they leave the app's stack. */
    @After
    public void tearDown() {
        AppManager.INSTANCE.finishAllActivity();
    }

    @Test
    public void insideTheFenceSignsInAndOpensTheQueue() {
        AppDriver.logIn("13800138000", "zt123456");
        SignInActivity screen = AppDriver.openSignIn();
        // The plan and its company name are shown before any location is given.
        assertTrue(AppDriver.texts(screen).contains("陕西中泰能源有限公司"));

        AppDriver.locateAt(38.3372, 109.6843);
        click(screen, R.id.btn_sign_in);

        Activity queue = AppDriver.next(10000);
        assertEquals(QueuingInfoActivity.class, queue.getClass());
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(queue).contains("前方排队车辆"), 10000));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        // The backend plan gets a sign-in time and enters the queue.
        assertNotNull(AppDriver.plan("PL0002").get("signTime"));
        assertEquals("QUEUE", AppDriver.plan("PL0002").get("queueStatus"));
    }

    @Test
    public void theFenceRuleAndThePhotoSentWithTheSignIn() throws Exception {
        AppDriver.logIn("13700137000", "wang123456");
        // book returns the new plan's id, used below to check that the photo arrived.
        String id = AppDriver.book("13700137000", "jhjh", "3750", "M005");
        SignInActivity screen = AppDriver.openSignIn();
        View button = screen.findViewById(R.id.btn_sign_in);
        // With no location fix yet, the button stays disabled.
        assertFalse("no fix yet", button.isEnabled());

        // 3750's fence: 1000 m around 38.2201, 109.8012; 0.01 degree of latitude is about 1112 m.
        AppDriver.locateAt(38.2201 + 0.0085, 109.8012);   // about 945 m
        assertTrue(button.isEnabled());
        AppDriver.locateAt(38.2201 + 0.0095, 109.8012);   // about 1056 m
        // The enabled state follows each new fix, so moving out of range disables the button
        // again.
        assertFalse(button.isEnabled());
        AppDriver.locateAt(38.2201, 109.8012 + 0.0110);   // about 961 m east
        // A degree of longitude here is cos 38.22° ≈ 0.786 of a degree of latitude, so 0.0110 east
        // is 0.0110 × 111200 × 0.786 ≈ 961 m, inside the fence, while 0.0095 north was not.
        assertTrue(button.isEnabled());

        // The photo tap starts the camera with an output Uri, and the test writes the picture
        // itself into the app's pound folder under that Uri's file name.
        click(screen, R.id.iv_upload_img);
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(FileUtil.INSTANCE.getExternalFilesDir() + "/" + FileUtil.INSTANCE.getAddPound(), out.getLastPathSegment());
        // A 1200×900 noise image gives the compression real content, and the fixed seed makes it
        // the same on every run.
        ImageIO.write(noise(1200, 900), "jpg", shot);
        // RESULT_OK with no data makes the screen read the file it named, which it compresses
        // asynchronously.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue("compressed photo", AppDriver.waitFor(() -> screen.getImg() != null, 10000));

        click(screen, R.id.btn_sign_in);
        assertEquals(QueuingInfoActivity.class, AppDriver.next(10000).getClass());
        // The photo was sent along with the sign-in.
        assertNotNull(AppDriver.plan(id).get("signImg"));
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasRecreatedStillArrives() throws Exception {
        AppDriver.logIn("13800138000", "zt123456");
        SignInActivity screen = AppDriver.openSignIn();
        click(screen, R.id.iv_upload_img);
        // Passing true recreates the screen before the camera result arrives, and the photo must
        // still reach the new screen.
        SignInActivity recreated = (SignInActivity) AppDriver.shoot(screen, true);
        assertTrue(AppDriver.waitFor(() -> recreated.getImg() != null, 10000));
    }

    @Test
    public void noPlanOrAPlanWithoutFenceShowsTheCodesMessages() {
        // A driver newly registered through the API has no plans, so the screen shows its empty
        // message.
        HashMap<String, Object> map = new HashMap<>();
        map.put("mobile", "13600136000");
        map.put("password", "zhao123456");
        map.put("name", "赵六");
        map.put("idNumber", "610802199001011234");
        AppDriver.api().register(map).blockingFirst();
        AppDriver.logIn("13600136000", "zhao123456");
        SignInActivity screen = AppDriver.launch(SignInActivity.class);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(screen).contains("暂无待签到计划"), 10000));

        // A plan with coordinates but no radius is passed straight to showPlanView.
        Plan plan = new Plan();
        plan.setLatitude("38.2201");
        plan.setLongitude("109.8012");
        screen.showPlanView(plan);
        assertEquals("经纬度和半径为空，请联系管理员", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(screen, R.id.btn_check_in_range);
        // Tapping the range check repeats the same message and starts no screen.
        assertEquals("经纬度和半径为空，请联系管理员", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aVirtualLocationAppBlocksSignInAndIsLogged() {
        // A package the server names blocks sign-in whatever its label.
        install("com.lerist.fakelocation", "Fake Location");
        AppDriver.logIn("13900139000", "lisi@2026");
        String id = AppDriver.book("13900139000", "jhjh", "3750", "M005");
        SignInActivity named = AppDriver.openSignIn();
        assertEquals("检测到虚拟定位软件，禁止签到！请卸载后再签到。", ShadowToast.getTextOfLatestToast());
        // Sign-in is blocked as soon as the screen opens, before any location is set.
        assertFalse(named.findViewById(R.id.btn_sign_in).isEnabled());
        assertTrue(AppDriver.waitFor(() -> AppDriver.server().xndwLogs().size() == 1, 10000));
        assertEquals("com.lerist.fakelocation", AppDriver.server().xndwLogs().get(0).get("packName"));
        assertEquals("Fake Location", AppDriver.server().xndwLogs().get(0).get("appName"));
        // Finished so that the screen opened below is the one being checked.
        named.finish();

        // So does a label with 虚拟 or 签到 in it, but for the excluded ones.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.lerist.fakelocation");
        // Both labels contain 虚拟, yet only the second is reported below, so the first is one of
        // the excluded labels.
        install("com.example.helper", "AI虚拟助手");
        install("com.example.mock", "虚拟定位精灵");
        SignInActivity screen = AppDriver.openSignIn();

        assertEquals("检测到虚拟定位软件，禁止签到！请卸载后再签到。", ShadowToast.getTextOfLatestToast());
        // Even at the fence centre, both buttons stay disabled.
        AppDriver.locateAt(38.2201, 109.8012);
        assertFalse(screen.findViewById(R.id.btn_sign_in).isEnabled());
        assertFalse(screen.findViewById(R.id.btn_check_in_range).isEnabled());
        assertTrue(AppDriver.waitFor(() -> AppDriver.server().xndwLogs().size() == 2, 10000));
        Map<String, Object> log = AppDriver.server().xndwLogs().get(1);
        assertEquals("com.example.mock", log.get("packName"));
        assertEquals("虚拟定位精灵", log.get("appName"));
        // The report carries the driver's phone number, the organisation and the plan's code as
        // regCode.
        assertEquals("13900139000", log.get("mobile"));
        assertEquals("3750", log.get("pkOrg"));
        assertEquals(AppDriver.plan(id).get("planCode"), log.get("regCode"));
    }

    /**
     * Adds a package with the given label to the shadow package manager, so the app's scan of
     * installed apps finds it.
     */
    private static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Settles for 300 ms after each tap, so the screen has reacted before the next assertion.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        AppDriver.settle(300);
    }

    private static BufferedImage noise(int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Random r = new Random(7);
        // Each pixel gets a random colour below 0xffffff from Random(7).
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, r.nextInt(0xffffff));
        return img;
    }
}
