package com.seltania.camera;

import java.io.File;

/**
 * OutputFile: where and how one captured sequence is written.
 */
public final class OutputFile {
	private int orientation;
	private String name;
	private File dir;
	private File thumbDir;
	private String exifTag;

	/**
	 * @param orientation	Rotation of the frames in degrees (0, 90, 180, 270)
	 * @param name			Name of the sequence (its folder name)
	 * @param dir			Folder of the frames
	 * @param thumbDir		Folder of the thumbnails
	 * @param exifTag		Software tag written into the frames' EXIF data
	 */
	public OutputFile(int orientation, String name, File dir, File thumbDir, String exifTag) {
		// Values are stored as given, with no check, and never change afterwards, since there are
		// no setters.
		this.orientation = orientation;
		this.name = name;
		this.dir = dir;
		this.thumbDir = thumbDir;
		this.exifTag = exifTag;
	}

	public final int getOrientation() {
		return orientation;
	}

	public final String getName() {
		return name;
	}

	public final File getDir() {
		return dir;
	}

	public final File getThumbDir() {
		return thumbDir;
	}

	public final String getExifTag() {
		return exifTag;
	}
}
