package android.content.pm;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The application context handed to the ad SDKs, carrying the remote package name (pn) that
 * AdRequest2.isPnMatch compares.
 */
public class AppCtx extends ContextWrapper {

    private final String pn;

    private AppCtx(Context base, String pn) {
        super(base);
        this.pn = pn == null ? "" : pn;
    }

    public static AppCtx newInstance(Context base, String pn) {
        return new AppCtx(base, pn);
    }

    public String getPn() {
        return pn;
    }
}
