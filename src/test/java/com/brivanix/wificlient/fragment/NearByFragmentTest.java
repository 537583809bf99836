/*
 * Starts MainActivity, switches to the nearby tab and checks the markers and dialogs built from
 * the TestServer's shares. serverWithShares is also used by MapActivityTest; it registers shares,
 * sets the GPS last known location and marks Wi-Fi connected. awaitMarkers polls because the
 * lookup answers asynchronously. distanceOf opens a marker's dialog through the fragment's click
 * listener. The test then checks that a later location callback starts no lookup, that refresh
 * asks again, and that refresh without Wi-Fi shows the no-connection text.
 */
package com.brivanix.wificlient.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.brivanix.wificlient.R;
import com.brivanix.wificlient.TestServer;
import com.brivanix.wificlient.activity.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A fix asks the backend for the shares near it and marks them on the map. */
@RunWith(RobolectricTestRunner.class)
public class NearByFragmentTest {

    /** Puts two shares near (39.9, 116.4) and one far away, and makes that the last fix. */
    public static TestServer serverWithShares() throws Exception {
        TestServer server = new TestServer().start();
        // Near1 lies 0.001° north of the position, about 111.2 m. Near2 lies 0.015° east, about
        // 0.015 × 111.32 km × cos 39.9° ≈ 1.28 km, shown as 1.3km. Far is hundreds of kilometres
        // away and must not be marked.
        server.share("Near1", "aa:00", 39.901, 116.4);
        server.share("Near2", "aa:01", 39.9, 116.415);
        server.share("Far", "aa:02", 31.2, 121.4);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Stored as the GPS provider's last known location, so the app can read a position without
        // any location update arriving.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        TestServer.setWifiConnected(true);
        return server;
    }

    /** The map's markers, once there are this many. */
    public static List<Marker> awaitMarkers(BaiduMap map, int count) throws InterruptedException {
        // Polls up to 200 times at 50 ms (about 10 s), idling the main looper each round. It
        // returns the markers even if the count was never reached, so callers assert the size.
        for (int i = 0; i < 200 && map.getMarkers().size() != count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return map.getMarkers();
    }

    /** Opens the marker of this share and returns the dialog's distance text. */
    public static String distanceOf(BaiduMap.OnMarkerClickListener listener, List<Marker> markers, int index) {
        listener.onMarkerClick(markers.get(index));
        // Reads the distance label of the most recent dialog, the one the marker click is expected
        // to have opened.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ap_describe_distance)).getText().toString();
    }

    @Test
    public void aFixMarksTheSharesNearItAndAMarkerShowsItsDistance() throws Exception {
        TestServer server = serverWithShares();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.tab_nearby).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Looked up after idling, once the tab switch has put the fragment into main_content.
            NearByFragment nearby = (NearByFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
            List<Marker> markers = awaitMarkers(nearby.mBaiduMap, 2);
            assertEquals(2, markers.size());
            assertEquals(main.getString(R.string.wifi_map_blow100, 2), nearby.mToastContent.getText().toString());
            // The distances show that index 0 is Near1 (111.2 m) and index 1 is Near2 (1.3 km).
            assertEquals("111.2m", distanceOf(nearby.onMarkerClickListener, markers, 0));
            assertEquals("1.3km", distanceOf(nearby.onMarkerClickListener, markers, 1));
            // The shares were registered without an owner, so the owner label must show the
            // unknown text.
            assertEquals(main.getString(R.string.ap_describe_unknown), ((TextView) ShadowDialog.getLatestDialog()
                    .findViewById(R.id.ap_describe_owner)).getText().toString());

            // A later fix, as location notifications bring, asks nothing; the refresh button asks again.
            nearby.myListener.onReceiveLocation(new BDLocation(39.95, 116.45, 10f));
            assertEquals(View.GONE, nearby.mLoading.getVisibility());
            // Added after the first lookup, so a third marker can only come from the refresh.
            server.share("Near3", "aa:03", 39.902, 116.4);
            main.findViewById(R.id.refresh).performClick();
            assertEquals(3, awaitMarkers(nearby.mBaiduMap, 3).size());

            // With Wi-Fi off, refresh must show the no-connection text. The toast view is hidden
            // first, so its becoming visible proves this refresh showed it.
            TestServer.setWifiConnected(false);
            nearby.mToast.setVisibility(View.GONE);
            main.findViewById(R.id.refresh).performClick();
            assertEquals(View.VISIBLE, nearby.mToast.getVisibility());
            assertEquals(main.getString(R.string.error_msg_noconnectionerror2), nearby.mToastContent.getText().toString());
        } finally {
            server.stop();
        }
    }
}
