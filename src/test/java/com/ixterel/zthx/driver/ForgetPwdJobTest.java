/*
 * Tests the forgotten-password form. A successful reset must change the backend's password so the
 * old one is refused and the new one logs in. Every validation message must leave the form open,
 * show no progress dialog and keep the stored password unchanged. submit() fills the four fields,
 * clears toasts, taps reset and waits for the first toast, so each assertion reads only that
 * submission's message. logIn() works the same way on the login screen, but also stops waiting
 * when a new screen is started.
 */
package com.ixterel.zthx.driver;

import android.app.Activity;
import android.widget.EditText;

import com.ixterel.zthx.driver.mvp.ui.activity.ForgetPwdActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.LoginActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forgotten password: reset from the login screen, then log in with the new password. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdJobTest {

    @Test
    public void driverResetsThePasswordAndLogsInWithTheNewOne() {
        BackendServer server = AppDriver.server();
        Activity login = AppDriver.launch(LoginActivity.class);
        login.findViewById(R.id.btn_forget).performClick();
        Activity forget = AppDriver.next(1000);
        assertEquals(ForgetPwdActivity.class, forget.getClass());

        submit(forget, "13700137000", "610802198509217891", "wangqiang2026", "wangqiang2026");

        assertEquals("重置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(forget.isFinishing());
        // The backend record proves the reset reached the server; the next log-in with the old
        // password must then be refused.
        assertEquals("wangqiang2026", server.driver("13700137000").get("password"));
        assertNull(logIn(login, "wang123456"));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        AppDriver.settle(1600); // the log-in button takes one tap in 1.5 s
        assertEquals(MainActivity.class, logIn(login, "wangqiang2026").getClass());
    }

    @Test
    public void eachFormCheckSendsNothingAndAWrongIdNumberIsRefused() {
        BackendServer server = AppDriver.server();
        Activity forget = AppDriver.launch(ForgetPwdActivity.class);
        String phone = "13900139000", id = "61272419910307456X", pwd = "lisi2027!";
        assertRefused(forget, "", id, pwd, pwd, "请输入手机号");
        assertRefused(forget, "12900139000", id, pwd, pwd, "请输入正确的手机号");
        assertRefused(forget, phone, "", pwd, pwd, "请输入身份证号");
        // Sixteen characters, two short of the eighteen in the valid number, so the format check
        // refuses it.
        assertRefused(forget, phone, "6127241991030745", pwd, pwd, "请输入正确的身份证号码");
        assertRefused(forget, phone, id, "", pwd, "请输入密码");
        assertRefused(forget, phone, id, pwd, "", "请输入密码");
        // Seven characters here and seventeen on the next line, one outside each end of the 8..16
        // range the message names.
        assertRefused(forget, phone, id, "lisi202", "lisi202", "请输入密码 8-16 位密码");
        assertRefused(forget, phone, id, "lisi2027lisi2027!", "lisi2027lisi2027!", "请输入密码 8-16 位密码");
        assertRefused(forget, phone, id, pwd, "lisi2028!", "两次密码输入不一致");
        // This and the next input are well formed, so they pass every format check above; the
        // refusals concern the pairing of id number and phone and an unknown phone.
        assertRefused(forget, phone, "610802198805121237", pwd, pwd, "身份证号与该手机号不符");
        assertRefused(forget, "13600136000", id, pwd, pwd, "该手机号未注册");
        // After all eleven refusals the stored password is still the original.
        assertEquals("lisi@2026", server.driver(phone).get("password"));
    }

    private static void assertRefused(Activity forget, String phone, String id, String pwd, String pwd2, String message) {
        submit(forget, phone, id, pwd, pwd2);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(forget.isFinishing());
        // The dialog may never have been created, so null counts as not shown.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void submit(Activity forget, String phone, String id, String pwd, String pwd2) {
        ((EditText) forget.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) forget.findViewById(R.id.et_idcard_number)).setText(id);
        ((EditText) forget.findViewById(R.id.et_passwd)).setText(pwd);
        ((EditText) forget.findViewById(R.id.et_two_passwd)).setText(pwd2);
        ShadowToast.reset();
        forget.findViewById(R.id.btn_reset_pwd).performClick();
        // The wait's result is ignored; if no toast comes within five seconds, the caller's
        // assertion on the toast text fails instead.
        AppDriver.waitFor(() -> ShadowToast.shownToastCount() > 0, 5000);
    }

    /** Logs 王强 in from the login screen; gives the screen the app opened (or null). */
    private static Activity logIn(Activity login, String password) {
        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13700137000");
        ((EditText) login.findViewById(R.id.et_login_passwd)).setText(password);
        ShadowToast.reset();
        login.findViewById(R.id.btn_login).performClick();
        // Stops on either outcome: a toast for a refusal, or a started screen for a successful
        // log-in.
        AppDriver.waitFor(() -> ShadowToast.shownToastCount() > 0
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        // next(300) gives the started screen, or null when the log-in was refused and nothing
        // started.
        return AppDriver.next(300);
    }
}
