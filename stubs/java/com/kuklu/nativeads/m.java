// Stand-in for the Kuklu ads SDK (obfuscated names kept as called): no network; a loaded native
// ad drawn by its renderer: a(m.a) sets the listener, a() is the renderer, a(Context, ViewGroup)
// makes the view, b(View) prepares it (a tap reports a click), a(View) renders it.
package com.kuklu.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class m {
    public interface a {
        void a(View view);

        void b(View view);
    }

    private final k renderer;
    private final d ad;
    private a listener;

    public m(k renderer, d ad) {
        this.renderer = renderer;
        this.ad = ad;
    }

    public void a(a listener) {
        this.listener = listener;
    }

    public k a() {
        return renderer;
    }

    public View a(Context context, ViewGroup parent) {
        return renderer.a(context, parent);
    }

    public void b(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.b(v);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void a(View view) {
        renderer.a(view, ad);
    }
}
