package com.gallabex.android.boost.ads.internal.core.renderer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Immutable set of layout and view ids that NativeViewHolder uses to find an ad's child views.
 * Fields are package-private so the renderers can read them directly.
 */
public class AdViewBinder {

    final int layoutId;
    final int titleId;
    final int textId;
    final int callToActionId;
    final int mainImageId;
    final int iconImageId;
    final int privacyIconId;

    /**
     * The builder's own map is stored here, not a copy.
     */
    final Map<String, Integer> extras;

    private AdViewBinder(final Builder builder) {
        this.layoutId = builder.layoutId;
        this.titleId = builder.titleId;
        this.textId = builder.textId;
        this.callToActionId = builder.callToActionId;
        this.mainImageId = builder.mainImageId;
        this.iconImageId = builder.iconImageId;
        this.privacyIconId = builder.privacyIconId;
        this.extras = builder.extras;
    }

    public static final class Builder {

        private final int layoutId;

        /**
         * The constructor replaces this default with a new HashMap, so a built binder never holds
         * the immutable empty map.
         */
        private Map<String, Integer> extras = Collections.emptyMap();

        /**
         * Ids that are never set stay 0.
         */
        private int titleId;
        private int textId;
        private int callToActionId;
        private int mainImageId;
        private int iconImageId;
        private int privacyIconId;

        /**
         * layoutId is the only required value; every other id is optional.
         */
        public Builder(final int layoutId){
            this.layoutId = layoutId;
            this.extras = new HashMap<>();
        }

        public final AdViewBinder.Builder setTitleId(final int titleId) {
            this.titleId = titleId;
            return this;
        }

        public final AdViewBinder build() {
            return new AdViewBinder(this);
        }

        public final AdViewBinder.Builder setTextId(final int textId) {
            this.textId = textId;
            return this;
        }

        public final AdViewBinder.Builder setCallToActionId(final int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        public final AdViewBinder.Builder setMainImageId(final int mainImageId) {
            this.mainImageId = mainImageId;
            return this;
        }

        public final AdViewBinder.Builder setIconImageId(final int iconImageId) {
            this.iconImageId = iconImageId;
            return this;
        }

        public final AdViewBinder.Builder setPrivacyIconId(final int privacyIconId) {
            this.privacyIconId = privacyIconId;
            return this;
        }

        public final AdViewBinder.Builder addExtra(final String key, final int resourceId) {
            this.extras.put(key, resourceId);
            return this;
        }
    }
}
