package com.yanzhenjie.nohttp.tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for NoHttp (not served by any registry here): MultiValueMap keeping keys in the order
 * they were first added.
 */
public class LinkedMultiValueMap<K, V> implements MultiValueMap<K, V> {
    private final Map<K, List<V>> mSource = new LinkedHashMap<>();

    public void add(K key, V value) {
        List<V> values = mSource.get(key);
        if (values == null) {
            values = new ArrayList<>();
            mSource.put(key, values);
        }
        values.add(value);
    }

    public List<V> getValues(K key) {
        return mSource.get(key);
    }

    @Override
    public Set<K> keySet() {
        return mSource.keySet();
    }

    @Override
    public V getValue(K key, int index) {
        List<V> values = mSource.get(key);
        return values != null && index < values.size() ? values.get(index) : null;
    }
}
