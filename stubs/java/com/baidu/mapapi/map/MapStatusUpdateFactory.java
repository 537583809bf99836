/* Stand-in for the Baidu map SDK's status change factory. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdateFactory {
  public static MapStatusUpdate zoomTo(float zoom) {
    return new MapStatusUpdate(zoom, null);
  }

  public static MapStatusUpdate newLatLng(LatLng target) {
    return new MapStatusUpdate(null, target);
  }
}
