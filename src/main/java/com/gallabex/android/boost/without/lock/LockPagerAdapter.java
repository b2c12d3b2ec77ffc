/*
 * Supplies exactly two pages to a ViewPager: page 0 is a spacer view and page 1 is the keyguard
 * view. Each page is the View object itself, so adding, removing and matching pages all work on
 * that same view.
 */
package com.gallabex.android.boost.without.lock;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class LockPagerAdapter extends PagerAdapter {

  private View spaceView;
  private View keyguardView;

  public LockPagerAdapter(View keyguardView, View spaceView) {
    this.keyguardView = keyguardView;
    this.spaceView = spaceView;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {

    // Works because instantiateItem returns the view itself as the page object.
    container.removeView((View) object);
  }

  @Override
  public int getCount() {

    return 2;
  }

  /**
   * The same two views are added each time their page is created, so they must have been removed
   * from any earlier parent first. Positions other than 0 and 1 return null.
   */
  @Override
  public Object instantiateItem(ViewGroup container, int position) {

    View view = null;
    switch(position) {
      case 0:
        container.addView(spaceView);
        view = spaceView;
        break;
      case 1:
        container.addView(keyguardView);
        view = keyguardView;
        break;
    }
    return view;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {

    return view == object;
  }

}
