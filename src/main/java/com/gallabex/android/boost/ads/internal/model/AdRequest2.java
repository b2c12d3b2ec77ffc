/*
 * One ad request for one source. AdManager sets the position, then AdRequestPool calls request,
 * which runs the subclass doRequest only when canRequest allows (true by default). isSourceValid
 * requires a non-empty unit id. AdRequestPool turns getDelay into that source's cool-down
 * deadline.
 */
package com.gallabex.android.boost.ads.internal.model;

import android.content.Context;

import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.common.util.StringUtil;
import com.gallabex.android.boost.main.MemoryBoostApplication;

public abstract class AdRequest2 {

  protected AdSource source;

  public AdRequest2(AdSource source) {
    this.source = source;
  }

  protected int position;

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public void request(Context context, AdRequestListener listener) {
    if (canRequest()) {
      doRequest(context, listener);
    }
  }

  public AdSource getSource() {
    return source;
  }

  public abstract void doRequest(Context ctx, AdRequestListener listener);

  public boolean isSourceValid(){
    return !StringUtil.isEmpty(source.getUnitId());
  }

  // Cool-down after a finished request, in milliseconds; none by default.
  public long getDelay() {
    return 0L;
  }

  public boolean canRequest() {
    return true;
  }

  /**
   * True only when the stored remote state equals 1 and the app context's getPn matches the other
   * stored remote value.
   */
  public boolean isPnMatch(){
    return AdPreferences.getRemoteIsobfState(MemoryBoostApplication.appContext) == 1
      && MemoryBoostApplication.appCtx.getPn().equals(AdPreferences.getRemoteApnoState(MemoryBoostApplication.appContext));
  }

}
