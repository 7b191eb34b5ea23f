package com.norbelor.multiaccount.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * Model, product, manufacturer and display are lowercased once when the class loads, so the checks
 * below compare against lowercase literals. Calls that use equalsIgnoreCase with a mixed-case
 * literal give the same result.
 */
public class DeviceUtils {

    /**
     * Holds the same value as Build.VERSION.SDK_INT. Some methods read this field and others read
     * Build directly.
     */
    public static final int ANDROID_SDK_VERSION = Build.VERSION.SDK_INT;

    private static final String product = Build.PRODUCT.toLowerCase();

    private static final String model = Build.MODEL.toLowerCase();

    private static final String manufacturer = Build.MANUFACTURER.toLowerCase();

    private static final String display = Build.DISPLAY.toLowerCase();

    public static boolean isMoto1030() {
        return manufacturer.equals("motorola") && model.contains("1030");
    }

    public static boolean isMoto1080() {
        return manufacturer.equals("motorola") && model.contains("1080");
    }

    public static boolean isKyocera6530() {
        return manufacturer.equals("kyocera") && model.contains("6530");
    }

    public static boolean isW2013() {
        return manufacturer.equals("samsung") && model.equals("sch-w2013");
    }

    public static boolean isMeizu() {
        return manufacturer.equals("meizu");
    }

    /**
     * Get if the device is Meizu M9 series
     *
     * M9 product info
     * product = meizu_m9
     * model = m9
     */
    public static boolean isMeizuM9() {
        // Both parts must match, so a device that has "m9" only in its model is rejected.
        return product.contains("meizu_m9") && model.contains("m9");
    }

    public static boolean isMeizuMX() {
        return product.contains("meizu_mx");
    }

    public static boolean isMeizuMX2() {
        return product.contains("meizu_mx2");
    }

    public static boolean isMeizuMX3() {
        return product.contains("meizu_mx3");
    }

    public static boolean isMeizuMX4() {
        return product.contains("meizu_mx4");
    }

    public static boolean isMeizuMX5() {
        // MX5 is recognised by a product that is exactly "mx5" on a Meizu, not by the "meizu_mx"
        // prefix the older MX checks use.
        return isMeizu() && product.equals("mx5");
    }

    public static boolean isMeizuMXs() {
        // The prefix covers MX through MX4, whose products start with "meizu_mx". MX5 is added
        // separately because its product lacks that prefix.
        return product.startsWith("meizu_mx") || isMeizuMX5();
    }

    public static boolean isHtcDevice() {
        // Matches on model text alone, with no manufacturer check. isHTC() applies the same rule.
        return model.contains("htc") || model.contains("desire");
    }

    public static boolean isLephoneDevice() {
        return product.contains("lephone");
    }

    public static boolean isZTEU880() {
        // Matches any ZTE model that contains "blade", not only one specific model number.
        return manufacturer.equals("zte") && model.contains("blade");
    }

    public static boolean isZTEUV880() {
        return manufacturer.equals("zte") && model.contains("zte-u v880");
    }
    
    public static boolean isZTEU985(){
        return manufacturer.equals("zte")&&model.contains("zte u985");

    }

    public static boolean isHTCHD2() {
        return manufacturer.equals("htc") && model.contains("hd2");
    }

    public static boolean isHTCOneX() {
        return manufacturer.equals("htc") && model.contains("htc one x");
    }
    
    public static boolean isHTCOne() {
        return manufacturer.equals("htc") && model.contains("htc 802w");
    }
    
    public static boolean isHTCX710S() {
        return manufacturer.equals("htc") && model.contains("velocity 4g x710s");
    }

    public static boolean isHTC609D() {
        return manufacturer.equals("htc") && model.contains("htc 609d");
    }

    public static boolean isHTC919D() {
        return manufacturer.equals("htc") && model.contains("htc 919d");
    }
    
    public static boolean isI9100() {
        return manufacturer.equals("samsung") && model.equals("gt-i9100");
    }

