/*
 * Shows the device's position on a Baidu map and hands each location fix to helper tasks for the
 * nearby Wi-Fi lookup. onCreate registers a connectivity receiver, builds the map view in code,
 * then starts the location client. Each fix updates mLatitude/mLongitude, pushes the position to
 * the map on a worker thread and posts a NearbyPoiTask to the UI thread. The refresh button and a
 * regained connection both reset isFirstLoc, show the loading overlay and request a new fix, while
 * a lost connection shows the error toast instead. onDestroy tears down the receiver, the location
 * client and the map in that order.
 */
package com.brivanix.wificlient.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfigeration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.brivanix.wificlient.R;
import com.brivanix.wificlient.bean.AccessPoint;
import com.brivanix.wificlient.net.WiFiPwdServer;
import com.brivanix.wificlient.util.Logger;
import com.brivanix.wificlient.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "DefaultLocale", "HandlerLeak" })
public class MapActivity extends DmBaseActivity implements View.OnClickListener
{

    private MapView mMapView;

    /**
     * 百度地图控制器
     */
    BaiduMap mBaiduMap;

    /**
     * 获取当前位置IMG
     */
    private ImageView mDoCenter;
    private ImageView mRefresh;

    /**
     * 定位地图容器View
     */
    private RelativeLayout mMapLay;

    // Last received fix. Both stay 0.0 until the first location arrives, and doCenter treats a 0.0
    // coordinate as no fix.
    double mLatitude = 0.00, mLongitude = 0.00;

    private MyLocationConfigeration.LocationMode mCurrentMode;

    BitmapDescriptor mCurrentMarker;

    // Marker images are built once in initBitmapDescriptor and recycled in onDestroy; bdLock and
    // bdOpen load the same drawable.
    BitmapDescriptor bdLock, bdOpen, bdFree;

    // 定位相关
    LocationClient mLocClient;

    public LocationListener myListener = new LocationListener();

    // Set back to true each time a fresh fix is requested, from the refresh button or when
    // connectivity returns.
    boolean isFirstLoc = true;

    WiFiPwdServer wps;
    List<AccessPoint> aps = new ArrayList<AccessPoint>();
    // Starts false, becomes true on a disconnect broadcast and false again on a connect broadcast.
    boolean isNetworkLost = false;

    View mToast, mLoading;
    ImageView mToastAction, mLoadingAction;
    TextView mToastContent;

    private Resources resources;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // mHandler is a field initializer, so it already exists when the server object receives it
        // here.
        wps = new WiFiPwdServer(this, mHandler);
        initBitmapDescriptor();
        resources = this.getResources();

        // 注册广播
        receiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Both actions go to the same receiver, but onReceive only reacts to CONNECTIVITY_ACTION.
        filter.addAction("com.brivanix.wificlient.service.WiFiService.result");

        // onReceive runs on the main thread, so it cannot fire before initView and initLocation
        // below have created the views and the location client it uses.
        registerReceiver(receiver, filter);

