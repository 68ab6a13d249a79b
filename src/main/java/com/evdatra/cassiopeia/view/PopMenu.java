/*
 * Keeps one PopupWindow wrapped around an inflated list whose ArrayAdapter is backed directly by
 * itemList. addItems grows that list and then tells the adapter to redraw, and items are only ever
 * appended. The click listener goes straight onto the ListView. Width and vertical offset are read
 * once from dimension resources in the constructor and reused on every showAsDropDown call on the
 * same window.
 */
package com.evdatra.cassiopeia.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evdatra.cassiopeia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Drop-down menu of text items (popmenu, one pomenu_item per item) shown under a title-bar
 * button. The item listener gets the item's position in the order added; the menu stays open
 * until dismiss or a touch outside it.
 */
public class PopMenu {

	private List<String> itemList = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private ListView listView;
	private PopupWindow popupWindow;
	private int width;
	private int yoff;

	public PopMenu(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		listView = (ListView) view.findViewById(R.id.listView);
		// The adapter wraps itemList itself, so any change to that list must be followed by
		// notifyDataSetChanged before the menu shows it.
		adapter = new ArrayAdapter<String>(context, R.layout.pomenu_item, R.id.textView, itemList);
		listView.setAdapter(adapter);

		width = context.getResources().getDimensionPixelSize(R.dimen.popmenu_width);
		yoff = context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff);
		popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 有背景才能点外部关闭
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		// Focusable lets the popup take key events, so the back key closes it as well.
		popupWindow.setFocusable(true);
	}

	public void addItems(String[] items) {
		Collections.addAll(itemList, items);
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	/**
	 * Shows the menu under parent, right edges aligned.
	 */
	public void showAsDropDown(View parent) {
		// The x offset moves the menu's left edge so that its right edge meets the parent's right
		// edge; e.g. a 120 px button with a 300 px menu gives -180.
		popupWindow.showAsDropDown(parent, parent.getWidth() - width, yoff);
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
