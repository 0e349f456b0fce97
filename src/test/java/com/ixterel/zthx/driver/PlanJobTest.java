/*
 * Walks through the plan screens against the test backend's seeded plans. It covers the list
 * reached from the main screen, copying a code, the detail laid out by plan type and state, the
 * empty list, and deletion with its refusals. signIn and detail turn the server's maps into the
 * app's User and Plan through a Gson round trip, so the screens see the data the server holds.
 * Deleting always goes through a confirmation dialog, which the delete helper drives and find
 * searches for texts. A successful delete must reach the server and refresh both the list and the
 * main screen's current plan.
 */
package com.ixterel.zthx.driver;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixterel.zthx.driver.common.manager.UserManager;
import com.ixterel.zthx.driver.mvp.model.entity.Plan;
import com.ixterel.zthx.driver.mvp.model.entity.User;
import com.ixterel.zthx.driver.mvp.ui.activity.MainActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.PlanDetailActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.PlanQueryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.ixterel.zthx.driver.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The plan list, copying a plan code, the plan detail and deleting a plan. */
@RunWith(RobolectricTestRunner.class)
public class PlanJobTest {

    @Test
    public void deletingAPlanFromItsDetailRemovesItFromListAndHome() {
        AppDriver.server();
        signIn("13800138000");
        Activity main = AppDriver.launch(MainActivity.class);
        // The home card shows the checked plan; its code is polled because the plan loads after
        // the screen opens.
        assertTrue(AppDriver.waitFor(() -> text(main, R.id.tv_plan_number).contains("JH3310261215001"), 5000));
        main.findViewById(R.id.ll_plan_query).performClick();
        Activity list = AppDriver.next(2000);
        RecyclerView rows = list.findViewById(R.id.rv_plan);
        // The count comes from the adapter, since a RecyclerView's child count covers only the
        // rows laid out.
        assertTrue(AppDriver.waitFor(() -> rows.getAdapter().getItemCount() == 2, 5000));
        View row = rows.getChildAt(0);
        assertEquals("计划单号: JH3310261215001", text(row, R.id.tv_planCode));
        assertEquals("已审核", text(row, R.id.tv_check_State));
        // A checked state and a rejected state are drawn in different colours; the rejected one is
        // compared further down.
        assertEquals(0xFF37C218, ((TextView) row.findViewById(R.id.tv_check_State)).getCurrentTextColor());

        row.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("JH3310261215001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        // A row that showed the rejected plan, bound again to the checked one, drops the rejection.
        RecyclerView.ViewHolder reused = rows.getChildViewHolder(row);
        // Position 1 is the rejected plan, so binding it first sets the mark and title that
        // binding position 0 must then clear.
        rows.getAdapter().bindViewHolder(reused, 1);
        rows.getAdapter().bindViewHolder(reused, 0);
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.qu_ire_mark).getVisibility());
        assertEquals("", text(reused.itemView, R.id.tv_title_quantity));

        row.findViewById(R.id.btn_detail).performClick();
        Activity detail = AppDriver.next(2000);
        assertEquals(PlanDetailActivity.class, detail.getClass());
        assertEquals("JH3310261215001", text(detail, R.id.tv_plan_number));
        delete(detail, "删除");
        assertTrue(AppDriver.waitFor(detail::isFinishing, 5000));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The detail showed PL0002, and the server now marks it deleted.
        assertEquals(true, AppDriver.plan("PL0002").get("deleted"));

