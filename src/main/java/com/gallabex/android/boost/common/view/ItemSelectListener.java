/*
 * Callback receiving the position picked in a PopupMenu list.
 */
package com.gallabex.android.boost.common.view;

public interface ItemSelectListener
{
  void onItemSelected(int position);
}
