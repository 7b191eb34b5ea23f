package com.calsario.channel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

class ChannelHttp {

	static String signIn(Context context, String type, String account, String mobile, String openId,
			String token, String playerId) {

		String data = "";

		try {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", type);
			params.put("", ChannelUtils.getADWId(context));
			params.put("", ChannelUtils.getSimId(context));
			params.put("account", account);
			params.put("mobile", mobile);
			params.put("openId", openId);
			params.put("token", token);
			params.put("playerId", playerId);
			params.put("pkg", context.getPackageName());
			String url = "https://api.player-service.example/api/ak/player/sigin";
			String response = HttpClient.post(url, params);
			ChannelLog.debug("Channel_HTTP", "result: " + response);
			data = parseResponse(response);
		} catch (Exception e) {
			e.printStackTrace();
			data = "";
		}
		return data;
	}

	private static String parseResponse(String data) {
		if (data == null || TextUtils.isEmpty(data) || data.startsWith("<html>")
				|| data.startsWith("<!DOCTYPE") || "null".equals(data)) {
			data = null;
		}
		return data;
	}

	static String bindPlayerToGame(String type, String gameKey, String playerId, String gamePlayerId,
			String openId, String token) {

		String data = "";

		try {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", type);
			params.put("openId", openId);
			params.put("playerId", playerId);
			params.put("gamePlayerId", gamePlayerId);
			params.put("token", token);
			params.put("gameKey", gameKey);
			String url = "https://api.player-service.example/api/player/bind/game";
			String response = HttpClient.post(url, params);
			ChannelLog.debug("Channel_HTTP", "result: " + response);
			data = parseResponse(response);
		} catch (Exception e) {
			e.printStackTrace();
			data = "";
		}
		return data;
	}

