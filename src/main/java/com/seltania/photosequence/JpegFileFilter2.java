/*
 * File filter that rejects directories and accepts files whose names end in lowercase .jpg, so
 * names like photo.JPG or photo.jpeg fail.
 */
package com.seltania.photosequence;

import java.io.File;
import java.io.FileFilter;

final class JpegFileFilter2 implements FileFilter {
  private SequenceManager manager = null;

  JpegFileFilter2(SequenceManager manager) {
    this.manager = manager;
  }

  public final boolean accept(File pathName) {
    if (pathName.isDirectory()) {
      return false;
    } else {
      String name = pathName.getName();
      return name.endsWith(".jpg");
    }
  }
}
