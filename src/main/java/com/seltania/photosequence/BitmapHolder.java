/*
 * Pairs a bitmap with a reference count that only callers change, through setRefCount.
 */
package com.seltania.photosequence;

import android.graphics.Bitmap;

final class BitmapHolder {
  private int refCount = 0;
  private Bitmap bitmap = null;

  BitmapHolder(int refCount, Bitmap bitmap) {
	this.refCount = refCount;
	this.bitmap = bitmap;
  }

  final Bitmap getBitmap() {
	return bitmap;
  }

  /**
   * Frees the bitmap's pixels and drops the reference; repeat calls do nothing.
   */
  final void recycle() {
	if (bitmap != null) {
	  bitmap.recycle();
	  bitmap = null;
	}
  }

  /**
   * Drops the reference without recycling, so other holders can still use the bitmap.
   */
  final void detach() {
	if (bitmap != null) {
	  bitmap = null;
	}
  }

  final void setRefCount(int refCount) {
	this.refCount = refCount;
  }

  final int getRefCount() {
	return refCount;
  }
}
