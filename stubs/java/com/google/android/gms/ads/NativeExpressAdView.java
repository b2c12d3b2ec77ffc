// Stand-in for the Google Mobile Ads SDK: no network; a native express ad is drawn like a banner.
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends AdView {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}
