/*
 * Opens the operation manual against the test backend and checks that its list holds only the two
 * help entries. Tapping the first row opens the detail screen. The test reads the WebView content
 * back from Robolectric's record of the last loadDataWithBaseURL call, and it must contain the
 * entry's heading and image tag.
 */
package com.ixterel.zthx.driver;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.ixterel.zthx.driver.mvp.ui.activity.OperationManualActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.OperationManualDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The operation manual (the HELP entries), then an entry shown as HTML. */
@RunWith(RobolectricTestRunner.class)
public class OperationManualJobTest {

    @Test
    public void driverOpensTheManualAndReadsAnEntry() {
        AppDriver.server();
        Activity manual = AppDriver.launch(OperationManualActivity.class);
        RecyclerView list = manual.findViewById(R.id.rv_plan);
        // The list reuses the plan list id, so the company-name check below shows the rows are
        // help entries and not plans.
        assertTrue(AppDriver.waitFor(() -> list.getChildCount() == 2, 5000));
        String texts = AppDriver.texts(manual);
        assertTrue(texts, texts.contains("如何预约到厂") && texts.contains("如何远程签到") && !texts.contains("榆林天能化工有限公司"));

        list.getChildAt(0).performClick();
        Activity entry = AppDriver.next(2000);
        assertEquals(OperationManualDetailActivity.class, entry.getClass());
        // The image tag must carry the full server address plus width and height attributes, since
        // the page is handed over as data.
        String html = shadowOf(AppDriver.webView(entry.getWindow().getDecorView())).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h3>预约到厂</h3>")
                && html.contains("<img src=\"https://server.example:8019/files/notice/help-booking.png\" width=\"100%\" height=\"auto\">"));
    }
}
