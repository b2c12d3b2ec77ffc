/*
 * Lets any item type back a popup menu row by exposing only its display text.
 */
package com.gallabex.android.boost.common.support;

/**
 * One popup menu row's text.
 */
public interface MenuEntry {
	String getText();
}
