/*
 * Records a tracking event when the save-frame error dialog (id 15) is confirmed, and does nothing
 * else.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

final class SaveFrameErrorListener implements DialogInterface.OnClickListener 
{
	private SequenceViewFrames frames = null;
	
	SaveFrameErrorListener(SequenceViewFrames f)
	{
		super();
		frames = f;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		frames.trackEvent("PhotoView", "GallerySequenceSaveFrameError",
				"", 0);
	}
}
