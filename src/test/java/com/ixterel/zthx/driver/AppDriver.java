/*
 * Test helper that runs the app's screens and API under Robolectric the way a person and a backend
 * would. A lazily started BackendServer, held in one static field, answers the app's requests.
 * logIn and book prepare state through the app's own ApiService, while the screen helpers launch
 * activities, type, tap and take photos. Every wait goes through waitFor, which runs the main
 * looper in small steps against the real clock so that callbacks from requests finished on other
 * threads are delivered; next and follow use it to launch whatever activity the app started. The
 * text and view helpers walk the view tree depth first.
 */
package com.ixterel.zthx.driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ixterel.zthx.driver.common.manager.AppManager;
import com.ixterel.zthx.driver.common.manager.UserManager;
import com.ixterel.zthx.driver.mvp.model.api.Api;
import com.ixterel.zthx.driver.mvp.model.api.ApiService;
import com.ixterel.zthx.driver.mvp.model.entity.User;
import com.ixterel.zthx.driver.mvp.ui.activity.LoginActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.SignInActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.SplashActivity;

import me.jessyan.retrofiturlmanager.RetrofitUrlManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric as a user would: starts the backend replacement, launches
 * activities, lets the main looper run while the app's background requests land, follows the
 * activities the app starts, and reads and draws the screen.
 */
public final class AppDriver {
    /**
     * Shared by every test in the JVM; only server and serverDown assign it.
     */
    private static BackendServer server;

    private AppDriver() {
    }

    /** The backend replacement, started on first use. */
    public static synchronized BackendServer server() {
        if (server == null) {
            server = BackendServer.start();
        }
        return server;
    }

    /** Runs the action while the backend replacement is down, then serves its ports with a new one, as seeded. */
    public static void serverDown(Runnable action) {
        // The old server is stopped before the action runs. The finally block starts a replacement
        // even when the action throws, so later calls find a running server.
        server().stop();
        try {
            action.run();
        } finally {
            server = BackendServer.start();
        }
    }

    /** A plan as the server holds it. */
    public static Map<String, Object> plan(String id) {
        // Matches with id.equals, so plans without an id are skipped; no match throws
        // NoSuchElementException.
        return server().plans().stream().filter(p -> id.equals(p.get("id"))).findFirst().orElseThrow();
    }

    /** The app's own API client. */
    public static ApiService api() {
        return Api.Companion.getInstance().create(ApiService.class);
    }

    /** Logs the driver in through the app's API and stores the user the server answers with, and the password, as the login screen does. */
    public static void logIn(String mobile, String password) {
        // Called only to make sure the backend is running before the request is sent.
        server();
        HashMap<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("password", password);
        // blockingFirst waits on the test thread for the reply; a reply without data fails at
        // setPassword.
        User user = api().login(map).blockingFirst().getData();
        user.setPassword(password);
        UserManager.Companion.getInstance().upDateUser(user);
    }

    /** Books a sale of the material at the org through the app's API, on that org's order server; the plan's id. */
    public static String book(String mobile, String orderServer, String org, String material) {
        // The domain stays registered after this returns, so later childURL requests in the test
        // go to the same order server.
        RetrofitUrlManager.getInstance().putDomain("childURL", "https://orders.example:8019/" + orderServer);
        HashMap<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("busiType", "SA");
        map.put("deCompanyId", org);
        map.put("reCompanyId", "K001");
        map.put("invId", material);
        // Customer and quantity are fixed; only the driver, org and material differ between
        // bookings.
        map.put("quantity", "30");
        assertTrue(api().submitPlan(map).blockingFirst().getSuccess());
        // The same map is reused as the lookup's parameters.
        return api().getSignInPlan(map).blockingFirst().getData().getId();
    }

    /** Logs the driver in on the login screen; gives the screen the app ends on. */
    public static Activity logInOnScreen(String mobile, String password) {
        server();
        Activity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_login_passwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // Login may start further screens; the result is the last one, after 3 seconds with no new
        // start.
        return follow(login, 3000);
    }

    /** In a basic-data dialog: types the search, waits for the single hit and picks it. */
    public static void pickOnlyHit(Dialog dialog, String search) {
        EditText field = dialog.findViewById(R.id.et_name);
        field.requestFocus();
        field.setText(search);
        ListView list = dialog.findViewById(R.id.list_view);
        // The search result arrives asynchronously, so the looper runs until exactly one row
        // shows; no rows or several rows after 5 seconds fail the test, with the search text as
        // the message.
        assertTrue(search, waitFor(() -> list.getAdapter().getCount() == 1, 5000));
        // Clicks row 0 with no row view and id 0.
        list.performItemClick(null, 0, 0);
    }

    /** Takes the photo the activity asked the camera for: a JPEG at the camera intent's output. */
    public static void shoot(Activity activity) throws IOException {
        shoot(activity, false);
    }

