/*
 * Gives native code facts about the app and device: the app label and version name from the
 * application context, the device's Secure ANDROID_ID setting, and the Build model and release
 * strings.
 */
package org.cocos2dx.cpp;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

public class Environment {
	
	public static String getAppName() {
		return AppActivity.getContext().getString(AppActivity.getContext().getApplicationInfo().labelRes);
	}

	public static String getAppVersion() {
		String version = "";
		try {
			PackageInfo info = AppActivity.getContext().getPackageManager().getPackageInfo(AppActivity.getContext().getPackageName(), 0);
			version = info.versionName;
		} catch(Exception e) {}
		return version;
    }
	
	public static String getDeviceID() {
		return Settings.Secure.getString(AppActivity.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
	
	public static String getDeviceModel() {
		return Build.MODEL;
    }
	
	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
    }
}
