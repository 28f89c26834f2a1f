/*
 * Immutable pairing of a text label and a drawable icon, set once in the constructor and read
 * through getters.
 */
package com.seltania.photosequence;

import android.graphics.drawable.Drawable;

public final class LabeledIcon {
	
	private String label;
	private Drawable icon;
	
    public LabeledIcon(String label, Drawable icon) {
    	
    	this.label = label;
    	this.icon = icon;
    	
    }
    
    public final String getLabel() { return this.label; }
    public final Drawable getIcon() { return this.icon; }

}
