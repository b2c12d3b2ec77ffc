/*
 * Loads ads for numbered screen positions and reports what happens to them afterwards. prepare
 * reads the position's source list on a background thread, then posts to the main looper. There,
 * requestNext tries one source at a time and moves on when a source yields no request, has an
 * empty unit id, or its request fails. Loaded providers reach the static AdPool through
 * reportShow, which AdRequestPool calls, and getAd later picks from that pool. The static report
 * methods log stats, update the pool and fire per-position callbacks. The load, cache and expire
 * callback maps are static and shared by every instance; AdListener2 registrations belong to one
 * instance.
 */
package com.gallabex.android.boost.ads.internal.loader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.external.prefs.AdStats;
import com.gallabex.android.boost.ads.internal.util.AdSourceConfig;
import com.gallabex.android.boost.ads.internal.util.Logger;
import com.gallabex.android.boost.ads.internal.core.AdProviderFactory;
import com.gallabex.android.boost.ads.internal.model.AdProvider;
import com.gallabex.android.boost.ads.internal.model.AdRequest2;
import com.gallabex.android.boost.ads.internal.model.AdRequestListener;
import com.gallabex.android.boost.ads.internal.model.AdSource;
import com.gallabex.android.boost.common.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AdManager {
  public interface AdListener2 {
    void onAdShown(AdProvider provider);
  }

  public interface LoadCallback {
    void onLoaded();
  }

  public interface ExpireCallback {
    void onExpired();
  }

  public interface CacheCallback {
    void onCached();
  }

  /**
   * Static, so every AdManager instance and every static report method read and write the same
   * pool.
   */
  private static AdPool pool = new AdPool();
  /**
   * Per instance, so a request already in flight is shared only between positions prepared through
   * this manager.
   */
  private AdRequestPool requestPool;
  private Context context;

  /**
   * Keyed by position; registering again for a position replaces the earlier callback.
   */
  private static SparseArray<CacheCallback> cacheCallbacks = new SparseArray<CacheCallback>();
  private static SparseArray<LoadCallback> loadCallbacks = new SparseArray<LoadCallback>();
  private static SparseArray<ExpireCallback> expireCallbacks = new SparseArray<ExpireCallback>();
  /**
   * Per-instance listeners, looked up by position when prepare's chain gets a loaded ad.
   */
  private SparseArray<AdListener2> listeners = new SparseArray<AdListener2>();

  public AdManager(Context context) {
    super();
    this.context = context;
    this.requestPool = new AdRequestPool(context);
  }

  /**
   * Called by AdRequestPool when a request loads. The provider is stamped and pooled before the
   * position listeners hear of it, so getAd can already return it from within onAdShown.
   */
  public static void reportShow(int position, AdProvider provider) {
    AdStats.logTotalLoaded(provider);
    provider.setShowTime(System.currentTimeMillis());
    pool.add(provider);
    AdStats.logLoadCount(position,
      provider.getSource().getPlatform(),
      provider.getSource().getFormat());
  }

  /**
   * Only logs; a failed provider never enters the pool.
   */
  public static void reportShowWithMsg(int position, AdProvider provider, String msg) {
    AdStats.logTotalError(provider, msg);
    AdStats.logErrorCount(position,
      provider.getSource().getPlatform(),
      provider.getSource().getFormat(),
      msg);
  }

  /**
   * Consumes at most one source per call from the shared index, which persists across retries.
   * Example: sources [A, B, C] at index 0. If A's factory returns null, the index becomes 1 and
   * the recursive call tries B at once. If B's request later fails, the listener calls back in and
   * C is tried.
   */
  private void requestNext(final int position,
                           final ArrayList<AdSource> sources,
                           final AtomicInteger index,
                           final AdRequestListener listener) {
    // Every source has been tried; the chain ends with one error event.
    if (sources.size() <= index.get()) {
      AdStats.logErrorEvent("all_request_error", AdStats.getSceneName(position));
    } else if (pool.hasUnused(sources)) {
      Logger.warn("UmReport", " prepare " + AdStats.getSceneName(position) + " adpool have unused one");
    } else {
      AdSource adSource = sources.get(index.getAndIncrement());
      // The index has already advanced past this source, and no listener is attached, so nothing
      // calls back into the chain.
      if (adSource.getPlatform() == 0) {
        return;
      }

      // Another position already started this source. Attaching here means that request's single
      // result is fanned out to this position too.
      if (requestPool.hasRequest(adSource)) {
        requestPool.addListener(adSource, position, listener);
        Logger.warn("UmReport", " prepare " + AdStats.getSceneName(position) + " requestpool have the same one");
      } else {

        AdRequest2 request = AdProviderFactory.create(adSource);
        if (request == null) {
          HashMap<String, String> map = new HashMap<>();
          PackageManager packageManager = context.getPackageManager();
          // If the version lookup throws, the event is still sent, only without the map entry.
          try {
            String versionName = packageManager.getPackageInfo(context.getPackageName(),0).versionName;
            map.put("vName_adSource", versionName + "_" + AdStats.getNetworkName(adSource.getPlatform()));
          }
          catch (Exception e) {}
          MobclickAgent.onEvent(context, "NoSuchRequestError", map);
          // Synchronous recursion onto the next source; its depth is bounded by the list length.
          requestNext(position, sources, index, listener);
        } else if(!request.isSourceValid()) {
          HashMap<String, String> map = new HashMap<>();
          map.put("ad_msg", position+"__"+adSource.toString());
          MobclickAgent.onEvent(context, "null_ad_id_count", map);
          requestNext(position, sources, index, listener);
        } else {
          // AdRequestPool reads the request's position back as the provider's position and the
          // stats scene.
          request.setPosition(position);
          // The listener must be attached before addRequest, because addRequest can call back
          // synchronously (cool-down not over) and the fan-out reads the listeners at that moment.
          requestPool.addListener(adSource, position, listener);
          requestPool.addRequest(request);
        }
      }
    }
  }

  /**
   * Removes the provider from the pool, then fires the load and cache callbacks registered for the
   * provider's position, in that order.
   */
  public static void reportClose(AdProvider provider) {
    pool.remove(provider);
    LoadCallback c = loadCallbacks.get(provider.getPosition());
    if (c != null) {
      c.onLoaded();
    }
    CacheCallback cacheCallback = cacheCallbacks.get(provider.getPosition());
    if (cacheCallback != null) {
      cacheCallback.onCached();
    }
  }

  public static void reportClick(AdProvider provider) {
    AdStats.logTotalClick(provider);
    AdStats.logClickCount(provider.getPosition(),
      provider.getSource().getPlatform(),
      provider.getSource().getFormat());
  }

  /**
   * Logs the display, then marks the provider as shown by setting its cool-down to the current
   * time. After that, hasUnused no longer counts it and the comparator sorts it after never-shown
   * providers.
   */
  public static void reportImpression(AdProvider provider) {

    AdStats.logTotalDisplay(provider);
    // Receives the cool-down as it was before this impression: 0 on the first display, otherwise
    // the previous impression time.
    AdStats.logShowCount(provider.getPosition(),
      provider.getSource().getPlatform(),
      provider.getSource().getFormat(),
      provider.getCoolDown());

    provider.setCoolDown(System.currentTimeMillis());
    ExpireCallback c = expireCallbacks.get(provider.getPosition());
    if (c != null) {
      c.onExpired();
    }
    int platform = provider.getSource().getPlatform();
    // Providers of platforms 2, 8 and 12 leave the pool on their first impression; those of 3 and
    // 9 stay pooled as shown ads.
    switch (platform) {
      case 2:
      case 8:
      case 12:
        pool.remove(provider);
        AdPreferences.getAdShowCount(2);
        break;
      case 3:
      case 9:
        AdPreferences.getAdShowCount(3);
        break;
    }

    // Format 4 leaves the pool on impression whatever its platform.
    if (provider.getSource().getFormat() == 4) {
      pool.remove(provider);
    }
  }

  /**
   * Logs a dismiss and fires the position's cache callback; the pool is not touched.
   */
  public static void reportFailed(AdProvider provider) {
    AdStats.logDismissCount(provider.getPosition(),
      provider.getSource().getPlatform(),
      provider.getSource().getFormat());
    CacheCallback cacheCallback = cacheCallbacks.get(provider.getPosition());
    if (cacheCallback != null) {
      cacheCallback.onCached();
    }
  }

  /**
   * Does nothing without network. If a source list is found, the request chain runs on the main
   * thread, so the pools and listeners are touched from there.
   */
  public void prepare(final int position) {
    if (!AppUtils.isNetworkAvailable(context)) {
      return;
    }
    pool.trimCache();
    new Thread(new Runnable() {
      @Override
      public void run() {
        Logger.info("UmReport", " prepare " + AdStats.getSceneName(position));
        final ArrayList<AdSource> sources = AdSourceConfig.loadSources(position);
        // A null or empty source list ends prepare silently.
        if (sources != null && sources.size() > 0) {
          // One cursor for the whole chain, captured by the listener, so each retry continues with
          // the next untried source.
          final AtomicInteger i = new AtomicInteger(0);
          Looper mainLooper = Looper.getMainLooper();
          new Handler(mainLooper).post(new Runnable() {
            @Override
            public void run() {

              // The listener hands itself back to requestNext, so the same instance follows the
              // chain from source to source.
              requestNext(position, sources, i, new AdRequestListener() {
                @Override
                public void onRequestFailed(AdRequest2 request) {
                  requestNext(position, sources, i, this);
                }

                @Override
                public void onAdLoaded(AdRequest2 request, AdProvider provider) {
                  // Looked up at load time, so a listener registered after prepare still gets the
                  // ad.
                  AdListener2 adListener = listeners.get(position);
                  if (adListener != null) {
                    adListener.onAdShown(provider);
                  }
                }

                @Override
                public void onAdFailed(AdRequest2 request, AdProvider provider, String msg) {
                  requestNext(position, sources, i, this);
                }
              });
            }
          });
        }
      }
    }).start();
  }

  public void registerLoadCallback(int position, LoadCallback aCallback) {
    loadCallbacks.put(position, aCallback);
  }

  public void registerCacheCallback(int position, CacheCallback aCallback) {
    cacheCallbacks.put(position, aCallback);
  }

  public void registerListener(int position, AdListener2 listener) {
    listeners.put(position, listener);
  }

  /**
   * Gathers the pooled providers of all the position's sources; each getAds call trims first. It
   * sorts them by cool-down and returns the smallest without removing it from the pool. Example:
   * cool-downs [1500, 0, 1200] return the 0 one, an unshown ad; if all were shown, the one shown
   * longest ago wins.
   */
  public AdProvider getAd(int position) {
    ArrayList<AdSource> sources = AdSourceConfig.loadSources(position);

    if (sources == null) {
      return null;
    }
    ArrayList<AdProvider> temp = new ArrayList<AdProvider>();
    for (AdSource source : sources) {
      ArrayList<AdProvider> list = pool.getAds(source);
      if (list != null) {
        temp.addAll(list);
      }
    }
    // No source list or no pooled ads gives null.
    if (temp.size() == 0) {
      return null;
    }
    Collections.sort(temp, AdProvider.comparator);
    return temp.get(0);
  }

  public void removeListener(int position) {
    listeners.remove(position);
  }

  public void removeCacheCallback(int position) {
    cacheCallbacks.remove(position);
  }

  public void removeExpireCallback(int position) {
    expireCallbacks.remove(position);
  }

  public void removeLoadCallback(int position) {
    loadCallbacks.remove(position);
  }
}
