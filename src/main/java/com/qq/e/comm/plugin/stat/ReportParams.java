/*
 * Collects key-value pairs in insertion order and prints them as {k=v, ...}, the form StatReporter
 * logs.
 */
package com.qq.e.comm.plugin.stat;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values sent with a stat event.
 */
public class ReportParams {

    private final Map<String, Object> params = new LinkedHashMap<>();

    /**
     * Putting a key again keeps its first position but takes the new value.
     */
    public void put(String key, Object value) {
        params.put(key, value);
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
