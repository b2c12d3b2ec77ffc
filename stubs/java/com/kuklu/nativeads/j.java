// Stand-in for the Kuklu ads SDK (obfuscated names kept as called): no network; initialisation
// does nothing.
package com.kuklu.nativeads;

import android.content.Context;

public class j {
    public static void a(Context context) {
    }
}
