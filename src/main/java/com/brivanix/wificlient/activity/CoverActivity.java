/*
 * Shows the cover layout, starts an UpgradeCheckThread at once and, after a 1.5 second delay, runs
 * a JumpToMainRunnable with a new Intent that carries the incoming "ky_bundle" extra. It also
 * turns on StrictMode logging on newer platforms. It can compare the installed version code with
 * the one stored under "pref_last_ver".
 */
package com.brivanix.wificlient.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;

import com.brivanix.wificlient.R;
import com.brivanix.wificlient.util.EventReporter;
import com.brivanix.wificlient.util.NetworkMonitor;

/**
 * The Class CoverActivity.
 */
public class CoverActivity extends DmBaseActivity {

    /** The handler. */
    private Handler mHandler;	
	
    NetworkMonitor userPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover);
       
		// The extra is copied into a fresh Intent so it reaches the runnable unchanged; a missing
		// extra is passed on as null.
		Bundle bundle = getIntent().getBundleExtra("ky_bundle");
		Intent intent = new Intent();
		intent.putExtra("ky_bundle", bundle);
        mHandler = new Handler();
        // The delay is 1500 ms; the thread below is started without waiting for it.
        mHandler.postDelayed(new  JumpToMainRunnable(this, intent),1500);		
        new UpgradeCheckThread(this).start();
        setDeveloperMode();
    }
   

    /**
     * Check upgrade event.
     */
    final void checkUpgradeEvent() {
        int version = 0;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The stored value defaults to the current version, so an empty preference never reports.
        // For example, stored 5 and installed 6 reports event 2, and 6 is then saved, so the next
        // run with 6 does not report again.
        if (version > NetworkMonitor.getInstance().getInt("pref_last_ver", version)) {
            EventReporter.reportEvent(2, null);
        }
        NetworkMonitor.getInstance().putInt("pref_last_ver", version);
    }
    
    @SuppressLint("NewApi")
	private void setDeveloperMode() {
    	// StrictMode appears only after FROYO, so older platforms skip this block; violations are
    	// logged, not fatal.
    	if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
        try {
        	StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
        	        .detectAll()
        	        .penaltyLog()
        	        .build());
        	StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
        	        .detectAll()
        	        .penaltyLog()
        	        .build());
        }catch(Exception e) { 
        	Log.v("log", e.getMessage());
        }
    }
    }
    
}
