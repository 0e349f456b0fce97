/*
 * Tests sign-in by face check: a matching face signs in and queues, a different face or a timeout
 * does not, and a driver without a stored photo passes a quality check and then has one
 * registered. The SDK's capture is skipped by calling onLivenessCompletion with a map holding a
 * Base64 JPEG under "bestImage0"; image() synthesises those frames from a grey-level function.
 * faceCheck() takes the intent sign-in started, builds the face screen from it, feeds the result,
 * keeps the dialog it shows in the static faceDialog and, if the screen finished, hands its result
 * back to sign-in. setUp resets the backend and grants location; tearDown finishes every activity
 * AppManager tracks.
 */
package com.ixterel.zthx.driver;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.ixterel.zthx.driver.common.manager.AppManager;
import com.ixterel.zthx.driver.mvp.ui.activity.FaceLivenessExpActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.QueuingInfoActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.SignInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Random;
import java.util.function.IntBinaryOperator;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceCheckJobTest {
    /**
     * Seeding Random with the pixel coordinates gives the same noise on every run, so FACE always
     * encodes the same picture, and the differently seeded OTHER_FACE is a distinct one the
     * comparison must reject.
     */
    private static final String FACE = image((x, y) -> 80 + new Random(x * 7919L + y).nextInt(176));
    /**
     * Written by faceCheck and read by the test straight after; being static, it holds whatever
     * the latest call stored.
     */
    private static AlertDialog faceDialog;
    private static final String OTHER_FACE = image((x, y) -> 80 + new Random(x * 104729L + y * 31L + 5).nextInt(176));

    @Before
    public void setUp() {
        AppDriver.server();
        // Sign-in needs fine location, and granting it up front keeps a permission prompt out of
        // these flows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // Closing every tracked screen keeps activities of one test from reacting in the next.
        AppManager.INSTANCE.finishAllActivity();
    }

    @Test
    public void atAPermitOrgAMatchingFacePassesAndSignsIn() {
        String id = readyToSignIn("13800138000", "zt123456", FACE);
        SignInActivity signIn = AppDriver.openSignIn();
        // The position is set at the booked org so the location check passes and sign-in moves on
        // to the face check.
        AppDriver.locateAt(38.2856, 109.7346);
        signIn.findViewById(R.id.btn_sign_in).performClick();

        FaceLivenessExpActivity face = faceCheck(signIn, FaceStatusEnum.Liveness_OK, FACE);
        // A passing check finishes the face screen and shows the success dialog before sign-in
        // opens the queue screen.
        assertTrue(face.isFinishing());
        assertEquals("签到成功", shadowOf(faceDialog).getMessage());
        Activity queue = AppDriver.next(10000);
        assertEquals(QueuingInfoActivity.class, queue.getClass());
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(queue).contains("前方排队车辆"), 10000));
        // The backend's plan record, not only the screen, must show the plan queued.
        assertEquals("QUEUE", AppDriver.plan(id).get("queueStatus"));
    }

    @Test
    public void aDifferentFaceOrATimeoutDoesNotSignIn() {
        String id = readyToSignIn("13700137000", "wang123456", FACE);
        SignInActivity signIn = AppDriver.openSignIn();
        AppDriver.locateAt(38.2856, 109.7346);
        signIn.findViewById(R.id.btn_sign_in).performClick();

        FaceLivenessExpActivity face = faceCheck(signIn, FaceStatusEnum.Liveness_OK, OTHER_FACE);
        assertEquals("比对匹配失败,请确保是本人操作", shadowOf(faceDialog).getMessage());
        // The negative button dismisses the failure and ends the face screen, after which the
        // sign-in button is usable again.
        faceDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.settle(100);
        assertTrue(face.isFinishing());
        assertTrue(signIn.findViewById(R.id.btn_sign_in).isEnabled());

        // Clearing toasts makes the later assertion read only what the timeout produces.
        ShadowToast.reset();
        AppDriver.settle(1500);   // the button's tap throttle
        signIn.findViewById(R.id.btn_sign_in).performClick();
        // null gives an empty best-image map, as a timed-out capture has no frame.
        faceCheck(signIn, FaceStatusEnum.Error_Timeout, null);
        assertEquals("采集超时", shadowOf(faceDialog).getMessage());
        assertEquals("人员验证失败", ShadowToast.getTextOfLatestToast());
        // After a timeout the button stays disabled and no sign time is recorded on the plan.
        assertFalse(signIn.findViewById(R.id.btn_sign_in).isEnabled());
        assertNull(AppDriver.plan(id).get("signTime"));
    }

    @Test
    public void withoutARegisteredPhotoTheQualityCheckRunsThenThePhotoIsRegistered() {
        AppDriver.logIn("13900139000", "lisi@2026");
        // The face service out of reach: no reply fails the check, and nothing is registered.
        AppDriver.serverDown(() -> assertEquals("人脸检测失败，请重试", refusal(FACE)));
        // Each frame fails a different check: a smooth left-to-right ramp from 100 to 219 (100 +
        // 639 * 120 / 640 at the right edge), a 16-pixel checkerboard of levels 10 and 60, and a
        // flat 128 grey; the last message is the face service's own text passed through.
        assertEquals("人脸模糊，请勿晃动手机", refusal(image((x, y) -> 100 + x * 120 / 640)));
        assertEquals("请到光线适宜的地方拍摄", refusal(image((x, y) -> (x / 16 + y / 16) % 2 * 50 + 10)));
        assertEquals("222202  pic not has face", refusal(image((x, y) -> 128)));
        // None of the refused frames may be stored as the driver's photo.
        assertNull(AppDriver.server().driver("13900139000").get("driverImageUrl"));

        FaceLivenessExpActivity face = AppDriver.launch(FaceLivenessExpActivity.class);
        // Launched directly, with no sign-in to receive the result, so the outcome is read from
        // the shadow's result code and intent.
        face.onLivenessCompletion(FaceStatusEnum.Liveness_OK, "", bestImage(FACE));
        assertTrue(AppDriver.waitFor(face::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(face).getResultCode());
        assertTrue(shadowOf(face).getResultIntent().getBooleanExtra("result", false));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(AppDriver.server().driver("13900139000").get("driverImageUrl"));
    }

    /** The message of the dialog a fresh face check shows for this best frame; no result is returned. */
    private static String refusal(String image) {
        FaceLivenessExpActivity face = AppDriver.launch(FaceLivenessExpActivity.class);
        face.onLivenessCompletion(FaceStatusEnum.Liveness_OK, "", bestImage(image));
        AppDriver.settle(300);
        assertFalse(face.isFinishing());
        // The latest dialog is taken to be the AlertDialog this fresh screen showed; its message
        // is the refusal reason.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /** Opens the face check sign-in started, lets the SDK report the try, and hands its result back. */
    private static FaceLivenessExpActivity faceCheck(SignInActivity signIn, FaceStatusEnum status, String image) {
        AppDriver.settle(300);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FaceLivenessExpActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs create, start and resume, so the screen is ready to take the SDK callback.
        FaceLivenessExpActivity face = Robolectric.buildActivity(FaceLivenessExpActivity.class, started).setup().get();
        face.onLivenessCompletion(status, "", bestImage(image));
        AppDriver.settle(300);
        faceDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only a finished face screen has a result to deliver; a screen still open behind a
        // failure dialog skips this, so sign-in hears nothing.
        if (face.isFinishing()) {
            shadowOf(signIn).receiveResult(started, shadowOf(face).getResultCode(), shadowOf(face).getResultIntent());
            AppDriver.settle(300);
        }
        return face;
    }

    private static HashMap<String, String> bestImage(String image) {
        HashMap<String, String> map = new HashMap<>();
        // A null image leaves the map empty rather than storing null under the key.
        if (image != null) map.put("bestImage0", image);
        return map;
    }

    /** Logs the driver in with the given registered photo and books a delivery at 3140 (a permit org); its id. */
    private static String readyToSignIn(String mobile, String password, String photo) {
        HashMap<String, Object> entity = new HashMap<>();
        entity.put("mobile", mobile);
        entity.put("img", photo);
        HashMap<String, Object> upload = new HashMap<>();
        upload.put("entity", entity);
        // Registers the photo on the backend through the app's API before the log-in, so the
        // driver's stored face is the given one; blockingFirst waits for the reply.
        assertTrue(AppDriver.api().uploadImg(upload).blockingFirst().getSuccess());
        AppDriver.logIn(mobile, password);
        return AppDriver.book(mobile, "tn", "3140", "M004");
    }

    /** A 640x480 grey JPEG whose level at (x, y) the function gives, Base64. */
    private static String image(IntBinaryOperator level) {
        BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // Levels are clamped to 0..255 and written equally into red, green and blue, so
                // any function value yields a valid grey pixel.
                int g = Math.max(0, Math.min(255, level.applyAsInt(x, y)));
                img.setRGB(x, y, g << 16 | g << 8 | g);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