    /**
     * Takes the photo; recreated: meanwhile the system recreates the activity (low memory while the
     * camera app is in front), and the new one gets the photo. Gives the activity that got it.
     */
    public static Activity shoot(Activity activity, boolean recreated) throws IOException {
        // Takes the camera request off the shadow's queue; if none was recorded, camera is null
        // and the next line throws.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written to the image folder under the external files folder, named by the
        // output URI's last segment, so a URI ending in a.jpg gives image/a.jpg. FileOutputStream
        // creates no folders, so the image folder must already exist.
        try (FileOutputStream file = new FileOutputStream(new File(activity.getExternalFilesDir(""), "image/" + out.getLastPathSegment()))) {
            file.write(jpeg());
        }
        if (recreated) {
            activity.recreate();
            // Idling the looper lets the new instance finish being created before the top activity
            // is read.
            shadowOf(getMainLooper()).idle();
            activity = AppManager.INSTANCE.getTopActivity();
        }
        // The result carries no data intent, so the app must read the photo from the output file
        // it chose.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return activity;
    }

    /** A small JPEG photo. */
    public static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A new start of the app: the user is read from its file again, then the launcher runs. */
    public static Activity restart() {
        try {
            // mUser is private, so reflection clears it; if the field is renamed, this fails with
            // AssertionError.
            Field cached = UserManager.class.getDeclaredField("mUser");
            cached.setAccessible(true);
            cached.set(UserManager.Companion.getInstance(), null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return follow(launch(SplashActivity.class), 2500);
    }

    /** Gives the phone a GPS fix, which the location stand-in hands to the app. */
    public static void locateAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with the current time so the fix is as recent as the call.
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // 200 ms of looper time lets the listeners handle the fix.
        settle(200);
    }

    /** Opens the sign-in screen and waits until it shows the plan awaiting sign-in. */
    public static SignInActivity openSignIn() {
        SignInActivity screen = launch(SignInActivity.class);
        assertTrue(waitFor(() -> texts(screen).contains("物料名称"), 10000));
        // Another second lets the screen's remaining requests land after the first text appears.
        settle(1000);
        return screen;
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // Runs before the activity is built, so any FileProvider URI the activity makes uses this
        // test's root.
        forgetFileProviderRoots();
        // setup takes the activity through create, start and resume and makes it visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(300);
        return activity;
    }

    /** FileProvider keeps the files root of the first test in a static cache; each test has its own root. */
    private static void forgetFileProviderRoots() {
        try {
            // sCache is FileProvider's private static map, so it is read with a null target.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, with its clock kept in step, for about the given real time. */
    public static void settle(long millis) {
        // The condition is never true, so this always waits the full time and returns false.
        waitFor(() -> false, millis);
    }

    /** Runs the main looper until the condition holds or the time is up; tells which. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Each round advances the looper clock 20 ms, checks the condition, then sleeps 20 ms
            // of real time, so background work and looper time move together. The condition is
            // checked at least once, even for 0 ms.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is set again for the caller, and the interrupt counts as time
                // up.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Launches the next activity the app started within the time, or gives null. */
    public static Activity next(long millis) {
        // A one-slot array, because the lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so each started activity is
        // seen once.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
        // An intent without a component, such as an implicit one, is dropped and ends the chain.
        if (started[0] == null || started[0].getComponent() == null) {
            return null;
        }
        try {
            // A named class that is not an Activity throws ClassCastException here.
            Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
            return launch(type, started[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Follows every activity the app starts until it starts none for the given time. */
    public static Activity follow(Activity activity, long quietMillis) {
        Activity next;
        // Each round waits up to quietMillis. The loop ends after one full quiet period and gives
        // the starting activity if nothing started.
        while ((next = next(quietMillis)) != null) {
            activity = next;
        }
        return activity;
    }

    /** The text of the text view with the id on the activity's screen. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the text view with the id in the view, such as a list row. */
    public static String text(View view, int id) {
        // Throws NullPointerException if no view has the id, and ClassCastException if that view
        // is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The texts a person sees on the activity's screen, one a line; an empty field shows its hint. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A GONE or INVISIBLE view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText();
            // An empty EditText with the hint Phone is listed as [Phone].
            if (shown.length() == 0 && view instanceof EditText && text.getHint() != null) {
                shown = "[" + text.getHint() + "]";
            }
            if (shown.length() > 0) {
                out.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Every text under the view, shown or not, one a line. */
    public static String allTexts(View view) {
        // Unlike texts, hidden views count here, and an empty TextView adds an empty line.
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(allTexts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The view under root that shows exactly this text, or null. */
    public static View find(View root, String text) {
        // contentEquals needs the whole text to match; the first match in depth-first order wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps what shows this text in the dialog (the text itself or the row holding it). */
    public static void tapText(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        // Climbs to the nearest clickable ancestor; if there is none, the climb leaves the view
        // tree and throws.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Taps the item of the dialog (a bottom sheet or list) shown last. */
    public static void dialogItem(String item) {
        // The first settle lets the dialog show; the second lets the tap's effects run.
        settle(200);
        // If no dialog has been shown, getLatestDialog gives null and this throws.
        tapText(ShadowDialog.getLatestDialog(), item);
        settle(200);
    }

    /** The web view under the view, or null. */
    public static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The view must be laid out: a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality value, so 100 matters only for lossy formats.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
