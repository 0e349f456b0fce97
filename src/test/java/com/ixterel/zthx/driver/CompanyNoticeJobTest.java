/*
 * Drives the company-notice flow end to end under Robolectric against the backend that AppDriver
 * provides. The first test logs in on screen and taps the home notice tile. It then steps through
 * the company list, one company's notice list and the detail screen, waiting on each
 * RecyclerView's child count because rows arrive after an asynchronous request. The detail check
 * reads the HTML handed to the WebView and expects image tags set to full width. The second test
 * stores a user directly instead of logging in, then points the base URL at an unreachable address
 * and restores it in finally.
 */
package com.ixterel.zthx.driver;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.ixterel.zthx.driver.common.manager.UserManager;
import com.ixterel.zthx.driver.mvp.model.entity.URLConstant;
import com.ixterel.zthx.driver.mvp.model.entity.User;
import com.ixterel.zthx.driver.mvp.ui.activity.CompanyListActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.NoticeDetailActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.NoticeListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import me.jessyan.retrofiturlmanager.RetrofitUrlManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Company notices, from the home tile to a notice shown as HTML. */
@RunWith(RobolectricTestRunner.class)
public class CompanyNoticeJobTest {

    @Test
    public void driverOpensACompanysNoticeAndSeesItsPageWithFittedImages() {
        Activity main = logIn("13800138000", "zt123456");
        main.findViewById(R.id.ll_notice).performClick();
        // AppDriver.next waits up to the given milliseconds for the screen the tap started; the
        // class check proves the tile routes to the company list.
        Activity companies = AppDriver.next(2000);
        assertEquals(CompanyListActivity.class, companies.getClass());
        RecyclerView list = companies.findViewById(R.id.rv_company);
        // Exactly two rows are expected, one per company the backend returns; the joined screen
        // text is passed as the failure message so a mismatch shows what was on screen.
        assertTrue(AppDriver.waitFor(() -> list.getChildCount() == 2, 5000));
        String texts = AppDriver.texts(companies);
        assertTrue(texts, texts.contains("榆林天能化工有限公司") && texts.contains("陕西中泰能源有限公司"));

        // Child 0 is the first company, whose two notices the next assertions expect.
        list.getChildAt(0).performClick();
        Activity notices = AppDriver.next(2000);
        assertEquals(NoticeListActivity.class, notices.getClass());
        RecyclerView rows = notices.findViewById(R.id.rv_notice);
        assertTrue(AppDriver.waitFor(() -> rows.getChildCount() == 2, 5000));
        texts = AppDriver.texts(notices);
        assertTrue(texts, texts.contains("兰炭装车时间调整") && texts.contains("2026-12-10 16:30:00")
                && texts.contains("关于冬季道路结冰减速慢行的通知"));

        rows.getChildAt(0).performClick();
        Activity detail = AppDriver.next(2000);
        assertEquals(NoticeDetailActivity.class, detail.getClass());
        // The body is read from the shadow WebView's last loadDataWithBaseURL call, so the check
        // covers the HTML the screen built, including the width and height it gives each img.
        String html = shadowOf(AppDriver.webView(detail.getWindow().getDecorView())).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("兰炭装车时间调整为 8:00-20:00"));
        assertTrue(html, html.contains("<img src=\"https://server.example:8019/files/notice/tn-loading.png\" width=\"100%\" height=\"auto\">"));
    }

    @Test
    public void aCompanyWithoutNoticesAndAnUnreachableServerShowTheCodesMessages() {
        // server() prepares the backend without a log-in; a stored user with only a mobile is
        // enough for the notice list to query.
        AppDriver.server();
        User user = new User();
        user.setMobile("13800138000");
        UserManager.Companion.getInstance().upDateUser(user);
        // The pkOrg extra selects the org whose notice list the test expects to be empty, so the
        // screen must show its empty message.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeListActivity.class).putExtra("pkOrg", "3750");
        Activity empty = AppDriver.launch(NoticeListActivity.class, intent);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(empty).contains("暂无公告"), 5000));

        // RetrofitUrlManager is a process-wide singleton, so the changed domain would leak into
        // later tests without the finally that puts the release URL back.
        RetrofitUrlManager.getInstance().putDomain("baseURL", "https://api.example:1");
        try {
            Activity failed = AppDriver.launch(CompanyListActivity.class);
            assertTrue(AppDriver.waitFor(() -> AppDriver.texts(failed).contains("加载失败"), 5000));
            assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
        } finally {
            RetrofitUrlManager.getInstance().putDomain("baseURL", URLConstant.RELEASE_BASE_URL);
        }
    }

    private static Activity logIn(String mobile, String password) {
        return AppDriver.logInOnScreen(mobile, password);
    }
}