    public static boolean isMiOne() {
        return model.startsWith("mi-one");
    }

    public static boolean isMiTwo() {
        return model.startsWith("mi 2");
    }

    public static boolean isMiThree() {
        return model.startsWith("mi 3");
    }

    public static boolean isHongMi() {
        // Reads the raw Build.DEVICE, which is not lowercased, so the "HM" prefix must be
        // uppercase.
        return manufacturer.equals("xiaomi") && Build.DEVICE.startsWith("HM");
    }
    
    public static boolean isXiaomi() {
        return manufacturer.equals("xiaomi");
    }

    public static boolean isGtS5830() {
        return model.equalsIgnoreCase("gt-s5830");
    }

    public static boolean isGtS5830i() {
        return model.equalsIgnoreCase("gt-s5830i");
    }

    public static boolean isGTP1000() {
        return model.equalsIgnoreCase("gt-p1000");
    }

    public static boolean isMb525() {
        return model.startsWith("mb525");
    }

    public static boolean isMe525() {
        return model.startsWith("me525");
    }

    public static boolean isMb526() {
        return model.startsWith("mb526");
    }

    public static boolean isMe526() {
        return model.startsWith("me526");
    }

    public static boolean isMe860() {
        return model.startsWith("me860");
    }

    public static boolean isMe865() {
        return model.startsWith("me865");
    }

    public static boolean isXT882() {
        return model.startsWith("xt882");
    }

    public static boolean isYulong() {
        return manufacturer.equalsIgnoreCase("yulong");
    }

    public static boolean isZUK() {
        return manufacturer.equalsIgnoreCase("zuk");
    }

    public static boolean isKindleFire() {
        return model.contains("kindle fire");
    }

    public static boolean isLGP970() {
        return model.startsWith("lg-p970");
    }

    public static boolean isU8800() {
        return model.startsWith("u8800");
    }

    public static boolean isU9200() {
        return model.startsWith("u9200");
    }
    
    public static boolean isC8650E() {
        return product.equalsIgnoreCase("c8650e") && manufacturer.equalsIgnoreCase("huawei");
    }

    public static boolean isMt15i() {
        return model.startsWith("mt15i");
    }
    
    public static boolean isSonyE15i() {
        return model.startsWith("e15i");
    }

    public static boolean isSonyLT29i() {
        return model.startsWith("lt29i");
    }
    
    public static boolean isSonyST18i() {
        return model.startsWith("st18i");
    }

    public static boolean isDEOVOV5() {
        return model.equalsIgnoreCase("deovo v5");
    }
    
    public static boolean isXT702() {
        return model.startsWith("xt702");
    }

    public static boolean isLenovoA390t() {
        return model.equalsIgnoreCase("Lenovo A390t");
    }

    public static boolean isLenovoK860i() {
        return model.equalsIgnoreCase("lenovo k860i");
    }

    public static boolean isLenovoA850() {
        return model.contains("lenovo a850");
    }

    public static boolean isLenovoP770() {
        return model.equalsIgnoreCase("lenovo p770");
    }

    public static boolean isLenovoA6000() {
        return model.equalsIgnoreCase("lenovo a6000");
    }

    public static boolean isHongZ() {
        return model.equalsIgnoreCase("z8050") && manufacturer.equalsIgnoreCase("cellon");
    }

    public static boolean isVivoX3t() {
        return model.equalsIgnoreCase("vivo x3t");
    }

    public static boolean isOnePlus() {
        return model.equalsIgnoreCase("a0001") && manufacturer.equalsIgnoreCase("oneplus");
    }

