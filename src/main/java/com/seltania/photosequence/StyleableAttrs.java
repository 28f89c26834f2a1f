/*
 * Holds two fixed arrays of resource attribute ids, one with a single entry and one with four.
 */
package com.seltania.photosequence;

public final class StyleableAttrs {
    public static final int[] attrIdsSingle = new int[] {
        2130771973
    };
    public static final int[] attrIdsGroup = new int[] {
	    2130771968, 
	    2130771969,
	  	2130771970, 
	  	2130771971 
    };
}
