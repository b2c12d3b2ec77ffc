/*
 * An empty public class with no fields, methods or declared constructor.
 */
package com.gallabex.android.boost.common.support;

public class FlagMarkerE {
}
