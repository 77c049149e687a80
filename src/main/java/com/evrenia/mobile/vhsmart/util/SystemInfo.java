/*
 * Reads device identifiers and network state from Android system services, asking afresh on every
 * call and keeping no state.
 */
package com.evrenia.mobile.vhsmart.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public final class SystemInfo {
	public static String getIMEI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission and can return null on devices without
		// telephony.
		String imei = telephonyManager.getDeviceId();
		return imei;
	}
	
	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	public static boolean isOnline(Context context) {
		boolean isOnline = false;
		try{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		    // With no active network, getActiveNetworkInfo returns null; the resulting exception
		    // is caught, so the method returns false.
		    isOnline = networkInfo.isConnected();
		}catch(Exception e){
			e.printStackTrace();
		}
	    
	    return isOnline;
	}
}
