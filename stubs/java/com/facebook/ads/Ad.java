// Stand-in for the Facebook Audience Network SDK: no network; what every ad object is.
package com.facebook.ads;

public interface Ad {
}
