// Stand-in for the Kuklu ads SDK (obfuscated names kept as called): what every native ad is.
package com.kuklu.nativeads;

public abstract class d {
}