	/**
	 * get the configuration of product
	 * 
	 * @return the server response, null if not initialized or the response is
	 *         empty, or "" on error
	 */
	static String getConfig(Context context, String productId, String channelId) {
		String data = null;
		try {

			context.getPackageName();
			Map<String, String> params = new HashMap<String, String>();
			params.put("pid", productId);
			int versionCode = ChannelManager.getInstance().getVersionCode(context);
			params.put("", String.valueOf(versionCode));
			params.put("", String.valueOf(1021));
			params.put("", channelId);

			if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(channelId) || versionCode == 0) {
				Log.w("Channel_HTTP", "getConfig no init");
				return data;
			}

			String response = HttpClient.postWithHeaders(ApiUrls.configUrl, params, null);
			ChannelLog.debug("Channel_HTTP", "result: " + response);
			data = parseResponse(response);
		} catch (Exception e) {
			e.printStackTrace();
			data = "";
		}
		return data;
	}

	/**
	 * get the configuration of product
	 * 
	 * @return the server response, or null if not initialized, the response is
	 *         empty or on error
	 */
	static String getDeviceConfig(Context context) {
		String data = null;
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("deviceId", ChannelUtils.getADWId(context));
			params.put("imsi", ChannelUtils.getSimId(context));

			String channelId = ChannelManager.getInstance().getChannelId(context);
			params.put("pinfo", ChannelUtils.getPinfo(
					ChannelManager.getInstance().getProductId(context), channelId));
			int versionCode = ChannelManager.getInstance().getVersionCode(context);
			params.put("clientVer", String.valueOf(versionCode));
			String productId = ChannelManager.getInstance().getProductId(context);
			params.put("pid", productId);
			JSONObject deviceInfo = new JSONObject();
			deviceInfo.put("", ChannelUtils.getBrand());
			deviceInfo.put("", ChannelUtils.getModel());
			deviceInfo.put("", ChannelUtils.getScreenWidth(context));
			deviceInfo.put("", ChannelUtils.getScreenHeight(context));
			deviceInfo.put("", ChannelUtils.getOsVersion());
			params.put("", Codec.encode(deviceInfo.toString()));

			if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(channelId) || versionCode == 0) {
				Log.w("Channel_HTTP", "getConfig no init");
				return data;
			}

			String response = HttpClient.postWithHeaders(ApiUrls.deviceConfigUrl, params, null);
			ChannelLog.debug("Channel_HTTP", "result: " + response);
			data = parseResponse(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * send message log
	 */
	static String sendData(Context context, String data) {
		String returnData = null;
		try {
			String uid = ChannelManager.getInstance().getUserId(context);// uid
			if (TextUtils.isEmpty(uid)) {
				ChannelLog.warn("Channel_HTTP", "sendData uid null");
				return returnData;
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", uid);
			String productId = ChannelManager.getInstance().getProductId(context);
			int versionCode = ChannelManager.getInstance().getVersionCode(context);
			String channelId = ChannelManager.getInstance().getChannelId(context);
			if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(channelId) || versionCode == 0) {
				Log.w("Channel_HTTP", "sendData no init");
				return returnData;
			}

			params.put("pid", productId);
			params.put("", String.valueOf(versionCode));
			params.put("", channelId);
			params.put("", String.valueOf(1021));
			params.put("net", String.valueOf(ChannelUtils.getNetwork(context)));
			params.put("type", String.valueOf(1));// send data
													// to
													// stat
													// server
			String response = HttpClient.postAddress(ApiUrls.sendDataUrl, params, data.getBytes(), null);
			ChannelLog.debug("Channel_HTTP", "sendData result:" + response);
			returnData = parseResponse(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnData;
	}

	public static String sendAppsflyer(Context context) {
		ChannelLog.info("Channel_HTTP", "sendAppsflyer start .............");
		String data = null;
		try {
			StringBuilder code = new StringBuilder();
			Map<String, String> params = new HashMap<String, String>();
			// 检测GG、FB、Facebook、vending
			PackageManager packageManager = context.getPackageManager();
			List<PackageInfo> packages = packageManager
					.getInstalledPackages(PackageManager.GET_PERMISSIONS);
			String hags = "0";
			String hagp = "0";
			String hagf = "0";
			for (PackageInfo packageInfo : packages) {
				if (packageInfo.packageName.equals("com.google.android.gms")) {
					hags = "1";
				} else if (packageInfo.packageName.equals("com.android.vending")) {
					hagp = "1";
				} else if (packageInfo.packageName.equals("com.facebook.katana")) {
					hagf = "1";
				}
			}
			params.put("hags", hags);
			code.append("?hags=" + URLEncoder.encode(hags));
			params.put("hagp", hagp);
			code.append("&hagp=" + URLEncoder.encode(hagp));
			params.put("", hagf);
			code.append("" + URLEncoder.encode(hagf));
			// package
			String packName = context.getPackageName();
			if (!TextUtils.isEmpty(packName)) {
				params.put("pkg", packName);
				code.append("&pkg=" + URLEncoder.encode(packName));
			}
			// network
			String par1 = "";
			params.put("", par1);
			int par2 = ChannelUtils.getNetwork(context);
			params.put("", String.valueOf(par2));
			code.append("" + par2);
			String par3 = "";
			params.put("iso", par3);
			// language
			String par4 = Locale.getDefault().getLanguage();
			if (!TextUtils.isEmpty(par4)) {
				params.put("lang", par4);
				code.append("&lang=" + URLEncoder.encode(par4));
			}
			// productid
			String par5 = ChannelManager.getInstance().getProductId(context);
			boolean notEnoughParameters = false;
			if (!TextUtils.isEmpty(par5)) {
				params.put("pdtid", par5);
				code.append("&pdtid=" + URLEncoder.encode(par5));
			} else {
				notEnoughParameters = true;
				ChannelLog.info("Channel_HTTP", "pdtid notEnoughParameters");
			}
			// version int
			int par6 = ChannelManager.getInstance().getVersionCode(context);
			params.put("", String.valueOf(par6));
			code.append("" + par6);
			// uuId
			String par7 = ChannelManager.getInstance().getUserId(context);
			if (!TextUtils.isEmpty(par7)) {
				params.put("", par7);
				code.append("" + URLEncoder.encode(par7));
			} else {
				notEnoughParameters = true;
				ChannelLog.info("Channel_HTTP", "getUseId notEnoughParameters");
			}

			// ADId
			String par8 = ChannelUtils.getADWId(context);
			if (!TextUtils.isEmpty(par8)) {
				params.put("", par8);
				code.append("" + URLEncoder.encode(par8));
			} else {
				notEnoughParameters = true;
				ChannelLog.info("Channel_HTTP", "par1 notEnoughParameters");
			}

			String par9 = ChannelUtils.getSimId(context);
			if (!TextUtils.isEmpty(par9)) {
				params.put("", par9);
				code.append("" + URLEncoder.encode(par9));
			} else {
				notEnoughParameters = true;
				ChannelLog.info("Channel_HTTP", "par2 notEnoughParameters");
			}
			// br
			String par10 = ChannelUtils.getBrand();
			if (!TextUtils.isEmpty(par10)) {
				params.put("", par10);
				code.append("" + URLEncoder.encode(par10));
			}
			// md
			String par11 = ChannelUtils.getModel();
			if (!TextUtils.isEmpty(par11)) {
				params.put("", par11);
				code.append("" + URLEncoder.encode(par11));
			}
			// api
			String par12 = String.valueOf(ChannelUtils.getOsVersion());
			if (!TextUtils.isEmpty(par12)) {
				params.put("", par12);
				code.append("" + URLEncoder.encode(par12));
			}
			// rom
			String par13 = ChannelUtils.getOsVersionName();
			if (!TextUtils.isEmpty(par13)) {
				params.put("", par13);
				code.append("" + URLEncoder.encode(par13));
			}
			String par14 = "";
			params.put("", par14);
			// pid_sub
			String par15 = ChannelManager.getInstance().getPromotionSubc(context);
			if (!TextUtils.isEmpty(par15)) {
				params.put("", par15);
				code.append("" + URLEncoder.encode(par15));
			}
			// google put id
			String par16 = ChannelManager.getInstance().getAdvertisingId(context);
			String key = "gaid";
			if (!TextUtils.isEmpty(par16)) {
				params.put(key, par16);
				code.append("&gaid=" + URLEncoder.encode(par16));
			}
			// opt_out
			int opt_out = ChannelManager.getInstance().getOptOut(context);
			params.put("ladt", String.valueOf(opt_out));
			code.append("&ladt=" + URLEncoder.encode(String.valueOf(opt_out)));

			if (notEnoughParameters) {

				data = "notEnoughParameters";
			} else {

				String reffers_data = ChannelDatabase.getFileData(context, "reffer");
				int isNewUser = ChannelUtils.toInt(ChannelDatabase.getFileData(context, "is_new_user"));
				isNewUser = (isNewUser == 1) ? 1 : 0;

				if (TextUtils.isEmpty(reffers_data)) {
					// getPromotionId
					String promotionId = ChannelManager.getInstance().getPromotionId(context);
					if (!TextUtils.isEmpty(par15) && ChannelManager.getInstance().loadPromotionFlag(context)) {
						params.put("", par15);
						code.append("").append(URLEncoder.encode(par15));

						String afNonOrganicTranId = Codec.hash("",
								ChannelManager.getInstance().getUserId(context) + "" + par15);
						params.put("aq_tranid", afNonOrganicTranId);
						code.append("&aq_tranid=").append(URLEncoder.encode(afNonOrganicTranId));
					}

					if (isNewUser == 0) {
						params.put("pid", ChannelManager.getInstance().loadPromotionFlag(context)
								? (TextUtils.isEmpty(promotionId) ? "Promotion" : promotionId) : "Organic_up");
						code.append("&pid=").append(URLEncoder.encode(
								ChannelManager.getInstance().loadPromotionFlag(context)
										? (TextUtils.isEmpty(promotionId) ? "Promotion" : promotionId)
										: "Organic_up"));

						params.put("af_status", "Organic_up");
						code.append("&af_status=").append(URLEncoder.encode("Organic_up"));
					} else {
						params.put("pid", ChannelManager.getInstance().loadPromotionFlag(context)
								? (TextUtils.isEmpty(promotionId) ? "Promotion" : promotionId) : "Organic");
						code.append("&pid=").append(URLEncoder.encode(
								ChannelManager.getInstance().loadPromotionFlag(context)
										? (TextUtils.isEmpty(promotionId) ? "Promotion" : promotionId)
										: "Organic"));

						params.put("af_status", ChannelManager.getInstance().loadPromotionFlag(context) ? "Non-organic" : "Organic");
						code.append("&af_status=").append(URLEncoder.encode(
								ChannelManager.getInstance().loadPromotionFlag(context) ? "Non-organic" : "Organic"));
					}
				} else {
					String[] referrers = URLDecoder.decode(reffers_data).split("&");
					boolean has_pid = false;

					boolean googlePlaySource = false;
					boolean organicMedium = false;
					for (String rfr : referrers) {
						String[] datas = rfr.split("=");
						if (datas.length == 2) {
							key = datas[0];
							String value = datas[1];

							if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
								if (key.trim().equals("pid".trim())) {
									has_pid = true;
								} else if (key.trim().equals("aq_tranid".trim())) {
									value = Codec.hash(value, ChannelManager.getInstance().getUserId(context) + "");
								} else if ("utm_source".equals(key.trim())) {
									googlePlaySource = ChannelManager.isGooglePlaySource(value);
								} else if ("utm_medium".equals(key.trim())) {
									organicMedium = ChannelManager.isOrganicMedium(value);
								}

								params.put(key, value);
								code.append("&").append(key).append("=").append(URLEncoder.encode(value));
							}

							ChannelLog.info("Channel_HTTP", "sendAppsflyer referrers key:" + key + "=" + value);
						}
					}

					// pid
					if (!has_pid) {
						params.put("pid", "unkown");
					}

					String os = "unkown";
					if (isNewUser == 0) {
						if (googlePlaySource && organicMedium) {
							os = "Organic_up";
							params.put("pid", os);
						}

						params.put("af_status", "Organic_up");
						code.append("&af_status=").append(URLEncoder.encode("Organic_up"));
					} else {

						if (googlePlaySource && organicMedium) {
							os = "Organic";
							params.put("pid", os);
						} else {
							os = "unkown";
						}

						params.put("af_status", googlePlaySource && organicMedium ? "Organic" : "Non-organic");
						code.append("&af_status=").append(URLEncoder.encode(
								googlePlaySource && organicMedium ? "Organic" : "Non-organic"));
					}

					code.append("&pid=").append(URLEncoder.encode(os));
				}

				ChannelDatabase.saveFileData(context, "pid_c", URLEncoder
						.encode(URLDecoder.decode(params.get("pid")) + "," + (TextUtils.isEmpty(params.get("")) ? ""
								: URLDecoder.decode(params.get(""))) + ","
								+ (TextUtils.isEmpty(params.get("clickid")) ? ""
										: URLDecoder.decode(params.get("clickid")))));

				String url = "https://stat.install-tracker.example/install";
				ChannelLog.info("Channel_HTTP", "sendAppsflyer url:" + url + code);
				HttpResponse response = HttpClient.get(url, params, null);
				ChannelLog.info("Channel_HTTP",
						"sendAppsflyer resp code:" + response.getStatusLine().getStatusCode());
				if (response.getStatusLine().getStatusCode() != 200) {
					data = "false";
				} else {
					data = "ok";
					ChannelDatabase.saveFileData(context, "is_new_user", "0");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
}
