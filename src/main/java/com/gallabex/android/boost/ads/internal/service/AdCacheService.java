/*
 * Static facade that screens use to prepare, show and release ads by position number. All calls go
 * through one shared AdManager built on MemoryBoostApplication.appContext. Inline ads go into a
 * container through addFadeView, either at once from cache or when the next ad for the position is
 * shown. Full-screen ads go through the showAd overload that takes a context and a close callback.
 * Several methods are plain aliases of others, and binding returns no binder.
 */
package com.gallabex.android.boost.ads.internal.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.ViewGroup;

import com.gallabex.android.boost.ads.internal.loader.AdManager;
import com.gallabex.android.boost.ads.internal.model.AdNativeView;
import com.gallabex.android.boost.ads.internal.model.AdProvider;
import com.gallabex.android.boost.main.MemoryBoostApplication;

/**
 * The screens' entry to the ad pipeline: one AdManager on the application context. As a service
 * (started when the remote cache state is 1) it only keeps the process alive.
 */
public class AdCacheService extends Service {

    private static AdManager adManager;
    private static Context managerContext;

    public static AdManager getAdManager() {
        // A new manager is built whenever the application's context reference differs from the one
        // it was built on, so anything registered on the old manager is left behind.
        if (adManager == null || managerContext != MemoryBoostApplication.appContext) {
            managerContext = MemoryBoostApplication.appContext;
            adManager = new AdManager(managerContext);
        }
        return adManager;
    }

    public static void preload(int position) {
        getAdManager().prepare(position);
    }

    public static void loadAd(int position) {
        preload(position);
    }

    public static void preload(int position, Context context, AdManager.CacheCallback callback) {
        getAdManager().registerCacheCallback(position, callback);
        preload(position);
    }

    public static void release(int position) {
        // Clears the listener and the cache, load and expire callbacks registered for the
        // position, so a later load no longer reaches a screen that has gone.
        AdManager manager = getAdManager();
        manager.removeListener(position);
        manager.removeCacheCallback(position);
        manager.removeLoadCallback(position);
        manager.removeExpireCallback(position);
    }

    public static void destroyAd(int position) {
        release(position);
    }

    /**
     * Shows the cached ad in the container; with none cached, the next ad loaded for the position
     * is shown there.
     */
    public static void showAdInto(final int position, final ViewGroup container) {
        AdManager manager = getAdManager();
        AdProvider provider = manager.getAd(position);
        if (provider != null) {
            provider.addFadeView(position, container);
            return;
        }
        // With nothing cached, the listener is registered before prepare, so the ad shown for this
        // position is placed into this container.
        manager.registerListener(position, new AdManager.AdListener2() {
            @Override
            public void onAdShown(AdProvider provider) {
                provider.addFadeView(position, container);
            }
        });
        manager.prepare(position);
    }

    public static void showAd(int position, ViewGroup container) {
        showAdInto(position, container);
    }

    /**
     * Shows a cached full-screen ad (an interstitial, or a view InterstitialActivity hosts) and
     * returns true; the callback runs when it closes. Returns false when there is none.
     */
    public static boolean showAd(int position, Context context, AdManager.CacheCallback callback) {
        AdManager manager = getAdManager();
        AdProvider provider = manager.getAd(position);
        // A provider of format 4 passes on its own. Any other format passes only when prepareView
        // returns an AdNativeView, and that call happens here before any callback is set.
        if (provider == null || (provider.getSource().getFormat() != 4
                && !(provider.prepareView(context, position) instanceof AdNativeView))) {
            return false;
        }
        // The close callback is registered before loadData, so it is already in place when the ad
        // closes.
        manager.registerCacheCallback(position, callback);
        provider.loadData(position, context);
        return true;
    }

    public static boolean cacheAd(int position, Context context, AdManager.CacheCallback callback) {
        return showAd(position, context, callback);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
