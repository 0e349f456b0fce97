/*
 * Exercises the weigh-slip history screen against the seeded server data: slips logs in and opens
 * the list, and each test then works the filter drawer, the row buttons or the image download. The
 * helpers operate widgets as a finger would (choose for list dialogs, pickDate for date pickers,
 * row for one list item) and wait on asynchronous reloads with AppDriver.waitFor. Gallery is
 * registered as the MediaStore provider so a saved image can be caught and inspected. The seeded
 * driver has six slips in all, which the reset has to bring back.
 */
package com.ixterel.zthx.driver;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixterel.zthx.driver.mvp.ui.activity.PoundQueryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.ixterel.zthx.driver.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The weigh-slip history with its filter drawer, copy and image download. */
@RunWith(RobolectricTestRunner.class)
public class WeighSlipJobTest {

    @Test
    public void driverFiltersHisSlipsBySupplierAndAMonth() {
        Activity screen = slips();
        assertEquals(PoundQueryActivity.class, screen.getClass());
        assertEquals("总车数: 6", text(screen, R.id.tv_zcs));
        // The sum over the six slips, shown with two decimals as the filtered total below is too.
        assertEquals("总数量: 195.89", text(screen, R.id.tv_zsl));

        // The top bar's view with id 1 is the one that opens the filter drawer, as the next wait
        // shows.
        screen.findViewById(R.id.top_bar).findViewById(1).performClick();
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        View panel = screen.findViewById(R.id.rl_drawer);
        // The drawer's open state changes only as its slide is computed, so drawn moves it on at
        // every poll.
        assertTrue(AppDriver.waitFor(() -> drawn(drawer).isDrawerOpen(panel), 2000));
        choose(screen, R.id.btn_de_company, "请选择发货公司", "神木市锦界洗煤厂");
        // Months are given from 1 here; pickDate shifts them for the picker.
        pickDate(screen, R.id.btn_start_time, 2026, 12, 1);
        pickDate(screen, R.id.btn_end_time, 2026, 12, 31);
        // A start takes its day's first second and an end its day's last, so a range covers both
        // whole end days.
        assertEquals("2026-12-01 00:00:00", text(screen, R.id.btn_start_time));
        assertEquals("2026-12-31 23:59:59", text(screen, R.id.btn_end_time));
        screen.findViewById(R.id.btn_confirm).performClick();

        // Confirming reloads from the server with the filters; only one slip of that supplier in
        // that month is left.
        assertTrue(AppDriver.waitFor(() -> "总车数: 1".equals(text(screen, R.id.tv_zcs)), 5000));
        assertEquals("总数量: 33.90", text(screen, R.id.tv_zsl));
        // Confirm also closes the drawer.
        assertTrue(AppDriver.waitFor(() -> !drawn(drawer).isDrawerOpen(panel), 2000));
        String texts = AppDriver.texts(screen);
        // The remaining slip is listed and one from outside the month is gone.
        assertTrue(texts, texts.contains("磅单号: BD3310261203004") && !texts.contains("BD3310261119002"));
    }

