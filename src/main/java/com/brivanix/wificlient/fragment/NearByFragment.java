/*
 * Shows a Baidu map of WiFi access points around the user's position. A LocationClient fix goes to
 * BaiduLocationListener, which stores the coordinates, draws the position marker and posts
 * LocationTask to the UI thread. That task sends the nearby query through WiFiPwdServer, whose
 * reply reaches MapResultHandler; the handler fills aps and calls addOverlay to draw the markers,
 * and a marker tap goes through MarkerClickListener to showDetailDialog. isFirstLoc lets only the
 * first fix after a request start a query. The refresh button and the connectivity receiver
 * registered in onCreate set it again.
 */
package com.brivanix.wificlient.fragment;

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
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.brivanix.wificlient.util.Logger;
import com.brivanix.wificlient.util.NetworkUtils;
import com.brivanix.wificlient.net.WiFiPwdServer;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近
 */
@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class NearByFragment extends Fragment implements View.OnClickListener {

	private MapView mMapView;
	// Read and driven directly by the helper tasks and the handler in this package.
	BaiduMap mBaiduMap;

	private ImageView mDoCenter;
	private ImageView mRefresh;
	/**
	 * 错误提示栏
	 */
	View mToast;
	/**
	 * 错误提示文本
	 */
	TextView mToastContent;
	/**
	 * 提示操作按钮
	 */
	ImageView mToastAction;
	/**
	 * 提示栏
	 */
	View mLoading;
	/**
	 * 提示操作按钮
	 */
	ImageView mLoadingAction;

	private RelativeLayout mMapLay;

	// Coordinates of the last fix, set by BaiduLocationListener. A value of 0.0 on either axis
	// means no fix yet, and doCenter then does nothing.
	double mLatitude = 0.0;
	double mLongitude = 0.0;
	LocationClient mLocClient;
	public BaiduLocationListener myListener = new BaiduLocationListener();
	private MyLocationConfigeration.LocationMode mCurrentMode;
	// True while the next fix should start a nearby query; LocationTask clears it.
	boolean isFirstLoc = true;

	// Marker icons for access point states 0, 1 and 2 in OverlayTask; bdOpen and bdLock load the
	// same drawable.
	BitmapDescriptor bdFree;
	BitmapDescriptor bdOpen;
	BitmapDescriptor bdLock;

	BitmapDescriptor mCurrentMarker;
	private Resources resources;

	// Sends nearby queries; its replies arrive on mHandler.
	WiFiPwdServer wps;
	// 存储热点信息
	List<AccessPoint> aps = new ArrayList<AccessPoint>();
	ConnectivityReceiver receiver;
	// Follows onHiddenChanged. While it is true, fixes start no query, and a restored network only
	// re-arms isFirstLoc.
	boolean isHidden =false;
	boolean isNetworkLost=false;

	// Acts only on connectivity changes. A restored network re-arms isFirstLoc and, when the
	// fragment is shown, swaps the error bar for the loading bar and asks for a fresh fix. A lost
	// network shows the no-connection error. Any exception, such as views still null before
	// onViewCreated, is printed.
	private final class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				Logger.logError("wop", "CONNECTIVITY_ACTION  isHidden=" + isHidden);
				try {
					if (NetworkUtils.isNetworkAvailable() ) {
						isFirstLoc = true;
						isNetworkLost = false;
						if(!isHidden){
							mToast.setVisibility(View.GONE);
							mLoading.setVisibility(View.VISIBLE);
							mLocClient.requestLocation();
						}
					} else {
						isNetworkLost = true;
						mLoading.setVisibility(View.GONE);
						mToast.setVisibility(View.VISIBLE);
						mToastContent.setText(R.string.error_msg_noconnectionerror2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.logError("wf", "---------NearByFragment onCreate--------");
		// mHandler already exists here, because field initializers run at construction, so query
		// replies reach MapResultHandler.
		wps = new WiFiPwdServer(getActivity(), mHandler);
		initBitmapDescriptor();
		resources = getResources();
		receiver = new ConnectivityReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction("com.brivanix.wificlient.service.WiFiService.result");
		// Registered on the activity here and unregistered in onDestroy, so it outlives any view
		// recreation in between.
		getActivity().registerReceiver(receiver, intentFilter);
		
	}

	// Loads the three state icons. A failure is swallowed and leaves them null.
	public void initBitmapDescriptor() {
		try {
			bdFree = BitmapDescriptorFactory.fromResource(R.drawable.wifi_map_useless);
			bdLock = BitmapDescriptorFactory.fromResource(R.drawable.wifi_map_useful);
			bdOpen = BitmapDescriptorFactory.fromResource(R.drawable.wifi_map_useful);

		} catch (Exception e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_nearby, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		initLocation();
	}

	// Looks up the bars and buttons and builds a fresh MapView inside maplay. A MapView from an
	// earlier view is destroyed first.
	private void initView(View view) {
		try {
			mToast = view.findViewById(R.id.lay_toast);
			mToastContent = (TextView) view.findViewById(R.id.content_toast);
			mToastAction = (ImageView)view.findViewById(R.id.action_toast);
			mToastAction.setOnClickListener(this);
			mLoading = view.findViewById(R.id.lay_loading);
			mLoadingAction = (ImageView)view.findViewById(R.id.action_loading);
			mLoadingAction.setOnClickListener(this);
			mMapLay = (RelativeLayout) view.findViewById(R.id.maplay);
			// The map is built at zoom 13.5 and then set to zoom 15 further down.
			MapStatus mapStatus = new MapStatus.Builder().zoom(13.5f).build();
			BaiduMapOptions mapOptions = new BaiduMapOptions();
			mapOptions.zoomControlsEnabled(false).mapStatus(mapStatus);
			if (mMapView != null) {
				mMapView.onDestroy();
			}
			mMapView = new MapView(getActivity(), mapOptions);
			mMapLay.addView(mMapView);
			mBaiduMap = mMapView.getMap();
			mDoCenter = (ImageView) view.findViewById(R.id.docenter);
			mDoCenter.setOnClickListener(this);
			mRefresh = (ImageView) view.findViewById(R.id.refresh);
			mRefresh.setOnClickListener(this);
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(15);
			mBaiduMap.setMapStatus(mapStatusUpdate);
			mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Turns on the position layer with the location drawable. It then starts a LocationClient
	// asking for bd09ll coordinates with GPS, a 30000 ms timeout and address data, and requests a
	// first fix at once.
	public void initLocation() {
		try {
			mCurrentMode = MyLocationConfigeration.LocationMode.NORMAL;
			mBaiduMap.setMyLocationEnabled(true);
			mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.wifi_map_location);
			mBaiduMap.setMyLocationConfigeration(new MyLocationConfigeration(mCurrentMode, true, mCurrentMarker));

			// 定位初始化
			// A view made again replaces the earlier client, and its new map waits for a first fix.
			if (mLocClient != null) {
				mLocClient.stop();
				isFirstLoc = true;
			}
			mLocClient = new LocationClient(getActivity());
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			// gps模式
			option.setOpenGps(true);
			option.setCoorType("bd09ll"); // 设置坐标类型
			option.setTimeOut(30000);// 设置超时时间
			option.setAddrType("all");// 返回的定位结果包含地址信息
			option.setLocationNotify(true);
			mLocClient.setLocOption(option);
			mLocClient.start();
			mLocClient.requestLocation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// docenter recenters on the last fix. refresh needs a network; it then re-arms isFirstLoc and
	// requests a fix, whose arrival runs the query. The loading bar's action hides the bar and
	// cancels the pending nearby query.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.docenter:
			doCenter(mLatitude, mLongitude);
			break;
		case R.id.refresh:
			if (!NetworkUtils.isNetworkAvailable()) {
				mToast.setVisibility(View.GONE);
				mToast.setVisibility(View.VISIBLE);
				mToastContent.setText(R.string.error_msg_noconnectionerror2);
			} else {
				isFirstLoc = true;
				mLocClient.requestLocation();
				mToast.setVisibility(View.GONE);
				mLoading.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.action_toast:
			mToast.setVisibility(View.GONE);
			break;
		case R.id.action_loading:
			mLoading.setVisibility(View.GONE);
			WiFiPwdServer.cancelNearbyWiFiInfo();
			break;
		}
	}

	// Either coordinate at exactly 0.0, as before any fix, skips centering. Otherwise
	// AnimateMapTask runs on a new thread.
	final void doCenter(final double latitude, final double longitude) {
		if (latitude != 0.0 && longitude != 0.0) {
			MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude));
			new Thread(new AnimateMapTask(NearByFragment.this,update)).start();
		}
	}

	// Receives LocationClient fixes; fragment gives the helper tasks the outer instance.
	public final class BaiduLocationListener implements BDLocationListener {

		final NearByFragment fragment = NearByFragment.this;

		@Override
		public final void onReceivePoi(BDLocation poiLocation) {
		}

		@Override
		public final void onReceiveLocation(BDLocation location) {
			// A null map view, as after onDestroy, drops the fix.
			if (location == null || mMapView == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					// 设置定位数据的精度信息，单位：米
					.latitude(location.getLatitude())
					// 设置定位数据的纬度
					.longitude(location.getLongitude())
					// 设置定位数据的经度
					.build();

			// Stored before LocationTask runs, because that task queries and centers with these
			// fields.
			mLatitude = location.getLatitude();
			mLongitude = location.getLongitude();

			new Thread(new MyLocationDataTask(this,locData)).start();

			getNearByInfo(location);
		}
	}

	// Created at construction and registered on the map in initView.
	BaiduMap.OnMarkerClickListener onMarkerClickListener = new MarkerClickListener(this);

	@SuppressWarnings("unchecked")
	private Handler mHandler = new MapResultHandler(this);

	/**
	 * 通过详细信息填充dialog
	 */
	final void showDetailDialog(AccessPoint ap) {
		// The distance from the last fix is in meters. Above 1000 it shows as km with one decimal,
		// so 2345.6 becomes 2.3km, while 850 becomes 850.0m and exactly 1000 becomes 1000.0m.
		double distance = getDistanceFromXtoY(mLatitude, mLongitude, ap.getLatitude(), ap.getLongitude());
		final String unknownString = resources.getString(R.string.ap_describe_unknown);
		String distanceStr;
		if (distance > 1000) {
			distanceStr = String.format("%1$.1fkm", distance / 1000.0);
		} else {
			distanceStr = String.format("%1$.1fm", distance);
		}
		final Dialog dialog = new Dialog(getActivity(), R.style.dm_alert_dialog);
		View view = View.inflate(getActivity(), R.layout.nearby_dialog, null);
		TextView title = (TextView) view.findViewById(R.id.ap_describe_title);
		TextView ownerView = (TextView) view.findViewById(R.id.ap_describe_owner);
		TextView distanceView = (TextView) view.findViewById(R.id.ap_describe_distance);
		TextView addressView = (TextView) view.findViewById(R.id.ap_describe_address);
		TextView typeView = (TextView) view.findViewById(R.id.ap_describe_type);
		ImageView closeView = (ImageView) view.findViewById(R.id.btn_close);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		String owner = ap.getOwner();
		String address = ap.getAddress();
		// An empty owner or address is written back into ap as the unknown text, so the entry in
		// aps keeps it afterwards.
		if (TextUtils.isEmpty(owner)) {
			ap.setOwner(unknownString);
		}
		if (TextUtils.isEmpty(address)) {
			ap.setAddress(unknownString);
		}
		title.setText(ap.getSsid());
		ownerView.setText(ap.getOwner());
		distanceView.setText(distanceStr);
		addressView.setText(ap.getAddress());
		typeView.setText(ap.getType());
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.show();
	}

	// Starts OverlayTask on a new thread, which rebuilds all markers from aps.
	public void addOverlay() {
		new Thread(new OverlayTask(NearByFragment.this)).start();
	}

	@Override
	public void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	}

	// Unregisters the receiver, stops location updates and releases the map and icons. The first
	// exception is printed and skips the remaining steps.
	@Override
	public void onDestroy() {
		try {
			getActivity().unregisterReceiver(receiver);
			mLocClient.stop();
			mBaiduMap.setMyLocationEnabled(false);
			mMapView.onDestroy();
			// From here on, location callbacks return early.
			mMapView = null;
			bdFree.recycle();
			bdOpen.recycle();
			bdLock.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	// Runs LocationTask on the activity's UI thread, where it updates views.
	private void getNearByInfo(BDLocation location) {
		getActivity().runOnUiThread(new LocationTask(NearByFragment.this,location));
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Logger.logError("wop", "nearby v setUserVisibleHint//////////////////=" + isVisibleToUser);
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Read by LocationTask and the connectivity receiver. When the network works, the error
		// bar is also hidden on every change.
		this.isHidden = hidden;
		if(NetworkUtils.isNetworkAvailable()){
			mToast.setVisibility(View.GONE);
		}
		Logger.logError("wop", "nearby onHiddenChanged//////////////////hidden=" + hidden);
		super.onHiddenChanged(hidden);
	}

	// Straight-line distance between two points from DistanceUtil; showDetailDialog treats the
	// result as meters.
	public static double getDistanceFromXtoY(double lat_a, double lng_a, double lat_b, double lng_b) {
		return DistanceUtil.getDistance(new LatLng(lat_a, lng_a), new LatLng(lat_b, lng_b));
	}
}
