/* Stand-in for the Baidu map SDK's map view: a plain FrameLayout holding a BaiduMap. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
  private final BaiduMap map;

  public MapView(Context context, BaiduMapOptions options) {
    super(context);
    map = new BaiduMap(options.mapStatus);
  }

  public BaiduMap getMap() {
    return map;
  }

  public void onPause() {
  }

  public void onResume() {
  }

  public void onDestroy() {
  }
}
