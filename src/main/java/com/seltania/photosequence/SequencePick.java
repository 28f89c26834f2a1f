package com.seltania.photosequence;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.seltania.recycledgallery.RecycledGallery;
import com.seltania.recycledgallery.SelectionListener;
import com.seltania.utils.DebugLog;

/**
 * SequencePick - This activity is launched when the user is in the layout edit
 * mode, and they want to pick a sequence to use in the layout.  The user will 
 * be able to flip through the sequence to decide which frame they would like
 * to pick for the layout.
 */
public class SequencePick extends PhotoSequenceTrackedActivity
implements ViewSwitcher.ViewFactory, SelectionListener {

	/**
	 * SequencePick shows the frames between minIndex and maxIndex of one sequence and returns the
	 * chosen frame index with the layout slot it was picked for.
	 */
	String sequenceName = null;
	Sequence sequence = null;

	int currentIndex = -1;
	int minIndex = -1;
	int maxIndex = -1;
	private int layoutIndex = -1;

	int selectedIndex = -1;

	SequenceManager manager = null;
	RecycledGallery switcher = null;
	ImageView prevButton = null;
	ImageView nextButton = null;
	private PickLoadTask loadTask = null;

	
	@Override
	protected final String getTrackingName() {
		return "SequencePick";
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent lastIntent = getIntent();

		// Keep track of which sequence was selected
		sequenceName = lastIntent.getStringExtra("session_name");
		// A missing "session_name" extra gives null here and this call throws; an empty name
		// leaves the layout unset.
		if (sequenceName.equals("")) {
			logError("SequencePick", "Invalid session name for sequence");
		} else {
			currentIndex = lastIntent.getIntExtra("sequence_idx", -1);
			minIndex = lastIntent.getIntExtra("sequence_idx_min", -1);
			maxIndex = lastIntent.getIntExtra("sequence_idx_max", -1);
			layoutIndex = lastIntent.getIntExtra("sequence_layout_idx", -1);

			// Check all values for validity before continuing.
			if (currentIndex >= 0 && minIndex >= 0 && maxIndex >= 0
					&& layoutIndex >= 0 && maxIndex >= minIndex
					&& maxIndex >= currentIndex && minIndex <= currentIndex) {
				DebugLog.debug("SequencePick", "Indexes are: "
						+ "curr: " + currentIndex
						+ " min: " + minIndex
						+ " max: " + maxIndex);
				// Inflate our UI from its XML layout description.
				setContentView(LayoutIds.sequence_pick);
			} else {
				logError("SequencePick", "Invalid index for sequence. Idx: "
						+ currentIndex + " IdxMax: " + maxIndex);

				finish();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Stop the async task that is loading the frames.
		if (loadTask != null) {
			// Cancelling stops the load from delivering frames to a paused activity whose switcher
			// and manager are released just below.
			loadTask.cancel(true);
		}

		if (switcher != null) {
			switcher.clearAnimation();
			switcher.setEnabled(false);
			switcher.setVisibility(View.GONE);
			switcher = null;
		}

		// Clean up any resources associated with the sequences we
		// allocated in this activity.
		if (manager != null) {
			manager.recycleAll();
			manager = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Load up the specific frames needed for the image switcher.
		LoadParams params = new LoadParams(sequenceName, minIndex, maxIndex);
		// Frames are loaded again on every resume because onPause recycled them through the
		// manager.
		loadTask = (PickLoadTask)new PickLoadTask(this).execute(params);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * initGallery - Look up the loaded sequence and set up the frame gallery
	 * and its buttons.  If the sequence can't be found, the activity finishes
	 * without a pick.
	 */
	static void initGallery(SequencePick pick) {
		pick.manager = SequenceManager.getInstance();
		pick.sequence = pick.manager.getSession(pick.sequenceName);
		if (pick.sequence == null) {
			pick.logError("SequencePick", "Invalid sequence: " + pick.sequenceName);
			// The cancel result still carries pick_idx and layout_idx, with pick_idx still -1
			// here.
			pick.finishWithResult(Activity.RESULT_CANCELED);
		} else {
			pick.selectedIndex = pick.currentIndex;
			pick.switcher = (RecycledGallery)pick.findViewById(ViewIds.pick_gallery);
			if (pick.switcher != null) {
				// onPause hid and disabled the gallery.
				pick.switcher.setVisibility(View.VISIBLE);
				pick.switcher.setEnabled(true);
				pick.switcher.setGalleryAdapter(new FrameGalleryAdapter(pick, pick.sequence, pick.minIndex, pick.maxIndex));
				pick.switcher.setSelectionListener(pick);
				// Gallery positions start at minIndex, so frame 5 with minIndex 2 is position 3.
				pick.switcher.selectItem(pick.currentIndex - pick.minIndex);
			}
			pick.prevButton = (ImageView)pick.findViewById(ViewIds.prev_button);
			pick.prevButton.setOnClickListener(new SequencePickConfirmListener(pick));
			pick.nextButton = (ImageView)pick.findViewById(ViewIds.next_button);
			pick.nextButton.setOnClickListener(new SequencePickCancelListener(pick));
		}
	}
	
	private void finishWithResult(int result) {
		Intent data = new Intent();
		data.putExtra("pick_idx", selectedIndex);
		data.putExtra("layout_idx", layoutIndex);
		setResult(result, data);
		finish();
	}

	/**
	 * onSwitcherClick - Use this function as a callback so
	 * that this layout or frame can be used as the resulting image for
	 * the original activity.  How that fits in is that this activity is
	 * called to replace 1 or more frames in a layout after the original
	 * sequence where the layout was generated is no longer the focus
	 * in the activity stack.
	 */
	public final void onSwitcherClick() {
		DebugLog.debug("SequencePick", "onClick for image switcher");
		trackEvent("PhotoLayoutEdit", "LayoutEditSequenceSelect", "", 0);

		// Return from here with the selected index
		finishWithResult(Activity.RESULT_OK);
	}

	/**
	 * onBackClick - Callback to the activity to be used any time the user
	 * tries to come out of the SequencePick without selecting a frame.
	 */
	public final void onBackClick() {
		DebugLog.debug("SequencePick", "onBackClick");
		trackEvent("PhotoLayoutEdit", "LayoutEditSequenceNotSelect", "", 0);

		finish();
	}
	
	/**
	 * onItemSelected - This callback function gets called whenever a particular
	 * photo is defined to be the "selected index" in the gallery switcher.  We
	 * use this callback to update our internal selectedIndex so that
	 * we understand which frame in the sequence was selected by the user.
	 */
	@Override
	public final void onItemSelected(View v, int position, long frameIdx) {
		// The frame index provided is used as the picked frame.
		v.getContext();
		// The id is the frame index within the sequence, not the gallery position, so it can be
		// returned directly as pick_idx.
		int idx = ((int)frameIdx);
		DebugLog.debug("SequencePick", "Selected item position " + position + " id: " + frameIdx);

		// Selections that arrive while finishing or after onPause released the manager are
		// ignored, so pick_idx is not changed by a released gallery.
		if (!isFinishing() && manager != null && sequenceName != null
				&& manager.getSession(sequenceName) != null) {
			selectedIndex = idx;
		} else {
			DebugLog.debug("SequencePick", "Aborting refreshSelectedImage early because of invalid members");
		}
	}

	/**
	 * makeView - ViewSwitcher.ViewFactory callback for creating new views
	 * for the image switcher.
	 */
	@Override
	public View makeView() {
		ImageView result = new ImageView(this);
		result.setBackgroundColor(0xFF000000);
		result.setScaleType(ImageView.ScaleType.FIT_CENTER);
		result.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.MATCH_PARENT));

		return result;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
		case 0:
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(StringIds.pick_wait_message));
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			return dialog;

		default:
			break;
		}

		return null;
	}

}
