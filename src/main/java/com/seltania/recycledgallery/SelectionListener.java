package com.seltania.recycledgallery;

import android.view.View;

/**
 * Told which item the gallery has selected; id is the adapter's id of that item.
 */
public interface SelectionListener {
	/**
	 * The view is the gallery itself when selectItem made the selection.
	 */
	void onItemSelected(View view, int position, long id);
}
