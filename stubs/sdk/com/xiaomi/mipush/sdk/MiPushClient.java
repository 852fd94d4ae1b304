/*
 * Stand-in for the Xiaomi push SDK, which no registry serves: only the member the app calls.
 * No push service is reached, so nothing is ever delivered.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }
}
