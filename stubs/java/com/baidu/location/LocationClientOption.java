/* Stand-in for the Baidu location SDK's options; LocationClient reads openGps. */
package com.baidu.location;

public class LocationClientOption {
  boolean openGps;

  public void setOpenGps(boolean openGps) {
    this.openGps = openGps;
  }

  public void setCoorType(String coorType) {
  }

  public void setTimeOut(int timeOutMs) {
  }

  public void setAddrType(String addrType) {
  }

  public void setLocationNotify(boolean notify) {
  }
}
