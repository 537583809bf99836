/*
 * Renders a string as a 600x600 black-and-white QR code bitmap using the ZXing writer. Null or
 * empty input returns null. An encoding error is logged and also returns null.
 */
package com.brivanix.wificlient.qrcode.encode;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 将数据编码成二维码
 */
public final class QrCodeEncoder {
    static int width = 600;
    static int  height = 600;
    public static Bitmap encodeToBitmap(String str) {
        Bitmap bitmap = null;
        try {
            QRCodeWriter writer = new QRCodeWriter();
            Log.i("sss","生成的文本："+str);
            if(str == null||"".equals(str) || str.length() <1){
                return null;
            }else{
                // This first encode, made without hints, is used only for the logged matrix size.
                BitMatrix matrix  = writer.encode(str, BarcodeFormat.QR_CODE, width, height);
                Log.i("sss","w:"+matrix.getWidth()+"h:"+matrix.getHeight());
                Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                // The hinted matrix declares UTF-8, so non-ASCII text is encoded in that charset.
                // Its modules fill the pixel array below, which is read over the requested 600x600
                // area.
                BitMatrix hintedMatrix = writer.encode(str, BarcodeFormat.QR_CODE, width, height, hints);
                int[] pixels = new int[width*height];
//                下面这里按照二维码的算法，逐个生成二维码的图片，
//                两个for循环是图片横列扫描的结果
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if (hintedMatrix.get(x, y)) {
                            // Set modules become opaque black (0xff000000) and clear ones opaque
                            // white. Index y*width+x lays rows out one after another, as setPixels
                            // expects with a stride of width.
                            pixels[y * width + x] = 0xff000000;
                        } else {
                            pixels[y * width + x] = 0xffffffff;
                        }
                    }
                }
//                生成二维码图片的格式，使用ARGB_8888
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            }

        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
