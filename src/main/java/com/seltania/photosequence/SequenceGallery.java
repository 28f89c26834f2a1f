package com.seltania.photosequence;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltania.recycledgallery.RecycledGallery;
import com.seltania.recycledgallery.SelectionListener;
import com.seltania.utils.DebugLog;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * SequenceGallery lists the stored sequences, as a list in portrait and as a RecycledGallery in
 * landscape, and tracks the selected index for the action buttons.
 */
public class SequenceGallery extends PhotoSequenceTrackedActivity 
 implements SelectionListener {

	private ListView listView = null;
	RecycledGallery gallery = null;
	SequenceGalleryAdapter adapter = null;
	private ArrayList sequences = null;
	private SequenceManager manager = null;

	private ImageView quickActionButton = null;
	private ImageView rotateButton = null;
	private ImageView deleteButton = null;
	private ImageView pickButton = null;
	private ImageView openButton = null;

	/**
	 * Stays -1 until the gallery reports a selection; the portrait list never sets it, so handlers
	 * that check it log an error instead of acting while it is negative.
	 */
	int selectedIndex = -1;
	private String lastSelectedName = null;

	/**
	 * Get the name to be used for analytics tracking
	 * @return  The tracking name
	 */
	@Override
	protected final String getTrackingName() {
		return "SequenceGallery";
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.debug("main", "In onCreate sequencegallery");

		super.onCreate(savedInstanceState);

		// Inflate our UI from its XML layout description.
		setContentView(LayoutIds.sequence_gallery);
    }

	@Override
	public void onResume() {
		DebugLog.debug("main", "In onResume sequencegallery");
		super.onResume();

		// All list state is rebuilt here on every resume, because onPause clears and nulls the
		// adapter, the list and the manager.
		manager = SequenceManager.getInstance();

		// Clean up the bitmaps for any sequences that might be open.
		manager.recycleAll();

		// A fresh empty list is created even when storage is missing, so the adapter and
		// updateEmptyState below always get a non-null list and show the empty state.
		sequences = new ArrayList();

		if (!AndroidUtils.isExternalStorageMounted(false)) {
			trackEvent("SDCard", "SDCardOpenError", "", 0);
			// Dialog 1 is the storage error dialog built in onCreateDialog; no sequences are
			// loaded in that case.
			showDialog(1);
		} else {
			loadSequences();
		}

		// Enable the quick action button.
		quickActionButton = (ImageView)findViewById(ViewIds.quick_action_button);
		quickActionButton.setOnClickListener(new GalleryBackClickListener(this));

		// Enable the rotate button.
		rotateButton = (ImageView)findViewById(ViewIds.rotate_button);
		if (rotateButton != null) {
			rotateButton.setOnClickListener(new GalleryRotateClickListener(this));
		}

		// Enable the delete button.
		deleteButton = (ImageView)findViewById(ViewIds.delete_button);
		if (deleteButton != null) {
			deleteButton.setOnClickListener(new DeleteButtonClickListener(this));
		}

		// Enable the pick button.
		pickButton = (ImageView)findViewById(ViewIds.pick_button);
		if (pickButton != null) {
			pickButton.setOnClickListener(new GalleryViewClickListener(this));
		}

		// Enable the open button.
		openButton = (ImageView)findViewById(ViewIds.open_button);
		if (openButton != null) {
			openButton.setOnClickListener(new ShareButtonClickListener(this));
		}

		// Create the adapter for the sequence list
		adapter = new SequenceGalleryAdapter(this, this, LayoutIds.sequence_gallery_item, sequences);

		// Only one of listView or gallery is bound, by orientation; the other stays null, and
		// restoreSelection and updateEmptyState use that null test to tell the layouts apart.
		if (isPortrait()) {
			// Support for portrait layout
			listView = (ListView)findViewById(ViewIds.sequence_list);
			if (listView != null) {
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new GalleryItemClickListener(this));
			}
		} else {
			// Support for landscape layout
			gallery = (RecycledGallery)findViewById(ViewIds.sequence_gallery);
			if (gallery != null) {
				gallery.setGalleryAdapter(adapter);
				gallery.setSelectionListener(this);
				gallery.setItemCallback(new GalleryItemCallback(this));
			}
		}

		// Must run after the views are bound, since it shows or hides whichever of listView and
		// gallery is set.
		updateEmptyState();

		// Restore any previous selection if possible.
		restoreSelection();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Clearing the adapter before dropping it also empties the shared sequences list it was
		// built over; onResume builds both again.
		adapter.clear();
		adapter = null;

		sequences.clear();
		sequences = null;

		listView = null;
		gallery = null;

		manager = null;
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	public void onBackClick() {
		DebugLog.debug("SequenceGallery", "onBackClick");
		finish();
	}

	protected final String getSequenceName(int idx) {
		return ((SequenceInfo)sequences.get(idx)).dir.getName();
	}

	public final void onQuickActionClick(View v) {
		DebugLog.debug("SequenceGallery", "onViewClick");
		if (selectedIndex >= 0) {
			openSequence(v, selectedIndex);
		} else {
			logError("SequenceGallery", "Invalid quick action item when viewing index: " + selectedIndex);
		}
	}

	/**
	 * onRotateClick - Rotate the images in the sequence currently selected.
	 */
	public final void onRotateClick() {

		DebugLog.debug("SequenceGallery", "onRotateClick");
		if (selectedIndex >= 0) {
			// The index is copied so the name lookup and the task use one value even if a
			// selection callback changes selectedIndex meanwhile.
			int sidx = selectedIndex;
			String name = ((SequenceInfo)sequences.get(sidx)).dir.getName();

			trackEvent("PhotoGallery", "GallerySequenceRotate", "", 0);

			// Update our saved preferences so that the selection happens after
			// we refresh the list.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor ed = prefs.edit();
			// The name is stored before the refresh task starts so restoreSelection can find the
			// same sequence again after the list is rebuilt.
			ed.putString("LastSelectedSequence", name);
			ed.commit();

			// Run an async task to rotate the image(s).
			GalleryRefreshTask task = new GalleryRefreshTask(this);
			task.execute(new String[] { name });

		} else {
			logError("SequenceGallery", "Invalid quick action item when rotating index: " + selectedIndex);
		}

	}

	/**
	 * isPortrait - Return an indication of whether or not the configuration
	 * of the device is currently in portrait mode.  For the SequenceGallery
	 * activity, this decides whether the list or the gallery is used.
	 * @return  'true' for the portrait configuration, 'false' for the 
	 * landscape configuration.
	 */
	private boolean isPortrait() {
		Configuration config = getResources().getConfiguration();
		return (config.orientation == Configuration.ORIENTATION_PORTRAIT);
	}


	/**
	 * restoreSelection - If possible, attempt to restore any previous
	 * sequence selection in the gallery list.
	 */
	final void restoreSelection() {
		// Stays -1 when no name is saved or the saved sequence no longer exists, and then no
		// selection is made.
		int foundIndex = -1;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		lastSelectedName = prefs.getString("LastSelectedSequence", null);
		if (lastSelectedName != null) {
			// Look up the index of this item in the list.
			Iterator it = sequences.iterator();
			int idx = 0;
			while (it.hasNext()) {
				SequenceInfo info = (SequenceInfo)it.next();
				String name = info.dir.getName();
				// Matching is by directory name, not position, because a reload can reorder or
				// drop entries.
				if (name.equals(lastSelectedName)) {
					foundIndex = idx;
					break;
				}
				idx++;
			}

			if (foundIndex >= 0) {
				if (listView != null) {
					listView.setSelection(foundIndex);
				} else if (gallery != null) {
					gallery.selectItem(foundIndex);
				}
			}
		}
	}

	/**
	 * updateEmptyState - Use this utility function to set the display state
	 * properly depending on whether or not we have any sequences available
	 * to display in the gallery.
	 */
	private void updateEmptyState() {
		TextView emptyView = (TextView)findViewById(ViewIds.empty_text);
		View lineView = findViewById(ViewIds.divider);

		if (sequences == null || sequences.size() == 0) {
			DebugLog.debug("SequenceGallery", "No sequences to display in gallery");
			emptyView.setVisibility(View.VISIBLE);
			if (lineView != null) {
				lineView.setVisibility(View.GONE);
			}

			if (listView != null) {
				listView.setVisibility(View.GONE);
			}

			if (gallery != null) {
				gallery.setVisibility(View.GONE);
				// These buttons are reached only through the non-null gallery, which is bound only
				// in landscape, where the buttons are assumed to be present.
				rotateButton.setVisibility(View.GONE);
				openButton.setVisibility(View.GONE);
				pickButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);

				// Hide the bottom menu bar for the gallery too.
				if (!isPortrait()) {
					RelativeLayout layout = (RelativeLayout)findViewById(ViewIds.menu_bar);
					if (layout != null) {
						layout.setVisibility(View.GONE);
					}
				}
			}
		} else {
			// There are sequences, so make sure that the list view is visible.
			emptyView.setVisibility(View.GONE);
			if (lineView != null) {
				lineView.setVisibility(View.VISIBLE);
			}
			if (listView != null) {
				listView.setVisibility(View.VISIBLE);
			}

			if (gallery != null) {
				gallery.setVisibility(View.VISIBLE);
			}

			// The action buttons and menu bar exist only in the landscape layout, so they are
			// shown only there.
			if (!isPortrait()) {
				rotateButton.setVisibility(View.VISIBLE);
				openButton.setVisibility(View.VISIBLE);
				pickButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);

				// Restore the bottom menu bar for the gallery too.
				RelativeLayout layout = 
					(RelativeLayout)findViewById(ViewIds.menu_bar);
				if (layout != null) {
					layout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * openSequence - Open the sequence at the specified index in the gallery
	 * in order to view each frame in the sequence.
	 * @param v  The view where the click actually occurred.
	 * @param idx  The index of the sequence in the gallery list.
	 */
	public void openSequence(View v, int idx) {
		Intent intent = new Intent(v.getContext(), 
				SequenceViewFrames.class);
		// idx must be a valid index into sequences; a bad index throws IndexOutOfBoundsException.
		SequenceInfo info = (SequenceInfo)sequences.get(idx);
		String name = info.dir.getName();
		DebugLog.debug("SequenceGallery", "Selected gallery idx: " + idx + " sequence name: " + name);
		intent.putExtra("session_name", name);
		startActivity(intent);
	}


	/**
	 * deleteSequence - This function tries to delete the images in the
	 * sequence that is in the given index.  It also attempts to remove
	 * the sequence info from our local list in memory and force a refresh
	 * of the on screen list.
	 * @param idx  The index of the sequence in the gallery list.
	 */
	public final void deleteSequence(int idx) {
		SequenceInfo info = (SequenceInfo)sequences.get(idx);
		String name = info.dir.getName();
		GalleryProgressTask task = new GalleryProgressTask(this);
		// The task gets only the directory name, so the entry can be taken out of the list at once
		// without waiting for the files to go.
		task.execute(new String[] { name });

		// Blow away our element in the list
		sequences.remove(idx);

		// Force the UI to update to reflect our new list of items.
		adapter.notifyDataSetChanged();

		// Update the empty text state, since it may have changed.
		updateEmptyState();
	}

	/**
	 * loadSequences - Search the camera directory for sequences and build
	 * the sorted list of sequence info entries.
	 */
	private void loadSequences() {
		File basedir = PhotoSequence.getCameraDir();
		TimestampDirFilter filter = new TimestampDirFilter(this);
		File[] entries = basedir.listFiles(filter);

		// listFiles returns null if the camera directory cannot be read; that lists no sequences.
		int numEntries = entries != null ? entries.length : 0;
		for (int i = 0; i < numEntries; i++) {
			File timedir = entries[i];
			File thumbDir = SequenceManager.getThumbnailDir(timedir.getName());
			SequenceInfo info = new SequenceInfo(timedir, thumbDir);
			sequences.add(info);
		}

		// The order comes from SequenceInfo's own compareTo, so list and gallery positions depend
		// on it.
		Collections.sort(sequences);
	}

	/**
	 * formatTimestamp - Format the date time text (in long format) into the
	 * correct string based on the local user preference.
	 * @param dateTime  The string to convert to the required locale.
	 * @param timeOnly  'true' to format the time, 'false' to format the date.
	 * @return  The string that contains the formatted date or time.
	 */
	protected final String formatTimestamp(String dateTime, boolean timeOnly) {
		String text = "";
		try {
			// dateTime must be epoch milliseconds as decimal text; a non-numeric value throws
			// NumberFormatException back to the caller.
			long stamp = Long.parseLong(dateTime);
			Date date = new Date(stamp);

			if (timeOnly) {
				java.text.DateFormat format = DateFormat.getTimeFormat(this);
				text = format.format(date);
			} else {
				java.text.DateFormat format = DateFormat.getMediumDateFormat(this);
				text = format.format(date);
			}
		} catch (Exception e) {
			throw e;
		}

		return text;
	}

	/**
	 * onItemSelected - RecycledGallery callback for when a sequence is selected in the
	 * gallery view.
	 */
	@Override
	public final void onItemSelected(View view, int position, long id) {
		// This is the only place selectedIndex changes, so only the landscape gallery feeds the
		// action buttons.
		selectedIndex = position;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog;
		TextView message = null;

		// Ids are shared with callers of showDialog: 0 and 4 are non-cancelable progress dialogs,
		// 1 storage error, 2 share prompt, 3 delete confirmation.
		switch(id) {
		case 1:
			return new AlertDialog.Builder(this)
			.setTitle(StringIds.sdcard_error_title)
			.setMessage(StringIds.sdcard_error_message)
			.setPositiveButton(StringIds.sdcard_error_ok, new GalleryNoSdCardListener(this))
			.create();

		case 2:
			message = new TextView(this);
			// Email addresses in the share text become tappable links; LinkMovementMethod is
			// needed for taps on them to work.
			SpannableString s = new SpannableString(this.getText(StringIds.share_message));
			Linkify.addLinks(s, Linkify.EMAIL_ADDRESSES);
			message.setText(s);
			message.setMovementMethod(LinkMovementMethod.getInstance());
			return new AlertDialog.Builder(this)
			.setTitle(StringIds.share_title)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setView(message)
			.setNegativeButton(StringIds.share_dont_care, new ShareDontCareClickListener(this))
			.setPositiveButton(StringIds.share_cant_wait, new ShareCantWaitClickListener(this))
			.create();

		case 3:
			return new AlertDialog.Builder(this)
			.setTitle(StringIds.delete_title)
			.setMessage(StringIds.delete_message)
			.setNegativeButton(StringIds.delete_cancel, null)
			.setPositiveButton(StringIds.delete_confirm, new DeleteSequenceClickListener(this))
			.create();

		case 4:
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(StringIds.gallery_busy_message));
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			return dialog;

		case 0:
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(StringIds.gallery_wait_message));
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			return dialog;

		default:
			break;
		}

		return null;
	}

}
