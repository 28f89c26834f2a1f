package com.seltania.quickbar;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One entry of a QuickBar: a title, an icon and what a tap on it does.
 */
public class ActionItem {
	/**
	 * All three parts start null; a null icon shows no picture and a null title shows no text.
	 */
	private String title = null;
	private Drawable icon = null;
	private View.OnClickListener listener = null;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public Drawable getIcon() {
		return icon;
	}

	/**
	 * Read once when the bar lays out its items; setting it afterwards takes effect only after
	 * layoutItems runs again.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	public View.OnClickListener getOnClickListener() {
		return listener;
	}
}
