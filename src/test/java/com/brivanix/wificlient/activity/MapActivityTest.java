package com.brivanix.wificlient.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.Marker;
import com.brivanix.wificlient.R;
import com.brivanix.wificlient.TestServer;
import com.brivanix.wificlient.fragment.NearByFragmentTest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The nearby hotspots in their own screen: markers, detail, cancel, and a connectivity change asking a new fix. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Test
    public void aFixMarksTheSharesAndReconnectingAsksANewFix() throws Exception {
        TestServer server = NearByFragmentTest.serverWithShares();
        try {
            MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
            List<Marker> markers = NearByFragmentTest.awaitMarkers(map.mBaiduMap, 2);
            assertEquals(2, markers.size());
            assertEquals(map.getString(R.string.wifi_map_blow100, 2), map.mToastContent.getText().toString());
            assertEquals("111.2m", NearByFragmentTest.distanceOf(map.onMarkerClickListener, markers, 0));
            // A later fix, as location notifications bring, asks nothing.
            map.myListener.onReceiveLocation(new BDLocation(39.95, 116.45, 10f));
            assertEquals(View.GONE, map.mLoading.getVisibility());

            shadowOf(Looper.getMainLooper()).idle();
            map.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Only the broadcast: the new fix's lookup would hide the loading view once it answers.
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertEquals(View.VISIBLE, map.mLoading.getVisibility());
            map.findViewById(R.id.action_loading).performClick();
            assertEquals(View.GONE, map.mLoading.getVisibility());
        } finally {
            server.stop();
        }
    }
}
