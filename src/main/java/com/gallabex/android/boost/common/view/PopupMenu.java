/*
 * Shows the given items in a full-screen popup inflated from a layout with a list and a blank
 * area. Picking a row passes its position to the listener, if one is set, and closes the popup.
 * Tapping the blank area or pressing the Menu key while the window is showing also closes it.
 * Every one of these paths, and the window's own dismiss callback, clears the showing flag.
 */
package com.gallabex.android.boost.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.inside.phoneboost.PopMenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class PopupMenu
implements AdapterView.OnItemClickListener
{
/**
 * The constructor copies the given items into this list, so later changes to the caller's list do
 * not reach the menu.
 */
public List items = new ArrayList();

private ListView listView;

private ItemSelectListener listener;
private PopMenuAdapter adapter = null;
private Context context;
private View contentView = null;
private PopupWindow popupWindow;
private LayoutInflater inflater;
private boolean showing = false;

public PopupMenu(Context context, List items) {
	this.context = context;
	this.items.addAll(items);

	this.inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	this.contentView = this.inflater.inflate(R.layout.popmenu, null);
	
	// The content view must be focusable in touch mode to receive the key events that KeyListener
	// handles.
	this.contentView.setFocusableInTouchMode(true);
	this.contentView.setOnKeyListener(new KeyListener(this));

	this.listView = ((ListView)this.contentView.findViewById(R.id.listView));
	this.adapter = new PopMenuAdapter(this, this.context, this.items);
	this.listView.setAdapter(this.adapter);
	this.listView.setOnItemClickListener(this);

	this.contentView.findViewById(R.id.blank_view).setOnClickListener(new BlankClickListener(this));

	// Fills the screen over a fully transparent window background.
	this.popupWindow = new PopupWindow(this.contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	// Keeps showing false when the window is closed by something other than dismiss().
	this.popupWindow.setOnDismissListener(new PopupDismissListener(this));
}

public final void dismiss()
{
	this.popupWindow.dismiss();
	this.showing = false;
}

/**
 * The callback runs before the popup is closed, with the adapter position of the clicked row.
 */
public final void  onItemClick(AdapterView parent, View view, int position, long id)
{
	if (this.listener != null)
	{
		this.listener.onItemSelected(position);
	}
	dismiss();
}

/**
 * Each helper listener holds the menu explicitly and delegates to it, so all closing goes through
 * dismiss().
 */
final class BlankClickListener
implements View.OnClickListener
{
	final PopupMenu menu;

	BlankClickListener(PopupMenu paramPopupMenu)
	{
		this.menu = paramPopupMenu;
	}

	public final void onClick(View paramView)
	{
		this.menu.dismiss();
	}
}

final class KeyListener
implements View.OnKeyListener
{
	final PopupMenu menu;

	KeyListener(PopupMenu paramPopupMenu)
	{
		this.menu = paramPopupMenu;
	}

	public final boolean onKey(View view, int keyCode, KeyEvent event)
	{
		// Only the Menu key is consumed, and only while the window is showing; other keys, Back
		// included, return false and pass on.
		if ((keyCode == KeyEvent.KEYCODE_MENU) && (this.menu.popupWindow.isShowing()))
		{
			this.menu.showing = false;
			this.menu.dismiss();
			return true;
		}
		return false;
	}
}
final class PopupDismissListener
implements PopupWindow.OnDismissListener
{
	final PopupMenu menu;

	PopupDismissListener(PopupMenu paramPopupMenu)
	{
		this.menu = paramPopupMenu;
	}

	public final void onDismiss()
	{
		this.menu.showing = false;
	}
}
}
