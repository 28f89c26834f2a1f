package com.seltania.camera;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * CaptureProgress: shows how many frames of the sequence are taken
 * while the shutter is held.
 */
public final class CaptureProgress {
	private LinearLayout layout = null;
	private ProgressBar bar = null;

	public CaptureProgress(Activity activity, LinearLayout layout, Drawable progressDrawable) {
		this.layout = layout;
		// Made through the horizontal style attribute, since a ProgressBar without it is a spinner
		// with no count.
		bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		bar.setProgressDrawable(progressDrawable);
		// Each resume builds a new CaptureProgress: the layout holds only its bar.
		layout.removeAllViews();
		layout.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Hidden until onCaptureStart.
		layout.setVisibility(View.GONE);
	}

	/**
	 * Progress restarts at 0, so a new sequence never shows the previous one's count.
	 */
	public final void onCaptureStart(int max) {
		bar.setMax(max);
		bar.setProgress(0);
		layout.setVisibility(View.VISIBLE);
	}

	public final void onCaptureProgress(int n) {
		bar.setProgress(n);
	}

	public final void onCaptureStop() {
		layout.setVisibility(View.GONE);
	}

	/**
	 * No other method may be called after this: bar is null then.
	 */
	public final void release() {
		layout.removeView(bar);
		bar = null;
	}
}
