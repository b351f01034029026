/*
 * Keeps a bounded cache in insertion order, where reading or rewriting a key moves it to the
 * newest end. When the map grows past its limit, the oldest entries are trimmed first. get, put,
 * remove and clear are synchronized on the map.
 */
package com.weltavia.wheat.Smileyutils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 简单的Map缓存
 */
public class IMLRUMap<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 281711306317157895L;

    private int maxCount = 30;

    public IMLRUMap() {

    }

    public IMLRUMap(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public synchronized V get(Object key) {
        V item = null;
        if (containsKey(key)) {
            // Removing and then putting the key places it last in insertion order, which marks it
            // as the most recently used.
            item = remove(key);
            put((K) key, item);
            item = super.get(key);
        }
        return item;
    }

    @Override
    public synchronized V put(K key, V value) {
        // Trimming runs before the insert, so size can reach maxCount+1. It then drops
        // size-maxCount plus maxCount/4 of the oldest keys: with maxCount 30 and size 31, 1+7=8
        // keys go.
        if (size() > maxCount) {
            Iterator<K> iter = keySet().iterator();
            int count = size() - maxCount;
            count += maxCount/4;
            int ii=0;
            List<Object> keys = new ArrayList<>();
            if (iter != null) {
                while (iter.hasNext() && (++ii<=count)) {
                    keys.add(iter.next());
                }
                // Keys are collected first and removed afterwards, because removing while the
                // keySet iterator is live would throw ConcurrentModificationException.
                for (Object ok : keys) {
                    remove(ok);
                }
            }
        }
        V old = null;
        if (containsKey(key))
            old = remove(key);
        super.put(key, value);
        return old;
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }

    @Override
    public synchronized V remove(Object key) {
        return super.remove(key);
    }

    public void setMaxCount(int size) {
        this.maxCount = size;
    }
}
