/*
 * Writes a plain-text snapshot of Wi-Fi state into a hidden debug folder on the first storage
 * directory, on a background thread. The snapshot holds scan results, saved network
 * configurations, the current connection and collected log lines. The constructor resolves the
 * folder and onPreExecute shows a progress dialog. doInBackground writes the file, then
 * onPostExecute dismisses the dialog and shows a success or failure toast.
 */
package com.brivanix.wificlient.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;

import com.brivanix.wificlient.storage.model.StorageDir;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 保存近期wifi日志
 *
 * 保存结果为 <存储目录>/wificlient/.debug/LOG_xxx.txt
 */
@SuppressLint("SimpleDateFormat")
public final class DebugLogTask extends AsyncTask {
    // 存放保存日志的目录
    private static final String PATH_LOG = "wificlient" + File.separator + ".debug";

    // 保存日志的文件名
    private SimpleDateFormat logDateFormat = new SimpleDateFormat("'LOG_'yyyyMMdd_HHmmss'.txt'");
    protected Context context;
    protected ProgressDialog progressDialog;
    /**
     * Stays null when the storage helper returns no directory list, and writeLogFile then reports
     * failure.
     */
    private String logDir = null;

    public DebugLogTask(Context context) {
        super();
        this.context = context;
        List<StorageDir> appDirList = com.brivanix.wificlient.storage.StorageHelper.getInstance().getStorageDirs();
        if (null != appDirList) {
            // Only the first storage directory is used.
            StorageDir appDirs = appDirList.get(0);
            logDir = appDirs.path + File.separator + PATH_LOG;
        }
    }// DebugLogTask(Context context)


    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(context, "提示", "保存中，请稍后");
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... params) {
        return writeLogFile();
    }

    private Boolean writeLogFile() {
        if (null == logDir) {
            return false;
        }

        UserConfig cfg = UserConfig.getInstance();

        PrintWriter out = null;
        File dir = new File(logDir);
        // The mkdirs result is ignored. If the folder cannot be created, opening the PrintWriter
        // throws FileNotFoundException and the save reports failure.
        dir.mkdirs();

        // The quoted parts of the pattern are literal text, so the name is LOG_ followed by
        // yyyyMMdd_HHmmss and .txt. Two saves within the same second get the same name.
        File file = new File(logDir, logDateFormat.format(System.currentTimeMillis()));
        try {
            List<ScanResult> results = cfg.getScanResults();
            List<WifiConfiguration> configs = cfg.getConfiguredNetworks();
            WifiInfo wifiInfo = cfg.getConnectionInfo();
            List<String> logs = cfg.getLogs();
            // PrintWriter(File) creates or truncates the file. It does not throw on later write
            // errors, so true is returned once the file has opened.
            out = new PrintWriter(file);
            out.write("===Scan List===\n");
            if (null != results) {
                for (ScanResult scanResult : results) {
                    out.write(scanResult.toString());
                    out.write("\n");
                }
            }

            out.write("\n===Wifi Conf===\n");
            if (null != configs) {
                for (WifiConfiguration conf : configs) {
                    out.write(conf.toString());
                    out.write("\n");
                }
            }

            out.write("\n===Current connected===\n");
            out.write(wifiInfo.toString() + "\n");

            out.write("\n===Logs===\n");
            if (null != logs && !logs.isEmpty()) {
                for (String log : logs) {
                    out.write(log + "\n");
                }
            }
            return true;
        } catch (FileNotFoundException e) {
            return false;
        } finally {
            if (null != out) {
                out.close();
            }
        }
    }//writeLogFile()


    @Override
    protected final void onPostExecute(Object result) {
        // doInBackground returns the Boolean from writeLogFile, so this cast holds.
        Boolean saved = (Boolean) result;
        // The dialog is dismissed before the toast, and the field is cleared so the finished task
        // no longer refers to the dialog.
        progressDialog.dismiss();
        progressDialog = null;
        if (saved) {
            ToastUtil.show(context, "保存成功");
        } else {
            ToastUtil.show(context, "保存失败");
        }

        super.onPostExecute(result);
    }
}
