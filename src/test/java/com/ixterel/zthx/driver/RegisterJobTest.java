/*
 * Exercises registration through the UI. In the first test a new driver opens the form from the
 * login screen, and a valid submission creates the driver on the backend, closes both login and
 * register screens and opens personal info. The second test checks each form rule on a fresh
 * screen, expecting its toast, no new screen and no loading dialog. It then expects the server to
 * refuse a phone number that is already registered. submit is the shared step: it fills all five
 * fields, clears earlier toasts, taps the button and returns whatever screen the app opened.
 */
package com.ixterel.zthx.driver;

import android.app.Activity;
import android.widget.EditText;

import com.ixterel.zthx.driver.mvp.ui.activity.LoginActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.PersonalInfoActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Register: from the login screen to personal info, and the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

    @Test
    public void newDriverRegistersAndLandsOnPersonalInfo() {
        BackendServer server = AppDriver.server();
        Activity login = AppDriver.launch(LoginActivity.class);
        login.findViewById(R.id.btn_register_company).performClick();
        Activity register = AppDriver.next(1000);
        assertEquals(RegisterActivity.class, register.getClass());

        // The two passwords differ in their last character, so the local check refuses before any
        // request and no screen opens.
        assertNull(submit(register, "赵六", "13600136000", "61080219900101123x", "zhao12345", "zhao12346"));
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        AppDriver.settle(1600); // the register button takes one tap in 1.5 s
        Activity info = submit(register, "赵六", "13600136000", "61080219900101123x", "zhao12345", "zhao12345");

        assertEquals(PersonalInfoActivity.class, info.getClass());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // Success closes the form and also the login screen beneath it.
        assertTrue(register.isFinishing() && login.isFinishing());
        String texts = AppDriver.texts(info);
        // The lower-case x that ends the typed ID number is shown upper-case.
        assertTrue(texts, texts.contains("赵六") && texts.contains("13600136000") && texts.contains("61080219900101123X"));
        // The backend record keeps the name and password exactly as they were sent.
        Map<String, Object> driver = server.driver("13600136000");
        assertEquals("赵六", driver.get("dataName"));
        assertEquals("zhao12345", driver.get("password"));
    }

    @Test
    public void eachFormCheckSendsNothingAndATakenPhoneIsRefused() {
        BackendServer server = AppDriver.server();
        String name = "钱七", phone = "13500135000", id = "610802199203044321", pwd = "qian12345";
        // Each case changes one field of an otherwise valid form, so each message can only come
        // from that field's check.
        assertRefused("", phone, id, pwd, pwd, "请输入您的姓名");
        assertRefused(name, "", id, pwd, pwd, "请输入手机号");
        // Ten digits, one short of a mobile number.
        assertRefused(name, "1350013500", id, pwd, pwd, "请输入正确的手机号");
        assertRefused(name, phone, "", pwd, pwd, "请输入身份证号码");
        // Differs from the valid number only in the birth-month digits, which read 13.
        assertRefused(name, phone, "610802199213044321", pwd, pwd, "请输入正确的身份证号码");
        assertRefused(name, phone, id, "", pwd, "请输入密码");
        // An empty confirmation gives the same message as an empty password.
        assertRefused(name, phone, id, pwd, "", "请输入密码");
        // 7 and 18 characters lie on either side of the allowed 8 to 16.
        assertRefused(name, phone, id, "qian123", "qian123", "请输入密码 8-16 位密码");
        assertRefused(name, phone, id, "qian12345678901234", "qian12345678901234", "请输入密码 8-16 位密码");
        assertRefused(name, phone, id, pwd, "qian54321", "两次密码输入不一致");
        // None of the refused forms reached the server.
        assertNull(server.driver(phone));

        // A valid form whose phone is already on the backend is refused by the server, and the
        // existing driver's password is left unchanged.
        assertRefused("张三", "13800138000", id, pwd, pwd, "该手机号已注册");
        assertEquals("zt123456", server.driver("13800138000").get("password"));
    }

    /**
     * Uses a fresh register screen for each case, so neither the tap throttle nor earlier input
     * carries over. A refusal means no new screen, the given toast, the form still open and no
     * loading dialog showing.
     */
    private static void assertRefused(String name, String phone, String id, String pwd, String pwd2, String message) {
        Activity register = AppDriver.launch(RegisterActivity.class);
        assertNull(submit(register, name, phone, id, pwd, pwd2));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Fills the form, taps register and gives the screen the app opened (or null). */
    private static Activity submit(Activity register, String name, String phone, String id, String pwd, String pwd2) {
        ((EditText) register.findViewById(R.id.et_idcard_name)).setText(name);
        ((EditText) register.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) register.findViewById(R.id.et_idcard_number)).setText(id);
        ((EditText) register.findViewById(R.id.et_login_passwd)).setText(pwd);
        ((EditText) register.findViewById(R.id.et_commit_login_passwd)).setText(pwd2);
        // Clears earlier toasts so the wait below only ends on a toast from this tap.
        ShadowToast.reset();
        register.findViewById(R.id.btn_regist).performClick();
        // The result of the wait is ignored, because callers assert on the toast themselves.
        AppDriver.waitFor(() -> ShadowToast.shownToastCount() > 0, 5000);
        // A check that fails shows its message at once, with no loading dialog and no request.
        return AppDriver.next(300);
    }
}
