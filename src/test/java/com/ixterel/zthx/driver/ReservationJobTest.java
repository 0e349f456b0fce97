/*
 * Books arrivals through ReservationActivity against the backend. Tests set the stored user either
 * by logging in on screen or by copying a backend driver record into UserManager. They then fill
 * the delivery or pick-up form with the chooser dialogs, the quantity field and a camera photo,
 * and submit. checkPlanLocal is called directly to step through the local checks in order, and
 * each field filled moves the refusal on to the next message. Results are read from the backend's
 * plan list, filtered to new plans of one organisation, and from the home card and the toasts.
 */
package com.ixterel.zthx.driver;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.ixterel.zthx.driver.common.manager.UserManager;
import com.ixterel.zthx.driver.mvp.model.entity.User;
import com.ixterel.zthx.driver.mvp.ui.activity.MainActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.PersonalInfoActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.ReservationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.ixterel.zthx.driver.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking an arrival (ReservationActivity, ReservationPresenter, the choosers, the submit chain). */
@RunWith(RobolectricTestRunner.class)
public class ReservationJobTest {

    @Test
    public void driverBooksDeliveryAndHomeCardShowsIt() throws Exception {
        // Camera permission is granted up front so the photo step opens the camera without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity main = AppDriver.logInOnScreen("13800138000", "zt123456");
        main.findViewById(R.id.ll_reservation).performClick();
        // The screen opens with the driver's vehicle plate already shown.
        ReservationActivity booking = (ReservationActivity) AppDriver.next(3000);
        assertTrue(AppDriver.texts(booking).contains("陕K12345"));

        // A position inside the range for the chosen arrival company, set before submitting
        // because the server checks the distance.
        AppDriver.locateAt(38.2860, 109.7350);
        fillDelivery(booking);
        booking.findViewById(R.id.btn_submit).performClick();
        // Submitting first shows a notice dialog, and the booking is only sent once 同意 is tapped.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.allTexts(notice.getWindow().getDecorView()).contains("化工厂区严禁携带火种"));
        AppDriver.tapText(notice, "同意");
        assertTrue(AppDriver.waitFor(booking::isFinishing, 10000));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // A delivery is saved as busiType PU with the supplier's id, the chosen material, the
        // quantity as typed, and in annex the URL of the uploaded photo on the file server.
        Map<String, Object> plan = newPlans("3140").get(0);
        assertEquals("PU", plan.get("busiType"));
        assertEquals("V001", plan.get("venId"));
        assertEquals("原煤", plan.get("invName"));
        assertEquals("12.5", plan.get("quantity"));
        assertTrue(String.valueOf(plan.get("annex")).startsWith("https://server.example:8019/files/"));
        // After saving, the app is back on the home screen, and its card shows the new plan's
        // code.
        Activity home = AppDriver.next(3000);
        assertEquals(MainActivity.class, home.getClass());
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(home).contains("计划单号: " + plan.get("planCode")), 5000));

        // The next delivery booking starts with the last companies and material.
        home.findViewById(R.id.ll_reservation).performClick();
        ReservationActivity again = (ReservationActivity) AppDriver.next(3000);
        again.findViewById(R.id.rl_delivery).performClick();
        assertEquals("榆林天能化工有限公司", text(again, R.id.tv_del_re_company));
        assertEquals("榆阳区大保当煤矿", text(again, R.id.tv_del_de_company));
        assertEquals("原煤", text(again, R.id.tv_del_inv_name));
    }

    @Test
    public void localChecksStopInOrderAndServerRefusesOutsideTheFence() throws Exception {
        // This driver has no personal info, so the first local check refuses and the screen offers
        // the profile page.
        ReservationActivity booking = asDriver("13900139000");
        booking.findViewById(R.id.rl_delivery).performClick();
        assertFalse(booking.checkPlanLocal());
        assertEquals("请先维护个人信息", ShadowToast.getTextOfLatestToast());
        booking.findViewById(R.id.btn_modify_user_info).performClick();
        Intent modify = shadowOf(booking).getNextStartedActivity();
        assertEquals(PersonalInfoActivity.class.getName(), modify.getComponent().getClassName());
        assertEquals(1, modify.getIntExtra("flag", -1));
        // checkPlanLocal also fetched the entry notice into the stored user: let it land before the next driver.
        AppDriver.waitFor(() -> UserManager.Companion.getInstance().getUser().getInDoorMsg() != null, 5000);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A driver with complete info; from here on each step fills one more field and expects the
        // next check's message.
        booking = asDriver("13800138000");
        // This point lies outside the server's 1500 m range, so the submit at the end passes every
        // local check and is refused only by the server.
        AppDriver.locateAt(38.4000, 109.9000);
        booking.findViewById(R.id.rl_delivery).performClick();
        assertCheck(booking, "请选择到达公司");
        pick(booking, R.id.tv_del_re_company, "天能");
        assertCheck(booking, "请选择发供应商");
        pick(booking, R.id.tv_del_de_company, "大保当");
        pick(booking, R.id.tv_del_inv_name, "原煤");
        // Clearing the material empties its field and brings its check back.
        booking.findViewById(R.id.iv_del_inv_clear).performClick();
        assertEquals("", text(booking, R.id.tv_del_inv_name));
        assertCheck(booking, "请选择物料名称");
        pick(booking, R.id.tv_del_inv_name, "原煤");
        assertCheck(booking, "请输入原发数量");
        keys(booking.findViewById(R.id.et_del_quantity), "12.5");
        assertCheck(booking, "请上传磅单照片");
        // An attachment photo is not the weighing photo: the delivery checks still run.
        booking.findViewById(R.id.iv_del_upload_img2).performClick();
        AppDriver.dialogItem("拍摄");
        AppDriver.shoot(booking);
        ReservationActivity attached = booking;
        // The photo is stored asynchronously, so the getter is polled; the copy into a final
        // variable is needed because booking is reassigned above.
        assertTrue(AppDriver.waitFor(() -> attached.getAnnexImg2() != null, 10000));
        assertCheck(booking, "请上传磅单照片");

        booking.findViewById(R.id.iv_del_upload_img).performClick();
        AppDriver.dialogItem("拍摄");
        AppDriver.shoot(booking);
        ReservationActivity shown = booking;
        assertTrue(AppDriver.waitFor(() -> shown.getAnnexImg() != null, 10000));
        // The plan count is kept so the refusal can be shown to have added nothing.
        int before = AppDriver.server().plans().size();
        booking.findViewById(R.id.btn_submit).performClick();
        AppDriver.tapText(ShadowDialog.getLatestDialog(), "同意");
        // String.valueOf keeps the poll from failing while no toast has been shown yet.
        assertTrue(AppDriver.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("超出1500米预约范围"), 8000));
        assertFalse(booking.isFinishing());
        assertEquals(before, AppDriver.server().plans().size());
    }

    @Test
    public void pickUpChoosersFollowTheCompanyAndQuantityKeepsItsRules() {
        ReservationActivity booking = asDriver("13800138000");
        AppDriver.locateAt(38.2205, 109.8010);
        booking.findViewById(R.id.rl_pick_up).performClick();
        // The customer chooser depends on the loading company, so tapping it first only gives a
        // toast.
        booking.findViewById(R.id.tv_pic_re_company).performClick();
        assertEquals("请选择到达公司", ShadowToast.getTextOfLatestToast());

        pick(booking, R.id.tv_pic_de_company, "天能");
        // With this loading company the customer list holds exactly two entries, in this order.
        Dialog customers = open(booking, R.id.tv_pic_re_company, 2);
        ListView listed = customers.findViewById(R.id.list_view);
        assertEquals(2, listed.getAdapter().getCount());
        assertEquals("西安华瑞建材有限公司", listed.getAdapter().getItem(0));
        assertEquals("宁夏宝丰新材料有限公司", listed.getAdapter().getItem(1));
        AppDriver.pickOnlyHit(customers, "宝丰");
        pick(booking, R.id.tv_pic_inv_name, "兰炭");
        // Another loading company: its customers and materials replace the old choice.
        pick(booking, R.id.tv_pic_de_company, "金恒");
        assertEquals("", text(booking, R.id.tv_pic_re_company));
        assertEquals("", text(booking, R.id.tv_pic_inv_name));
        pick(booking, R.id.tv_pic_re_company, "联创");
        pick(booking, R.id.tv_pic_inv_name, "焦炭");
        // With every chooser filled, the quantity check is the next one to fail.
        assertCheck(booking, "请输入预装数量");

        EditText quantity = booking.findViewById(R.id.et_pic_quantity);
        // Refused keys are dropped one by one: a letter and a point with nothing before it leave
        // the field empty, and a digit after a leading 0 is dropped, so 05 stays 0.
        assertEquals("", keys(quantity, "a."));
        assertEquals("0", keys(quantity, "05"));
        // After 0 a point is taken, but at most three decimals, so .12345 gives 0.123.
        assertEquals("0.123", keys(quantity, ".12345"));
        quantity.setText("");
        // Values above 1000 are refused, so the fourth 9 is dropped while 1000 itself is kept; a
        // second point is dropped from 30.5.
        assertEquals("999", keys(quantity, "9999"));
        quantity.setText("");
        assertEquals("1000", keys(quantity, "1000"));
        quantity.setText("");
        assertEquals("30.5", keys(quantity, "30.5."));
        // Pasted text with two points is refused as a whole.
        quantity.setText("");
        quantity.getText().append("1.2.3");
        assertEquals("", quantity.getText().toString());
        quantity.getText().append("30.5");

        // No notice is tapped here; the pick-up submit is expected to finish the screen by itself.
        booking.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppDriver.waitFor(booking::isFinishing, 10000));
        // A pick-up is saved as busiType SA with the chosen customer's id, the material and the
        // quantity.
        Map<String, Object> plan = newPlans("3750").get(0);
        assertEquals("SA", plan.get("busiType"));
        assertEquals("K003", plan.get("cusId"));
        assertEquals("焦炭", plan.get("invName"));
        assertEquals("30.5", plan.get("quantity"));
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasRecreatedKeepsTheScreenOpen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ReservationActivity booking = asDriver("13800138000");
        booking.findViewById(R.id.rl_delivery).performClick();
        booking.findViewById(R.id.iv_del_upload_img2).performClick();
        AppDriver.dialogItem("拍摄");
        // The new screen starts with no form chosen: the photo has no slot to go to.
        Activity recreated = AppDriver.shoot(booking, true);
        // Lets any pending work run before checking that the recreated screen is still open.
        AppDriver.settle(1000);
        assertFalse(recreated.isFinishing());
    }

    /**
     * A new plan is one of the given organisation whose ireject and icheck are both false; a
     * missing flag does not count, since Boolean.FALSE.equals fails on null.
     */
    private static List<Map<String, Object>> newPlans(String pkOrg) {
        return AppDriver.server().plans().stream()
                .filter(p -> pkOrg.equals(p.get("pkOrg")) && Boolean.FALSE.equals(p.get("ireject")) && Boolean.FALSE.equals(p.get("icheck")))
                .collect(Collectors.toList());
    }

    /**
     * Fills a valid delivery (choosers, quantity 12.5 and the weighing photo) and waits until the
     * photo is stored.
     */
    private static void fillDelivery(ReservationActivity booking) throws Exception {
        booking.findViewById(R.id.rl_delivery).performClick();
        pick(booking, R.id.tv_del_re_company, "天能");
        pick(booking, R.id.tv_del_de_company, "大保当");
        pick(booking, R.id.tv_del_inv_name, "原煤");
        assertEquals("12.5", keys(booking.findViewById(R.id.et_del_quantity), "12.5"));
        booking.findViewById(R.id.iv_del_upload_img).performClick();
        AppDriver.dialogItem("拍摄");
        AppDriver.shoot(booking);
        assertTrue(AppDriver.waitFor(() -> booking.getAnnexImg() != null, 10000));
    }

    /**
     * Sets the stored user from the backend's driver record, converted into User through JSON, so
     * no login request is made; the screen launched next reads that user.
     */
    private static ReservationActivity asDriver(String mobile) {
        Gson gson = new Gson();
        UserManager.Companion.getInstance().upDateUser(gson.fromJson(gson.toJson(AppDriver.server().driver(mobile)), User.class));
        return AppDriver.launch(ReservationActivity.class);
    }

    /**
     * checkPlanLocal returns false while a check fails, and the message doubles as the failure
     * text.
     */
    private static void assertCheck(ReservationActivity booking, String message) {
        assertFalse(message, booking.checkPlanLocal());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /** Types key by key, so the field's input filter sees each one; gives what the field then holds. */
    private static String keys(EditText field, String keys) {
        for (char key : keys.toCharArray()) {
            field.getText().append(key);
        }
        return field.getText().toString();
    }

    /**
     * Opens the chooser once it lists at least one item, selects the one entry matching search,
     * and waits briefly for the form to update.
     */
    private static void pick(Activity activity, int field, String search) {
        AppDriver.pickOnlyHit(open(activity, field, 1), search);
        AppDriver.settle(200);
    }

    /** Taps a chooser field; gives its basic-data dialog once it lists at least the given count. */
    private static Dialog open(Activity activity, int field, int atLeast) {
        activity.findViewById(field).performClick();
        // The chooser is the newest dialog; its list fills asynchronously, so the test waits on
        // the adapter's count.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list_view);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() >= atLeast, 5000));
        return dialog;
    }
}
