// Stand-in for the MoPub SDK: no network; why an interstitial did not load.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
