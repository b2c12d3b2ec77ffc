/*
 * Wraps one loaded ad: its source, opaque data, position, show time and cool-down value. Cool-down
 * 0 means never displayed, and AdManager.reportImpression sets it to the impression time. The
 * comparator orders providers by that value, so the pool and getAd favour unshown ads, then the
 * least recently shown. Subclasses supply the view through createView. prepareView stamps the
 * position first, and addFadeView and loadData then build the view and bind the data.
 */
package com.gallabex.android.boost.ads.internal.model;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Comparator;

public abstract class AdProvider {

  /**
   * Ascending by cool-down value; equal values compare as 0.
   */
  public static final Comparator<AdProvider> comparator = new Comparator<AdProvider>() {

    @Override
    public int compare(AdProvider lhs, AdProvider rhs) {
      if (lhs.getCoolDown() == rhs.getCoolDown()) {
        return 0;
      } else if (lhs.getCoolDown() > rhs.getCoolDown()) {
        return 1;
      } else {
        return -1;
      }
    }

  };

  protected long showTime;
  protected Object data;
  protected AdSource source;
  protected long coolDown;
  protected int position;

  public AdProvider(AdSource adSource) {
    source = adSource;
  }

  /**
   * Adds the bound view to fill the parent (-1 is MATCH_PARENT). If an older child exists, it
   * cross-fades the two over one second, then removes every older child so only the new view
   * remains. It returns the parent; if bindView returns null, nothing is added.
   */
  public View addFadeView(int position, final ViewGroup parent) {
    AdView2 adView = prepareView(parent.getContext(), position);
    adView.createView(parent);
    final View view = adView.bindView(data);
    if (view != null) {
      parent.addView(view, new ViewGroup.LayoutParams(-1, -1));
      // Read after the add, so index - 2 is the child that was last before it.
      int index = parent.getChildCount();
      if (index > 1) {
        final View previous = parent.getChildAt(index - 2);
        if (previous != view) {
          ValueAnimator alpha = ValueAnimator.ofFloat(0, 1);
          alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
              float p = (Float) valueAnimator.getAnimatedValue();
              previous.setAlpha(1 - p);
              view.setAlpha(p);
            }
          });
          alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              super.onAnimationEnd(animation);
              while (parent.getChildCount() > 1) {
                parent.removeViewAt(0);
              }
            }
          });
          alpha.setDuration(1000);
          alpha.start();
        }
      }
    }
    return parent;
  }

  protected abstract AdView2 createView(Context context);

  public AdView2 prepareView(Context context, int position) {
    setPosition(position);
    return createView(context);
  }

  /**
   * Builds the view without a parent and returns whatever bindView produces.
   */
  public Object loadData(int position, Context context) {
    AdView2 adView = prepareView(context, position);
    adView.createView(null);
    return adView.bindView(data);
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public void setShowTime(long time) {
    this.showTime = time;
  }

  public void setData(Object data) {
    this.data = data;
  }

  /**
   * AdPool drops providers that return true on every trim.
   */
  public boolean isSticky() {
    return false;
  }

  public void setCoolDown(long coolDown) {
    this.coolDown = coolDown;
  }

  public boolean hasNoCoolDown() {
    return coolDown == 0;
  }

  public AdSource getSource() {
    return source;
  }

  public long getCoolDown() {
    return coolDown;
  }

  public int getPosition() {
    return position;
  }

}
