/*
 * Wraps a HashMap that collects request parameters by key. A later put with the same key replaces
 * the earlier value, and entrySet and toString give the entries in no defined order.
 */
package com.brabevia.kmlib.kmcommon.net;

import java.util.HashMap;
import java.util.Map;

/**
 * func: Map的包装类。可以把需要放入KMHttpUtil中的参数通过put()方法先放入KMHttpArgs对象。
 */
public class KMHttpArgs {
    Map<String, Object> m_args = new HashMap<>();

    public Iterable<? extends Map.Entry<String, Object>> entrySet() {
        return m_args.entrySet();
    }

    /**
     * 把参数以字符串形式返回一个文本字符串
     *
     */
    @Override
    public String toString() {
        return m_args.toString();
    }

    /**
     * Override MAP PUT() function
     *
     * @param key:
     * @param value:
     */
    public void put(String key, Object value) {
        m_args.put(key, value);
    }
}
