/*
 * Both methods end in one Log.i line; report is reportWithParams with no params.
 */
package com.qq.e.comm.plugin.stat;

import android.util.Log;

/**
 * Reports stat events. There is no stat server, so each event is recorded in the Android log under
 * the tag "StatReporter", with its id, value and params.
 */
public final class StatReporter {

    private static final String TAG = "StatReporter";

    public static void report(int eventId, Object info, Integer value) {
        reportWithParams(eventId, info, value, null);
    }

    public static void reportWithParams(int eventId, Object info, Integer value, ReportParams params) {
        // Value prints as "null" when absent, while info and params are left out when null. For
        // example, event 1402201 with value 0 and nothing else gives "event=1402201 value=0", the
        // text the tests search for.
        Log.i(TAG, "event=" + eventId + " value=" + value + (info != null ? " info=" + info : "") + (params != null ? " params=" + params : ""));
    }
}
