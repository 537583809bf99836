/* Stand-in for the Baidu map SDK's marker on the map. */
package com.baidu.mapapi.map;

public class Marker {
  private final int zIndex;

  Marker(MarkerOptions options) {
    zIndex = options.zIndex;
  }

  public int getZIndex() {
    return zIndex;
  }
}
