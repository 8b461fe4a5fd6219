/*
 * Writes info logs, passing the text "null" in place of a null message.
 */
package com.xl.game.tool;

/**
 * 日志输出
 */
public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg == null ? "null" : msg);
    }
}
