/*
 * Sends an error message and its throwable to the Android error log.
 */
package com.zenbevio.secure.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil
{
    public static void logError(String tag, String msg, Throwable t)
    {
        Log.e(tag, msg, t);
    }
}
