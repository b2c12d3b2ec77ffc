// Stand-in for the MoPub SDK: no network; a native ad whose title is its unit id, without images.
package com.mopub.nativeads;

import java.util.HashMap;
import java.util.Map;

public class StaticNativeAd extends BaseNativeAd {
    private final String unitId;

    StaticNativeAd(String unitId) {
        this.unitId = unitId;
    }

    public String getTitle() {
        return "MoPub ad " + unitId;
    }

    public String getText() {
        return "";
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getMainImageUrl() {
        return null;
    }

    public String getIconImageUrl() {
        return null;
    }

    public String getPrivacyInformationIconImageUrl() {
        return null;
    }

    public String getPrivacyInformationIconClickThroughUrl() {
        return null;
    }

    public Map<String, Object> getExtras() {
        return new HashMap<>();
    }
}
