/*
 * Runs each ad source's request once and shares its result between every position waiting on it.
 * AdManager attaches a listener per position, then calls addRequest. This either fails at once
 * while the source is still cooling down, or records the request as in flight and starts it. The
 * single callback clears the in-flight entry and stores any cool-down deadline. For loads and ad
 * failures it also stamps the provider and reports it to AdManager. It then notifies every
 * position listener attached to that source and discards them.
 */
package com.gallabex.android.boost.ads.internal.loader;

import android.content.Context;
import android.util.SparseArray;

import com.gallabex.android.boost.ads.external.prefs.AdStats;
import com.gallabex.android.boost.ads.internal.util.Logger;
import com.gallabex.android.boost.ads.internal.model.AdProvider;
import com.gallabex.android.boost.ads.internal.model.AdRequest2;
import com.gallabex.android.boost.ads.internal.model.AdRequestListener;
import com.gallabex.android.boost.ads.internal.model.AdSource;

import java.util.HashMap;

public class AdRequestPool {

  /**
   * A source's entry lives from addRequest until the callback runs; hasRequest reads it.
   */
  private HashMap<AdSource, AdRequest2> requests = new HashMap<AdSource, AdRequest2>();
  /**
   * Absolute deadlines in milliseconds since the epoch, after which the source may be requested
   * again.
   */
  private HashMap<AdSource, Long> coolDownUntil = new HashMap<AdSource, Long>();
  
  /**
   * One listener per position per source; a second attach for the same position replaces the
   * first.
   */
  private HashMap<AdSource, SparseArray<AdRequestListener>> listenersBySource = new HashMap<AdSource, SparseArray<AdRequestListener>>();
  private Context context;

  /**
   * A single instance is handed to every request, so all results flow through it.
   */
  AdRequestListener callback = new AdRequestListener() {

    // Example: getDelay 30000 at time 1000 stores 31000, and an addRequest before then fails at
    // once. A delay of 0 stores nothing.
    private void markCoolDown(AdRequest2 request) {
      requests.remove(request.getSource());
      
      long coolDown = request.getDelay();
      if (coolDown != 0) {
        coolDownUntil.put(request.getSource(), coolDown + System.currentTimeMillis());
      }
    }

    @Override
    public void onRequestFailed(AdRequest2 request) {
      // A plain request failure sets no cool-down.
      requests.remove(request.getSource());
      SparseArray<AdRequestListener> array = listenersFor(request);
      // The map entry is dropped before the fan-out. A listener that re-attaches to this source
      // during the loop, for example through requestNext, therefore gets a fresh array that is
      // kept.
      listenersBySource.remove(request.getSource());
      for (int i = 0; i < array.size(); i++) {
        array.valueAt(i).onRequestFailed(request);
      }
    }

    @Override
    public void onAdLoaded(AdRequest2 request, AdProvider provider) {
      markCoolDown(request);
      // The position is the request's, set by AdManager.requestNext.
      provider.setPosition(request.getPosition());
      AdManager.reportShow(request.getPosition(), provider);
      SparseArray<AdRequestListener> array = listenersFor(request);
      listenersBySource.remove(request.getSource());
      for (int i = 0; i < array.size(); i++) {
        array.valueAt(i).onAdLoaded(request, provider);
      }
    }

    @Override
    public void onAdFailed(AdRequest2 request, AdProvider provider, String msg) {
      markCoolDown(request);
      provider.setPosition(request.getPosition());
      AdManager.reportShowWithMsg(request.getPosition(), provider, msg);
      SparseArray<AdRequestListener> array = listenersFor(request);
      listenersBySource.remove(request.getSource());
      for (int i = 0; i < array.size(); i++) {
        array.valueAt(i).onAdFailed(request, provider,msg);
      }
    }

    // Never returns null: an empty array is stored and returned, and the callers remove it again
    // right away.
    SparseArray<AdRequestListener> listenersFor(AdRequest2 request) {
      SparseArray<AdRequestListener> array = listenersBySource.get(request.getSource());
      if (array == null) {
        array = new SparseArray<AdRequestListener>();
        listenersBySource.put(request.getSource(), array);
      }
      return array;
    }
  };

  public AdRequestPool(Context context) {
    super();
    this.context = context;
  }

  /**
   * A source whose deadline has not passed fails synchronously through the callback, so its
   * listeners move on to their next source. Once the deadline has passed, it is cleared and the
   * request proceeds.
   */
  void addRequest(AdRequest2 request) {
    if(coolDownUntil.containsKey(request.getSource())) {
      if(System.currentTimeMillis() < coolDownUntil.get(request.getSource())) {
        Logger.warn("UmReport", " prepare " + AdStats.getSceneName(request.getPosition()) + " not cool");
        callback.onRequestFailed(request);
        return;
      }
      
      coolDownUntil.remove(request.getSource());
      
    }
    // Stored before the request starts, so a callback that arrives synchronously removes this
    // entry instead of leaving it behind.
    requests.put(request.getSource(), request);
    request.request(context, callback);
    Logger.info("UmReport",request.getClass().getSimpleName()
            + " , adid["+request.getSource().toString()+"], contains it: " +  requests.containsKey(request.getSource()));
  }

  void addListener(AdSource source, int position, AdRequestListener listener) {
    SparseArray<AdRequestListener> array = listenersBySource.get(source);
    if (array == null) {
      array = new SparseArray<AdRequestListener>();
      listenersBySource.put(source, array);
    }
    array.put(position, listener);
  }

  public boolean hasRequest(AdSource adSource) {
    return requests.containsKey(adSource);
  }
}
