/*
 * Holds a match pattern with its description; a new rule always starts enabled and not hidden.
 */
package com.gallabex.android.boost.inside.junk.bean;

import java.io.Serializable;

public final class JunkRule implements Serializable {
    public String pattern;
    public String description;
    public boolean enabled;
    public boolean hidden;

    public JunkRule(String pattern, String description) {
        super();
        this.pattern = pattern;
        this.description = description;
        enabled = true;
        hidden = false;
    }

}
