/*
 * Loads one AdMob Native Express ad sized to the device screen. It reads the default display
 * width, converts it to dp, and derives a width and height within fixed bounds. It then builds a
 * NativeExpressAdView with that size and the source's unit id. On success the AdListener stores
 * the view in a NativeHolderProvider and passes it to the AdRequestListener. Failures are reported
 * with the error code as text, and close and leave-application go to AdManager as close and click.
 */
package com.gallabex.android.boost.ads.internal.loader2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.gallabex.android.boost.ads.internal.loader.AdManager;
import com.gallabex.android.boost.ads.internal.model.AdRequest2;
import com.gallabex.android.boost.ads.internal.model.AdRequestListener;
import com.gallabex.android.boost.ads.internal.model.AdSource;
import com.gallabex.android.boost.ads.internal.core.provider.NativeHolderProvider;
import com.gallabex.android.boost.ads.internal.util.AdDisplayUtils;

/**
 * {@link AdRequest2}的子类<br>
 * 目的是实例化一个具体的AdMob NativeExpress 的request对象<br>
 * 重写了
 * {@link AdRequest2#doRequest(Context, AdRequestListener)}<br>
 * 填充一个具体的{@link com.gallabex.android.boost.ads.internal.model.AdProvider}子类，就是显示的广告模型类<br>
 * {@link NativeHolderProvider}
 * <p>
 * 广告ID@{@link AdSource#getUnitId()}<br>
 * 广告ID在此设置给{@link NativeExpressAdView}
 */
public class AdMobNativeExpressLoader extends AdRequest2 {

    public AdMobNativeExpressLoader(AdSource source) {
        super(source);
    }

    @Override
    public void doRequest(Context context, AdRequestListener listener) {

        /**
         * 创建一个 NativeExpressAdView
         */
        NativeExpressAdView adView = new NativeExpressAdView(context);

        /**
         * 将广告位 id 传入
         */
        String adunit = source.getUnitId();

        // 按屏幕宽度(dp)计算广告尺寸，宽限制在 280~1200，高限制在 250~1200
        AdSize adSize = null;
        {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display defaultDisplay = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            defaultDisplay.getMetrics(dm);
            // Twenty dp are taken off the screen width, and the result is then held within 280 to
            // 1200.
            int adWidth = AdDisplayUtils.pxToDp(context, dm.widthPixels) - 20;
            int adHeight;
            if(adWidth < 280) adWidth = 280;
            else if(adWidth > 1200) adWidth = 1200;
            // Height is the width times 159/320, minus 20, using integer division. Example: if
            // pxToDp gives 360, the width is 340. Then 340*159/320 = 168, minus 20 gives 148,
            // which is raised to 250. Any width up to 544 ends at height 250, since 544*159/320 -
            // 20 is exactly 250.
            adHeight = adWidth*159/320 - 20;
            if(adHeight < 250) adHeight = 250;
            else if(adHeight > 1200) adHeight =1200 ;
            adSize = new AdSize(adWidth, adHeight);
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdUnitId(adunit);
        adView.setAdSize(adSize);

        // The provider is created before the listener, so every callback works on the object the
        // AdRequestListener will receive.
        final NativeHolderProvider provider = new NativeHolderProvider(source);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdManager.reportClose(provider);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                listener.onAdFailed(AdMobNativeExpressLoader.this, provider, "" + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                AdManager.reportClick(provider);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                provider.setData(adView);
                listener.onAdLoaded(AdMobNativeExpressLoader.this, provider);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        adView.loadAd(adRequest);
    }
}
