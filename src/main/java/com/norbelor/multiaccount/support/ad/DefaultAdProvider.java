/*
 * Answers the ad library's AdAccessConfig queries for this app: fixed feature flags, ids taken
 * from app helpers, per-source placement mapping, expiry times, and the ordered list of ad source
 * keys to try for a placement. getAdPendingList builds that list through buildPendingList.
 * Placement "global" gets just "fb"; any other placement gets a weighted random order from the
 * configured percentages, possibly headed by "pr". Frozen sources are moved to the end in both
 * cases.
 */
package com.norbelor.multiaccount.support.ad;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.norbelor.multiaccount.App;
import com.norbelor.multiaccount.support.ad.loader.AdAccessConfig;
import com.norbelor.multiaccount.support.ad.loader.AdSettings;
import com.norbelor.multiaccount.support.ad.loader.HolaNativeAd;
import com.norbelor.multiaccount.support.ad.a.nativead.FbNativeAd;
import com.norbelor.multiaccount.support.stats.StatsReporter;
import com.norbelor.multiaccount.support.user.UserIdentity;
import com.norbelor.multiaccount.util.ChannelConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class DefaultAdProvider implements AdAccessConfig {
    /**
     * One generator shared by all instances, seeded from the clock.
     */
    private static Random random = new Random(System.currentTimeMillis());

    @Override
    public boolean enableAdGG(Context context) {
        return true;
    }

    @Override
    public boolean supportVerticalGGImage(String placement) {
        return true;
    }

    @Override
    public boolean enableAdIM(Context context) {
        return false;
    }

    @Override
    public Application getApplication() {
        return App.getApp();
    }

    @Override
    public Map<Integer, String> getDuPlacementMapping() {
        return null;
    }

    @Override
    public List<String> getDuFbPlacementIds(String duPlacement) {
        return AdConfigManager.loadAdConfig(getApplication()).getDU_FBKeys(duPlacement);
    }

    @Override
    public String getGDTAppId() {
        return null;
    }

    @Override
    public String getGGSdkAssetName(Context context) {
        return null;
    }

    @Override
    public String getGaid(Context context) {
        return StatsReporter.getGaid();
    }

    @Override
    public String getIMAdPropertyId() {
        return null;

    }

    @Override
    public String getIMSdkAssetName(Context context) {
        return null;
    }

    @Override
    public String getPid(Context context) {
        return ChannelConfig.getPidFromAssets(context);
    }

    @Override
    public int[] getSoAdDataCandidateType(String placement) {
        return null;
    }

    @Override
    public String getStatViewId(String placement) {
        return placement.equals("global") ? "z9" : placement.equals("splash") ? "a1" : "";
    }

    @Override
    public String getUid(Context context) {
        // Returns null until the user is activated.
        if (UserIdentity.isUserActivated(context)) {
            return UserIdentity.getUserIdSync(context);
        } else {
            return null;
        }
    }

    @Override
    public boolean inGdtDownloadServiceProcess(Context context) {
        return App.getApp().isDefaultProcess(context);
    }

    public enum AdSourceMode {
        RATIO,
        FB_ONLY,
        AFF_ONLY,
        GG_ONLY,
        SO_ONLY,
        GDT_ONLY,
        IM_ONLY,
        DU_ONLY,
        PR_ONLY,
        FN_ONLY,
        MV_ONLY
    }

    /**
     * Maps a placement to the form each ad source key expects; unknown keys give null.
     */
    @Override
    public String getPlacement(String adName, String placement) {
        String adPlacement = null;
        if ("fb".equals(adName)) {
            adPlacement = AdPlacements.FbPlacement.getPlacement(placement);
        } else if ("gg".equals(adName)) {
            adPlacement = AdPlacements.GgPlacement.getPlacement(placement);
        } else if ("so".equals(adName)
                || "an".equals(adName)
                || "fn".equals(adName)
                || "pr".equals(adName)) {
            // these sources use the placement unchanged
            adPlacement = placement;
        } else if ("du".equals(adName)) {
            // String concatenation turns whatever the mapping returns into a String.
            adPlacement = AdPlacements.NoopPlacement.getPlacement(placement) + "";
        } else if ("mv".equals(adName)) {
            adPlacement = AdPlacements.MvPlacement.getPlacement(placement);
        }
        return adPlacement;
    }

    @Override
    public long getCustomExpireTime(String type) {
        // A positive configured TTL wins; otherwise "fn", "mv" and "du" get fallbacks, and other
        // types keep the non-positive value. Example: "du" with no config gives 12 × 3,600,000 =
        // 43,200,000 ms.
        long time = AdConfigManager.loadAdConfig(App.getApp()).getGlobalTtl(App.getApp(), type);
        if (time <= 0) {
            if ("fn".equals(type)) {
                time = AdSettings.getExpireTime("so");
            } else if ("mv".equals(type)) {
                time = DateUtils.HOUR_IN_MILLIS;
            } else if ("du".equals(type)) {
                time = 12 * DateUtils.HOUR_IN_MILLIS;
            }
        }
        return time;
    }

    @Override
    public List<String> getAdPendingList(String placement) {
        AdSourceMode mode = AdSourceMode.RATIO;
        boolean addPriorityHeader;

        if ("global".equals(placement)) {
            mode = AdSourceMode.FB_ONLY;
            addPriorityHeader = false;
        } else {
            addPriorityHeader = true;
        }

        // keepGg is false, so "gg" never appears in the returned list.
        return buildPendingList(App.getApp(), placement, true, false, addPriorityHeader, mode, true);
    }

    @Override
    public boolean useFatKeyClick(HolaNativeAd ad) {
        boolean result = false;

        if (AdManager.isFbAd(ad)) {
            FbNativeAd fbAd = (FbNativeAd) ad.getCurrentNativeAd();
            result = AdConfigManager.loadAdConfig(App.getApp()).isFatKey(fbAd.getFbPlacementId())
                    && AdConfigManager.loadAdConfig(App.getApp()).useFatKeyClick();
        }

        return result;
    }

    /**
     * Builds the source list in three steps: fill by mode, optionally prepend "pr", then drop
     * excluded sources and move frozen ones last.
     */
    private List<String> buildPendingList(Context context, String placement,
                                          boolean keepFb, boolean keepGg, boolean addPriorityHeader,
                                          AdSourceMode mode, boolean useDefaultWhenEmpty) {
        List<String> pendingList = new ArrayList<String>();
        if (mode == AdSourceMode.RATIO) {
            fillByWeight(context, pendingList,
                    AdConfigManager.getInstance(context).getAdConfig(context).getAdPercentMap(placement),
                    useDefaultWhenEmpty);
        } else if (mode == AdSourceMode.FB_ONLY) {
            pendingList.add("fb");
        } else if (mode == AdSourceMode.AFF_ONLY) {
            pendingList.add("an");
        } else if (mode == AdSourceMode.GG_ONLY) {
            pendingList.add("gg");
        } else if (mode == AdSourceMode.SO_ONLY) {
            pendingList.add("so");
        } else if (mode == AdSourceMode.GDT_ONLY) {
            pendingList.add("qq");
        } else if (mode == AdSourceMode.IM_ONLY) {
            pendingList.add("im");
        } else if (mode == AdSourceMode.DU_ONLY) {
            pendingList.add("du");
        } else if (mode == AdSourceMode.PR_ONLY) {
            pendingList.add("pr");
        } else if (mode == AdSourceMode.FN_ONLY) {
            pendingList.add("fn");
        } else if (mode == AdSourceMode.MV_ONLY) {
            pendingList.add("mv");
        }

        if (addPriorityHeader) {
            addPriorityIfShowable(context, pendingList, placement);
        }

        if (!keepFb && pendingList != null) {
            // List.remove(Object) drops only the first occurrence.
            pendingList.remove("fb");
        }
        if (!keepGg && pendingList != null) {
            pendingList.remove("gg");
        }

        // Frozen sources stay in the list but are tried last.
        moveFrozenToEnd(context, pendingList);
        return pendingList;
    }

    private void fillByWeight(Context context, List<String> pendingList,
                              Map<String, Integer> percentMap, boolean useDefaultWhenEmpty) {
        // An empty config with useDefaultWhenEmpty falls back to the fixed order fb, mv, an.
        if ((percentMap == null || percentMap.size() == 0) && useDefaultWhenEmpty) {
            pendingList.add("fb");
            pendingList.add("mv");
            pendingList.add("an");
            return;
        }
        Map<String, Integer> newMap = new HashMap<String, Integer>(percentMap);
        List<String> zeroWeightKeys = new ArrayList<String>();
        Set<Map.Entry<String, Integer>> sets;

        Iterator<Map.Entry<String, Integer>> entries = newMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, Integer> entry = entries.next();
            // Zero-weight keys are left out of the draw and appended after all weighted keys.
            if (entry.getValue() == 0) {
                zeroWeightKeys.add(entry.getKey());
            }
        }
        if (zeroWeightKeys != null && zeroWeightKeys.size() > 0) {
            for (String removeKey : zeroWeightKeys) {
                newMap.remove(removeKey);
            }
        }

        // pick keys one by one at random, weighted by their percentage
        while (newMap.size() > 0) {
            String randomKey = null;
            sets = newMap.entrySet();
            int totalWeight = 0;
            Iterator<Map.Entry<String, Integer>> iter = sets.iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Integer> entry = iter.next();
                totalWeight += entry.getValue();
            }
            if (totalWeight > 0) {
                int draw = this.random.nextInt(totalWeight);
                int runningWeight = 0;
                iter = sets.iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, Integer> entry = iter.next();
                    runningWeight += entry.getValue();
                    if (runningWeight > draw) {
                        randomKey = entry.getKey();
                        break;
                    }
                }
            }
            // When no key was picked, for example when the total weight is not positive, the first
            // remaining key is taken, so each pass removes one key and the loop ends.
            if (TextUtils.isEmpty(randomKey)) {
                randomKey = newMap.keySet().iterator().next();
            }

            if (!TextUtils.isEmpty(randomKey)) {
                pendingList.add(randomKey);
                newMap.remove(randomKey);
            }
        }
        pendingList.addAll(zeroWeightKeys);
    }

    private void addPriorityIfShowable(Context context, List<String> pendingList, String placement) {
        if (AdConfigManager.PriorityAdConfig.showNow(context, placement)) {
            // "pr" is prepended only while the priority config allows showing it now.
            pendingList.add(0, "pr");
        }
    }

    /**
     * Moves frozen sources to the end, keeping their relative order; sources whose freeze has
     * passed get it cleared.
     */
    private void moveFrozenToEnd(Context context, List<String> pending) {
        List<String> freezeList = new ArrayList<String>();
        Iterator<String> iterator = pending.iterator();
        while (iterator.hasNext()) {
            String type = iterator.next();
            AdConfigManager.FreezeConfig config = AdConfigManager.getInstance(context).getAdConfig(context).getFreezeConfig(context, type);
            if (config != null) {
                if (config.isInFreeze()) {
                    iterator.remove();
                    freezeList.add(type);
                } else {
                    config.clearFreeze();
                }
            }
        }
        if (freezeList.size() > 0) {
            pending.addAll(freezeList);
        }
    }
}
