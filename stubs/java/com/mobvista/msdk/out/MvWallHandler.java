package com.mobvista.msdk.out;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Mobvista ad SDK (no registry serves it): the app wall of one unit. startWall
 * opens the wall screen, which has no ad to show.
 */
public class MvWallHandler {

    private final Map<String, Object> properties;
    private final Context context;

    public MvWallHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
        this.context = context;
    }

    public static Map<String, Object> getWallProperties(String unitId) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public void startWall() {
        Intent intent = new Intent(context, MvWallActivity.class);
        intent.putExtra("unit_id", String.valueOf(properties.get("unit_id")));
        context.startActivity(intent);
    }
}
