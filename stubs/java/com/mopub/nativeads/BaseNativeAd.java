// Stand-in for the MoPub SDK: no network; what every native ad is.
package com.mopub.nativeads;

public abstract class BaseNativeAd {
}
