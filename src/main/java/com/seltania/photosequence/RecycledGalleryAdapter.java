/*
 * Feeds a RecycledGallery from a Sequence, with one ImageView per frame showing that frame's
 * placeholder bitmap. A null sequence yields zero items, and a frame without a placeholder gets an
 * invisible view. A new view is built on every getView call.
 */
package com.seltania.photosequence;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.seltania.recycledgallery.RecycledGallery;

public final class RecycledGalleryAdapter extends BaseAdapter {

	private Context context = null;
	private Sequence sequence = null;

    public RecycledGalleryAdapter(Context context, Sequence sequence) {

        this.context = context;
        this.sequence = sequence;

    }

    public int getCount() {

    	if(sequence == null) {
    		
    		return 0;
    		
    	} else {
    		
    		return sequence.size();
    		
    	}
    }

    /**
     * The item and the id are both just the position, whether or not a sequence is set.
     */
    public Object getItem(int position) {
    
    	if(sequence == null) {
    		
    		return position;
    		
    	} else {
    		
    		return position;
    		
    	}
    }

    public long getItemId(int position) {

    	if(sequence == null) {
    		
    		return position;
    		
    	} else {

    		return position;
    		
    	}
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	ImageView imageView = null;
    	
    	if(sequence == null) {

    		imageView = new ImageView(context);
    		imageView.setVisibility(View.INVISIBLE);
    		
    	} else {

    		Bitmap bm = this.sequence.getPlaceholder(position);
    		
    		if(bm != null) {

    			imageView = new ImageView(context);
            	imageView.setImageBitmap(bm);
            	imageView.setAdjustViewBounds(true);
            	
        		if(parent != null) {

        	    	// Cells are square and sized by the parent's current height, so a 120 pixel
        	    	// tall gallery gives 120 by 120 cells. CENTER_INSIDE keeps the whole bitmap
        	    	// visible inside each cell.
        	    	imageView.setLayoutParams(new RecycledGallery.LayoutParams(parent.getHeight(), 
        	    								                               parent.getHeight()));
        			
        		} else {
        			
        	    	imageView.setLayoutParams(new RecycledGallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
        	    																  ViewGroup.LayoutParams.WRAP_CONTENT));
        			
        		}
            	
            	imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            	imageView.setBackgroundResource(DrawableIds.frameBackground);

    		} else {
    			
        		// An invisible view still takes up layout space, so the empty frame keeps its slot
        		// in the gallery.
        		imageView = new ImageView(context);
        		imageView.setVisibility(View.INVISIBLE);
        		
    		}
    	
    	}
    	
    	return imageView;

    }
}
