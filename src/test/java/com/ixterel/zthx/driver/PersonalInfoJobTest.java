/*
 * Exercises the personal and vehicle information screen through its widgets and presenter, with a
 * test backend holding the driver records. Helpers do the repeated steps: asDriver stores a server
 * record as the logged-in user and opens the screen, sheet picks from option sheets, date drives
 * the date picker, and pick searches the basic-data dialog. Each test then reads back field texts,
 * photo slots, toasts and, after a save, the server's copy of the driver and the stored user.
 * Saving goes through a notice dialog that must be accepted; until then nothing reaches the
 * server.
 */
package com.ixterel.zthx.driver;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.ixterel.zthx.driver.common.manager.UserManager;
import com.ixterel.zthx.driver.mvp.model.entity.User;
import com.ixterel.zthx.driver.mvp.ui.activity.MainActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.PersonalInfoActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.Map;

import static com.ixterel.zthx.driver.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Personal and vehicle information (PersonalInfoActivity, PersonalInfoPresenter). */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoJobTest {

    @Test
    public void newDriverFillsProfileAndLandsOnMainScreen() throws Exception {
        AppDriver.server();
        RegisterActivity reg = AppDriver.launch(RegisterActivity.class);
        type(reg, R.id.et_idcard_name, "赵六");
        type(reg, R.id.et_login_phone, "13600136000");
        type(reg, R.id.et_idcard_number, "610802199001011234");
        type(reg, R.id.et_login_passwd, "zhao123456");
        type(reg, R.id.et_commit_login_passwd, "zhao123456");
        reg.findViewById(R.id.btn_regist).performClick();
        // Registration leads straight to this screen, so a new driver fills the profile before
        // reaching the main screen; the request gets up to 8 s.
        PersonalInfoActivity info = (PersonalInfoActivity) AppDriver.next(8000);

        // The plate is typed with a lowercase letter; the server record checked below holds it
        // upper-cased.
        type(info, R.id.et_plate_number, "陕k88888");
        info.findViewById(R.id.btn_carr_name).performClick();
        pick("顺达");
        assertEquals("榆林顺达物流有限公司", text(info, R.id.btn_carr_name));
        sheet(info, R.id.btn_axes_number, "6轴");
        sheet(info, R.id.fuel_type, "柴油");
        // DatePicker months count from zero, so month 2 shows as 03: 2021, 2, 5 becomes 20210305.
        date(info, 2021, 2, 5);
        assertEquals("20210305", text(info, R.id.vehicle_licence_disc_reg));

        // A fresh install holds no camera permission: the app asks, the driver grants, the camera opens.
        info.findViewById(R.id.vehicle_licence_annex).performClick();
        AppDriver.dialogItem("拍摄");
        // Robolectric only records the request, so the test grants the permission and delivers the
        // result to the activity itself.
        ShadowActivity.PermissionsRequest asked = shadowOf(info).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        info.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AppDriver.shoot(info);
        // The slot is filled some time after the shot, so it is polled for up to 10 s.
        assertTrue(AppDriver.waitFor(() -> info.getVehicleLicenceAnnex() != null, 10000));

        // Save is tapped only once the stored user has its in-door message, so the notice that
        // opens on save has its text to check.
        AppDriver.waitFor(() -> UserManager.Companion.getInstance().getUser().getInDoorMsg() != null, 5000);
        info.findViewById(R.id.btn_update).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.allTexts(notice.getWindow().getDecorView()).contains("进入园区须佩戴安全帽"));
        AppDriver.tapText(notice, "同意");
        // Accepting the notice saves, then the screen finishes and MainActivity opens.
        assertTrue(AppDriver.waitFor(info::isFinishing, 8000));
        assertEquals(MainActivity.class, AppDriver.next(3000).getClass());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        Map<String, Object> held = AppDriver.server().driver("13600136000");
        assertEquals("陕K88888", held.get("plateNumber"));
        // The carrier found by searching is stored as its id, and the 6轴 sheet item as the code 6.
        assertEquals("C001", held.get("carrId"));
        assertEquals("6", held.get("alexsCode"));
        assertEquals("柴油", held.get("fuelType"));
        assertEquals("20210305", held.get("vehicleLicenceDiscReg"));
        assertTrue(String.valueOf(held.get("vehicleLicenceAnnex")).startsWith("https://server.example:8019/files/"));
        // What a later start reads: the stored (encrypted) user file, once the in-memory copy is gone.
        Field cached = UserManager.class.getDeclaredField("mUser");
        // mUser is private, so reflection is the only way for the test to drop it.
        cached.setAccessible(true);
        cached.set(UserManager.Companion.getInstance(), null);
        User stored = UserManager.Companion.getInstance().getUser();
        assertEquals("陕K88888", stored.getPlateNumber());
        assertEquals("榆林顺达物流有限公司", stored.getCarrName());
        // The annex address in the stored user must equal the one the server holds.
        assertEquals(held.get("vehicleLicenceAnnex"), stored.getVehicleLicenceAnnex());
    }

    @Test
    public void sheetsDateFuelRuleAndGalleryPhotoSetTheirFields() throws Exception {
        PersonalInfoActivity info = asDriver("13900139000", new Intent());
        assertEquals("12轴", text(info, R.id.btn_axes_number));
        assertEquals("货运", text(info, R.id.use_nature));
        assertEquals("重型半挂牵引车", text(info, R.id.vehe_type2));
        assertEquals("", text(info, R.id.btn_carr_name));

        // Electric fuel fixes the emission standard and disables its button. Diesel switches the
        // button back on and clears it, while moving on to natural gas keeps the chosen standard.
        sheet(info, R.id.fuel_type, "电");
        View emission = info.findViewById(R.id.bt_emission_standard);
        assertEquals("电动", text(info, R.id.bt_emission_standard));
        assertFalse(emission.isEnabled());
        sheet(info, R.id.fuel_type, "柴油");
        assertTrue(emission.isEnabled());
        assertEquals("", text(info, R.id.bt_emission_standard));
        sheet(info, R.id.bt_emission_standard, "国五");
        sheet(info, R.id.fuel_type, "天然气");
        assertEquals("国五", text(info, R.id.bt_emission_standard));
        sheet(info, R.id.vehe_color, "黄牌");
        sheet(info, R.id.use_nature, "消防");
        sheet(info, R.id.bt_unloading_mode, "侧翻");

        // A second date replaces the first; the month again shifts by one, 8 to 09 and 9 to 10.
        date(info, 2019, 8, 10);
        assertEquals("20190910", text(info, R.id.vehicle_licence_disc_reg));
        date(info, 2020, 9, 9);
        assertEquals("20201009", text(info, R.id.vehicle_licence_disc_reg));

        // Storage is granted beforehand, so choosing the gallery leads straight to the pick intent
        // with no permission request in between.
        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        info.findViewById(R.id.vehe_bill_annex).performClick();
        AppDriver.dialogItem("从手机相册选择");
        ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked URI is backed by JPEG bytes from AppDriver, so the screen can read an image
        // through the content resolver.
        shadowOf(info.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(AppDriver.jpeg()));
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(AppDriver.waitFor(() -> info.getVeheBillAnnex() != null, 10000));
        // The result must fill only the slot that was tapped and leave the licence slot empty.
        assertNull(info.getVehicleLicenceAnnex());
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasRecreatedFillsItsSlot() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PersonalInfoActivity info = asDriver("13900139000", new Intent());
        info.findViewById(R.id.vehicle_licence_annex).performClick();
        AppDriver.dialogItem("拍摄");
        // With true, the screen is recreated before the camera result arrives; the returned new
        // instance must still know which slot the photo is for.
        PersonalInfoActivity recreated = (PersonalInfoActivity) AppDriver.shoot(info, true);
        assertTrue(AppDriver.waitFor(() -> recreated.getVehicleLicenceAnnex() != null, 10000));
    }

    @Test
    public void saveChecksStopAndDisagreeOrBackSaveNothing() {
        PersonalInfoActivity info = asDriver("13900139000", new Intent());
        type(info, R.id.et_name, "");
        // Each call stops at the first failing check and shows its toast, so fields are filled one
        // at a time in the order checked: name, plate, plate format, carrier.
        info.getMPresenter().updatePersonalInfo();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(info, R.id.et_name, "李四");
        info.getMPresenter().updatePersonalInfo();
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
        // A plate too short for the format gets its own message, apart from an empty one.
        type(info, R.id.et_plate_number, "陕K123");
        info.getMPresenter().updatePersonalInfo();
        assertEquals("车牌号输入有误", ShadowToast.getTextOfLatestToast());
        type(info, R.id.et_plate_number, "陕K54321");
        info.getMPresenter().updatePersonalInfo();
        assertEquals("请选择承运商", ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.btn_carr_name).performClick();
        pick("宏远");
        AppDriver.waitFor(() -> UserManager.Companion.getInstance().getUser().getInDoorMsg() != null, 5000);
        info.findViewById(R.id.btn_update).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        // Refusing the notice closes it and keeps the screen open, and the server record still has
        // no plate.
        AppDriver.tapText(notice, "不同意");
        AppDriver.settle(1000);
        assertFalse(notice.isShowing());
        assertFalse(info.isFinishing());
        assertNull(AppDriver.server().driver("13900139000").get("plateNumber"));

        // Back: without flag 1 the main screen opens; with flag 1 (from the booking screen) it only closes.
        info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        PersonalInfoActivity fromBooking = asDriver("13900139000", new Intent().putExtra("flag", 1));
        fromBooking.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(shadowOf(fromBooking).getNextStartedActivity());
    }

    /** Stores the server's record of the driver as the logged-in user and opens the screen. */
    private static PersonalInfoActivity asDriver(String mobile, Intent intent) {
        Gson gson = new Gson();
        // The Gson round trip turns the server's map for this driver into a User with the same
        // fields.
        User user = gson.fromJson(gson.toJson(AppDriver.server().driver(mobile)), User.class);
        UserManager.Companion.getInstance().upDateUser(user);
        intent.setClass(RuntimeEnvironment.getApplication(), PersonalInfoActivity.class);
        // The intent gets its target here, so callers can pass one that already carries extras
        // such as flag.
        return AppDriver.launch(PersonalInfoActivity.class, intent);
    }

    /** In the open basic-data dialog: types the search, waits for the single hit and picks it. */
    private static void pick(String search) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog gets 300 ms before it is searched.
        AppDriver.settle(300);
        AppDriver.pickOnlyHit(dialog, search);
    }

    private static void date(Activity activity, int year, int month, int day) {
        activity.findViewById(R.id.vehicle_licence_disc_reg).performClick();
        AppDriver.settle(200);
        // The date field opens a DatePickerDialog, so the latest dialog is cast to it and its date
        // set directly.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle(200);
    }

    private static void sheet(Activity activity, int button, String item) {
        activity.findViewById(button).performClick();
        AppDriver.dialogItem(item);
        // Every sheet choice must show on its button as exactly the item text.
        assertEquals(item, text(activity, button));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
