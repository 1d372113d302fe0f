/*
 * A fixed pair of a key and a value, used for example as a query parameter in
 * HttpDomainPath.buildWebUrl.
 */
package com.yx.basic.bean;

/**
 * A key and its value.
 */
public class KeyValue<K, V> {

    public final K mKey;
    public final V mValue;

    public KeyValue(K key, V value) {
        mKey = key;
        mValue = value;
    }

    public static <K, V> KeyValue<K, V> create(K key, V value) {
        return new KeyValue<>(key, value);
    }
}
