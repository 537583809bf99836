/* Stand-in for the Baidu map SDK's my-location layer settings. */
package com.baidu.mapapi.map;

public class MyLocationConfigeration {
  public enum LocationMode {
    NORMAL, FOLLOWING, COMPASS
  }

  public final LocationMode mode;
  public final boolean direction;
  public final BitmapDescriptor marker;

  public MyLocationConfigeration(LocationMode mode, boolean direction, BitmapDescriptor marker) {
    this.mode = mode;
    this.direction = direction;
    this.marker = marker;
  }
}
