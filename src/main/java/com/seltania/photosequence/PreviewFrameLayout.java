/*
 * Custom ViewGroup that centers one required FrameLayout child and sizes it to the largest
 * rectangle of the current aspect ratio that fits inside its own bounds. The frame's padding is
 * added outside that ratio. The child is found once after inflation, setAspectRatio requests a new
 * layout when the ratio changes, and onLayout measures and places the frame.
 */
package com.seltania.photosequence;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.integrity.IntegrityGuard;

/**
 * Lays out its "frame" child centered, at a fixed aspect ratio.
 */
public class PreviewFrameLayout extends ViewGroup {
    private FrameLayout frame;
    private double aspectRatio = 4.0 / 3.0;
    private final DisplayMetrics displayMetrics = new DisplayMetrics();

    public PreviewFrameLayout(final Context context, final AttributeSet attrs) {
        // The context must be an Activity, because it is cast to one to read the display metrics;
        // any other context throws ClassCastException.
        super(context, attrs);
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(this.displayMetrics);
    }

    @Override
    protected void onFinishInflate() {
        this.frame = (FrameLayout) findViewById(ViewIds.frame);
        // onLayout dereferences frame without checks, so inflation fails early when the child id
        // is missing.
        if (this.frame == null) {
            throw new IllegalStateException("Must provide child with id as \"frame\"");
        }
    }

    public final void setAspectRatio(final double aspectRatio) {
        // Zero or negative ratios are reported, then thrown; an unchanged ratio skips
        // requestLayout.
        if (aspectRatio <= 0.0) {
            IllegalArgumentException e = new IllegalArgumentException();
            IntegrityGuard.report(e);
            throw e;
        } else if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }


    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r,
            final int b) {
        final int w = getWidth();
        final int h = getHeight();

        // Get the padding of the border background.
        final int hPadding = this.frame.getPaddingLeft() + this.frame.getPaddingRight();
        final int vPadding = this.frame.getPaddingTop() + this.frame.getPaddingBottom();

        // Resize the preview frame with correct aspect ratio.
        int previewWidth = w - hPadding;
        int previewHeight = h - vPadding;
        // Example at ratio 4/3 with no padding: 1000x600 gives 1000 > 800, so width becomes 800;
        // 600x1000 gives 600 < 1333, so height becomes 450 from 450.5. The + .5 rounds to the
        // nearest pixel.
        if (previewWidth > previewHeight * this.aspectRatio) {
            previewWidth = (int) (previewHeight * this.aspectRatio + .5);
        } else {
            previewHeight = (int) (previewWidth / this.aspectRatio + .5);
        }

        // Calculate the new preview rectangle.
        final int previewSideWidth = previewWidth + hPadding;
        final int previewSideHeight = previewHeight + vPadding;
        // For the 1000x600 case, left is (1000 - 800) / 2 = 100 and top is 0.
        final int previewLeft = (r - l - previewSideWidth) / 2;
        final int previewTop = (b - t - previewSideHeight) / 2;

        // Measure the frame at exactly the computed size
        this.frame.measure(MeasureSpec.makeMeasureSpec(previewSideWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(previewSideHeight, MeasureSpec.EXACTLY));
        this.frame.layout(previewLeft, previewTop, previewLeft + previewSideWidth,
                previewTop + previewSideHeight);
    }

}
