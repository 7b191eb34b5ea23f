package com.norbelor.multiaccount.support.user;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.norbelor.multiaccount.App;
import com.norbelor.multiaccount.util.ChannelConfig;
import com.norbelor.multiaccount.util.DeviceUtils;
import com.norbelor.multiaccount.util.DigestHelper;
import com.norbelor.multiaccount.util.HttpClient;
import com.norbelor.multiaccount.util.NetworkUtils;
import com.norbelor.multiaccount.util.PackageHelper;
import com.norbelor.multiaccount.util.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserIdentity {

	private static String cachedUserId = null;
	
	public static long getUserIdIdentity(Context context) {
		if (isUserActivated(context)) {
			String userId = getUserIdSync(context);
			if (!TextUtils.isEmpty(userId) && userId.length() >= 8) {
				String code = userId.substring(userId.length() - 8);
				
				try {
					return Long.parseLong(code, 16);
				}catch(Throwable e) {
				}
			}
		}
		
		return -1;
	}
	
	public static boolean isUserActivated(Context context) {
		if(TextUtils.isEmpty(cachedUserId)) {
			String savedUI = PrefUtils.getStringPref(context, "pref_ui", null);
			if(TextUtils.isEmpty(savedUI)) {
				return false;
			}
			
			cachedUserId = savedUI;
		}
		
		return true;
	}
	
	public static String getUserIdSync(Context context) {
		return getUserIdSync(context, false);
	}
	
	public static String getUserIdSync(Context context, boolean proxy) {
		if(!TextUtils.isEmpty(cachedUserId)) {
			return cachedUserId;
		}
		
		String savedUI = PrefUtils.getStringPref(context, "pref_ui", null);
		if(!TextUtils.isEmpty(savedUI)) {
			cachedUserId = savedUI;
			return cachedUserId;
		}
		
		HashMap<String,String> header = new HashMap<String,String>();
		String value = requestUserId(context, header, proxy);
		if(TextUtils.isEmpty(value)) {
			return value;
		}

		cachedUserId = value;
		//save to shared preference
		PrefUtils.setStringPref(context, "pref_ui", value);
		
		return value;
	}
	
	private static String requestUserId(Context ctxt, Map<String, String> header, boolean proxy) {
		if(!NetworkUtils.isNetworkAvailable(ctxt)) {
			return "";
		}
		
		final int currentVersion = PackageHelper.getPackageVersionCode(ctxt, ctxt.getPackageName());
		final HttpClient httpClient = proxy ? new HttpClient(ctxt, 10) : new HttpClient(ctxt);
		final String url = "https://activate.example/users/activate";
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("deviceId", getDeviceId(ctxt)));
		params.add(new BasicNameValuePair("clientVer", currentVersion + ""));
		params.add(new BasicNameValuePair("pid", ChannelConfig.getPidFromAssets(ctxt)));
		params.add(new BasicNameValuePair("m0", getSimNumber(ctxt)));
		params.add(new BasicNameValuePair("m1", getToken(ctxt)));
		params.add(new BasicNameValuePair("m2", getM2(ctxt)));
		params.add(new BasicNameValuePair("pinfo", buildPinfo(ctxt)));
		String strResult = httpClient.post(url, params, true, null, header);
		
		if(strResult != null && !TextUtils.isEmpty(strResult)) {
			try {
				JSONObject ret = new JSONObject(strResult);
				boolean isSucc = ret.optBoolean("success", false);
				
				if(isSucc) {					
					boolean isNewly = (ret.optInt("statusCode", 20002) == 200);
					
					if(isNewly) {
						PrefUtils.setBooleanPref(ctxt, "pref_in", isNewly);
					}
				}
				
				return ret.optString("userId", "");
			}catch(JSONException e) {
			}
		}
		
		return "";
	}
	
	private static String buildPinfo(Context context) {
		String pid = ChannelConfig.getPidFromAssets(App.getApp());
		String lc = ChannelConfig.getLcFromAssets(context);
		String factory = "^^^^" + ChannelConfig.getFactoryFromAssets(context);
		String version = "2";
		String extra = "00";
		return version + pid + "XX" + lc + factory + "," + extra;
	}
	
	public static String getDeviceId(Context context) {
		String androidId = DeviceUtils.getAndroidId(context);
		androidId = androidId == null ? "" : androidId;

		String deviceId = DeviceUtils.getDeviceId(context);
		deviceId = deviceId == null ? "" : deviceId;
		
		if (deviceId.equals(androidId)) {
			deviceId = "";
		}

		String wifiMac = null;
		if(TextUtils.isEmpty(androidId) || TextUtils.isEmpty(deviceId)) {
			wifiMac = DeviceUtils.getWifiMac(context);
		}
		
		return androidId + "_" + deviceId + "_" + (wifiMac == null ? "" : wifiMac);
	}

	public static String getSimNumber(Context context) {
		String sn = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String simSerial = telephonyManager.getSimSerialNumber();
			simSerial = simSerial == null ? "" : simSerial;
			String subscriberId = telephonyManager.getSubscriberId();
			subscriberId = subscriberId == null ? "" : subscriberId;

			sn = simSerial + "_" + subscriberId;

			if(sn.length() > 61){
				sn = sn.substring(0, 61);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sn;
	}
	
	public static String getToken(Context context) {
		String deviceId = DeviceUtils.getDeviceId(context);
		
		boolean deviceIdIsEmp = TextUtils.isEmpty(deviceId);
		
		String sn = DeviceUtils.getSN(context);
		
		String token = "";

		if (deviceIdIsEmp) {
            String wifiMac = DeviceUtils.getWifiMac(context);
            if (!TextUtils.isEmpty(wifiMac)) {
                token = DigestHelper.hashData(wifiMac + "_" + sn);
            }
		}else {
			token = DigestHelper.hashData(deviceId + "_" + sn);
		}
		
		return token;
	}
	
	//设备标识: deviceId + androidId + SN 的摘要
	public static String getM2(Context context) {
		String deviceId = DeviceUtils.getDeviceId(context);
		String androidId = DeviceUtils.getAndroidId(context);
		String sn = DeviceUtils.getSN(context);
		return DigestHelper.digest(deviceId + androidId + sn);
	}
}
