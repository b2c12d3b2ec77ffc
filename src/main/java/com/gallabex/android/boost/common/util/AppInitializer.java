/*
 * Offers a single static startup hook that takes the application instance; its body is empty, so
 * calling it has no effect.
 */
package com.gallabex.android.boost.common.util;

import com.gallabex.android.boost.main.MemoryBoostApplication;

/**
 * Hook run from MemoryBoostApplication.onCreate after analytics; nothing more to set up.
 */
public class AppInitializer {

    public static void initialize(MemoryBoostApplication application) {
    }
}
