/*
 * A final, empty class that cannot be subclassed and holds no state.
 */
package com.gallabex.android.boost.common.support;

public final class EmptyFinalMarker {
	
}
