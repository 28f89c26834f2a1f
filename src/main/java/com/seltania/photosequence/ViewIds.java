/*
 * Mirrors R.id values as constants; the fields keep the resource names as written, mixing
 * camelCase and underscores, so near-identical names can point at distinct ids.
 */
package com.seltania.photosequence;

/**
 * View ids in the layouts.
 */
public final class ViewIds {
    public static final int button_back = R.id.button_back;
    /**
     * button_next_layout and button_prev_layout are separate ids from next_button and prev_button,
     * so code must use the one its layout defines.
     */
    public static final int button_next_layout = R.id.button_next_layout;
    public static final int button_prev_layout = R.id.button_prev_layout;
    public static final int button_save = R.id.button_save;
    public static final int button_share = R.id.button_share;
    public static final int close_settings_button = R.id.close_settings_button;
    public static final int delete_button = R.id.delete_button;
    public static final int divider = R.id.divider;
    public static final int empty_text = R.id.empty_text;
    public static final int flipButton = R.id.flipButton;
    public static final int frame = R.id.frame;
    public static final int frameGallery = R.id.frameGallery;
    public static final int fxHint = R.id.fxHint;
    public static final int fxList = R.id.fxList;
    public static final int gallery_button = R.id.gallery_button;
    public static final int glContainer = R.id.glContainer;
    public static final int layout_flipper = R.id.layout_flipper;
    public static final int layout_image_1 = R.id.layout_image_1;
    public static final int layout_image_2 = R.id.layout_image_2;
    public static final int menu_bar = R.id.menu_bar;
    public static final int mirrorButton = R.id.mirrorButton;
    public static final int next_button = R.id.next_button;
    public static final int open_button = R.id.open_button;
    public static final int optionIcon = R.id.optionIcon;
    public static final int optionName = R.id.optionName;
    public static final int optionValue = R.id.optionValue;
    public static final int pick_button = R.id.pick_button;
    public static final int pick_gallery = R.id.pick_gallery;
    public static final int prev_button = R.id.prev_button;
    /**
     * previewFrame and preview_frame hold different ids, R.id.previewFrame and R.id.preview_frame,
     * so looking up the wrong one finds no view or a different view.
     */
    public static final int previewFrame = R.id.previewFrame;
    public static final int previewPlaceholder = R.id.previewPlaceholder;
    public static final int preview_frame = R.id.preview_frame;
    public static final int progress_bar = R.id.progress_bar;
    public static final int quick_action_button = R.id.quick_action_button;
    public static final int removeFrameButton = R.id.removeFrameButton;
    /**
     * rotateLeftButton and rotateRightButton are separate ids from rotate_button, just as
     * mirrorButton and flipButton are two distinct ids.
     */
    public static final int rotateLeftButton = R.id.rotateLeftButton;
    public static final int rotateRightButton = R.id.rotateRightButton;
    public static final int rotate_button = R.id.rotate_button;
    /**
     * Shares its name with LayoutIds.sequence_gallery but holds an R.id value, not an R.layout
     * one, so the two cannot stand in for each other.
     */
    public static final int sequence_gallery = R.id.sequence_gallery;
    public static final int sequence_list = R.id.sequence_list;
    /**
     * settings_button, settings_container, settings_list, settings_panel and settings_title are
     * five separate ids, and close_settings_button is another one apart from them.
     */
    public static final int settings_button = R.id.settings_button;
    public static final int settings_container = R.id.settings_container;
    public static final int settings_list = R.id.settings_list;
    public static final int settings_panel = R.id.settings_panel;
    public static final int settings_title = R.id.settings_title;
    public static final int shutter_button = R.id.shutter_button;
    public static final int splash = R.id.splash;
}
