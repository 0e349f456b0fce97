/*
 * Drives the check-point map screen under Robolectric. The first test logs in through the API,
 * opens sign-in, gives a GPS fix and taps the range check, then reads the markers, circle and
 * camera of the AMap that opens. The second test builds a sale plan by hand, launches the map
 * directly and denies the location permission.
 */
package com.ixterel.zthx.driver;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.ixterel.zthx.driver.common.manager.UserManager;
import com.ixterel.zthx.driver.mvp.model.api.Api;
import com.ixterel.zthx.driver.mvp.model.api.ApiService;
import com.ixterel.zthx.driver.mvp.model.entity.Plan;
import com.ixterel.zthx.driver.mvp.ui.activity.CheckPointActivity;
import com.ixterel.zthx.driver.mvp.ui.activity.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckPointJobTest {

    @Test
    public void theFenceMapShowsThePlansPointAndMovesToMyLocation() {
        AppDriver.server();
        // The location permission is granted before any screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HashMap<String, Object> map = new HashMap<>();
        map.put("mobile", "13800138000");
        map.put("password", "zt123456");
        // Unlike AppDriver.logIn, the stored user has no password set.
        UserManager.Companion.getInstance().upDateUser(
                Api.Companion.getInstance().create(ApiService.class).login(map).blockingFirst().getData());
        SignInActivity signIn = AppDriver.openSignIn();
        // The fix is given after sign-in opens and before the range button is tapped.
        AppDriver.locateAt(38.3300, 109.6900);

        signIn.findViewById(R.id.btn_check_in_range).performClick();
        Activity screen = AppDriver.next(10000);
        assertEquals(CheckPointActivity.class, screen.getClass());
        AMap aMap = ((MapView) screen.findViewById(R.id.mapView)).getMap();
        // The expected values are those of the plan the server holds for this driver.
        assertEquals(1, aMap.markers.size());
        assertEquals("陕西中泰能源有限公司", aMap.markers.get(0).getTitle());   // PU: the receiving company
        assertEquals("半径:2000米", aMap.markers.get(0).getSnippet());
        assertEquals(38.3372, aMap.markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(2000.0, aMap.circles.get(0).getRadius(), 0);
        assertEquals(109.6843, aMap.circles.get(0).getCenter().longitude, 1e-9);
        CameraPosition camera = aMap.getCameraPosition();
        assertEquals(38.3372, camera.target.latitude, 1e-9);
        // The camera starts on the plan's point at zoom 13.
        assertEquals(13f, camera.zoom, 0);

        AppDriver.locateAt(38.3400, 109.7000);
        // The my-location button moves the camera to the newest fix and keeps the zoom at 13.
        screen.findViewById(R.id.iv_location).performClick();
        camera = aMap.getCameraPosition();
        assertEquals(38.3400, camera.target.latitude, 1e-9);
        assertEquals(109.7000, camera.target.longitude, 1e-9);
        assertEquals(13f, camera.zoom, 0);
    }

    @Test
    public void aSaleShowsTheSendingCompanyAndARefusedPermissionIsTold() {
        AppDriver.server();
        // A plan built in the test, with no server data behind it; for busiType SA the marker
        // title is the sending company.
        Plan plan = new Plan();
        plan.setBusiType("SA");
        plan.setDeCompanyName("金恒焦化有限公司");
        plan.setReCompanyName("西安华瑞建材有限公司");
        plan.setLatitude("38.2201");
        plan.setLongitude("109.8012");
        plan.setRange("1000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckPointActivity.class).putExtra("plan", plan);
        CheckPointActivity screen = AppDriver.launch(CheckPointActivity.class, intent);
        AMap aMap = ((MapView) screen.findViewById(R.id.mapView)).getMap();
        assertEquals("金恒焦化有限公司", aMap.markers.get(0).getTitle());
        assertEquals(1000.0, aMap.circles.get(0).getRadius(), 0);

        // The screen asked for the permission with request code 0, which the denial below answers.
        assertEquals(0, shadowOf(screen).getLastRequestedPermission().requestCode);
        // The denial is delivered by calling the callback directly, as the system would after a
        // refusal.
        screen.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        AppDriver.settle(100);
        assertEquals("未授权权限，部分功能不能使用", ShadowToast.getTextOfLatestToast());
        // With no fix, my-location leaves the camera on the point.
        screen.findViewById(R.id.iv_location).performClick();
        assertEquals(38.2201, aMap.getCameraPosition().target.latitude, 1e-9);
    }
}
