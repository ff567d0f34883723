/*
 * Formats an exception's message and stack frames into one newline-separated string, logs it at
 * error level with caller context, and reads JSON string fields, returning null instead of
 * throwing.
 */
package com.calnolor.heepaysdk.common;

import android.util.Log;

import org.json.JSONObject;

public class DebugUtil {
    public static String GetExceptionStackString(Exception ex) {
        String Result = ex.getMessage() + ":\n";
        StackTraceElement[] st = ex.getStackTrace();
        for (int i = 0; i < st.length; i++) {
            Result += st[i].toString() + "\n";
        }
        return Result;
    }

    public static void TraceException(Exception ex, String info) {
        Log.e("Exception", info + "产生了例外：" + DebugUtil.GetExceptionStackString(ex));
    }

    // 获取Json中的字符串
    public static String GetJsonString(JSONObject json, String name) {
        try {
            return json.getString(name);
        } catch (Exception ex) {
            return null;
        }
    }
}
