package com.yanzhenjie.nohttp.tools;

import java.util.Set;

/**
 * Stand-in for NoHttp (not served by any registry here): a map holding several values per key.
 */
public interface MultiValueMap<K, V> {

    Set<K> keySet();

    V getValue(K key, int index);
}
