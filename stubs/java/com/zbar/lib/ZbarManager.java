/*
 * Stand-in for the ZBar native decoder, handing on to ZXing core: decodes a crop of a grey frame
 * (one byte a pixel) as a QR code.
 */
package com.zbar.lib;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public final class ZbarManager {
  /** The text of the QR code in the crop (x, y, w, h) of the frame, or null. */
  public static String decode(byte[] data, int width, int height, boolean crop,
      int x, int y, int w, int h) {
    PlanarYUVLuminanceSource source = crop
        ? new PlanarYUVLuminanceSource(data, width, height, x, y, w, h, false)
        : new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    try {
      return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    } catch (ReaderException | IllegalArgumentException e) {
      return null;
    }
  }
}
