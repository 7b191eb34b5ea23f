// Stand-in for the statistics SDK's entry point: a plain stand-in that sends nothing and reaches
// no server.
package com.qihoo.sdk.report;

import android.content.Context;

public class c_2 {

    public static void init(Context context) {
    }

    public static void survivalFeedback(Context context) {
    }
}
