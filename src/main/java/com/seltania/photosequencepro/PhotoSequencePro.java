package com.seltania.photosequencepro;

/**
 * The pro edition's launcher screen: the capture screen, whose gallery
 * button opens the pro gallery.
 */
public class PhotoSequencePro extends com.seltania.photosequence.PhotoSequence {

	/**
	 * Only the gallery differs from the standard capture screen; the gallery button starts
	 * whatever class this returns.
	 */
	@Override
	protected Class getGalleryClass() {
		return SequenceGallery.class;
	}
}
