/*
 * Holds the version, download and description fields of an available client update, filled either
 * from an XML stream or from a small JSON file, and compares the parsed version code with the
 * installed package to decide whether an update is offered. toJson writes the same three keys (vc,
 * vn, desc) that the File constructor reads, so a round trip through that JSON keeps only the
 * version code, name and description. The other fields are filled only by the XML constructor.
 */
package com.brivanix.wificlient.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 客户端检测更新在线的信息
 *
 */
public final class UpdateInfo {
    /** 版本名称 */
    public String versionName;

    /** 版本编码 */
    public long versionCode;

    /** 更新下载地址 */
    public String url;

    /** 更新描述 */
    public String description;

    /**
     * Filled from the ABOLISHVER element; stays 0 when that element is absent.
     */
    public long abolishVersion;

    /** 弹出窗口版本号 */
    public long dialogVersion;

    /** 第二个下载地址 */
    public String url2;

    /** 第二个更新描述 */
    public String secondDescription;

    /** 文件名 */
    public String fileName;

    /** 缩略图下载地址 */
    public String thumbUrl;

    /**
     * No constructor here sets this flag, so it stays false unless a caller assigns it.
     */
    public boolean forceUpdate;

    public UpdateInfo() {
    }

    /**
     * 从 XML 数据流解析更新信息
     */
    public UpdateInfo(InputStream inStream) throws Exception{
        XmlPullParser xpp = Xml.newPullParser();
        xpp.setInput(inStream, "utf-8");
        int eventType = xpp.getEventType();
        // Each start tag is matched by name ignoring case, and unknown tags are skipped. A tag
        // that never appears leaves its field at null or 0.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("VERNAME".equalsIgnoreCase(xpp.getName())) {
                        // nextText reads the element's text and leaves the parser on its end tag,
                        // so the following next() moves past that element.
                        this.versionName = xpp.nextText();
                    } else if ("VERCODE".equalsIgnoreCase(xpp.getName())) {
                        // Long.parseLong throws NumberFormatException on empty or non-numeric
                        // text, and that exception leaves the constructor.
                        this.versionCode = Long.parseLong(xpp.nextText());
                    } else if ("URL".equalsIgnoreCase(xpp.getName())) {
                        this.url = xpp.nextText();
                    } else if ("DESC".equalsIgnoreCase(xpp.getName())) {
                        this.description = xpp.nextText();
                    } else if ("ABOLISHVER".equalsIgnoreCase(xpp.getName())) {
                        this.abolishVersion = Long.parseLong(xpp.nextText());
                    } else if ("DLGVERSION".equalsIgnoreCase(xpp.getName())) {
                        this.dialogVersion = Long.parseLong(xpp.nextText());
                    } else if ("URL2".equalsIgnoreCase(xpp.getName())) {
                        this.url2 = xpp.nextText();
                    } else if ("DESC2".equalsIgnoreCase(xpp.getName())) {
                        this.secondDescription = xpp.nextText();
                    } else if ("FILENAME".equalsIgnoreCase(xpp.getName())) {
                        this.fileName = xpp.nextText();
                    } else if ("THUMBURL".equalsIgnoreCase(xpp.getName())) {
                        this.thumbUrl = xpp.nextText();
                    }
                    break;
            }
            eventType = xpp.next();
        }
    }//UpdateInfo(InputStream inStream)


    public UpdateInfo(File file) throws Exception{
        FileInputStream fStream = null;
        // The whole file is read into memory in 1 KB chunks first, because JSONObject needs the
        // complete text.
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream(1024);
        try {
            fStream = new FileInputStream(file);
            int count = -1;
            byte[] buffer = new byte[1024];
            while ((count = fStream.read(buffer)) != -1) {
                bytesOut.write(buffer, 0, count);
            }
            byte[] data = bytesOut.toByteArray();
            // new String(data) decodes with the platform default charset. optLong gives 0 and
            // optString gives an empty string for missing keys, so a missing description here is
            // "" rather than null.
            JSONObject json = new JSONObject(new String(data));
            this.versionCode = json.optLong("vc");
            this.versionName = json.optString("vn");
            this.description = json.optString("desc");
        } finally {
            if (fStream != null) {
                try {
                    // A failure while closing is ignored, so it cannot replace an exception thrown
                    // in the try block.
                    fStream.close();
                } catch (IOException e) {
                }
            }
        }
    }//UpdateInfo(File file)


    public boolean needsUpdate(Context ctx) {
        PackageManager pkgManager = ctx.getPackageManager();
        PackageInfo pkgInfo;
        try {
            // Looks up this app's own installed package. If it cannot be found, the answer is no
            // update.
            pkgInfo = pkgManager.getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        // An update is offered only when the parsed code is strictly greater and a description
        // exists. For example, installed 41 and parsed 42 gives true, but 42 and 42 gives false.
        if (pkgInfo.versionCode < versionCode && description != null) {
            return true;
        }
        return false;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // A JSONException from put is swallowed. Putting a null name or description leaves that
        // key out of the object.
        try {
            json.put("vn", versionName);
            json.put("vc", versionCode);
            json.put("desc", description);
        } catch (JSONException e) {
        }
        return json;
    }

}
