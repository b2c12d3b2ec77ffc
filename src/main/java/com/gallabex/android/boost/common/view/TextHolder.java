/*
 * Mutable holder exposing a single TextView through a public field.
 */
package com.gallabex.android.boost.common.view;

import android.widget.TextView;

public class TextHolder
{
  public TextView text;
}
