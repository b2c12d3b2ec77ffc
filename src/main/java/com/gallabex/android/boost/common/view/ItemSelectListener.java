package com.gallabex.android.boost.common.view;

/**
 * Called with the zero-based list position of the selected item.
 */
public abstract interface ItemSelectListener
{
  public abstract void onItemSelected(int paramInt);
}
