/*
 * Builds request parameters from device, package and ChannelManager state and posts them to remote
 * endpoints for sign-in, game binding, product and device configuration, log upload and install
 * attribution. Each request method catches every exception and reports failure through its return
 * value instead of throwing. Most of them pass the raw body through parseResponse, which turns
 * empty, HTML or "null" bodies into null. The configuration and upload methods read product id,
 * channel id and version code from ChannelManager and skip the network call when any of them is
 * missing. The attribution method builds a parameter map and a matching query string, classifies
 * the install from a stored referrer or a promotion flag, and records the outcome in
 * ChannelDatabase files.
 */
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

	/**
	 * Posts the sign-in fields together with device identifiers and the package name, then returns
	 * the parsed body. A bad body (empty, HTML or "null") gives null, and any exception gives "",
	 * so callers can tell a failed call from an unusable answer.
	 */
	static String signIn(Context context, String type, String account, String mobile, String openId,
			String token, String playerId) {

		String data = "";

		try {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", type);
			params.put("", ChannelUtils.getAndroidId(context));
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

	/**
	 * The body counts as absent when it is null or empty, starts with "<html>" or "<!DOCTYPE", or
	 * is exactly "null". For example, an HTML error page becomes null, while "{}" is returned
	 * unchanged.
	 */
	private static String parseResponse(String data) {
		if (data == null || TextUtils.isEmpty(data) || data.startsWith("<html>")
				|| data.startsWith("<!DOCTYPE") || "null".equals(data)) {
			data = null;
		}
		return data;
	}

	/**
	 * Uses the same result contract as signIn, but sends no device identifiers and needs no
	 * Context.
	 */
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

			// The map is filled before this check, so the ChannelManager lookups always run, and
			// any exception from them ends in "" rather than null. A version code of 0 counts as
			// not initialized, the same as an empty id.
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
		// The catch block leaves data as null, so unlike getConfig this method returns null for
		// every kind of failure.
		String data = null;
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("deviceId", ChannelUtils.getAndroidId(context));
			params.put("imsi", ChannelUtils.getSimId(context));

			String channelId = ChannelManager.getInstance().getChannelId(context);
			params.put("pinfo", ChannelUtils.getPinfo(
					ChannelManager.getInstance().getProductId(context), channelId));
			int versionCode = ChannelManager.getInstance().getVersionCode(context);
			params.put("clientVer", String.valueOf(versionCode));
			String productId = ChannelManager.getInstance().getProductId(context);
			params.put("pid", productId);
			// The device details are packed into a single JSON object and sent as one
			// Codec-encoded parameter instead of separate fields.
			JSONObject deviceInfo = new JSONObject();
			deviceInfo.put("", ChannelUtils.getBrand());
			deviceInfo.put("", ChannelUtils.getModel());
			deviceInfo.put("", ChannelUtils.getScreenWidth(context));
			deviceInfo.put("", ChannelUtils.getScreenHeight(context));
			deviceInfo.put("", ChannelUtils.getOsVersion());
			params.put("", Codec.encode(deviceInfo.toString()));

			// This is the same initialization check as getConfig. It runs only after every device
			// value has been collected.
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
		// Null is returned when the user id is missing, when initialization is incomplete, or when
		// anything throws, because the catch block does not reassign the value.
		String returnData = null;
		try {
			String uid = ChannelManager.getInstance().getUserId(context);// uid
			// A user id is required first; without it no other value is read and no request is
			// made.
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

	/**
	 * Returns "notEnoughParameters" when the product id, user id, Android id or SIM id is empty.
	 * It returns "false" for any HTTP status other than 200, "ok" for 200, and null if anything
	 * throws.
	 */
	public static String sendAppsflyer(Context context) {
		ChannelLog.info("Channel_HTTP", "sendAppsflyer start .............");
		String data = null;
		try {
			StringBuilder query = new StringBuilder();
			Map<String, String> params = new HashMap<String, String>();
			// 检测GG、FB、Facebook、vending
			PackageManager packageManager = context.getPackageManager();
			List<PackageInfo> packages = packageManager
					.getInstalledPackages(PackageManager.GET_PERMISSIONS);
			String hags = "0";
			String hagp = "0";
			String hagf = "0";
			// Each flag becomes "1" only when its exact package name appears among the installed
			// packages, and stays "0" otherwise.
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
			// The query string is used only in the log line before the request. The request itself
			// is built by HttpClient.get from params, so every field must be added to params to be
			// sent.
			query.append("?hags=" + URLEncoder.encode(hags));
			params.put("hagp", hagp);
			query.append("&hagp=" + URLEncoder.encode(hagp));
			params.put("", hagf);
			query.append("" + URLEncoder.encode(hagf));
			// package
			String packName = context.getPackageName();
			if (!TextUtils.isEmpty(packName)) {
				params.put("pkg", packName);
				query.append("&pkg=" + URLEncoder.encode(packName));
			}
			// network
			String par1 = "";
			params.put("", par1);
			int network = ChannelUtils.getNetwork(context);
			params.put("", String.valueOf(network));
			query.append("" + network);
			String par3 = "";
			params.put("iso", par3);
			// language
			String language = Locale.getDefault().getLanguage();
			if (!TextUtils.isEmpty(language)) {
				params.put("lang", language);
				query.append("&lang=" + URLEncoder.encode(language));
			}
			// productid
			String productId = ChannelManager.getInstance().getProductId(context);
			// A missing required value only sets this flag. The later fields are still collected,
			// and the request is skipped only after everything has been gathered.
			boolean notEnoughParameters = false;
			if (!TextUtils.isEmpty(productId)) {
				params.put("pdtid", productId);
				query.append("&pdtid=" + URLEncoder.encode(productId));
			} else {
				notEnoughParameters = true;
				ChannelLog.info("Channel_HTTP", "pdtid notEnoughParameters");
			}
			// version int
			int versionCode = ChannelManager.getInstance().getVersionCode(context);
			params.put("", String.valueOf(versionCode));
			query.append("" + versionCode);
			// uuId
			String userId = ChannelManager.getInstance().getUserId(context);
			if (!TextUtils.isEmpty(userId)) {
				params.put("", userId);
				query.append("" + URLEncoder.encode(userId));
			} else {
				notEnoughParameters = true;
				ChannelLog.info("Channel_HTTP", "getUseId notEnoughParameters");
			}

			// ADId
			String androidId = ChannelUtils.getAndroidId(context);
			if (!TextUtils.isEmpty(androidId)) {
				params.put("", androidId);
				query.append("" + URLEncoder.encode(androidId));
			} else {
				notEnoughParameters = true;
				ChannelLog.info("Channel_HTTP", "par1 notEnoughParameters");
			}

			String simId = ChannelUtils.getSimId(context);
			if (!TextUtils.isEmpty(simId)) {
				params.put("", simId);
				query.append("" + URLEncoder.encode(simId));
			} else {
				notEnoughParameters = true;
				ChannelLog.info("Channel_HTTP", "par2 notEnoughParameters");
			}
			// br
			String brand = ChannelUtils.getBrand();
			if (!TextUtils.isEmpty(brand)) {
				params.put("", brand);
				query.append("" + URLEncoder.encode(brand));
			}
			// md
			String model = ChannelUtils.getModel();
			if (!TextUtils.isEmpty(model)) {
				params.put("", model);
				query.append("" + URLEncoder.encode(model));
			}
			// api
			String osVersion = String.valueOf(ChannelUtils.getOsVersion());
			if (!TextUtils.isEmpty(osVersion)) {
				params.put("", osVersion);
				query.append("" + URLEncoder.encode(osVersion));
			}
			// rom
			String osVersionName = ChannelUtils.getOsVersionName();
			if (!TextUtils.isEmpty(osVersionName)) {
				params.put("", osVersionName);
				query.append("" + URLEncoder.encode(osVersionName));
			}
			String par14 = "";
			params.put("", par14);
			// pid_sub
			String promotionSubc = ChannelManager.getInstance().getPromotionSubc(context);
			if (!TextUtils.isEmpty(promotionSubc)) {
				params.put("", promotionSubc);
				query.append("" + URLEncoder.encode(promotionSubc));
			}
			// google put id
			String advertisingId = ChannelManager.getInstance().getAdvertisingId(context);
			// The variable key is reused as the loop variable when parsing the referrer.
			String key = "gaid";
			if (!TextUtils.isEmpty(advertisingId)) {
				params.put(key, advertisingId);
				query.append("&gaid=" + URLEncoder.encode(advertisingId));
			}
			// opt_out
			int optOut = ChannelManager.getInstance().getOptOut(context);
			params.put("ladt", String.valueOf(optOut));
			query.append("&ladt=" + URLEncoder.encode(String.valueOf(optOut)));

			if (notEnoughParameters) {

				data = "notEnoughParameters";
			} else {

				String referrer = ChannelDatabase.getFileData(context, "reffer");
				int isNewUser = ChannelUtils.parseInt(ChannelDatabase.getFileData(context, "is_new_user"));
				// Only a parsed value of exactly 1 marks a new user; any other result is treated
				// as 0.
				isNewUser = (isNewUser == 1) ? 1 : 0;

				// With no stored referrer, the classification comes from the promotion flag and
				// promotion id instead.
				if (TextUtils.isEmpty(referrer)) {
					// getPromotionId
					String promotionId = ChannelManager.getInstance().getPromotionId(context);
					if (!TextUtils.isEmpty(promotionSubc) && ChannelManager.getInstance().loadPromotionFlag(context)) {
						params.put("", promotionSubc);
						query.append("").append(URLEncoder.encode(promotionSubc));

						// The transaction id is a Codec hash of the user id followed by the
						// promotion sub-channel.
						String afNonOrganicTranId = Codec.hash("",
								ChannelManager.getInstance().getUserId(context) + "" + promotionSubc);
						params.put("aq_tranid", afNonOrganicTranId);
						query.append("&aq_tranid=").append(URLEncoder.encode(afNonOrganicTranId));
					}

					// For an existing user, af_status is always "Organic_up", and pid depends on
					// the flag. For example, with the flag on and an empty promotion id, pid is
					// "Promotion"; with the flag off, pid is "Organic_up".
					if (isNewUser == 0) {
						params.put("pid", ChannelManager.getInstance().loadPromotionFlag(context)
								? (TextUtils.isEmpty(promotionId) ? "Promotion" : promotionId) : "Organic_up");
						query.append("&pid=").append(URLEncoder.encode(
								ChannelManager.getInstance().loadPromotionFlag(context)
										? (TextUtils.isEmpty(promotionId) ? "Promotion" : promotionId)
										: "Organic_up"));

						params.put("af_status", "Organic_up");
						query.append("&af_status=").append(URLEncoder.encode("Organic_up"));
					} else {
						// For a new user with the flag on and promotion id "abc", pid is "abc" and
						// af_status is "Non-organic". With the flag off, both are "Organic".
						params.put("pid", ChannelManager.getInstance().loadPromotionFlag(context)
								? (TextUtils.isEmpty(promotionId) ? "Promotion" : promotionId) : "Organic");
						query.append("&pid=").append(URLEncoder.encode(
								ChannelManager.getInstance().loadPromotionFlag(context)
										? (TextUtils.isEmpty(promotionId) ? "Promotion" : promotionId)
										: "Organic"));

						params.put("af_status", ChannelManager.getInstance().loadPromotionFlag(context) ? "Non-organic" : "Organic");
						query.append("&af_status=").append(URLEncoder.encode(
								ChannelManager.getInstance().loadPromotionFlag(context) ? "Non-organic" : "Organic"));
					}
				} else {
					// The referrer is URL-decoded once and then split on "&". A pair that does not
					// split into exactly two parts on "=", such as "a=b=c" or "a", is skipped.
					String[] referrers = URLDecoder.decode(referrer).split("&");
					boolean hasPid = false;

					boolean googlePlaySource = false;
					boolean organicMedium = false;
					for (String pair : referrers) {
						String[] fields = pair.split("=");
						if (fields.length == 2) {
							key = fields[0];
							String value = fields[1];

							if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
								// Every pair with a non-empty key and value is copied into params,
								// so a referrer pid is kept. An aq_tranid value is replaced by its
								// hash with the user id before it is copied.
								if (key.trim().equals("pid".trim())) {
									hasPid = true;
								} else if (key.trim().equals("aq_tranid".trim())) {
									value = Codec.hash(value, ChannelManager.getInstance().getUserId(context) + "");
								} else if ("utm_source".equals(key.trim())) {
									googlePlaySource = ChannelManager.isGooglePlaySource(value);
								} else if ("utm_medium".equals(key.trim())) {
									organicMedium = ChannelManager.isOrganicMedium(value);
								}

								params.put(key, value);
								query.append("&").append(key).append("=").append(URLEncoder.encode(value));
							}

							ChannelLog.info("Channel_HTTP", "sendAppsflyer referrers key:" + key + "=" + value);
						}
					}

					// pid
					if (!hasPid) {
						params.put("pid", "unkown");
					}

					String pid = "unkown";
					// For an existing user, pid is forced to "Organic_up" only when utm_source is
					// a Google Play source and utm_medium is organic. Otherwise the referrer's
					// pid, or "unkown", is kept. af_status is "Organic_up" in both cases.
					if (isNewUser == 0) {
						if (googlePlaySource && organicMedium) {
							pid = "Organic_up";
							params.put("pid", pid);
						}

						params.put("af_status", "Organic_up");
						query.append("&af_status=").append(URLEncoder.encode("Organic_up"));
					} else {

						if (googlePlaySource && organicMedium) {
							pid = "Organic";
							params.put("pid", pid);
						} else {
							pid = "unkown";
						}

						// For a new user, only a Google Play source combined with an organic
						// medium gives "Organic"; every other referrer is reported as
						// "Non-organic".
						params.put("af_status", googlePlaySource && organicMedium ? "Organic" : "Non-organic");
						query.append("&af_status=").append(URLEncoder.encode(
								googlePlaySource && organicMedium ? "Organic" : "Non-organic"));
					}

					query.append("&pid=").append(URLEncoder.encode(pid));
				}

				// Saves pid, the "" parameter and clickid, joined by commas with a missing value
				// written as empty, then URL-encodes the result. For example, pid "abc" with the
				// other two empty is stored as "abc%2C%2C".
				ChannelDatabase.saveFileData(context, "pid_c", URLEncoder
						.encode(URLDecoder.decode(params.get("pid")) + "," + (TextUtils.isEmpty(params.get("")) ? ""
								: URLDecoder.decode(params.get(""))) + ","
								+ (TextUtils.isEmpty(params.get("clickid")) ? ""
										: URLDecoder.decode(params.get("clickid")))));

				String url = "https://stat.install-tracker.example/install";
				ChannelLog.info("Channel_HTTP", "sendAppsflyer url:" + url + query);
				HttpResponse response = HttpClient.get(url, params, null);
				ChannelLog.info("Channel_HTTP",
						"sendAppsflyer resp code:" + response.getStatusLine().getStatusCode());
				// Only status 200 counts as success. On success is_new_user is set to "0", so
				// later calls take the existing-user branch.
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
