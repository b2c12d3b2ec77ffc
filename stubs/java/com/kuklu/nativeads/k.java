// Stand-in for the Kuklu ads SDK (obfuscated names kept as called): a native ad renderer:
// a(Context, ViewGroup) makes the view, a(View, ad) fills it, a(d) tells whether it supports an ad.
package com.kuklu.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface k<T extends d> {
    View a(Context context, ViewGroup parent);

    void a(View view, T ad);

    boolean a(d ad);
}
