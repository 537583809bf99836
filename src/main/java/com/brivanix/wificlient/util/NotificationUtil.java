/*
 * Posts one status-bar notice about the result of a Wi-Fi access attempt under the fixed id 2211,
 * so each new notice replaces the previous one. showNotification first cancels the old notice. It
 * then stops if notices are switched off in the client's default preferences, if a listed client
 * package owns the top activity, or if the result code is not 1 or 2. It also stops if the same
 * network was noticed within the past hour. The three public arrays are indexed together: the
 * first listed package found installed picks both the action and the icon.
 */
package com.brivanix.wificlient.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.brivanix.wificlient.R;

import java.util.ArrayList;
import java.util.List;

public final class NotificationUtil {

    /** 几个客户端包名*/
    public static final String[] packageNames = {
        "com.brivanix.wificlient", 
        "com.brivanix.kuaiya",
    };
    
    /** 各客户端对应的通知 action*/
    public static final String[] noticeActions = {
        "com.brivanix.wificlient.notice.action", 
        "com.brivanix.kuaiya.notice.action",
    };
    
    /** 各客户端对应的通知图标*/
    public static final int[] notifyIcons = {
        R.drawable.wifi_notify_icon, 
        R.drawable.wifi_notify_icon,
    };

    /**
     * get the installed package's index
     * 
     * @param context
     * @return
     */
    private static int findInstalledPackageIndex(Context context) {
        // Checks the packages in list order and returns the index of the first one installed,
        // falling back to 0 when none are.
        for (int i = 0; i < packageNames.length; i++) {
            String pack = packageNames[i];
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            List<String> packageList = new ArrayList<String>();
            if (packages != null) {
                for (int j = 0; j < packages.size(); j++) {
                    packageList.add(packages.get(j).packageName);
                }
            }
            if (packageList.contains(pack))
                return i;

        }
        return 0;
    }

    /**
     * 显示一个提醒
     * 
     * @param context
     * @param cur_ssid 用于记录提醒时间的 wifi 标识
     * @param title
     * @param rst 接入结果
     */
    public static void showNotification(Context context, String cur_ssid, String title, int rst) {
    	cancelNotification(context);//先取消前一个
		Logger.logDebug("wf", "NotificationUtil 检测设置中是否关闭提醒");
        if(isNotificationEnabled(context)){
        	//判断wifi 是否在前台
        	boolean foreground = false;
        	// Only the top activity of the single most recent task is compared against each listed
        	// package.
        	for(String pack : packageNames){
        		String topPackage = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
        				.getRunningTasks(1).get(0).topActivity.getPackageName();
        		foreground = !TextUtils.isEmpty(topPackage) && topPackage.equals(pack);
        		if(foreground){
        			break;
        		}
        	}
    		Logger.logDebug("wf", "NotificationUtil 检测是否后台运行, forground="+foreground);

        	if(!foreground){
	
        		Logger.logDebug("wf", "NotificationUtil 检测ResultCode="+rst);

	        	//显示提醒的情况为: 1连接成功;2需要登录
	        	if(rst == 1 || rst == 2 ){
		        	
		        	//相同的WiFi 在 1 小时内不重复提醒
		        	SharedPreferences map = context.getSharedPreferences("notify_map", Context.MODE_PRIVATE);
		        	SharedPreferences.Editor editor = map.edit();
		        	//此 wifi 显示时间
		        	long last_time= map.getLong(cur_ssid, 0);
		        	// The current time is stored before the check, so every call restarts the
		        	// one-hour window for this network, even a call that is suppressed. Example:
		        	// calls at 0, 50 and 100 minutes. The first is shown, the second is suppressed
		        	// but stores 50, and the third sees a 50-minute gap and is also suppressed.
		        	editor.putLong(cur_ssid, System.currentTimeMillis());
			        editor.commit();//存完

	        		Logger.logDebug("wf", "NotificationUtil 一小时个之内只弹一次: " + cur_ssid +":" + (System.currentTimeMillis() -last_time));

		        	// 3600000 ms is one hour. A network never noticed before reads last_time 0, so
		        	// its gap is always large enough.
		        	if(System.currentTimeMillis() -last_time < 3600000L){
		        		return;
		        	}
		        	
		        	int notifyIndex = findInstalledPackageIndex(context);
			        String content = "";
			        // Chooses the body text from the result code.
			        switch(rst){
			        case 1:
			        	content = context.getString(R.string.wifi_sate_connected);
			        	break;
			        case 3:
			        	content = context.getString(R.string.wifi_desc_work_unused);
			        	break;
			        case 2:
			        	content = context.getString(R.string.wifi_desc_needlogin);
			        	break;
			        case 4:
			        	content = context.getString(R.string.wifi_sate_timeout);
			        	break;
			        }
			        // A non-empty display name from the SSID filter replaces the network name in
			        // both the ticker text and the notice title.
			        SsidFilter.SSIDFilterInfo ssidFilterInfo = SsidFilter.find(title);
			        if(ssidFilterInfo != null && !TextUtils.isEmpty(ssidFilterInfo.displayName)){
			        	title = ssidFilterInfo.displayName;
			        }
			        String prompt = context.getString(R.string.wifi_notify_title) + title;
			        // The icon and the launch action come from the same index, so both match the
			        // installed client.
			        Notification notification = new Notification(notifyIcons[notifyIndex], prompt, System.currentTimeMillis());
			        notification.flags = Notification.FLAG_AUTO_CANCEL;
			
			        Intent intent = new Intent(noticeActions[notifyIndex]);
					Logger.logError("wf", "notify ACTION_WIFI[notifyIndex]=" + noticeActions[notifyIndex]);

			        // NEW_TASK lets an activity start from a non-activity context. CLEAR_TOP
			        // removes activities above an existing instance of the target.
			        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			        intent.putExtra("resultCode", rst);
			
			        // The request code is a fixed resource id. FLAG_UPDATE_CURRENT replaces the
			        // extras of an earlier pending intent with that code, so the newest resultCode
			        // is delivered.
			        PendingIntent pendingIntent = PendingIntent.getActivity(context, R.string.app_name, intent,
			                PendingIntent.FLAG_UPDATE_CURRENT);
			        notification.setLatestEventInfo(context, title, content, pendingIntent);
			        NotificationManager manager = (NotificationManager) context
			                .getSystemService(Context.NOTIFICATION_SERVICE);
			        manager.notify(2211, notification);
			        Logger.logDebug("wf", "NotificationUtil 显示提醒");
	        	}
        	}
        }
    }// showNotification(Context context, String cur_ssid, String title, int rst)

    /**
     * 取消通知栏上的消息提示
     * 
     * @param ctx 上下文
     */
    public static void cancelNotification(Context ctx) {
        NotificationManager mgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same id 2211 that showNotification posts under.
        mgr.cancel(2211);
    }


    /**
     * 是否开启提醒
     * @param context
     * @return
     */
	private static boolean isNotificationEnabled(Context context) {
		Context clientContext = null;
		try {
			// Reads the switch from the first listed client's default preferences. If that package
			// cannot be opened, the calling context's own defaults are used. A missing key counts
			// as enabled.
			clientContext = context.createPackageContext(packageNames[0], Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		SharedPreferences sp = clientContext != null ? 
				PreferenceManager.getDefaultSharedPreferences(clientContext) : 
					PreferenceManager.getDefaultSharedPreferences(context);
						
		return sp.getBoolean("setting_notice_switch", true); //缺省打开
	}

}
