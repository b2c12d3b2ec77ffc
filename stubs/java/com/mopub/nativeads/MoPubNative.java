// Stand-in for the MoPub SDK: no network; makeRequest() answers on the main thread with a
// StaticNativeAd for the first registered renderer that supports it (NETWORK_NO_FILL for an empty
// unit id or no such renderer).
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final Context context;
    private final String unitId;
    private final MoPubNativeNetworkListener listener;
    private final List<MoPubAdRenderer> renderers = new ArrayList<>();

    /**
     * A null listener fails only when the answer runs; the real constructor rejects it at once.
     */
    public MoPubNative(Context context, String unitId, MoPubNativeNetworkListener listener) {
        this.context = context;
        this.unitId = unitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        renderers.add(renderer);
    }

    public void makeRequest() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                StaticNativeAd ad = new StaticNativeAd(unitId);
                // Any non-empty id fills, even one the real server would not.
                if (unitId != null && unitId.length() > 0) {
                    for (MoPubAdRenderer renderer : renderers) {
                        if (renderer.supports(ad)) {
                            listener.onNativeLoad(new NativeAd(context, renderer, ad));
                            return;
                        }
                    }
                }
                listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
            }
        });
    }
}
