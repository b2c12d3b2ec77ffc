package com.gallabex.android.boost.ads.internal.loader;

/**
 * AdManager.CacheCallback under its short name, so one type serves AdCacheService.showAd.
 */
public interface CacheCallback extends AdManager.CacheCallback {
}