    @Test
    public void drawerKeepsTheNinetyDayRuleNeedsBothDatesAndResetReloadsEverything() {
        Activity screen = slips();
        pickDate(screen, R.id.btn_start_time, 2026, 9, 1);
        pickDate(screen, R.id.btn_end_time, 2026, 12, 10);
        // The picked range spans more than three months, so the end date is refused with a toast
        // and the field is left empty.
        assertEquals("日期不能超过三个月！", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(screen, R.id.btn_end_time));
        pickDate(screen, R.id.btn_end_time, 2026, 11, 30);
        // An end within the limit is accepted.
        assertEquals("2026-11-30 23:59:59", text(screen, R.id.btn_end_time));
        pickDate(screen, R.id.btn_start_time, 2026, 12, 1);
        // A start later than the set end is dropped and the earlier start stays.
        assertEquals("2026-09-01 00:00:00", text(screen, R.id.btn_start_time));

        choose(screen, R.id.btn_inv_name, "请选择物料名称", "洗精煤");
        pickDate(screen, R.id.btn_start_time, 2026, 11, 15);
        pickDate(screen, R.id.btn_end_time, 2026, 12, 14);
        screen.findViewById(R.id.btn_confirm).performClick();
        // Filters combine: the material together with a range leaves two slips.
        assertTrue(AppDriver.waitFor(() -> "总车数: 2".equals(text(screen, R.id.tv_zcs)), 5000));
        assertEquals("总数量: 67.72", text(screen, R.id.tv_zsl));

        choose(screen, R.id.btn_re_company, "请选择收货公司", "鄂尔多斯联创化工有限公司");
        screen.findViewById(R.id.btn_confirm).performClick();
        // A receiver with no matching slip empties the list, which then shows its empty-list text.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(screen).contains("暂无磅单"), 5000));
        assertEquals(0, rows(screen));

        screen.findViewById(R.id.btn_reset).performClick();
        // Reset reloads the unfiltered list of six as well as clearing every field.
        assertTrue(AppDriver.waitFor(() -> rows(screen) == 6, 5000));
        for (int id : new int[]{R.id.btn_de_company, R.id.btn_re_company, R.id.btn_inv_name, R.id.btn_start_time, R.id.btn_end_time}) {
            assertEquals("", text(screen, id));
        }
        screen.findViewById(R.id.btn_confirm).performClick();
        // Confirm needs a date range even though reset loads everything without one.
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyPutsTheSlipNumberOnTheClipboardAndDownloadToastsTheRealOutcome() throws Exception {
        Activity screen = slips();
        // Row 0's slip has no image on the server and row 1's has one, as the toasts below show.
        View noImage = row(screen, 0);
        View withImage = row(screen, 1);
        assertEquals("磅单号: BD3750261213006", text(noImage, R.id.tv_planCode));

        noImage.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the bare number, without the label shown in the row.
        assertEquals("BD3750261213006", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        noImage.findViewById(R.id.btn_img_down).performClick();
        // Lets the server's answer arrive before the toast is read.
        AppDriver.settle(1000);
        assertEquals("暂无对应电子磅单，请联系管理员", ShadowToast.getTextOfLatestToast());

        // No gallery on the phone yet: the save fails and says so.
        withImage.findViewById(R.id.btn_img_down).performClick();
        assertTrue(AppDriver.waitFor(() -> "下载失败，请联系管理员".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // Registers Gallery under MediaStore's authority, so from here on the app's inserts into
        // the media store reach it.
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        withImage.findViewById(R.id.btn_img_down).performClick();
        assertTrue(AppDriver.waitFor(() -> "下载成功，请在相册查看".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Exactly one picture: the failed attempt before ran while no Gallery was registered, so
        // it left nothing here.
        assertEquals(1, gallery.pictures.size());
        ContentValues picture = gallery.pictures.get(0);
        assertEquals("image/png", picture.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // IS_PENDING at 0 means the app finished writing and published the picture; update merged
        // that value into the stored row.
        assertEquals(Integer.valueOf(0), picture.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        byte[] image = gallery.files.get(0).toByteArray();
        BitmapFactory.decodeByteArray(image, 0, image.length, bounds);
        // Decoding only the bounds shows the written bytes form a readable image without
        // allocating its pixels.
        assertTrue(bounds.outWidth > 0);
    }

    /** The phone's picture gallery (MediaStore): keeps each picture's row and its bytes. */
    public static class Gallery extends ContentProvider {
        /**
         * Rows and byte buffers share indices: the n-th inserted picture has its row at n in
         * pictures and its bytes at n in files.
         */
        final List<ContentValues> pictures = new ArrayList<>();
        final List<ByteArrayOutputStream> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            pictures.add(new ContentValues(values));
            files.add(new ByteArrayOutputStream());
            // The row's id is its list index, which update parses back to find the row.
            Uri picture = ContentUris.withAppendedId(uri, pictures.size() - 1);
            // Robolectric's content resolver hands this buffer to whoever opens an output stream
            // on the new URI, so the bytes the app writes land in files.
            shadowOf(getContext().getContentResolver()).registerOutputStream(picture, files.get(files.size() - 1));
            return picture;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Merges the new values into the row, e.g. IS_PENDING set to 0 once writing is done,
            // and always reports one row changed.
            pictures.get((int) ContentUris.parseId(uri)).putAll(values);
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // No query is answered; the tests need only inserts and updates.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** Logs the seeded driver in and opens the history from its home tile. */
    private static Activity slips() {
        AppDriver.logInOnScreen("13800138000", "zt123456").findViewById(R.id.ll_historical_scale).performClick();
        // The history opens as a new activity, which next picks up.
        Activity screen = AppDriver.next(2000);
        // The list loads asynchronously; six rows mean the seeded history has arrived.
        assertTrue(AppDriver.waitFor(() -> rows(screen) == 6, 5000));
        return screen;
    }

    /** Opens a chooser of the drawer, checks its title and taps the named row. */
    private static void choose(Activity screen, int button, String title, String name) {
        screen.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        ListView list = dialog.findViewById(R.id.list_view);
        // A one-slot array so the polling lambda can hand back the row it found.
        int[] row = {-1};
        // The dialog's items may still be loading, so the name is searched on every poll; if it
        // appears more than once, the last row wins.
        assertTrue(AppDriver.waitFor(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                if (name.equals(list.getItemAtPosition(i))) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        }, 5000));
        // Clicks with the adapter's own view for that row, as a tap would deliver it.
        list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], row[0]);
        AppDriver.settle(200);
        // Choosing closes the dialog and writes the name onto the drawer button.
        assertFalse(dialog.isShowing());
        assertEquals(name, text(screen, button));
    }

    private static void pickDate(Activity screen, int button, int year, int month, int day) {
        screen.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months run from 0, so the month given from 1 is shifted by one.
        picker.updateDate(year, month - 1, day);
        // Pressing OK runs the app's date callback, where the range rules checked in the tests
        // apply.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle(100);
    }

    /** Lets the drawer's slide go on as the phone's frames would. */
    private static DrawerLayout drawn(DrawerLayout drawer) {
        // computeScroll moves the drawer one step along its slide; polling calls it over and over
        // until the drawer is fully open or closed.
        drawer.computeScroll();
        return drawer;
    }

    private static int rows(Activity screen) {
        return ((RecyclerView) screen.findViewById(R.id.rv_pound)).getAdapter().getItemCount();
    }

    private static View row(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.rv_pound);
        // Scrolls first so the row gets laid out; findViewHolderForAdapterPosition gives null for
        // a row that is not laid out.
        list.scrollToPosition(position);
        AppDriver.settle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
