/*
 * Builds a crash report when any thread dies from an uncaught exception, then hands the crash on
 * to the handler that was the default before this one. The report is the stack trace with three
 * extra frames holding device model, OS release and build fingerprint. That text is logged, sent
 * through EventReporter, and, when external storage is mounted, written to a timestamped file
 * beside a logcat dump. The field initializer captures the previous handler, so an instance must
 * be created before it is installed as the default.
 */
package com.brivanix.wificlient.application;

import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import com.brivanix.wificlient.util.EventReporter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Read once at construction, so it still holds the earlier handler after this object is set as
     * the default, and the crash is finally passed to it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
    	StringWriter sw = new StringWriter();
    	PrintWriter pw = new PrintWriter(sw);
    	// Append device information as extra stack frames
    	StackTraceElement[] frames = ex.getStackTrace();
    	// Three slots past the original frames: ten frames give an array of 13, with the device
    	// entries at indexes 10 to 12.
    	StackTraceElement[] framesWithDevice = new StackTraceElement[frames.length + 3];
    	System.arraycopy(frames, 0, framesWithDevice, 0, frames.length);
    	// With line number -1 and a non-null file name, the frame prints as
    	// "Android.MODEL(<model>)", so the value shows up inside the printed trace.
    	framesWithDevice[frames.length] = new StackTraceElement("Android", "MODEL", Build.MODEL, -1);
    	framesWithDevice[frames.length + 1] = new StackTraceElement("Android", "VERSION", Build.VERSION.RELEASE, -1);
    	framesWithDevice[frames.length + 2] = new StackTraceElement("Android", "FINGERPRINT", Build.FINGERPRINT, -1);
    	// The trace is replaced before printing, so the device lines reach the log, the report and
    	// the file, and the delegated throwable carries them too.
    	ex.setStackTrace(framesWithDevice);
		ex.printStackTrace(pw);
		String result = sw.toString();
		pw.close();
		Log.e("WF", result);
		try {
			JSONObject event = new JSONObject();
			event.put("e", result);
			EventReporter.reportEvent(4, event);
		} catch (JSONException e) {
			Log.e("WF", "send exception event error");
		}
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String sdPath = Environment.getExternalStorageDirectory().getPath();
			// kk gives a 24-hour clock, so stamps from morning and afternoon crashes never
			// coincide.
			String fileName = sdPath + "/log/wifi_crash" + "_" + DateFormat.format("yyyyMMdd_kkmmss", System.currentTimeMillis()) + ".log";
	        FileOutputStream fos = null;
			try {
				// The mkdirs result is ignored; if the folder cannot be made, opening the file
				// throws FileNotFoundException and fos stays null.
				new File(sdPath + "/log").mkdirs();
				fos = new FileOutputStream(fileName);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			if (fos != null) {
			    OutputStreamWriter osw = new OutputStreamWriter(fos);
			    BufferedWriter bw = new BufferedWriter(osw);
			    try {
			        bw.write(result);
			        bw.newLine();
			    } catch (IOException e) {
			        e.printStackTrace();
			    } finally {
			        try {
			            // Closing the BufferedWriter first flushes its buffered text into the
			            // stream before the file is closed.
			            bw.close();
			            osw.close();
			        } catch (IOException e) {
			            e.printStackTrace();
			        }
			    }
			}
			String logcatPath = sdPath + "/log/wifi_logcat";
			// The logcat dump runs even when the crash file could not be opened.
			dumpLogcat(logcatPath);
		}
		defaultHandler.uncaughtException(thread, ex);
	}
	
	/**
	 * Runs logcat in dump mode with time-stamped lines and copies its output line by line into a
	 * file named from path plus its own timestamp.
	 */
	private static void dumpLogcat(String path) {
		String fileName = path + "_" + DateFormat.format("yyyyMMdd_kkmmss", System.currentTimeMillis()) + ".log";
		String LOG_CMD[] = new String[]{"logcat", "-v", "time", "-d"};
		Process process;
		InputStreamReader isr = null;
		OutputStreamWriter osw = null;
		try {
			process = Runtime.getRuntime().exec(LOG_CMD);
			isr = new InputStreamReader(process.getInputStream());
	        osw = new OutputStreamWriter(new FileOutputStream(fileName));
	        BufferedReader br = new BufferedReader(isr);
	        BufferedWriter bw = new BufferedWriter(osw);
	        String line = null;
	        // readLine returns null once logcat exits after dumping its buffer, which ends the
	        // copy.
	        while ((line = br.readLine()) != null) {
	            bw.write(line);
	            bw.newLine();
	        }
	        bw.close();
	        osw.close();
	        br.close();
	        isr.close();
		} catch (IOException e) {
            Log.e("WF", "Cannot write logcat to disk");
		} finally {
			// Closes whatever was opened if a failure stopped the copy midway.
			try {
				if (isr != null) isr.close();
				if (osw != null) osw.close();
			} catch (IOException e) {
			}
		}
	}
}
