package com.seltania.photosequence;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on an effect of the fx list selects it, then shows the fx hint while an effect is on.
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
        frames.sequenceRenderer.selectFx(position); 
        
        // Show or hide the fx hint
        SequenceViewFrames.updateOverlayVisibility(frames, position);

	}
	
}
