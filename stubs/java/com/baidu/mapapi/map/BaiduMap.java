/*
 * Stand-in for the Baidu map SDK's map controller. Nothing is drawn: it keeps what it is given
 * (status, my-location data, the markers and the marker listener). Callers use it from other
 * threads too, so every member is synchronized.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
  public interface OnMarkerClickListener {
    boolean onMarkerClick(Marker marker);
  }

  private MapStatus status;
  private boolean myLocationEnabled;
  private MyLocationConfigeration myLocationConfig;
  private MyLocationData myLocationData;
  private final List<Marker> markers = new ArrayList<Marker>();
  private OnMarkerClickListener markerListener;

  BaiduMap(MapStatus status) {
    this.status = status;
  }

  public synchronized void setMapStatus(MapStatusUpdate update) {
    status = update.applyTo(status);
  }

  public synchronized void animateMapStatus(MapStatusUpdate update) {
    status = update.applyTo(status);
  }

  public synchronized void setMyLocationEnabled(boolean enabled) {
    myLocationEnabled = enabled;
  }

  public synchronized void setMyLocationConfigeration(MyLocationConfigeration config) {
    myLocationConfig = config;
  }

  public synchronized void setMyLocationData(MyLocationData data) {
    myLocationData = data;
  }

  public synchronized Marker addOverlay(MarkerOptions options) {
    Marker marker = new Marker(options);
    markers.add(marker);
    return marker;
  }

  /** The markers now on the map. */
  public synchronized List<Marker> getMarkers() {
    return new ArrayList<Marker>(markers);
  }

  public synchronized void clear() {
    markers.clear();
  }

  public synchronized void setOnMarkerClickListener(OnMarkerClickListener listener) {
    markerListener = listener;
  }

  public synchronized void hideInfoWindow() {
  }
}
