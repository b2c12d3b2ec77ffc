// Stand-in for the Kuklu ads SDK (obfuscated names kept as called): fills ad views (text, privacy
// icon, extras); null views are skipped.
package com.kuklu.nativeads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

public class p {
    public static void a(TextView view, String text) {
        if (view != null) view.setText(text);
    }

    public static void a(ImageView view, String imageUrl, String clickUrl) {
        if (view != null) view.setVisibility(imageUrl == null ? View.INVISIBLE : View.VISIBLE);
    }

    public static void a(View root, Map<String, Integer> viewIds, Map<String, Object> extras) {
        if (root == null || viewIds == null || extras == null) return;
        for (Map.Entry<String, Integer> e : viewIds.entrySet()) {
            View v = root.findViewById(e.getValue());
            Object value = extras.get(e.getKey());
            if (v instanceof TextView && value instanceof String) ((TextView) v).setText((String) value);
        }
    }
}
