package com.gallabex.android.boost.ads.internal.model;

public interface AdRequestListener {

  /**
   * AdManager's per-position listener moves on to the next source here and on onAdFailed;
   * only onAdLoaded ends the chain.
   */
  void onRequestFailed(AdRequest2 request);

  void onAdLoaded(AdRequest2 request, AdProvider provider);

  void onAdFailed(AdRequest2 request, AdProvider provider, String msg);
}