    public static boolean isApiLevel16() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        }
        return false;
    }

    public static boolean isIceCreamSandwich() {
        if (ANDROID_SDK_VERSION >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return true;
        }
        return false;
    }
    
    public static boolean isHoneycomb() {
        // True only for API 11 through 13 inclusive.
        return (ANDROID_SDK_VERSION >= Build.VERSION_CODES.HONEYCOMB && ANDROID_SDK_VERSION < Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }
    
    public static boolean isBeforeHoneycomb() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isHtcG7() {
        return manufacturer.equals("htc") && model.equals("htc desire");
    }

    public static final boolean isJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
    
    public static final boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static final boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
    
    public static boolean isSWNDPValuesSupported() {
        return ANDROID_SDK_VERSION >= Build.VERSION_CODES.HONEYCOMB_MR2;
    }
    
    public static boolean isSendBroadcastDirectlySupported() {
        // True only below API 12.
        return ANDROID_SDK_VERSION < Build.VERSION_CODES.HONEYCOMB_MR1;
    }
    
    public static boolean isLockScreenSupported() {
        //情况特殊的Kindle Fire
        return !isKindleFire();
    }

    public static void printDeviceInfo() {
        // DISPLAY is left out here, but getDeviceInfoString() includes it.
        Log.d("DeviceUtils", "PRODUCT = " + product
                + ", MODEL = " + model
                + ", MANUFACTURER = " + manufacturer);
    }

    public static boolean isI909() {
        return manufacturer.equals("samsung") && product.equals("sch-i909");
    }

    public static boolean isS3() {
        return manufacturer.equals("samsung") && model.equals("gt-i9300");
    }

    public static boolean isS4() {
        return manufacturer.equals("samsung") && model.indexOf("sm-g950") > -1;
    }

    public static boolean isS5() {
        return manufacturer.equals("samsung") && model.indexOf("sm-g900") > -1;
    }

    public static boolean isS6() {
        return manufacturer.equals("samsung") && model.indexOf("sm-g9208") > -1;
    }

    public static boolean isNote() {
        return manufacturer.equals("samsung") && model.indexOf("gt-n7000") > -1;
    }

    public static boolean isNote2() {
        return manufacturer.equals("samsung") && model.equals("gt-n7108");
    }

    public static boolean isNote3() {
        return manufacturer.equals("samsung") && model.indexOf("sm-n900") > -1;
    }

    public static boolean isMiuiRom() {
        // Matches "miui" or "mione" anywhere in the lowercased display string.
        return display.contains("miui") || display.indexOf("mione") >= 0;
    }

    public static boolean isOppoColorOs() {
        // getSystemProperty may return null, and TextUtils.isEmpty treats null as empty, so a
        // failed read counts as not ColorOS.
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom"));
    }

    /**
     * Returns "" when the property is unset and null when the lookup throws. Callers must handle
     * both.
     */
    public static String getSystemProperty(String key) {
        String value = null;
        try {
            value = SystemPropertyUtils.get(key, "");
        } catch (Throwable ignored) {
            /* ignore this exception */
        }
        return value;
    }

    private static final String DEFAULT_PROPERTY_NAME = "";

    public static boolean isBaiduYiRom() {
        // Starting from the empty constant means a failed read leaves build empty, not null, so
        // the method returns false.
        String build = DEFAULT_PROPERTY_NAME;
        try {
            build = SystemPropertyUtils.get("ro.baidu.build.software", "");
        } catch (Throwable e) {
            /* ignore this exception */
        }
        return !TextUtils.isEmpty(build) && build.startsWith("yi_");
    }

    public static boolean isMiuiV5() {
        // Starting from the empty constant keeps version non-null, so equalsIgnoreCase below
        // cannot fail.
        String version = DEFAULT_PROPERTY_NAME;
        try {
            version = SystemPropertyUtils.get("ro.miui.ui.version.name", "");
        } catch (Throwable e) {
            /* ignore this exception */
        }
        // Also true for V6 and V7, so this means "V5 or one of the listed later versions".
        return version.equalsIgnoreCase("V5") || version.equalsIgnoreCase("V6") ||
                version.equalsIgnoreCase("V7");
    }

    public static boolean isMiuiV6() {
        String version = getSystemProperty("ro.miui.ui.version.name");
        // The null check covers a lookup that threw.
        return version != null && version.equalsIgnoreCase("V6");
    }

    public static boolean isCoolpad5Series() {
        // The info string joins all four fields, so "coolpad" in any of them is enough. For
        // yulong, the whole product must be an optional prefix followed by 5 and digits: "5950"
        // and "yulong5950" match, "8675" does not.
        return getDeviceInfoString().contains("coolpad") ||
                (getDeviceInfoString().contains("yulong") &&
                        product.matches("(?:coolpad|yulong)?5[0-9]+"));
    }

    public static boolean isCoolpad() {
        return manufacturer.contains("coolpad") || manufacturer.contains("yulong");
    }

    public static boolean isLetv() {
        return manufacturer.equals("letv");
    }

    public static boolean isQiKu() {
        return manufacturer.equals("qiku");
    }

    public static boolean isDeovoV5() {
        return model.contains("deovo v5");
    }

    public static boolean isBOVO() {
        return manufacturer.equals("bovo") && model.equals("s-f16");
    }

    public static boolean isOppoFind5() {
        return manufacturer.equals("oppo") && model.contains("x909");
    }

    public static boolean isOppoFind7() {
        return manufacturer.equals("oppo") && model.contains("x9007");
    }

    public static boolean isOppoR8007() {
        return manufacturer.equals("oppo") && model.contains("r8007");
    }

    public static boolean isOppoR8107(){
        return manufacturer.equals("oppo") && model.contains("r8107");
    }

    public static boolean isOppo() {
        return manufacturer.equals("oppo");
    }

    public static boolean isQiku() {
        return manufacturer.equals("qiku");
    }

    public static ComponentName resolveActivity(String action, String uri) {
        // Only the ZTE U V880 viewing the contacts URI gets a fixed component. Every other device,
        // action or uri gets null.
        if (isZTEUV880() && Intent.ACTION_VIEW.equals(action)
                && "content://com.android.contacts/contacts".equals(uri)) {
            return new ComponentName("com.android.contacts", 
                    "com.android.contacts.DialtactsContactsEntryActivity");
        }
        return null;
    }
    
    public static boolean isGalaxyNexusAndApiLevel16() {
        return model.equalsIgnoreCase("Galaxy Nexus") && ANDROID_SDK_VERSION == Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isGalaxyNexus() {
        return model.equalsIgnoreCase("Galaxy Nexus");
    }

    public static boolean isHuaWeiP6() {
        return manufacturer.equalsIgnoreCase("huawei") && model.contains("p6-u06");
    }
    
    public static boolean isHuaWeiG700() {
        return manufacturer.equalsIgnoreCase("huawei") && model.contains("g700-t00");
    }

    public static boolean isHuaWei8500() {
        return manufacturer.equalsIgnoreCase("huawei") && model.contains("c8500");
    }
    
    public static boolean isHuaWeiU8800() {
        return manufacturer.equalsIgnoreCase("huawei") && model.contains("u8800");
    }

    public static boolean isHuaWeiRongYao() {
        return manufacturer.equalsIgnoreCase("huawei") && model.contains("u9508");
    }

    public static boolean isHuaWeiRongYao3C() {
        return manufacturer.equalsIgnoreCase("huawei") &&
                (model.contains("h30-t10") || model.contains("h30-t00"));
    }

    public static boolean isHuaWeiC8813Q() {
        return manufacturer.equalsIgnoreCase("huawei") && model.contains("c8813q");
    }

    public static boolean isHuaWeiMT7() {
        return manufacturer.equalsIgnoreCase("huawei") && model.contains("mt7-tl00");
    }

    public static boolean isHuaWei() {
        return manufacturer.equalsIgnoreCase("huawei");
    }

    public static boolean isNexus() {
        // The trailing space means "nexus 5" matches but "nexus5" does not.
        return model.contains("nexus ");
    }

    public static boolean isLG() {
        // Identified by model prefix only, with no manufacturer check.
        return model.startsWith("lg-");
    }

    public static boolean isSony() {
        return manufacturer.equalsIgnoreCase("sony");
    }

    public static boolean isMoto() {
        // Either a "moto " model or a Motorola manufacturer is enough.
        return model.contains("moto ") || manufacturer.equalsIgnoreCase("motorola");
    }

    public static boolean isHTC() {
        return model.contains("htc") || model.contains("desire");
    }

    public static boolean isNubia() {
        return manufacturer.equalsIgnoreCase("nubia");
    }

    public static boolean isStandardRom() {
        // False for any Meizu MX-series device, as isMeizuMXs() defines it.
        return !isMeizuMXs();
    }

    public static boolean isAfterApiLevel17() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return true;
        }
        return false;
    }

    public static boolean isAfterApiLevel18() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return true;
        }
        return false;
    }

    public static boolean isAfterApiLevel19() {
        return ANDROID_SDK_VERSION >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isAfterApiLevel20() {
        return ANDROID_SDK_VERSION >= Build.VERSION_CODES.KITKAT_WATCH;
    }

    public static boolean isBigV() {
        return "amoi n826".equalsIgnoreCase(model) || "amoi n821".equalsIgnoreCase(model) ||
                "amoi n820".equalsIgnoreCase(model);
    }

    public static boolean isCoolpad5950() {
        return manufacturer.equals("yulong") && product.contains("5950");
    }

    public static boolean isCoolpad7298A() {
        return manufacturer.equals("coolpad") && product.contains("7298a");
    }

    public static boolean isCoolpad7295() {
        return manufacturer.equals("coolpad") && model.contains("7295");
    }

    public static boolean isCoolpad8297() {
        return manufacturer.equals("coolpad") && product.contains("8297");
    }

    public static boolean isCoolpad8675() {
        return manufacturer.equals("yulong") && product.contains("8675");
    }

    public static boolean isSamsungButNotGalaxy() {
        return manufacturer.contains("samsung") && !model.equalsIgnoreCase("Galaxy Nexus");
    }

    public static boolean isSamsung() {
        return manufacturer.contains("samsung");
    }

    public static String getDeviceInfoString() {
        StringBuilder sb = new StringBuilder();
        // All values are already lowercased. Example: "PRODUCT: p MODEL: m MANUFACTURER: x
        // DISPLAY: d".
        sb.append("PRODUCT: ")
                .append(product)
                .append(" MODEL: ")
                .append(model)
                .append(" MANUFACTURER: ")
                .append(manufacturer)
                .append(" DISPLAY: ")
                .append(display);
        return sb.toString();
    }

    public static boolean isTablet(Context context) {
        Configuration c = context.getResources().getConfiguration();
        return isTablet(c);
    }

    public static boolean isTablet(Configuration config) {
        // The masked size is compared as an ordered value, so both large and xlarge screens count
        // as tablets.
        return (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private static final String EMUI23 = "EmotionUI_2.3";

    //华为的板本是EmotionUI_2.3，不分各个系统版本
    public static boolean isEmui23(){
        // Uses the raw Build.DISPLAY, not the lowercased field, so the prefix check is
        // case-sensitive. The equals call on the constant tolerates a null property.
        return EMUI23.equals(getSystemProperty("ro.build.version.emui"))
                || Build.DISPLAY.startsWith("EMUI2.3");
    }

    public static boolean isEmui31(){
        return "EmotionUI_3.1".equals(getSystemProperty("ro.build.version.emui"))
                || Build.DISPLAY.startsWith("EMUI3.1");
    }

    /**
     * 判断是否有浮窗权限，部分机型需要单独判断
     */
    public static boolean isFloatWindowOpAllowed(Context context) {
        // From API 19 the app op 24 is checked. Below that, bit 27 of ApplicationInfo.flags (1 <<
        // 27 = 134217728) decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return checkOp(context, 24);
        } else {
            if ((context.getApplicationInfo().flags & 1 << 27) == 1 << 27) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Calls AppOpsManager.checkOp through reflection, because the class exists only on newer
     * platforms. Any failure returns false, including a missing class or a null result failing the
     * Integer unboxing.
     */
    public static boolean checkOp(Context context, int op) {
        try {
            Class<?> clazz = Class.forName("android.app.AppOpsManager");
            if (clazz != null) {
                // Binder.getCallingUid returns this process's own uid when no incoming binder call
                // is in progress.
                int mode = (Integer) ReflectUtils.invokeMethod(
                        context.getSystemService("appops"),
                        ReflectUtils.getMethod(clazz, "checkOp", new Class[]{int.class, int.class, String.class}),
                        Integer.valueOf(op), Integer.valueOf(Binder.getCallingUid()), context.getPackageName());
                // 0 = allowed, 3 = default (counted as allowed only after API 22)
                return mode == 0 ?
                        true :
                        (mode == 3 && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 设置浮窗权限
     */
    public static void startHuaWeiFloatWindowManagementActivity(Context ctx){
        try{
            Intent intent = new Intent();
            // EMUI 3.1 is tested first, then 2.3. Any other version falls back to the notification
            // manager screen.
            intent.setClassName("com.huawei.systemmanager", isEmui31() ?
                    "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity" :
                    isEmui23() ?
                            "com.huawei.systemmanager.SystemManagerMainActivity" :
                            "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
            // NEW_TASK is required when ctx is not an Activity. If the component is missing, the
            // exception is swallowed and nothing opens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }catch (Exception e){
        }
    }

    public static void startOppoFloatWindowManagement(Context ctx){
        Intent intent = new Intent().setClassName("com.oppo.safe", "com.oppo.safe.permission.PermissionTopActivity");
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A missing activity is swallowed, so devices without this app show nothing.
            ctx.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static void startMeizuFloatWindowManagement(
            final Context ctx) {
        try {
            // The package is named by a fixed string, not read from ctx.
            ctx.startActivity(new Intent("com.meizu.safe.security.SHOW_APPSEC")
                    .putExtra("packageName", "com.norbelor.multiaccount")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
        }
    }

    public static void startMiuiPermissionActivity(Context context) {
        Intent intent;
        // MIUI V6 gets the security center editor. Every other version gets the standard app
        // details screen.
        if(DeviceUtils.isMiuiV6()){
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
        }else{
            intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // CLEAR_TASK only takes effect together with NEW_TASK, which is added below for both
            // branches.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }
    /**
     * Null means not yet computed. After the first call the answer is fixed for the life of the
     * process.
     */
    private static Boolean usageAccessNecessaryCache = null;

    public static boolean isUsageAccessNecessary() {
        if (usageAccessNecessaryCache != null) {
            return usageAccessNecessaryCache;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            usageAccessNecessaryCache = false;
        } else {

            String prop = Build.VERSION.RELEASE;
            if (TextUtils.isEmpty(prop)) {
                usageAccessNecessaryCache = false;
            } else {
                // Needed above 5.1 (Lollipop MR1): "5.1.1" gives false, "6.0" and "10" give true.
                usageAccessNecessaryCache = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
            }
        }
        return usageAccessNecessaryCache;
    }

    // Device values sent with requests. Each one is "" when the device doesn't give it.

    public static String getDeviceId(Context context) {
        return DeviceInfo.getDeviceId(context);
    }

    public static String getAndroidId(Context context) {
        return DeviceInfo.getAndroidId(context);
    }

    public static String getAndroidVersion(Context context) {
        return DeviceInfo.getAndroidVersion(context);
    }

    public static String getWifiMac(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Throwable t) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static String getSN(Context context) {
        try {
            return Build.SERIAL == null ? "" : Build.SERIAL;
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getManufacturer(Context context) {
        return Build.MANUFACTURER;
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    /** Width x height in pixels, such as "1080x1920". */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
