/*
 * Caches loaded providers in lists grouped by source. add appends and then trims; getAds and
 * hasUnused trim before they read. Trimming first drops sticky providers. Then any list longer
 * than three is sorted by cool-down and shown providers are removed until three remain.
 * Never-shown providers are never trimmed, so a list can stay above three when they are all
 * unshown. The class has no synchronization and is reached through AdManager's static field.
 */
package com.gallabex.android.boost.ads.internal.loader;

import android.util.Log;

import com.gallabex.android.boost.ads.internal.model.AdProvider;
import com.gallabex.android.boost.ads.internal.model.AdSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class AdPool {

  private static final String tag = AdPool.class.getSimpleName();
  /**
   * Keys use AdSource value equality (unit id, platform, format), so equal sources built
   * separately share one list.
   */
  HashMap<AdSource, ArrayList<AdProvider>> adsBySource = new HashMap<AdSource, ArrayList<AdProvider>>();

  /**
   * Collects first and removes afterwards, keeping the index loop stable. The base isSticky is
   * false, so only subclasses that return true are dropped.
   */
  private void removeUnavailable(ArrayList<AdProvider> list) {
    ArrayList<AdProvider> toRemove = new ArrayList<AdProvider>();
    for (int i = 0; i < list.size(); i++) {
      AdProvider provider = list.get(i);
      if (provider.isSticky()) {
        toRemove.add(provider);
      }
    }
    list.removeAll(toRemove);
  }

  /**
   * Returns the live list, not a copy, or null for a source never added.
   */
  ArrayList<AdProvider> getAds(AdSource adSource) {
    trimCache();
    return adsBySource.get(adSource);
  }

  // Keeps at most three ads per source, dropping ones with a cool-down set first.
  public void trimCache() {
    int count = 0;
    Iterator<Entry<AdSource, ArrayList<AdProvider>>> iterator = adsBySource.entrySet().iterator();
    while (iterator.hasNext()) {
      Entry<AdSource, ArrayList<AdProvider>> entry = iterator.next();
      ArrayList<AdProvider> list = entry.getValue();
      if (list != null) {
        removeUnavailable(list);
        if (list.size() > 3) {
          Collections.sort(list, AdProvider.comparator);
          int i = 0;
          // The list is sorted ascending, so zeros come first and are skipped; the first shown
          // provider is removed each time. Example: [0, 0, 5, 7, 9] loses 5, then 7, and keeps [0,
          // 0, 9], the most recently shown.
          while (list.size() > 3 && i < list.size()) {
            if (list.get(i).getCoolDown() == 0) {
              i++;
            } else {
              list.remove(i);
              count++;
            }
          }
        }
      }
    }
    if (count > 0) {
      Log.e(tag, "remove " + count);
    }
  }

  /**
   * An unknown source or provider is ignored.
   */
  public void remove(AdProvider provider) {
    AdSource source = provider.getSource();
    ArrayList<AdProvider> list = adsBySource.get(source);
    if (list != null) {
      list.remove(provider);
    }
  }

  /**
   * True if any pooled provider of any given source has a cool-down of 0, meaning it was never
   * displayed.
   */
  boolean hasUnused(ArrayList<AdSource> sources) {
    for (AdSource source : sources) {
      ArrayList<AdProvider> list = getAds(source);
      if (list == null) {
        continue;
      }
      for (AdProvider provider : list) {
        if (source.equals(provider.getSource()) && provider.hasNoCoolDown()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * No duplicate check: adding the same provider twice gives two entries.
   */
  public void add(AdProvider provider) {
    AdSource source = provider.getSource();

    ArrayList<AdProvider> list = adsBySource.get(source);

    if (list == null) {
      list = new ArrayList<AdProvider>();
      adsBySource.put(source, list);
    }
    list.add(provider);
    trimCache();
  }
}
