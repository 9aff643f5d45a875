/*
 * Memoises values in nested ConcurrentHashMaps, first by cache type and then by key; callers pass
 * the fetch as a Supplier.
 */
package com.dorrerio.spi.adapter;

import com.dorrerio.common.constant.CacheType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * In-memory caches, one per CacheType. A value is fetched once per key and kept for the life of the
 * process.
 */
public class CacheManagerService {

    private static final Map<CacheType, Map<String, Object>> caches = new ConcurrentHashMap<>();

    private CacheManagerService() {}

    @SuppressWarnings("unchecked")
    public static <T> T get(CacheType cacheType, String key, Supplier<T> fetcher) {
        // computeIfAbsent runs fetcher at most once per present key; a fetcher that returns null
        // stores nothing, so it runs again on the next call.
        return (T) caches.computeIfAbsent(cacheType, t -> new ConcurrentHashMap<>())
                .computeIfAbsent(key, k -> fetcher.get());
    }
}
