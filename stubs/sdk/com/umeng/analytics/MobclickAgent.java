/*
 * Stand-in for the Umeng analytics SDK, which no registry serves: only the member the app calls.
 * It records nothing and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /**
     * Empty here; the SDK fetches online parameters from its server.
     */
    public static void updateOnlineConfig(Context context) {
    }
}
