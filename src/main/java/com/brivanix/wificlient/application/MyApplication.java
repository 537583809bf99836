/*
 * On process start, sets up the request client with debug mode, host and token, installs
 * CrashHandler as the default uncaught handler, and starts LocationStore, which onTerminate
 * releases.
 */
package com.brivanix.wificlient.application;

import android.app.Application;

import com.brivanix.wificlient.LocationStore;
import com.brivanix.wificlient.util.Logger;
import com.server.ClientConfig;
import com.server.RequestManager;

public class MyApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		ClientConfig.debug = true;
		ClientConfig config = new ClientConfig();
		config.setHost("api.example");
		config.setAuthToken("YOUR_AUTH_TOKEN");
		RequestManager.init(this, config);
		Logger.logError("wf","--------------MyApplication onCreate----------");
		// Created here, so it captures the platform's earlier default handler before replacing it.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
		LocationStore.init(this.getApplicationContext());
	}

    @Override
    public void onTerminate() {
    	LocationStore.release();
        super.onTerminate();
    }
}