        initView();
        initLocation();
    }

    public void initBitmapDescriptor()
    {
        try
        {
            bdFree = BitmapDescriptorFactory
                    .fromResource(R.drawable.wifi_map_useless);
            bdLock = BitmapDescriptorFactory
                    .fromResource(R.drawable.wifi_map_useful);
            bdOpen = BitmapDescriptorFactory
                    .fromResource(R.drawable.wifi_map_useful);
        } catch (Exception e)
        {
        }

    }

    private void initView()
    {
        try
        {
            mToast = findViewById(R.id.lay_toast);
            mToastContent = (TextView) findViewById(R.id.content_toast);
            mToastAction = (ImageView) findViewById(R.id.action_toast);
            mToastAction.setOnClickListener(this);

            mLoading = findViewById(R.id.lay_loading);
            mLoadingAction = (ImageView) findViewById(R.id.action_loading);
            mLoadingAction.setOnClickListener(this);

            // The MapView is built in code from BaiduMapOptions with the zoom controls hidden,
            // then added to this container.
            mMapLay = (RelativeLayout) findViewById(R.id.maplay);

            // 地图状态
            MapStatus mMapStatus = new MapStatus.Builder().zoom(13.5f).build();
            // 地图配置
            BaiduMapOptions baiduMapOptions = new BaiduMapOptions();

            baiduMapOptions.zoomControlsEnabled(false).mapStatus(mMapStatus);
            mMapView = new MapView(this, baiduMapOptions);

            mMapLay.addView(mMapView);

            mBaiduMap = mMapView.getMap();

            mDoCenter = (ImageView) findViewById(R.id.docenter);
            mDoCenter.setOnClickListener(this);

            mRefresh = (ImageView) findViewById(R.id.refresh);
            mRefresh.setOnClickListener(this);
            // Replaces the 13.5 zoom from the initial status, so the map settles at zoom 15.
            MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15);
            mBaiduMap.setMapStatus(msu);

            // The listener field is initialised when the activity is constructed, so it is
            // non-null when registered here.
            mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);
            findViewById(R.id.app_title).setOnClickListener(this);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    // Must run after initView, which creates the mBaiduMap used on the first lines.
    public void initLocation()
    {
        try
        {

            // 一般图标
            mCurrentMode = MyLocationConfigeration.LocationMode.NORMAL;
            mBaiduMap.setMyLocationEnabled(true);

            mCurrentMarker = BitmapDescriptorFactory
                    .fromResource(R.drawable.wifi_map_location);

            // 定位图标
            mBaiduMap.setMyLocationConfigeration(new MyLocationConfigeration(
                    mCurrentMode, true, mCurrentMarker));

            // 定位参数
            mLocClient = new LocationClient(this);
            mLocClient.registerLocationListener(myListener);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 打开gps
            option.setCoorType("bd09ll"); // 设置坐标类型
            // Location timeout of 30000 ms, i.e. 30 seconds.
            option.setTimeOut(30000);
            option.setAddrType("all");
            option.setLocationNotify(true);
            mLocClient.setLocOption(option);

            // start() opens the client and requestLocation() asks for a fix, which arrives in
            // myListener.onReceiveLocation.
            mLocClient.start();
            mLocClient.requestLocation();

        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.app_title:
            finish();
            break;
        case R.id.docenter:
            doCenter(mLatitude, mLongitude);
            break;
        case R.id.refresh:
            // Offline: only the no-connection toast is shown, and no fix is requested.
            if (!NetworkUtils.isNetworkConnected())
            {
                mToast.setVisibility(View.GONE);
                mToast.setVisibility(View.VISIBLE);
                mToastContent.setText(R.string.error_msg_noconnectionerror2);
            } else
            {
                // Online: reset the first-location flag, request a fresh fix and swap the toast
                // for the loading overlay.
                isFirstLoc = true;
                mLocClient.requestLocation();
                mToast.setVisibility(View.GONE);
                mLoading.setVisibility(View.VISIBLE);
            }
            break;
        case R.id.action_toast:
            mToast.setVisibility(View.GONE);
            break;
        // Closing the loading overlay also cancels the pending nearby Wi-Fi request through a
        // static call on WiFiPwdServer.
        case R.id.action_loading:
            mLoading.setVisibility(View.GONE);
            WiFiPwdServer.cancelNearbyWiFiInfo();
            break;
        default:
            break;
        }
    }

    final void doCenter(double latitude, double longitude)
    {
        // A coordinate of exactly 0.0 counts as no fix, so before the first location this does
        // nothing; the map move itself runs on a new thread inside MoveMapTask.
        if (latitude != 0.0 && longitude != 0.0)
        {
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(new LatLng(latitude,
                    longitude));
            new Thread(new MoveMapTask(this, update)).start();
        }
    }

    // WIFI标记点地图
    BaiduMap.OnMarkerClickListener onMarkerClickListener = new MarkerClickHandler(this);

    private Handler mHandler = new MapMessageHandler(this);

    private void getNearByInfo(BDLocation location)
    {

        // runOnUiThread runs NearbyPoiTask at once if already on the UI thread, otherwise it
        // queues the task there.
        runOnUiThread(new NearbyPoiTask(this, location));

    }

    /**
     * 点击标记点后显示WiFi详情
     */
    final void showDetailDialog(AccessPoint ap)
    {
        // Measured from the last fix. With no fix yet, the start point is (0.0, 0.0).
        double distance = getDistanceFromXtoY(mLatitude, mLongitude, ap.getLatitude(),
                ap.getLongitude());
        String unknownString = resources.getString(R.string.ap_describe_unknown);
        String distanceStr;
        // Values over 1000 switch to kilometres: 1534.2 gives "1.5km", 850 gives "850.0m", and
        // exactly 1000 stays "1000.0m".
        if (distance > 1000)
            distanceStr = String.format("%1$.1fkm", distance / 1000f);
        else
            distanceStr = String.format("%1$.1fm", distance);
        final Dialog dialog = new Dialog(this, R.style.dm_alert_dialog);
        View v = View.inflate(this, R.layout.nearby_dialog, null);
        TextView apTitle = (TextView) v.findViewById(R.id.ap_describe_title);
        TextView ownerView = (TextView) v.findViewById(R.id.ap_describe_owner);
        TextView distanceView = (TextView) v.findViewById(R.id.ap_describe_distance);
        TextView addressView = (TextView) v.findViewById(R.id.ap_describe_address);
        TextView typeView = (TextView) v.findViewById(R.id.ap_describe_type);
        ImageView closeView = (ImageView) v.findViewById(R.id.btn_close);

        closeView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        // The placeholder is written into the AccessPoint itself, so it stays on that object after
        // the dialog closes.
        if (TextUtils.isEmpty(ap.getOwner()))
            ap.setOwner(unknownString);
        if (TextUtils.isEmpty(ap.getAddress()))
            ap.setAddress(unknownString);
        apTitle.setText(ap.getTitle());
        ownerView.setText(ap.getOwner());
        distanceView.setText(distanceStr);
        addressView.setText(ap.getAddress());
        typeView.setText(ap.getType());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * 增加覆盖物,即在地图上标识出WiFi位置
     */
    public void addOverlay()
    {
    	// The overlay work runs on a new thread inside OverlayTask.
    	new Thread(new OverlayTask(this)).start();
    }

    @Override
    public void onPause()
    {
        // mMapView is null if initView threw or after onDestroy. The map's lifecycle call runs
        // before the activity's.
        if (mMapView != null)
            mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        if (mMapView != null)
            mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        try
        {
            // A single try covers every teardown step, so a throw skips the steps after it, while
            // super.onDestroy still runs.
            unregisterReceiver(receiver);
            // 退出时销毁定位
            mLocClient.stop();

            mLocClient.unRegisterLocationListener(myListener);
            // 定位图层关闭 地图定位关闭
            mBaiduMap.setMyLocationEnabled(false);

            mMapView.onDestroy();

            // With the view nulled, onReceiveLocation drops any fix that arrives after teardown.
            mMapView = null;

            bdFree.recycle();
            bdOpen.recycle();
            bdLock.recycle();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 定位SDK监听函数
     */
    public final class LocationListener implements BDLocationListener
    {
        final MapActivity activity = MapActivity.this;

        @Override
        public final void onReceiveLocation(BDLocation location)
        {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
            {
                return;
            }
            // The fix's accuracy radius and coordinates become the map's my-location data.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();

            // Stored before the worker thread starts, so doCenter and showDetailDialog see the
            // newest fix.
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
            // The map update runs on a new thread in LocationUpdateTask, and the nearby lookup is
            // then posted to the UI thread.
            new Thread(new LocationUpdateTask(this, locData)).start();
            getNearByInfo(location);
        }

        @Override
        public final void onReceivePoi(BDLocation poiLocation)
        {

        }
    }

    // Straight-line distance from DistanceUtil between two coordinate pairs, which
    // showDetailDialog treats as metres.
    public static double getDistanceFromXtoY(double lat_a, double lng_a,
            double lat_b, double lng_b)
    {
        LatLng pointA = new LatLng(lat_a, lng_a);
        LatLng pointB = new LatLng(lat_b, lng_b);
        return DistanceUtil.getDistance(pointA, pointB);
    }

    ConnectivityReceiver receiver;

    private final class ConnectivityReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
            {
                // 网络连接状态监听
            	Logger.logError("wop", "-----------CONNECTIVITY_ACTION  mapactivity--------------");
                try
                {
                    // Connectivity is checked when the broadcast is delivered, not read from the
                    // intent. Connected: hide the toast, show loading and request a fix.
                    // Disconnected: hide loading and show the no-connection toast.
                    if (NetworkUtils.isNetworkConnected())
                    {
                        isFirstLoc = true;
                        isNetworkLost = false;
                        mToast.setVisibility(View.GONE);
                        mLoading.setVisibility(View.VISIBLE);
                        mLocClient.requestLocation();
                    } else
                    {
                        isNetworkLost = true;
                        mLoading.setVisibility(View.GONE);
                        mToast.setVisibility(View.VISIBLE);
                        mToastContent
                                .setText(R.string.error_msg_noconnectionerror2);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

}
