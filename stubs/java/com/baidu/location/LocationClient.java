/*
 * Stand-in for the Baidu location SDK's client, handing on to Android's LocationManager: after
 * start(), requestLocation() gives each registered listener the last known GPS (when the option
 * opens GPS) or network location, on the main thread; stop() ends it.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
  private final LocationManager locationManager;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
  private LocationClientOption option = new LocationClientOption();
  private volatile boolean started;

  public LocationClient(Context context) {
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  public void registerLocationListener(BDLocationListener listener) {
    listeners.add(listener);
  }

  public void unRegisterLocationListener(BDLocationListener listener) {
    listeners.remove(listener);
  }

  public void setLocOption(LocationClientOption option) {
    this.option = option;
  }

  /**
   * Only sets a flag, so nothing is located until requestLocation is called; the Baidu SDK's
   * start() starts its location service.
   */
  public void start() {
    started = true;
  }

  public void stop() {
    started = false;
  }

  public void requestLocation() {
    if (!started) return;
    Location last = null;
    try {
      if (option.openGps) last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      if (last == null) last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    } catch (SecurityException | IllegalArgumentException e) {
      return;
    }
    if (last == null) return;
    final BDLocation fix = new BDLocation(last.getLatitude(), last.getLongitude(), last.getAccuracy());
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (!started) return;
        for (BDLocationListener listener : listeners) {
          listener.onReceiveLocation(fix);
        }
      }
    });
  }
}
