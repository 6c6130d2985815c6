/*
 * Request parameter map whose constructor puts in one first key/value pair.
 */
package com.weltania.android.utils;

import java.util.HashMap;

/**
 * 请求参数
 */
public class BRHashMap extends HashMap<String, Object> {

    public BRHashMap(String key, Object value) {
        put(key, value);
    }
}
