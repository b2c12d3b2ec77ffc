/*
 * Adds to AdView2 an abstract createContentView for building a native ad's own content.
 */
package com.gallabex.android.boost.ads.internal.model;

import android.content.Context;
import android.view.View;

public abstract class AdNativeView extends AdView2 {

  public AdNativeView(AdProvider provider, Context context) {
    super(provider, context);
  }

  public abstract View createContentView();

}
