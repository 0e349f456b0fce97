/*
 * Drives the queue-information screen against the test backend. Each test sets a plan's queue
 * state on the server with setQueue, logs a driver in, launches QueuingInfoActivity and polls the
 * visible text until the expected view appears. MediaPlayer creation is intercepted so the sound
 * started for a call can be checked. Every activity is finished after each test so screens do not
 * pile up from one test to the next.
 */
package com.ixterel.zthx.driver;

import android.view.View;

import com.ixterel.zthx.driver.common.manager.AppManager;
import com.ixterel.zthx.driver.mvp.ui.activity.QueuingInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.ixterel.zthx.driver.AppDriver.text;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QueuingInfoJobTest {
    /**
     * Holds the shadow of every MediaPlayer created during a test, in creation order, so the last
     * entry belongs to the most recent screen update.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        AppDriver.server();
        // Robolectric plays no audio: the call sound (a placeholder) is given a length here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Registered before any screen opens, because a player created earlier would never reach
        // the list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        // Finishes every screen the test opened, so the next test starts with an empty app stack.
        AppManager.INSTANCE.finishAllActivity();
    }

    @Test
    public void aQueuedPlanShowsItsPosition() {
        // The state is set before launching, so the first load already sees a queued plan with no
        // call time or place.
        AppDriver.server().setQueue("PL0003", "QUEUE", null, null);
        QueuingInfoActivity screen = open("13700137000", "wang123456");
        // Loading is asynchronous, so the text is polled rather than read at once; 前方排队车辆 is the
        // heading of the waiting view.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(screen).contains("前方排队车辆"), 10000));
        assertTrue(AppDriver.texts(screen).contains("JH3310261215002"));
        // tvLineUp holds the number of vehicles ahead, which this backend plan puts at 1.
        assertEquals("1", text(screen, R.id.tvLineUp));
    }

    @Test
    public void refreshWaitsForTheCountdownThenShowsTheCall() {
        AppDriver.server().setQueue("PL0003", "QUEUE", null, null);
        QueuingInfoActivity screen = open("13700137000", "wang123456");
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(screen).contains("前方排队车辆"), 10000));
        // A refresh straight after opening falls inside the countdown, so the screen only answers
        // with a toast giving the seconds left.
        screen.findViewById(R.id.btn_refresh).performClick();
        AppDriver.settle(300);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("请在 \\d+秒  之后再刷新。"));

        // The server now reports a call with a deadline and a gate, but the open screen only sees
        // it after an allowed refresh.
        AppDriver.server().setQueue("PL0003", "CALL", "2026-12-15 10:30:00", "2号门");
        // Advancing the main looper by 60 s runs out the refresh countdown without real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        AppDriver.settle(2000);   // the button's tap throttle
        screen.findViewById(R.id.btn_refresh).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(screen).contains("叫号入厂"), 10000));
        String texts = AppDriver.texts(screen);
        // The deadline and the gate are set into one message between line breaks, and the waiting
        // view is gone.
        assertTrue(texts, texts.contains("当前车辆已被叫车，请在\n2026-12-15 10:30:00\n前入厂到2号门"));
        assertFalse(texts.contains("前方排队车辆"));
        // The newest player is the one created for the call; it must have car_music as its source
        // and be started.
        ShadowMediaPlayer sound = players.get(players.size() - 1);
        assertEquals(R.raw.car_music, sound.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
    }

    @Test
    public void aCallWithoutDeadlineTheWayInTheQueueMessageAndNoQueue() {
        AppDriver.server().setQueue("PL0003", "CALL", null, null);
        QueuingInfoActivity screen = open("13700137000", "wang123456");
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(screen).contains("叫号入厂"), 10000));
        // With no deadline a fixed prompt is shown, and the call-time line is hidden rather than
        // left blank.
        assertTrue(AppDriver.texts(screen).contains("当前车辆已被叫车，\n请及时入厂！"));
        assertEquals(View.GONE, screen.findViewById(R.id.tvCallTime).getVisibility());

        // The same plan is moved to IN_DOOR with a place, and a fresh screen shows that place
        // after a fixed label.
        AppDriver.server().setQueue("PL0003", "IN_DOOR", null, "3号磅房");
        QueuingInfoActivity inDoor = open("13700137000", "wang123456");
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(inDoor).contains("入厂提示"), 10000));
        assertEquals("请到：  3号磅房", text(inDoor, R.id.tvCallText1));

        // 张伟 books at 3750 (金恒焦化), whose queue is paused with a message, and signs in there.
        AppDriver.logIn("13800138000", "zt123456");
        HashMap<String, Object> sign = new HashMap<>();
        sign.put("id", AppDriver.book("13800138000", "jhjh", "3750", "M005"));
        // Signs in through the API directly, skipping the sign-in screen; the booked plan's id is
        // the request's id.
        assertTrue(AppDriver.api().signIn(sign).blockingFirst().getSuccess());
        QueuingInfoActivity paused = open("13800138000", "zt123456");
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(paused).contains("焦炭装车线检修，今日暂停排队，请等候调度通知"), 10000));
        // A paused queue shows its message in place of the line-up block, which is hidden.
        assertEquals(View.GONE, paused.findViewById(R.id.llLineUp).getVisibility());

        QueuingInfoActivity none = open("13900139000", "lisi@2026");
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(none).contains("暂无正在排队计划"), 10000));
    }

    /**
     * Each call logs in and opens a new screen on top of any earlier ones, which stay until
     * tearDown.
     */
    private static QueuingInfoActivity open(String mobile, String password) {
        AppDriver.logIn(mobile, password);
        return AppDriver.launch(QueuingInfoActivity.class);
    }
}
