package com.seltania.camera;

import java.util.Arrays;
import java.util.List;

/**
 * CameraOption: one setting of the settings list, with its label,
 * internal key, current value, choices and icon.
 */
public final class CameraOption {
	/* Choices of the shutter speed setting (100 keeps every preview frame). */
	public static final List<String> shutterSpeedValues = Arrays.asList(new String[] { "20", "40", "60", "80", "100" });

	/* Keys of the settings that the app itself keeps. */
	public static final List<String> shutterKeys = Arrays.asList(new String[] { "shutterspeed", "shuttersound" });

	private String label;
	private String key;
	private String value;
	private List<String> options;
	private int iconRes;

	/**
	 * The list is kept as given, not copied, so later changes to the caller's list show here.
	 */
	public CameraOption(String label, String key, String value, List<String> options, int iconRes) {
		this.label = label;
		this.key = key;
		this.value = value;
		this.options = options;
		this.iconRes = iconRes;
	}

	/* The label shown to the user. */
	public final String getLabel() {
		return label;
	}

	/* The internal key of the setting. */
	public final String getKey() {
		return key;
	}

	public final String getValue() {
		return value;
	}

	/**
	 * Only the stored value changes; nothing here checks it against the choices or applies it to
	 * the camera.
	 */
	public final void setValue(String value) {
		this.value = value;
	}

	/* The choices, or null when the camera offers none. */
	public final List<String> getOptions() {
		return options;
	}

	public final int getIconRes() {
		return iconRes;
	}
}
