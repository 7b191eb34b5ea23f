/*
 * Keeps the channel SDK's identity, promotion and event settings in one lazily created instance,
 * mirroring each value in a field and in ChannelDatabase's key/value store. Getters reread the
 * store and fall back to the cached field when the stored value is empty. Events are kept only
 * when the "sql_keys" config that init requests holds an enabled entry for their id. Accepted
 * events are then inserted with a corrected timestamp and a Codec-encrypted label. Work done
 * elsewhere (key config, user id, account login, promotion follow-up) is started through
 * ContentResolver.call on the FileDataTable URI, and promotion status comes from the install
 * referrer or a stored flag.
 */
package com.calsario.channel;

import android.content.Context;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelManager {
    /**
     * Created by the first getInstance call and reused afterward.
     */
    private static ChannelManager instance;

    /**
     * Holds -2 until setOptOut or getOptOut assigns it.
     */
    private int optOut = -2;
    private String checkinKey;
    private String advertisingId;
    private String promotionSubc;
    private String promotionId;
    /**
     * Refreshed from the stored "is_promotion_package" value whenever loadPromotionFlag runs.
     */
    private boolean promotionPackage = false;
    private String productId;
    private String channelId;
    /**
     * Starts at 0 in each new instance, so setVersionCode writes any non-zero version on the first
     * init of a process, while version 0 is never written.
     */
    private int versionCode;
    private String userId;

    /**
     * 初始化渠道统计SDK
     *
     * @param ctx
     *            上下文环境
     * @param productId
     *            产品ID
     * @param channelId
     *            渠道ID
     * @param versionCode
     *            版本号
     */
    public void init(final Context ctx, String productId,String channelId,
                     final int versionCode) {
        ChannelLog.verbose("Channel_ChannelS", "init.....");

        // productId and channelId must not be null, because their setters call equals on the
        // argument.
        setProductId(ctx, productId);
        setChannelId(ctx,channelId);

        setVersionCode(ctx, versionCode);

        // The key config is requested on every init. A user ID is requested from the provider only
        // when none is stored, after the key config, so its broadcast comes once the keys are stored.
        ctx.getContentResolver().call(ChannelUtils.getTableUri(ctx,"FileDataTable"),"call_get_key_config",null,null);
        if (TextUtils.isEmpty(ChannelDatabase.getFileData(ctx, "userId"))) {
            ctx.getContentResolver().call(ChannelUtils.getTableUri(ctx,"FileDataTable"),"call_user_id",null,null);
        }
    }

    /**
     * 设置推广信息
     *
     * @param ctx
     *            上下文环境
     * @param isPromotion
     *            是否是促销包
     * @param promotionId
     *            促销标识
     * @param promotionSubc
     *            子渠道
     */
    public void setPromotion(Context ctx, boolean isPromotion,
                             String promotionId, String promotionSubc) {
        // The ids are saved before applyPromotion, so a D1 label built there through
        // getPromotionId carries the new promotion id.
        setPromotionId(ctx, promotionId);
        setPromotionSubc(ctx, promotionSubc);
        applyPromotion(ctx, isPromotion);
    }

    /**
     * 设置Checkin Key
     *
     * @param ctx
     *            上下文环境
     * @param key
     *            密钥
     */
    public void setCheckinKey(final Context ctx, String key) {
        // getCheckinKey prefers this stored copy over the field whenever the stored value is
        // non-empty.
        this.checkinKey = key;
        ChannelDatabase.saveFileData(ctx, "checkin_key", key);
    }

    /**
     * 设置debug标识
     *
     * @param enabled
     *            调试标识
     */
    public void setDebug(boolean enabled) {
        // Writes the static ChannelConfig.debug field, so the setting applies across the process,
        // not to this instance alone.
        ChannelConfig.debug = enabled;
    }

    /**
     * 保存用户ID
     */
    void setUserId(Context ctx, String userId) {
        // getUserId reads this field first and consults the store only while the field is empty.
        this.userId = userId;
        ChannelDatabase.saveFileData(ctx, "userId", userId);
    }

    /**
     * 保存版本号
     *
     * @param ctx
     *            上下文环境
     * @param versionCode
     *            版本号
     */
    private void setVersionCode(Context ctx, int versionCode) {
        // Compares against the cached field, not the stored value; e.g. cached 0 and argument 12
        // stores "12", while a repeated 12 writes nothing.
        if (versionCode != this.versionCode) {
            this.versionCode = versionCode;
            ChannelDatabase.saveFileData(ctx, "version_code",
                    versionCode + "");
        }
    }

    /**
     * 获取版本号
     *
     * @param ctx
     *            上下文环境
     * @return version
     */
    public int getVersionCode(Context ctx) {
        String ver = ChannelDatabase.getFileData(ctx, "version_code");
        // A non-empty stored value replaces the cached one; otherwise the field, 0 by default, is
        // returned.
        if (!TextUtils.isEmpty(ver)) {
            versionCode = ChannelUtils.parseInt(ver);
        }
        return versionCode;
    }

    /**
     * 保存产品ID
     *
     * @param ctx
     *            上下文环境
     * @param productId
     *            产品ID
     */
    private void setProductId(Context ctx, String productId) {
        if (!productId.equals(this.productId)) {
            this.productId = productId;
            // The same key is read in getProductId, so both spellings must stay identical.
            ChannelDatabase.saveFileData(ctx, "prodouctId",
                    productId);
        }
    }

    /**
     * 获取产品ID
     *
     * @param ctx
     *            上下文环境
     */
    public String getProductId(Context ctx) {
        String productId = ChannelDatabase.getFileData(ctx, "prodouctId");
        if (!TextUtils.isEmpty(productId)) {
            this.productId = productId;
        }
        return this.productId;
    }

    /**
     * 设置渠道ID
     *
     * @param ctx
     *            上下文环境
     * @param channelId
     *            渠道ID
     */
    private void setChannelId(Context ctx, String channelId) {
        // A repeated value is skipped without touching the store.
        if (!channelId.equals(this.channelId)) {
            this.channelId = channelId;
            ChannelDatabase.saveFileData(ctx, "channelId",
                    channelId);
        }
    }

    /**
     * 游客登录
     */
    public void guestLogin(Context ctx, String gameKey) {
        // Guest accounts use type "0" and blank the open id and token, so values from an earlier
        // login are replaced.
        ChannelDatabase.saveFileData(ctx, "sql_key_account_game_key", gameKey);
        ChannelDatabase.saveFileData(ctx, "sql_key_account_type", "0");
        ChannelDatabase.saveFileData(ctx, "sql_key_account_open_id", "");
        ChannelDatabase.saveFileData(ctx, "sql_key_account_open_token", "");
        // Made only after all four account fields are saved.
        ctx.getContentResolver().call(ChannelUtils.getTableUri(ctx,"FileDataTable"),"call_account_login",null,null);
    }

    /**
     * Facebook登录
     */
    public void facebookLogin(Context ctx, String gameKey, String openId, String openToken) {
        // This login stores type "2" together with the given open id and token.
        ChannelDatabase.saveFileData(ctx, "sql_key_account_game_key", gameKey);
        ChannelDatabase.saveFileData(ctx, "sql_key_account_open_id", openId);
        ChannelDatabase.saveFileData(ctx, "sql_key_account_type", "2");
        ChannelDatabase.saveFileData(ctx, "sql_key_account_open_token", openToken);
        ctx.getContentResolver().call(ChannelUtils.getTableUri(ctx,"FileDataTable"),"call_account_login",null,null);
    }

    /**
     * 获取渠道ID
     *
     * @param ctx
     *            上下文环境
     */
    String getChannelId(Context ctx) {
        String channelId = ChannelDatabase.getFileData(ctx, "channelId");
        if (!TextUtils.isEmpty(channelId)) {
            this.channelId = channelId;
        }
        return this.channelId;
    }

    // ================= 单例模式 ===========================

    public static ChannelManager getInstance() {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    // 统计事件 ==================================================

    /**
     * 统计事件
     *
     */
    public void onCountEvent(Context context, String eventId) {
        // Stores ChannelUtils.getCountValue() under the event id itself as a file-data key rather
        // than as an event row; empty ids are ignored.
        ChannelLog.debug("Channel_ChannelS", "onCountEvent:" + eventId);
        if (!TextUtils.isEmpty(eventId)) {
            ChannelDatabase.saveFileData(context, eventId, ChannelUtils.getCountValue());
        }
    }

    /**
     * 统计事件
     *
     */
    public boolean onEvent(Context context, String eventId) {
        // Events are stored as type 3 without a label, type 4 with a label, and type 5 for
        // parameter maps. The answer is whether the event was kept.
        return recordEvent(context, eventId, "", 3);
    }

    /**
     * 记录统计事件
     */
    public void onEvent(Context context, String eventId, String eventLabel) {
        // The answer from recordEvent is dropped here.
        recordEvent(context, eventId, eventLabel, 4);
    }

    /**
     * DEBUG方法
     *
     * @param encrypted
     */
    public void deencryptByte(String encrypted) {
        // Only logs the decrypted text; nothing is returned or stored.
        String value = Codec.decrypt(encrypted);
        ChannelLog.debug("Channel_ChannelS", "deencryptByte:" + value);
    }

    private boolean recordEvent(Context ctx, String eventId, String eventLabel,
                             int eventType) {
        ChannelLog.debug("Channel_ChannelS", "onEvent:" + eventId + "," + eventLabel + ","
                + eventType);
        // An empty or null id returns false without reading or writing the store.
        if (!TextUtils.isEmpty(eventId)) {
            try {
                int events_count = ChannelDatabase.countEvents(ctx);

                // At 12000 or more rows, clearTypedEvents runs before this insert; e.g. a count of
                // 12000 clears first, while 11999 inserts directly.
                if (events_count >= 12000) {
                    ChannelDatabase.clearTypedEvents(ctx);
                }

                String key = ChannelDatabase.getFileData(ctx, "sql_keys");
                // An id missing from the parsed config yields a null entry, which is passed on to
                // isEventEnabled.
                Map<String, String> events = ChannelUtils.parseKeys(key);

                key = events.get(eventId);
                if (ChannelUtils.isEventEnabled(key)) {
                    long eventValue = ChannelUtils.getEventValue(key);
                    int rule = ChannelUtils.getEventRule(key);
                    // The stored time is the device clock plus the correction from
                    // getCorrectionTime.
                    long correctionTime = ChannelUtils.getCorrectionTime(ctx);
                    // Empty labels are stored as "" unencrypted; others go through Codec.encrypt.
                    ChannelDatabase.insertEvent(ctx, (System.currentTimeMillis() + correctionTime),
                            eventId,
                            TextUtils.isEmpty(eventLabel) ? "" : Codec
                                    .encrypt(eventLabel), eventValue, eventType, rule);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 记录map 事件
     */
    public void onEvent(Context ctx, String eventId, Map<String, String> param) {
        // Wraps the single map in a one-element list so it takes the list path and is stored as
        // type 5.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        list.add(param);
        onEvent(ctx, eventId, list);
    }

    /**
     * 记录统计事件 eventType = 5
     */
    public void onEvent(Context ctx, String eventId,
                        List<Map<String, String>> param) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        // This call sits outside the try block, so an exception from it reaches the caller.
        long correctionTime = ChannelUtils.getCorrectionTime(ctx);
        long currentTime = System.currentTimeMillis();
        try {
            int events_count = ChannelDatabase.countEvents(ctx);

            long dateCurrent = (currentTime + correctionTime);
            if (events_count >= 12000) {
                ChannelDatabase.clearTypedEvents(ctx);
            }

            String key = ChannelDatabase.getFileData(ctx, "sql_keys");
            int type = 5;
            Map<String, String> events = ChannelUtils.parseKeys(key);
            key = events.get(eventId);

            // Unlike recordEvent, value and rule are read before the enabled check; an exception
            // from either is caught below.
            long eventValue = ChannelUtils.getEventValue(key);
            int rule = ChannelUtils.getEventRule(key);
            if (ChannelUtils.isEventEnabled(key)) {
                // The whole list is turned into one JSON label and encrypted unless empty.
                String eventLabel = ChannelUtils.listToJson(param);
                ChannelLog.debug("Channel_ChannelS", "onEvent:" + eventId + "," + eventLabel
                        + "," + type);
                ChannelDatabase.insertEvent(ctx, dateCurrent, eventId,
                        TextUtils.isEmpty(eventLabel) ? "" : Codec
                                .encrypt(eventLabel), eventValue, type, rule);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 保存扩展信息
     *
     */
    public void setExtra(Context ctx, Map<String, String> map) {
        // Replaces the whole stored extra map with this one's JSON.
        ChannelDatabase.saveFileData(ctx, "ext_key",
                ChannelUtils.mapToJson(map));
    }

    // 获取信息 ================================================

    /**
     * 获取用户ID，本地没有时请求生成
     */
    public String getUserId(Context ctx) {
        // The field takes priority; the store is read only when the field is empty.
        if (TextUtils.isEmpty(userId)) {
            userId = ChannelDatabase.getFileData(ctx, "userId");
        }

        if (TextUtils.isEmpty(userId)) {
            // Only asks the provider for an id; the empty value is returned at once.
            ctx.getContentResolver().call(ChannelUtils.getTableUri(ctx,"FileDataTable"),"call_user_id",null,null);
        }
        return userId;
    }

    /**
     * 获取SDK的版本号
     */
    public int getSDKVersion() {
        // Fixed SDK version number.
        return 1021;
    }

    /**
     * 获取Checkin Key
     */
    String getCheckinKey(Context ctx) {
        // Stored value wins when non-empty; otherwise the last cached key is returned.
        String result = ChannelDatabase.getFileData(ctx, "checkin_key");
        if (!TextUtils.isEmpty(result)) {
            checkinKey = result;
        }
        return checkinKey;
    }

    /**
     * 保存广告ID
     */
    void setAdvertisingId(Context ctx, String advertisingId) {
        this.advertisingId = advertisingId;
        ChannelDatabase.saveFileData(ctx, "advertising_id", advertisingId);
    }

    /**
     * 获取广告ID
     */
    public String getAdvertisingId(Context ctx) {
        String result = ChannelDatabase.getFileData(ctx, "advertising_id");
        if (!TextUtils.isEmpty(result)) {
            advertisingId = result;
        }
        return advertisingId;
    }

    void setOptOut(Context ctx, int optOut) {
        this.optOut = optOut;
        // Saved as a decimal string, which getOptOut parses back.
        ChannelDatabase.saveFileData(ctx, "optoutenabled", optOut + "");
    }

    int getOptOut(Context ctx) {
        // Unlike the other getters, there is no fallback: the parsed stored value always
        // overwrites the field, even when nothing is stored.
        optOut = ChannelUtils.parseInt(ChannelDatabase.getFileData(ctx,
                "optoutenabled"));
        return optOut;
    }

    // 用于推广的内容==================================================================

    /**
     * 设置子渠道
     */
    private void setPromotionSubc(Context ctx, String promotionSubc) {
        this.promotionSubc = promotionSubc;
        ChannelDatabase.saveFileData(ctx, "promotion_channel", promotionSubc);
    }

    /**
     * 获取子渠道
     */
    public String getPromotionSubc(Context ctx) {
        String result = ChannelDatabase.getFileData(ctx,
                "promotion_channel");
        if (!TextUtils.isEmpty(result)) {
            promotionSubc = result;
        }
        return promotionSubc;
    }

    /**
     * 设置促销ID
     */
    private void setPromotionId(Context ctx, String promotionId) {
        this.promotionId = promotionId;
        ChannelDatabase.saveFileData(ctx, "promotion_id", promotionId);
    }

    /**
     * 获取促销ID
     */
    public String getPromotionId(Context ctx) {
        String result = ChannelDatabase.getFileData(ctx, "promotion_id");
        if (!TextUtils.isEmpty(result)) {
            promotionId = result;
        }
        return promotionId;
    }

    /**
     * 保存是否是推广包
     */
    private void applyPromotion(Context ctx, boolean isPromotion) {
        if (loadPromotionFlag(ctx) && !isPromotion) {
            String pid = getPid(ctx);
            // The second comma-separated field of the pid is the org part; e.g. "a,b" gives "b",
            // while "unknow" or a single field gives "", so the label becomes "<promotionId>_".
            String[] pidArray = pid.split(",");
            String org = "";
            if (pidArray.length >= 2) {
                org = pidArray[1];
            }
            onEvent(ctx, "D1", getPromotionId(ctx) + "_" + org);
        }

        // Saved as "1" or "0", which loadPromotionFlag reads back by comparing the parsed value
        // with 1.
        this.promotionPackage = isPromotion;
        ChannelDatabase.saveFileData(ctx, "is_promotion_package",
                promotionPackage ? "1" : "0");

        // The provider call is made only when the new flag is true.
        if (promotionPackage) {
            ctx.getContentResolver().call(ChannelUtils.getTableUri(ctx,"FileDataTable"),"call_appsflyer",null,null);
        }
    }

    /**
     * 读取本地保存的推广包标识
     */
    boolean loadPromotionFlag(Context ctx) {
        // Any stored value that does not parse to 1, including an empty one, counts as false.
        promotionPackage = ChannelUtils.parseInt(ChannelDatabase.getFileData(ctx,
                "is_promotion_package")) == 1;
        return promotionPackage;
    }

    /**
     * 根据安装来源判断是否为推广包
     */
    static boolean isPromotionReferrer(Context ctx) {
        boolean isPromotion = false;

        String referrer = ChannelDatabase.getFileData(ctx, "reffer");
        boolean isPromotionSource = false;
        boolean isPromotionMedium = false;

        if (!TextUtils.isEmpty(referrer)) {
            // Decoded once, then split on "&" and "="; pairs without exactly two parts, such as
            // "a=b=c", are skipped, and keys are trimmed while values are not.
            String decoded = URLDecoder.decode(referrer);
            String[] referrerParams = decoded.split("&");
            for (String param : referrerParams) {
                String[] paramsArray = param.split("=");
                if (paramsArray.length == 2) {
                    String key = paramsArray[0];
                    String value = paramsArray[1];
                    if (!(TextUtils.isEmpty(key) || TextUtils.isEmpty(value))) {
                        if ("utm_source".equals(key.trim())) {
                            // A repeated key overwrites the earlier result, so the last occurrence
                            // decides.
                            isPromotionSource = isGooglePlaySource(value);
                        } else if ("utm_medium".equals(key.trim())) {
                            isPromotionMedium = isOrganicMedium(value);
                        }
                    }
                }
            }
            // Any non-empty referrer counts as promotion unless both source and medium matched;
            // e.g. "utm_source=google-play&utm_medium=organic" gives false, but
            // "utm_source=google-play" alone gives true because the medium never matched.
            isPromotion = !isPromotionSource || !isPromotionMedium;
        }

        return isPromotion;
    }

    public boolean isPromotionPackage(Context ctx) {
        // The stored flag is read, and the field refreshed, only when the referrer does not
        // already mark a promotion.
        if (isPromotionReferrer(ctx)) {
            return true;
        } else {
            return loadPromotionFlag(ctx);
        }
    }

    /**
     * Exact, case-sensitive comparison against three values.
     */
    static boolean isGooglePlaySource(String source) {
        return source.equals("google-play") || source.equals("(not set)")
                || source.equals("(not+set)");
    }

    static boolean isOrganicMedium(String medium) {
        return medium.equals("organic") || medium.equals("(not set)")
                || medium.equals("(not+set)");
    }

    String getPid(Context ctx) {
        // Stays "unknow" when nothing is stored or decoding throws.
        String result = "unknow";
        try {
            String storedPid = ChannelDatabase.getFileData(ctx, "pid_c");
            if (!TextUtils.isEmpty(storedPid)) {
                result = URLDecoder.decode(storedPid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void loadAssetConfig(Context ctx) {
        String content = ChannelUtils.loadFromAssetsFile("hola.conf",ctx.getResources());
        // A missing or empty asset file leaves all settings untouched.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(content);
            // "pinfo" holds a JSON object as a string, so it is parsed a second time.
            String info = json.optString("pinfo");
            if (!TextUtils.isEmpty(info)) {
                json = new JSONObject(info);
                String productId = json.optString("productId");
                if (!TextUtils.isEmpty(productId)) {
                    setProductId(ctx, productId);
                }
                String channelId = json.optString("channelId");
                if (!TextUtils.isEmpty(channelId)) {
                    setChannelId(ctx, channelId);
                }
                // optBoolean gives false when the key is absent, so any pinfo block runs
                // applyPromotion, and one without "isPromotion" clears the stored flag and may log
                // D1.
                boolean isPromotion = json.optBoolean("isPromotion");
                // Runs before the promotion key is saved, so a D1 label here uses the previously
                // stored promotion id.
                applyPromotion(ctx, isPromotion);

                String promotionKey = json.optString("promotionKey");
                if (!TextUtils.isEmpty(promotionKey)) {
                    setPromotionId(ctx, promotionKey);
                }

                String promotionSubC = json.optString("promotionSubC");
                if (!TextUtils.isEmpty(promotionSubC)) {
                    setPromotionSubc(ctx, promotionSubC);
                }
            }
        } catch (JSONException e) {
            // A parse error stops the remaining steps, but settings already saved stay in place.
            e.printStackTrace();
        }
    }

}
