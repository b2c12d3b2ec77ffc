/*
 * Holds the broadcast action, built from the app's package prefix, that BootReceiver compares
 * against.
 */
package com.gallabex.android.boost.common;

import com.gallabex.android.boost.common.util.AppUtils;

public class SupportServiceActions {
    public static final String startSupportAction = AppUtils.getPackagePrefix() + ".start_support_service";
}
