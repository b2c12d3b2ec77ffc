package com.gallabex.android.boost.common.support;

/**
 * Declares no members, so instances carry no state.
 */
public class FlagMarkerB {
}
