/*
 * Keeps package sets and a dependency map in static fields, each loaded lazily from preferences,
 * with built-in defaults for the two lists. Every getter that reads config first calls
 * refreshConfigIfStale, which may start a RemoteConfigFetcher. The fetcher saves new values to
 * preferences and later posts a ConfigApplyTask that replaces these fields. The updating flag is
 * set here and cleared in the fetcher's finally block, so no new fetch is started while one is
 * marked running.
 */
package com.norbelor.multiaccount.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.norbelor.multiaccount.util.NetworkUtils;
import com.norbelor.multiaccount.util.PrefUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PackageListManager {
    static Set<String> forbiddenPackages;
    static Set<String> recommendPackages;
    private static Set<String> ignoredPackages;
    //app--list(apps)
    static Map<String, List<String>> dependencyMap;
    static boolean updating;

    //获取黑名单
    public static Set<String> getFobiddenPackages(Context context, boolean rightNow) {
        if (forbiddenPackages == null) {
            forbiddenPackages = new HashSet<>(loadForbiddenPackages(context));
        }
        refreshConfigIfStale(context, rightNow);
        return forbiddenPackages;
    }

    //获取白名单
    public static Set<String> getRecommendPackages(Context context, boolean rightNow) {
        if (recommendPackages == null) {
            recommendPackages = new HashSet<>(loadRecommendedPackages(context));
        }
        refreshConfigIfStale(context, rightNow);
        return recommendPackages;
    }

    //忽略的包
    public static Set<String> getIgnoredPackages() {
        if (ignoredPackages == null) {
            ignoredPackages = new HashSet<>();
            ignoredPackages.addAll(getGoogleServicePackages());
            ignoredPackages.add("com.norbelor.multiaccount");
        }
        return ignoredPackages;
    }

    private static List<String> getGoogleServicePackages() {
        List<String> packages = new ArrayList<>();
        packages.add("com.google.android.gsf");
        packages.add("com.google.android.gsf.login");
        packages.add("com.google.android.gms");
        return packages;
    }

    //获取应用的依赖包列表
    public static List<String> getPackageDependencies(Context context, String pkg, boolean rightNow) {
        if (dependencyMap == null) {
            dependencyMap = loadDependencyMap(context);
        }
        refreshConfigIfStale(context, rightNow);
        List<String> pkgList = dependencyMap.get(pkg);
        if (pkgList != null) {
            for (String googleServicePackage : getGoogleServicePackages()) {
                if (!pkgList.contains(googleServicePackage)) {
                    pkgList.add(googleServicePackage);
                }
            }
        }
        return pkgList;
    }

    /**
     * Fetches when the clock is behind the saved time or more than a day past it, the network is
     * up, and no fetch is marked running. Example: a saved time of 0, as before any fetch, is more
     * than a day old. With rightNow the fetch runs on the calling thread, yet the in-memory fields
     * still change only when the posted ConfigApplyTask runs on the main looper.
     */
    private static void refreshConfigIfStale(Context context, boolean rightNow) {
        long lastUpadeTime = PrefUtils.getLongPref(context, "pref_cs", "pref_last_update_time", 0L);
        long now = System.currentTimeMillis();
        if (!((now < lastUpadeTime || now - lastUpadeTime > DateUtils.DAY_IN_MILLIS) && NetworkUtils.isNetworkAvailable(context) && !updating)) {
            return;
        }
        // Set before the fetch starts so a call arriving meanwhile returns early;
        // RemoteConfigFetcher resets it on every exit.
        updating = true;
        Handler handler = new Handler(Looper.getMainLooper());
        java.lang.Runnable fetcher = new RemoteConfigFetcher(context, handler);
        if (rightNow) {
            fetcher.run();
        } else {
            new Thread(fetcher).start();
        }
    }

    //获取白名单，存放到集合then返回
    private static List<String> loadRecommendedPackages(Context context) {
        List<String> packages = new ArrayList<>();
        try {
            String setting = PrefUtils.getStringPref(context, "pref_cs", "pref_white_list", "");
            // The saved list is semicolon-separated; an empty setting, or one that splits into
            // nothing, falls back to the built-in list below.
            if (!TextUtils.isEmpty(setting)) {
                packages.addAll(Arrays.asList(setting.split(";")));
            }
            if (packages.isEmpty()) {
                packages.add("com.tencent.mm");
                packages.add("com.tencent.mobileqq");
                packages.add("com.sina.weibo");
                packages.add("com.whatsapp");
                packages.add("com.facebook.katana");
                packages.add("com.tumblr");
                packages.add("com.twitter.android");
                packages.add("com.android.vending");
                packages.add("com.google.android.gms");
                packages.add("com.google.android.gsf");
                packages.add("com.google.android.play.games");
                packages.add("com.qzone");
                packages.add("com.tencent.qqlite");
                packages.add("com.baidu.tieba");
                packages.add("com.duowan.mobile");
                packages.add("com.nice.main");
                packages.add("com.jiuyan.infashion");
                packages.add("com.zhihu.android");
                packages.add("com.facebook.orca");
                packages.add("com.supercell.clashroyale");
                packages.add("com.supercell.clashofclans.uc");
                packages.add("com.instagram.android");
            }
        } catch (Throwable ignored) {
        }
        return packages;
    }

    //获取黑名单 存放到集合
    private static List<String> loadForbiddenPackages(Context context) {
        List<String> packages = new ArrayList<>();
        try {
            String setting = PrefUtils.getStringPref(context, "pref_cs", "pref_black_list", "");
            if (!TextUtils.isEmpty(setting)) {
                packages.addAll(Arrays.asList(setting.split(";")));
            }
            // Same format and fallback rule as the recommended list.
            if (packages.isEmpty()) {
                packages.add("com.qihoo.appstore");
                packages.add("com.immomo.momo");
                packages.add("com.renren.mobile.android");
                packages.add("com.douban.frodo");
                packages.add("com.snapchat.android");
                packages.add("com.pinterest");
            }
        } catch (Throwable ignored) {
        }
        return packages;
    }

    /**
     * app依赖列表
     * 获取应用的依赖包列表
     * result = map.get(appPackageName)
     */
    private static Map<String, List<String>> loadDependencyMap(Context context) {
        // Parses entries like a:b,c;d:e into {a=[b,c], d=[e]}. An entry without a colon makes
        // indexOf return -1, substring throws, and the catch skips just that entry. Each list is
        // copied into an ArrayList because getPackageDependencies appends to it.
        Map<String, List<String>> dependencyMap = new HashMap<>();
        String setting = PrefUtils.getStringPref(context, "pref_cs", "pref_dependency_list", "");
        if (!TextUtils.isEmpty(setting)) {
            for (String item : setting.split(";")) {
                try {
                    int index = item.indexOf(":");
                    String key = item.substring(0, index);
                    String value = item.substring(index + 1);
                    List<String> packageList = new ArrayList<>(Arrays.asList(value.split(",")));
                    dependencyMap.put(key, packageList);
                } catch (Throwable ignored) {
                }
            }
        }
        return dependencyMap;
    }

    /**
     * 配置应用的依赖列表
     * Replaces the map's contents with its transitive closure.
     */
    static void computeTransitiveDependencies(Map<String, List<String>> dependencyMap) {
        long startTime = System.currentTimeMillis();
        // Nodes are every key and every listed dependency, so a package that only appears as a
        // dependency still gets a row.
        Set<String> keySet = new HashSet<>();
        for (Map.Entry<String, List<String>> entry : dependencyMap.entrySet()) {
            keySet.add(entry.getKey());
            keySet.addAll(entry.getValue());
        }
        List<String> keyList = new ArrayList<>(keySet);
        int size = keyList.size();
        // reachable[i][j] is 1 when node i depends on node j directly; the diagonal is set so each
        // node reaches itself, which the rebuild below then excludes.
        int[][] reachable = new int[size][size];
        for (int i = 0; i < reachable.length; i++) {
            for (int j = 0; j < reachable.length; j++) {
                if (i == j) {
                    reachable[i][j] = 1;
                } else {
                    String parent = keyList.get(i);
                    String child = keyList.get(j);
                    if (dependencyMap.containsKey(parent) && dependencyMap.get(parent).contains(child)) {
                        reachable[i][j] = 1;
                    }
                }
            }
        }
        // Warshall's algorithm
        for (int i = 0; i < reachable.length; i++) {
            // Node i is the intermediate: whenever j reaches i and i reaches m, j reaches m.
            // Example: a→b and b→c give a→c when i is b.
            for (int j = 0; j < reachable.length; j++) {
                for (int m = 0; m < reachable.length; m++) {
                    if ((reachable[j][i] == 1) && (reachable[i][m] == 1)) {
                        reachable[j][m] = 1;
                    }
                }
            }
        }

        // The map is cleared and refilled in place, so the caller's own map object carries the
        // result. Example: {a=[b], b=[c]} becomes {a=[b,c], b=[c]}; c has no dependencies and gets
        // no key, and a cycle a→b→a gives a=[b], b=[a] since self-entries are dropped. Dependency
        // order follows keyList, not the input.
        dependencyMap.clear();
        for (int i = 0; i < reachable.length; i++) {
            String parent = keyList.get(i);
            List<String> deps = new ArrayList<>();
            for (int j = 0; j < reachable.length; j++) {
                if (i != j && reachable[i][j] == 1) {
                    deps.add(keyList.get(j));
                }
            }
            if (!deps.isEmpty()) {
                dependencyMap.put(parent, deps);
            }
        }
    }
}