        assertTrue(AppDriver.waitFor(() -> rows.getAdapter().getItemCount() == 1, 5000));
        AppDriver.settle(100);
        // Only the rejected plan is left, in the first row and in the rejected colour.
        assertEquals("计划单号: JH3140261212001", text(rows.getChildAt(0), R.id.tv_planCode));
        assertEquals(0xFFFA3A3A, ((TextView) rows.getChildAt(0).findViewById(R.id.tv_check_State)).getCurrentTextColor());
        // The main screen, still open under the list, picks up the remaining plan without a
        // restart.
        assertTrue(AppDriver.waitFor(() -> text(main, R.id.tv_plan_number).contains("JH3140261212001"), 5000));
        assertEquals("驳回", text(main, R.id.tv_status));
        assertEquals(0xFFFA3A3A, ((TextView) main.findViewById(R.id.tv_status)).getCurrentTextColor());
    }

    @Test
    public void detailLaysOutThePlanByTypeShowingTheReasonOnlyWhenRejected() {
        AppDriver.server();
        signIn("13800138000");
        Activity rejected = detail(AppDriver.plan("PL0001"));
        assertEquals("驳回", text(rejected, R.id.tv_status));
        assertEquals("榆林天能化工有限公司", text(rejected, R.id.tv_re_company));
        // The company and quantity titles follow the plan type, so PL0001 and PL0003 show
        // different ones.
        assertEquals("收货公司: ", text(rejected, R.id.tv_de_company_title));
        assertEquals("宁夏宝丰新材料有限公司", text(rejected, R.id.tv_de_company));
        assertEquals("预装数量: ", text(rejected, R.id.tv_quantity_title));
        assertEquals(View.VISIBLE, rejected.findViewById(R.id.tv_irejectMark_title).getVisibility());
        assertEquals("车辆核载不足，请重新预约", text(rejected, R.id.tv_irejectMark_detail));
        assertEquals("", text(rejected, R.id.tv_packagesNum));

        Activity checked = detail(AppDriver.plan("PL0003"));
        assertEquals("已审核", text(checked, R.id.tv_status));
        assertEquals("陕西中泰能源有限公司", text(checked, R.id.tv_re_company));
        assertEquals("发货公司: ", text(checked, R.id.tv_de_company_title));
        assertEquals("原发数量: ", text(checked, R.id.tv_quantity_title));
        assertEquals(View.GONE, checked.findViewById(R.id.tv_irejectMark_title).getVisibility());
        assertEquals(View.GONE, checked.findViewById(R.id.tv_irejectMark_detail).getVisibility());
    }

    @Test
    public void driverWithoutPlansSeesTheEmptyMessage() {
        AppDriver.server();
        signIn("13900139000");
        Activity list = AppDriver.launch(PlanQueryActivity.class);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(list).contains("暂无计划"), 5000));
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.rv_plan)).getAdapter().getItemCount());
    }

    @Test
    public void deleteKeepsThePlanWhenCancelledRefusedOrTheOrgHasNoServer() {
        AppDriver.server();
        signIn("13700137000");
        Activity detail = detail(AppDriver.plan("PL0003"));
        delete(detail, "取消");
        AppDriver.settle(500);
        // Cancelling sends nothing, so no toast appears at all.
        assertNull(ShadowToast.getTextOfLatestToast());

        // A signed-in plan: the org server refuses, and its message is shown.
        delete(detail, "删除");
        assertTrue(AppDriver.waitFor(() -> "计划已签到，不能删除".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(detail.isFinishing());

        // The main server names no server for the plan's org: nothing is sent to delete it.
        Map<String, Object> unknownOrg = AppDriver.plan("PL0003");
        unknownOrg.put("pkOrg", "9999");
        Activity orphan = detail(unknownOrg);
        delete(orphan, "删除");
        assertTrue(AppDriver.waitFor(() -> "Server地址错误，请联系管理员".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(orphan.isFinishing());
        // Neither refused delete marked PL0003 as deleted on the server.
        assertNull(AppDriver.plan("PL0003").get("deleted"));
    }

    /** Taps delete on the detail, then the given action of the dialog that asks first. */
    private static void delete(Activity detail, String action) {
        detail.findViewById(R.id.btn_delete).performClick();
        AppDriver.settle(200);
        View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The confirmation question must be present, so a different dialog is never tapped by
        // mistake.
        assertNotNull(find(ask, "确定要删除这条计划吗?"));
        find(ask, action).performClick();
        AppDriver.settle(100);
    }

    private static Activity detail(Map<String, Object> plan) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanDetailActivity.class);
        // The plan map becomes the app's Plan class before it goes into the intent as the plan
        // extra.
        intent.putExtra("plan", new Gson().fromJson(new Gson().toJson(plan), Plan.class));
        return AppDriver.launch(PlanDetailActivity.class, intent);
    }

    private static void signIn(String mobile) {
        UserManager.Companion.getInstance().upDateUser(new Gson().fromJson(new Gson().toJson(AppDriver.server().driver(mobile)), User.class));
    }

    private static View find(View view, String text) {
        // contentEquals compares the TextView's CharSequence as it is, and only an exact match
        // counts.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The search is depth first and returns the first match. A view that isn't a ViewGroup has
        // no children to visit, and null means no match anywhere in the tree.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
