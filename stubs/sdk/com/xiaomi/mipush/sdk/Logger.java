/*
 * Stand-in for the Xiaomi push SDK's logger hook, which no registry serves: it keeps the logger
 * the app hands it and passes it the stand-in's own messages.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    private static LoggerInterface sLogger;

    public static void setLogger(Context context, LoggerInterface logger) {
        sLogger = logger;
        logger.log("push stand-in: logger set");
    }
}
