package com.norbelor.multiaccount.support.mobvista;

import android.app.Activity;
import android.os.Handler;

import com.mobvista.msdk.out.MvWallHandler;
import com.norbelor.multiaccount.support.ad.AdPlacements;

import java.util.HashMap;
import java.util.Map;

/**
 * The app wall of the main grid: preloaded ahead of time, opened over the activity on a click.
 */
public class MobvistaWallHelper {

    /**
     * The Mobvista layout type of the app wall.
     */
    private static final int LAYOUT_TYPE_WALL = 3;

    private final Activity activity;

    private MobvistaWallHelper(Activity activity) {
        this.activity = activity;
    }

    public static MobvistaWallHelper newInstance(Activity activity, Handler handler) {
        return new MobvistaWallHelper(activity);
    }

    public void preloadWall() {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("unit_id", AdPlacements.MvPlacement.UNIT_ID_WALL);
        properties.put("layout_type", LAYOUT_TYPE_WALL);
        MobvistaAdFactory.getSdkImplInstance(activity, null, false).preload(properties);
    }

    public void clickWall() {
        MobvistaAdFactory.getSdkImplInstance(activity, null, false);
        new MvWallHandler(MvWallHandler.getWallProperties(AdPlacements.MvPlacement.UNIT_ID_WALL), activity).startWall();
    }
}
