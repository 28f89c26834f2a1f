/*
 * Mirrors eight R.layout ids; the names mix camelCase and underscores, so a field need not match
 * its file name, as fxListItem maps to fx_list_item and sequenceViewFrames to
 * sequence_view_frames.
 */
package com.seltania.photosequence;

/**
 * Layout resource ids.
 */
public final class LayoutIds {
    public static final int fxListItem = R.layout.fx_list_item;
    public static final int main = R.layout.main;
    public static final int sequenceViewFrames = R.layout.sequence_view_frames;
    public static final int sequence_edit = R.layout.sequence_edit;
    public static final int sequence_gallery = R.layout.sequence_gallery;
    public static final int sequence_gallery_item = R.layout.sequence_gallery_item;
    public static final int sequence_pick = R.layout.sequence_pick;
    public static final int settings_row = R.layout.settings_row;
}
