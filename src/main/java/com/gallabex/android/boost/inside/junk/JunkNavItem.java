/*
 * Navigation entry that pairs an Activity class with enabled and visible flags, set in the
 * constructor and read through getters.
 */
package com.gallabex.android.boost.inside.junk;

import android.app.Activity;

public class JunkNavItem {
    private Class<? extends Activity> activityClass;
    /**
     * The false initializers are always overwritten by the only constructor.
     */
    private boolean enabled = false;
    private boolean visible = false;

    public JunkNavItem(Class<? extends Activity> activityClass, boolean enabled,
                       boolean visible) {
        this.activityClass = activityClass;
        this.enabled = enabled;
        this.visible = visible;
    }

    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

}
