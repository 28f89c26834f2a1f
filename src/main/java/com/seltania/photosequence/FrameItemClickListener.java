package com.seltania.photosequence;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a frame selects it, then opens its property sheet.
 */
final class FrameItemClickListener implements AdapterView.OnItemClickListener {
	
	private SequenceViewFrames frames;                                     
		
	FrameItemClickListener(SequenceViewFrames frames) {
			
			this.frames = frames;
	}
		
	public final void onItemClick(final AdapterView parent, 
			          final View v, 
			          int position,
			          long id) { 
		
		// Remember the last selection
        frames.saveSelectedFx(position);

        // Pass on the selection to sequencerenderer
        frames.sequenceRenderer.selectFrame(position); 
        
        // launch property sheet
        frames.launchPropertySheet(position);

	}
	
}
