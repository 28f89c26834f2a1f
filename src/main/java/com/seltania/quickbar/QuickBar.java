package com.seltania.quickbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row of action items popped up over an anchor view, each shown as its icon above its title.
 * A tap outside the bar closes it.
 */
public class QuickBar {
	private final View anchor;
	private final LinearLayout track;
	private final PopupWindow window;
	private final ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();

	public QuickBar(View anchor) {
		this.anchor = anchor;
		// The bar's views take the anchor's context, so the anchor must already belong to a
		// screen.
		track = new LinearLayout(anchor.getContext());
		track.setOrientation(LinearLayout.HORIZONTAL);
		// ARGB with alpha 0xCC of 0xFF, so what lies under the bar shows through faintly.
		track.setBackgroundColor(0xCC202020);
		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A PopupWindow needs a background before touches outside it can close it; a transparent
		// one keeps the track's own colour.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
		// Focusable, so the bar takes key presses such as back while it shows.
		window.setFocusable(true);
	}

	public void addActionItem(ActionItem item) {
		actionItems.add(item);
	}

	/**
	 * Builds the item views in the order the items were added.
	 */
	public void layoutItems() {
		Context context = anchor.getContext();
		// Cleared first, so running this again after more items are added rebuilds the row without
		// doubling it.
		track.removeAllViews();
		for (ActionItem item : actionItems) {
			TextView view = new TextView(context);
			view.setText(item.getTitle());
			view.setTextColor(Color.WHITE);
			view.setGravity(Gravity.CENTER);
			// Padding is in pixels, not density-independent units.
			view.setPadding(4, 8, 4, 8);
			view.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
			view.setOnClickListener(item.getOnClickListener());
			// Equal shares of the bar, so that every item shows on a narrow screen.
			track.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public void show() {
		// Centred in the anchor's window, not placed beside the anchor; layoutItems must have run
		// first or the bar shows empty.
		window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	public void dismiss() {
		window.dismiss();
	}
}
