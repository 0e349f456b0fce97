/*
 * Covers the customer-order list: accepting and revoking an order, status texts and button colours
 * per state, a refused tap, tap throttling, an order lacking a contact name, and the empty list.
 * orders() logs in and opens the list from the home tile, waiting for three items. row() scrolls
 * to a position and returns its item view, so every lookup re-fetches a view that may have been
 * recycled. status() reads the order's state straight from the backend's records, so each check
 * confirms the server changed and not only the screen. Taps on one button are spaced by
 * settle(2100) because the button ignores a second tap within two seconds.
 */
package com.ixterel.zthx.driver;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixterel.zthx.driver.common.manager.UserManager;
import com.ixterel.zthx.driver.mvp.model.entity.User;
import com.ixterel.zthx.driver.mvp.ui.activity.CusOrderQueryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.ixterel.zthx.driver.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The customer orders of the driver, accepted and revoked on the org server. */
@RunWith(RobolectricTestRunner.class)
public class CustomerOrderJobTest {

    @Test
    public void driverAcceptsAPlacedOrderAndThenRevokesIt() {
        Activity screen = orders();
        assertEquals("计划单号: JH3310261214101", text(row(screen, 0), R.id.tv_plan_code));
        // assertRow checks status, button label, button colour and registration text together; a
        // placed order offers acceptance on a green button.
        assertRow(row(screen, 0), "已下单", "确认接单", Color.GREEN, "已录入");

        row(screen, 0).findViewById(R.id.btn_receiving_order).performClick();
        // The status changes only after the server round trip, so the test waits instead of
        // reading at once.
        assertTrue(AppDriver.waitFor(() -> "已确认".equals(text(row(screen, 0), R.id.tv_status)), 5000));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertRow(row(screen, 0), "已确认", "撤销接单", Color.CYAN, "已录入");
        assertEquals("CONFIRMED", status("JH3310261214101"));

        // Just over two seconds pass so the next tap on the same button is not swallowed by its
        // throttle.
        AppDriver.settle(2100);
        row(screen, 0).findViewById(R.id.btn_receiving_order).performClick();
        assertTrue(AppDriver.waitFor(() -> "已下单".equals(text(row(screen, 0), R.id.tv_status)), 5000));
        assertRow(row(screen, 0), "已下单", "确认接单", Color.GREEN, "已录入");
        assertEquals("PLACED", status("JH3310261214101"));
    }

    @Test
    public void statusTextsARefusedTapAndASecondTapWithinTwoSeconds() {
        Activity screen = orders();
        assertEquals("计划单号: JH3750261213102", text(row(screen, 1), R.id.tv_plan_code));
        assertRow(row(screen, 1), "已确认", "撤销接单", Color.CYAN, "发货签到");
        assertEquals("已完成", text(row(screen, 2), R.id.tv_status));
        assertEquals("结束", text(row(screen, 2), R.id.tv_reg_status));
        // A completed order's button is grey; the cast holds only while the background is a plain
        // ColorDrawable.
        assertEquals(Color.GRAY, ((ColorDrawable) row(screen, 2).findViewById(R.id.btn_receiving_order).getBackground()).getColor());

        // A completed order can be neither accepted nor revoked: the server's message, the list stays.
        row(screen, 2).findViewById(R.id.btn_receiving_order).performClick();
        assertTrue(AppDriver.waitFor(() -> "订单当前状态不能接单或撤销".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("COMPLETED", status("JH3140261210103"));
        assertEquals("已完成", text(row(screen, 2), R.id.tv_status));
        // The revoke row, bound again to the completed order, shows that order's button label.
        RecyclerView list = screen.findViewById(R.id.rv_plan);
        // Binding the revoke row's holder to position 2 proves the label comes from the bound
        // order, not text left from the earlier order; notifyDataSetChanged then rebinds every row
        // to its own data.
        RecyclerView.ViewHolder reused = list.getChildViewHolder(row(screen, 1));
        list.getAdapter().bindViewHolder(reused, 2);
        assertEquals("确认接单", text(reused.itemView, R.id.btn_receiving_order));
        list.getAdapter().notifyDataSetChanged();

        AppDriver.settle(2100);
        View revoke = row(screen, 1).findViewById(R.id.btn_receiving_order);
        revoke.performClick();
        // Two taps in quick succession: only the first may reach the server, otherwise the order
        // would be revoked and then accepted again, ending CONFIRMED instead of PLACED.
        revoke.performClick();
        assertTrue(AppDriver.waitFor(() -> "已下单".equals(text(row(screen, 1), R.id.tv_status)), 5000));
        // The extra second gives a stray second request time to land before the server state is
        // read.
        AppDriver.settle(1000);
        assertEquals("PLACED", status("JH3750261213102"));
        assertEquals("已下单", text(row(screen, 1), R.id.tv_status));
    }

    @Test
    public void anOrderWithoutAContactNameIsAcceptedAndListed() {
        // This driver's order lacks a contact name; the test shows that absence breaks neither the
        // list nor the accept call.
        Activity main = AppDriver.logInOnScreen("13700137000", "wang123456");
        main.findViewById(R.id.ll_cus_order_query).performClick();
        Activity screen = AppDriver.next(2000);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(screen).contains("已下单"), 5000));
        row(screen, 0).findViewById(R.id.btn_receiving_order).performClick();
        assertTrue(AppDriver.waitFor(() -> "已确认".equals(text(row(screen, 0), R.id.tv_status)), 5000));
        assertEquals("CONFIRMED", status("JH3310261214104"));
    }

    @Test
    public void aDriverWithoutOrdersSeesTheEmptyMessage() {
        // A fresh backend and a stored user whose mobile has no orders, so the screen must show
        // its empty message.
        AppDriver.server();
        User user = new User();
        user.setMobile("13900139000");
        UserManager.Companion.getInstance().upDateUser(user);
        Activity screen = AppDriver.launch(CusOrderQueryActivity.class);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(screen).contains("暂无客户订单"), 5000));
    }

    private static Activity orders() {
        Activity main = AppDriver.logInOnScreen("13800138000", "zt123456");
        main.findViewById(R.id.ll_cus_order_query).performClick();
        Activity screen = AppDriver.next(2000);
        assertEquals(CusOrderQueryActivity.class, screen.getClass());
        RecyclerView list = screen.findViewById(R.id.rv_plan);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 3, 5000));
        return screen;
    }

    private static void assertRow(View row, String status, String button, int colour, String registration) {
        assertEquals(status, text(row, R.id.tv_status));
        assertEquals(button, text(row, R.id.btn_receiving_order));
        assertEquals(colour, ((ColorDrawable) row.findViewById(R.id.btn_receiving_order).getBackground()).getColor());
        assertEquals(registration, text(row, R.id.tv_reg_status));
    }

    private static String status(String planCode) {
        // Linear search over the backend's orders; null when no order carries the plan code.
        for (Map<String, Object> order : AppDriver.server().cusOrders()) {
            if (planCode.equals(order.get("planCode"))) {
                return (String) order.get("cusOrderStatus");
            }
        }
        return null;
    }

    private static View row(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.rv_plan);
        // Scrolling then settling lays the row out, since findViewHolderForAdapterPosition returns
        // null for unattached positions.
        list.scrollToPosition(position);
        AppDriver.settle(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
