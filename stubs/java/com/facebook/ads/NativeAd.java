// Stand-in for the Facebook Audience Network SDK: no network; a native ad whose title is its unit
// id and whose images are grey placeholders.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    private final String unitId;
    private AdListener listener;

    public NativeAd(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.load(this, unitId, listener);
    }

    public String getAdTitle() {
        return "FB ad " + unitId;
    }

    public String getAdSubtitle() {
        return "";
    }

    public String getAdBody() {
        return "";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    /**
     * Fixed sizes with no image behind them, given even before any load.
     */
    public Image getAdIcon() {
        return new Image(64, 64);
    }

    public Image getAdCoverImage() {
        return new Image(1200, 628);
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, null);
    }

    /**
     * Only sets click listeners; onLoggingImpression never fires, though the real SDK reports it
     * once the view is seen.
     */
    public void registerViewForInteraction(View view, List<View> clickable) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClicked(NativeAd.this);
            }
        };
        if (clickable == null) {
            view.setOnClickListener(click);
        } else {
            for (View v : clickable) v.setOnClickListener(click);
        }
    }

    /**
     * Paints the view grey rather than fetching the image.
     */
    public static void downloadAndDisplayImage(Image image, ImageView view) {
        if (image != null && view != null) view.setBackgroundColor(Color.GRAY);
    }

    public static class Image {
        private final int width;
        private final int height;

        Image(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
