/*
 * Exercises the contact-phone screen, whose rows each hold a title and a container of number
 * buttons. Both tests start from phones(), which waits until the adapter holds three entries and
 * at least two rows are laid out. tap() clicks one number button and returns the permission
 * request it raised; the test answers that request by calling onRequestPermissionsResult itself,
 * since Robolectric shows no system dialog. A grant leads to a sheet whose call item starts an
 * ACTION_CALL intent, a refusal to a toast and no call. call() drains the started-activity queue
 * looking for that intent.
 */
package com.ixterel.zthx.driver;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixterel.zthx.driver.mvp.ui.activity.ParlorPhoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contact phones (the PHONE entries); a tap asks for the call permission, then calls. */
@RunWith(RobolectricTestRunner.class)
public class ContactPhoneJobTest {

    @Test
    public void driverTapsANumberGrantsThePermissionAndCallsExactlyThatNumber() {
        Activity screen = phones();
        String texts = AppDriver.texts(screen);
        assertTrue(texts, texts.contains("榆林天能化工有限公司\n调度室: \n0912-8831001\n地磅房: \n0912-8831002\n")
                && texts.contains("陕西中泰能源有限公司\n调度室: \n0912-8832001\n门卫: \n0912-8832002\n质检中心: \n0912-8832003\n"));

        // Entry 1, number 2 is the third number of the second company, the one later expected in
        // the tel: URI.
        ShadowActivity.PermissionsRequest request = tap(screen, 1, 2);
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        // Granting in the shadow application as well as answering the callback keeps later
        // permission checks consistent with the answer given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AppDriver.settle(300);

        Dialog sheet = ShadowDialog.getLatestDialog();
        // find locates the view by its text; the loop climbs to the nearest clickable ancestor
        // because the label itself may not take clicks.
        View item = AppDriver.find(sheet.getWindow().getDecorView(), "呼叫 0912-8832003");
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        item.performClick();
        AppDriver.settle(300);
        // Only the tapped number may be dialled: the data is tel: followed by exactly that string.
        assertEquals("tel:0912-8832003", call(screen).getDataString());

        // The third entry has no numbers yet: its row shows the title alone.
        RecyclerView list = screen.findViewById(R.id.rv_plan);
        // Scrolling first makes a view holder exist for position 2; for a position not attached,
        // findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(2);
        AppDriver.settle(100);
        assertEquals("金恒焦化有限公司", AppDriver.text(list.findViewHolderForAdapterPosition(2).itemView, R.id.tv_title));
    }

    @Test
    public void aRefusedPermissionShowsTheCodesMessageAndCallsNobody() {
        Activity screen = phones();
        ShadowActivity.PermissionsRequest request = tap(screen, 0, 0);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AppDriver.settle(300);
        assertEquals("未授权权限，部分功能不能使用", ShadowToast.getTextOfLatestToast());
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet may never have been created, so null counts as not shown.
        assertTrue(sheet == null || !sheet.isShowing());
        assertNull(call(screen));
    }

    private static Activity phones() {
        AppDriver.server();
        Activity screen = AppDriver.launch(ParlorPhoneActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_plan);
        // The child count of at least two ensures the first two rows, which tap() reaches by child
        // index, are attached.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() >= 2, 5000));
        return screen;
    }

    /** The call the screen placed, if any. */
    private static Intent call(Activity screen) {
        Intent started;
        // getNextStartedActivity removes each intent it returns, so call() consumes the queue and
        // skips any non-call starts before the call.
        while ((started = shadowOf(screen).getNextStartedActivity()) != null) {
            if (Intent.ACTION_CALL.equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }

    /** Taps a number of an entry and gives the permission request it led to. */
    private static ShadowActivity.PermissionsRequest tap(Activity screen, int entry, int number) {
        RecyclerView list = screen.findViewById(R.id.rv_plan);
        // entry is a child index, not an adapter position, so it only reaches rows currently laid
        // out.
        ViewGroup numbers = list.getChildAt(entry).findViewById(R.id.ll_add_phone);
        numbers.getChildAt(number).findViewById(R.id.btn_phone).performClick();
        AppDriver.settle(100);
        // The last requested permission is the one this tap produced, provided settle let the
        // click's handler run first.
        return shadowOf(screen).getLastRequestedPermission();
    }

}
