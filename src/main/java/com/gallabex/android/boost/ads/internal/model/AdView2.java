/*
 * Holds a provider and a context; callers run createView, with a parent or null, and then bindView
 * with the provider's data.
 */
package com.gallabex.android.boost.ads.internal.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class AdView2 {
  public AdProvider provider;
  protected Context context;

  public AdView2(AdProvider provider, Context context) {
    super();
    this.provider = provider;
    this.context = context;
  }

  public abstract View createView(ViewGroup parent);

  public abstract View bindView(Object data);

}
