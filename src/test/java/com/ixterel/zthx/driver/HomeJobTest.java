/*
 * Tests the home tab of the main screen: the newest plan card and its styling, the order badge,
 * inner-code uploads, tile navigation with and without a profile, plan events over EventBus and
 * pull-to-refresh. home() stores the server's driver record as the local user, launches the main
 * screen, then waits until the backend holds this installation's JPush registration id, the sign
 * that home has finished loading. opened() empties the started-activity queue before a tap so the
 * intent it returns belongs to that tap. signIn() swaps the stored user without touching the
 * screen, which the event test uses to change whose plan the next reload fetches.
 */
package com.ixterel.zthx.driver;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixterel.zthx.driver.common.manager.UserManager;
import com.ixterel.zthx.driver.mvp.model.entity.Plan;
import com.ixterel.zthx.driver.mvp.model.entity.User;
import com.ixterel.zthx.driver.mvp.ui.activity.CompanyListActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.CusOrderQueryActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.MainActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.OperationManualActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.ParlorPhoneActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.PersonalInfoActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.PlanDetailActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.PlanQueryActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.PoundQueryActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.QueuingInfoActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.ReservationActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.SignInActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

import static android.os.Looper.getMainLooper;
import static com.ixterel.zthx.driver.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's plan card, order badge, refresh, tiles, plan events and inner-code uploads. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    @Test
    public void loggedInDriverSeesNewestPlanAndOrderBadge() {
        Activity main = AppDriver.logInOnScreen("13800138000", "zt123456");
        assertEquals(MainActivity.class, main.getClass());
        // The plan number appears only when the request returns, so the test waits for it before
        // the other card fields are read.
        assertTrue(AppDriver.waitFor(() -> text(main, R.id.tv_plan_number).contains("JH3310261215001"), 5000));

        assertEquals("已审核", text(main, R.id.tv_status));
        // The exact ARGB value, fully opaque, so any change of shade for this status fails the
        // test.
        assertEquals(0xFF37C218, ((TextView) main.findViewById(R.id.tv_status)).getCurrentTextColor());
        assertEquals("送货", text(main, R.id.tv_type));
        assertEquals("到达公司: 陕西中泰能源有限公司", text(main, R.id.tv_arrive_company));
        assertEquals("发货公司: 榆阳区大保当煤矿", text(main, R.id.tv_supplier));
        assertEquals(View.GONE, main.findViewById(R.id.tv_no_plan).getVisibility());
        // Both the count text and visibility are checked, since the badge can hold text while
        // hidden.
        assertTrue(AppDriver.waitFor(() -> "1".equals(text(main, R.id.badge)) && main.findViewById(R.id.badge).getVisibility() == View.VISIBLE, 3000));
        // The inner code goes to the main server and to the plan's org server (陕西中泰, 3310).
        String innerCode = JPushInterface.getRegistrationID(main);
        // innerCodes is read as its string form, which must contain the pair of org 3310 and this
        // installation's id.
        assertTrue(AppDriver.waitFor(() -> innerCodes("13800138000").contains("3310=" + innerCode), 3000));
    }

    @Test
    public void driverWithoutPlanOrProfileSeesPlaceholderAndIsSentToPersonalInfo() {
        Activity main = home("13900139000");
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_plan).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_plan_number).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.badge).getVisibility());
        // Without a plan only the driver's innerCode is set; innerCodes, the per-org record, stays
        // absent.
        assertEquals(JPushInterface.getRegistrationID(main), AppDriver.server().driver("13900139000").get("innerCode"));
        assertNull(AppDriver.server().driver("13900139000").get("innerCodes"));

        // Every tile that needs a profile sends a driver without one to personal info; the help
        // and phone tiles on the next lines open without one.
        for (int tile : new int[]{R.id.ll_reservation, R.id.ll_sign_in, R.id.rl_plan, R.id.ll_plan_query,
                R.id.ll_queuing_info, R.id.ll_historical_scale, R.id.ll_notice, R.id.ll_cus_order_query}) {
            assertEquals(PersonalInfoActivity.class.getName(), opened(main, tile).getComponent().getClassName());
        }
        assertEquals(OperationManualActivity.class.getName(), opened(main, R.id.ll_help).getComponent().getClassName());
        assertEquals(ParlorPhoneActivity.class.getName(), opened(main, R.id.ll_phone).getComponent().getClassName());
    }

    @Test
    public void tilesOpenTheirScreensAndTheCardItsPlan() {
        Activity main = home("13800138000");
        Object[][] tiles = {{R.id.ll_reservation, ReservationActivity.class}, {R.id.ll_sign_in, SignInActivity.class},
                {R.id.ll_plan_query, PlanQueryActivity.class}, {R.id.ll_queuing_info, QueuingInfoActivity.class},
                {R.id.ll_historical_scale, PoundQueryActivity.class}, {R.id.ll_notice, CompanyListActivity.class},
                {R.id.ll_cus_order_query, CusOrderQueryActivity.class}, {R.id.ll_help, OperationManualActivity.class},
                {R.id.ll_phone, ParlorPhoneActivity.class}};
        for (Object[] tile : tiles) {
            assertEquals(((Class<?>) tile[1]).getName(), opened(main, (Integer) tile[0]).getComponent().getClassName());
        }
        Intent detail = opened(main, R.id.rl_plan);
        assertEquals(PlanDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The card hands the plan to the detail screen as a parcelable extra named "plan".
        assertEquals("JH3310261215001", detail.<Plan>getParcelableExtra("plan").getPlanCode());
    }

    @Test
    public void planEventsReloadThePlanAndPullToRefreshReloadsBoth() {
        Activity main = home("13900139000");
        assertEquals(View.INVISIBLE, main.findViewById(R.id.badge).getVisibility());

        // Another driver on this phone: the events reload the plan card only.
        signIn("13800138000");
        // Timing the post shows the handler does its loading off the posting thread; a blocking
        // reload would hold the post past one second.
        long posted = System.currentTimeMillis();
        EventBus.getDefault().post("deletePlan");
        assertTrue("the screen is not held up", System.currentTimeMillis() - posted < 1000);
        assertTrue(AppDriver.waitFor(() -> text(main, R.id.tv_plan_number).contains("JH3310261215001"), 5000));
        EventBus.getDefault().post("addPlan");
        // idleFor advances the main looper clock by 1.5 s so work the event delayed gets to run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        AppDriver.settle(1000);
        // The plan events reload only the plan card, so the badge, loaded for the earlier driver
        // without orders, stays hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.badge).getVisibility());

        signIn("13700137000");
        // An unrecognised event must not reload: 2.5 s later the card still shows the previous
        // driver's plan though the stored user changed.
        EventBus.getDefault().post("someOtherEvent");
        AppDriver.settle(2500);
        assertTrue(text(main, R.id.tv_plan_number).contains("JH3310261215001"));

        ((SmartRefreshLayout) main.findViewById(R.id.refresh_layout)).autoRefresh();
        assertTrue(AppDriver.waitFor(() -> text(main, R.id.tv_plan_number).contains("JH3310261215002")
                && main.findViewById(R.id.badge).getVisibility() == View.VISIBLE, 5000));
        assertEquals("1", text(main, R.id.badge));
        // The refresh must also end, or the header would keep spinning.
        assertTrue(AppDriver.waitFor(() -> !((SmartRefreshLayout) main.findViewById(R.id.refresh_layout)).isRefreshing(), 3000));
    }

    /** Opens the main screen for a driver whose stored user is the server's record, and lets home load. */
    private static Activity home(String mobile) {
        AppDriver.server();
        signIn(mobile);
        Activity main = AppDriver.launch(MainActivity.class);
        // Home uploads this installation's inner code once the plan has loaded.
        String innerCode = JPushInterface.getRegistrationID(main);
        assertTrue(AppDriver.waitFor(() -> innerCode.equals(AppDriver.server().driver(mobile).get("innerCode")), 5000));
        return main;
    }

    private static void signIn(String mobile) {
        // Round-tripping the backend's map through Gson turns it into a User with the same fields
        // as the server's record.
        UserManager.Companion.getInstance().upDateUser(new Gson().fromJson(new Gson().toJson(AppDriver.server().driver(mobile)), User.class));
    }

    /** Taps a view and gives the intent of the screen it started (not launched). */
    private static Intent opened(Activity main, int id) {
        // getNextStartedActivity removes each intent it returns, so the empty loop drains the
        // queue.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what was started before
        }
        main.findViewById(id).performClick();
        // null when the tap started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String innerCodes(String mobile) {
        // String.valueOf turns an absent value into the text "null", so a contains check on it
        // fails instead of throwing.
        return String.valueOf(AppDriver.server().driver(mobile).get("innerCodes"));
    }
}
