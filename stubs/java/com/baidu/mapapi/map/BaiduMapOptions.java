/* Stand-in for the Baidu map SDK's map options: the first status. */
package com.baidu.mapapi.map;

public class BaiduMapOptions {
  MapStatus mapStatus = new MapStatus.Builder().build();

  public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
    return this;
  }

  public BaiduMapOptions mapStatus(MapStatus status) {
    this.mapStatus = status;
    return this;
  }
}
