// Stand-in for the Facebook Audience Network SDK: no network; a load error with its code.
package com.facebook.ads;

public class AdError {
    private final int code;

    public AdError(int code) {
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }
}
