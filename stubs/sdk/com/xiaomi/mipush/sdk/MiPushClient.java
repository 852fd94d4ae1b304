/*
 * Stand-in for the Xiaomi push SDK, which no registry serves: only the member the app calls.
 * No push service is reached; registration is only kept, so nothing is ever delivered.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    private static String sAppId;

    public static void registerPush(Context context, String appId, String appKey) {
        sAppId = appId;
    }
}
