// Stand-in for the MoPub SDK: fills ad views; null views are skipped.
package com.mopub.nativeads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

public class NativeRendererHelper {
    public static void addTextView(TextView view, String text) {
        if (view != null) view.setText(text);
    }

    /**
     * The click url is ignored; the real helper opens it when the icon is tapped.
     */
    public static void addPrivacyInformationIcon(ImageView view, String imageUrl, String clickUrl) {
        if (view != null) view.setVisibility(imageUrl == null ? View.INVISIBLE : View.VISIBLE);
    }

    public static void updateExtras(View root, Map<String, Integer> viewIds, Map<String, Object> extras) {
        if (root == null || viewIds == null || extras == null) return;
        for (Map.Entry<String, Integer> e : viewIds.entrySet()) {
            View v = root.findViewById(e.getValue());
            Object value = extras.get(e.getKey());
            if (v instanceof TextView && value instanceof String) ((TextView) v).setText((String) value);
        }
    }
}
