/*
 * Stand-in for the Xiaomi push SDK's logger hook, which no registry serves: it passes the logger
 * the app hands it the stand-in's one message.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    public static void setLogger(Context context, LoggerInterface logger) {
        // Unlike the SDK, the logger is not kept: it gets this one line.
        logger.log("push stand-in: logger set");
    }
}
