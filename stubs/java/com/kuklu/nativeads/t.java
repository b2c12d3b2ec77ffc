// Stand-in for the Kuklu ads SDK (obfuscated names kept as called): no network; a static native
// ad whose title is its unit id, without images: j title, k text, n call to action, l main image
// url, m icon url, p privacy icon url, o privacy click url, q extras.
package com.kuklu.nativeads;

import java.util.HashMap;
import java.util.Map;

public class t extends d {
    private final String unitId;

    public t(String unitId) {
        this.unitId = unitId;
    }

    public String j() {
        return "Kuklu ad " + unitId;
    }

    public String k() {
        return "";
    }

    public String n() {
        return "Open";
    }

    public String l() {
        return null;
    }

    public String m() {
        return null;
    }

    public String p() {
        return null;
    }

    public String o() {
        return null;
    }

    public Map<String, Object> q() {
        return new HashMap<>();
    }
}
