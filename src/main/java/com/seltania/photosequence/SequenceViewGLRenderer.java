package com.seltania.photosequence;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.seltania.camera.CameraManager;
import com.seltania.camera.CameraUtils;
import com.seltania.effects.BlurEffect;
import com.seltania.effects.BumpyEffect;
import com.seltania.effects.EdgeEffect;
import com.seltania.effects.LofiEffect;
import com.seltania.effects.PencilEffect;
import com.seltania.effects.QuadEffectB;
import com.seltania.effects.QuadEffectC;
import com.seltania.effects.QuadEffectD;
import com.seltania.effects.QuadEffectF;
import com.seltania.effects.QuadEffectG;
import com.seltania.effects.QuadEffectI;
import com.seltania.effects.QuadEffectJ;
import com.seltania.effects.QuadEffectM;
import com.seltania.effects.QuadEffectN;
import com.seltania.effects.QuadEffectQ;
import com.seltania.effects.QuadEffectR;
import com.seltania.effects.ShaderEffect;
import com.seltania.effects.SimpleEffect;
import com.seltania.glsurfaceview.SurfaceRenderer;
import com.seltania.utils.DebugLog;

import app.integrity.IntegrityGuard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Draws the current frame with the selected shader effect, and performs save jobs one step per
 * draw call inside the render loop.
 */
final class SequenceViewGLRenderer implements SurfaceRenderer {
	private int surfaceWidth = -1;
	private int surfaceHeight = -1;
	private int frameWidth = -1;
	private int frameHeight = -1;
	// Written on the UI thread and read on the render thread.
	private volatile int currentFxIndex = -1;
	private volatile int pendingFxIndex = -1;
	
	private Bitmap sourceBitmap = null;
	private Bitmap lastBitmap = null;

	private volatile boolean fxDirty = false;
	private boolean frameReady = false;
	private Handler handler = null;
	private ArrayList fxList = null;
	private ShaderEffect currentFx = null;
	private int screenLong = -1;
	private int screenShort = -1;

	private SaveJob saveJob = null;

	public SequenceViewGLRenderer(Context context, Handler handler, int sWidth, int sHeight) {
		this.handler = handler;
		// Orientation is normalised so screenLong is the larger side, e.g. 480x800 gives long 800
		// and short 480.
		if(sWidth>sHeight) {
			screenLong = sWidth;
			screenShort = sHeight;
		}
		else {
			screenLong = sHeight;
			screenShort = sWidth;
		}
		DebugLog.debug("SequenceViewGLRenderer", "Screen width, height -->" + screenLong + "," + screenShort);
		// The position of an effect in this list is the FX index used by selectFx and getFxName,
		// so changing the order changes which effect each index selects.
		fxList = new ArrayList();
		fxList.add(new QuadEffectQ(context));
		fxList.add(new LofiEffect(context));
		fxList.add(new QuadEffectD(context));
		fxList.add(new QuadEffectB(context));
		fxList.add(new EdgeEffect(context));
		fxList.add(new PencilEffect(context));
		fxList.add(new BumpyEffect(context));
		fxList.add(new BlurEffect(context));
		fxList.add(new QuadEffectM(context));
		fxList.add(new QuadEffectI(context));
		fxList.add(new SimpleEffect(context));
		fxList.add(new QuadEffectC(context));
		fxList.add(new QuadEffectN(context));
		fxList.add(new QuadEffectG(context));
		fxList.add(new QuadEffectR(context));
		fxList.add(new QuadEffectJ(context));
		fxList.add(new QuadEffectF(context));
	}
	/**
	 * Only records the request; the swap happens on the render thread in onDrawFrame. Out-of-range
	 * indexes are logged and ignored.
	 */
	public final void selectFx(int index) {
		if(fxList!=null && index>=0 && index<fxList.size()) {
			if(index!=currentFxIndex) {
				pendingFxIndex = index;
				fxDirty = true;
			}
		}
		else {
			DebugLog.warn("SequenceViewGLRenderer", "Invalid FX index: " + index);
		}
	}

	public final int getCurrentFxIndex() {
		return currentFxIndex;
	}
	public final void setFrameSize(int frameWidth, int frameHeight) {
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		if(currentFx!=null) {
			currentFx.setSize(this.frameWidth, this.frameHeight);
		}
	}
	/**
	 * Sets frameReady, so drawing starts only after the first bitmap arrives.
	 */
	public final void setSourceBitmap(Bitmap src) {
		if(currentFx!=null) {
			currentFx.loadBitmap(src);
		}
		sourceBitmap = src;
		frameReady = true;
	}
	@Override
	public final void onSurfaceChanged(int width, int height) {
		// Update viewport size when display is resized
		DebugLog.debug("SequenceViewGLRenderer", "onSurfaceChanged: setting Width and Height to: " + width + "," + height);
		surfaceWidth = width;
		surfaceHeight = height;
		if(currentFx!=null) {
			currentFx.setViewport(surfaceWidth, surfaceHeight);
		}
	}
	@Override
	public final void onDrawFrame() {
		// A job with neither flag set is ignored and normal drawing continues.
		if(saveJob==null || !(saveJob.isSingleFrameSave() || saveJob.isSequenceSave())) {
			// Normal rendering loop
			if(!frameReady) {
				return;
			}
			if(fxDirty){
				// Swap out FX; the flag is cleared first, so a selection made meanwhile is kept
				fxDirty = false;
				setCurrentFx(pendingFxIndex);
			}
			if(currentFx!=null) {
				currentFx.draw();
			}
		}
		else {
			// Saving data in render loop
			if(currentFx!=null) {
				// Pads frame numbers to three digits, e.g. frame 7 gives 007.
				NumberFormat formatter = new DecimalFormat("000"); 

				if(saveJob.isSingleFrameSave()) {
					if(handler!=null) {
						// Notify the UI that saving has just started
						Message msg = handler.obtainMessage(8);
						handler.sendMessage(msg);
					}
					// Render the currently selected FX image for the current frame.
					// The file name will be formed based on the file prefix, frame number, and FX name
					String fileSave = saveJob.getPath() + "_" + saveJob.getFrameIndex() + "_" + currentFx.getFxName(currentFxIndex) + ".jpg";
					int saveErrors = 0;
					Sequence seq = saveJob.getSequence();
					// Full-res save needs to go in a try block
					// on its own in case the bitmap loading runs out of memory
					boolean fallback = false;
					Bitmap bitmap = null;
					// The full-resolution bitmap may exceed memory, so OutOfMemoryError is caught
					// separately and the cached low-res image is used instead.
					try {
						bitmap = seq.getFrameImage(saveJob.getFrameIndex());
						saveErrors = currentFx.saveHdRender(bitmap, fileSave, saveJob.getQuality());
						if(saveErrors > 0) {
							// Revert to the cached image if unable to save at full res
							DebugLog.debug("SequenceViewGLRenderer", "Unable to save image with FX at full resolution");
							fallback = true;
						}
						if(bitmap!=null) {
							bitmap.recycle();
							bitmap = null;
						}	
					}
					catch(OutOfMemoryError e) {
						DebugLog.debug("SequenceViewGLRenderer", "Unable to save image with FX at full resolution");					    	
						fallback = true;
					}
					if(fallback) {
						// Save image with effect from the low res cached image
						try {
							bitmap = seq.getCachedBitmap(saveJob.getFrameIndex());
							saveErrors = currentFx.saveHdRender(bitmap, fileSave, saveJob.getQuality());
						}
						catch (Exception e) {
							DebugLog.error("SequenceViewGLRenderer", "Unable to save GL render for " + fileSave + "." + e.getMessage());					    	
							saveErrors++;
						}
					}
					if(handler != null) {
						// saveErrors counts failed writes; zero means the file was written and its
						// path goes to the UI.
						if(saveErrors > 0) {
							// Notify the UI thread the save errors
							Message msg = handler.obtainMessage(18);
							handler.sendMessage(msg);
						}
						else {
							// Notify the UI thread the the save is finished
							Message msg = handler.obtainMessage(16);
							msg.obj = fileSave;
							if(saveJob.isShare()) {
								msg.arg1 = 1;
							}
							else {
								msg.arg1 = 0;
							}
							handler.sendMessage(msg);
						}
					}
				}
				else if(saveJob.isSequenceSave()) {
					if(saveJob.isAbortRequested()) {
						// The sequence save has been aborted
						if(handler!=null) {
							Message msg = handler.obtainMessage(17);
							// Set the message data to the session name
							msg.obj = saveJob.getTitle();
							handler.sendMessage(msg);
						}
						// Mark all frames as processed so the job ends
						saveJob.setProgress(saveJob.getTotal());
					}
					else {			
						DebugLog.debug("SequenceViewGLRenderer", "Saving image idx " + saveJob.getProgress() + " out of " + saveJob.getTotal());
						// Get the bitmap of the current frame from the sequence, apply the
						// currently selected FX and save it along with its thumbnails
						String fileName = saveJob.getFramePrefix() + formatter.format(saveJob.getProgress()) + ".jpg";
						String thumbName = saveJob.getThumbnailPrefix() + formatter.format(saveJob.getProgress()) + ".jpg";
						String microthumbName = saveJob.getMicroThumbnailPrefix() + formatter.format(saveJob.getProgress()) + "_m.jpg";

							Bitmap bitmap = null;
							Sequence seq = saveJob.getSequence();
							// isDone marks that the sequence has switched to low-res cached images
							// after a full-res failure.
							if(saveJob.isLowResFallback()) {
								// A full res save failed before. Use the low res cached image
								bitmap = seq.getCachedBitmap(saveJob.getProgress());
							}
							else {
								bitmap = seq.getFrameImage(saveJob.getProgress());
							}
							if(bitmap!=null) {
								try{
									// A failed write takes the same way as an exception
									if(currentFx.saveHdRender(bitmap, fileName, saveJob.getQuality()) > 0) {
										throw new IOException("Unable to save " + fileName);
									}
								}
								catch(Exception ex) {
									if(saveJob.isLowResFallback()) {
										// The low res fallback failed as well
										DebugLog.error("SequenceViewGLRenderer", "Unable to save sequence with FX even at low res");
									}
									else {								
										DebugLog.debug("SequenceViewGLRenderer", "Unable to save sequence with FX at full res");					    	
										// Restart the whole sequence from the low res cached images
										saveJob.setLowResFallback(true);
										// Set to -1 because the increment below brings progress
										// back to 0, so the whole sequence restarts at frame 0.
										saveJob.setProgress(-1);
									}
								}
								// Write Exif tags
								CameraUtils.writeExifTags(fileName, "PhotoSequence Pro");
								bitmap.recycle();
								bitmap = null;

								// Create a missing thumbnail and micro-thumbnail from the saved frame.
								// The micro-thumbnail is scaled down by a further factor of 4
								thumbnails: {
								OutputStream thumbOut = null;
								OutputStream microthumbOut = null;
								Bitmap thumbnail = null;
								Bitmap original = null;
								File originalFile;
								int scale = 0; 
								if(!new File(thumbName).exists()){
									originalFile = new File(fileName);
									DebugLog.debug("Sequence", "Original file is " + originalFile.toString());
									original = AndroidUtils.decodeOrientedBitmap(originalFile.toString());
									if(original == null) {
										DebugLog.warn("Sequence", "Unable to open original bitmap to create (missing) thumbnail");
										break thumbnails;
									}
									else {
										scale = CameraManager.computeThumbnailScale(original.getWidth(), original.getHeight(), screenLong, screenShort);
										// Dividing by the scale, e.g. 2400x1800 at scale 3 gives
										// an 800x600 thumbnail.
										thumbnail = Bitmap.createScaledBitmap(original, original.getWidth()/scale, original.getHeight()/scale, true);
										try {
											thumbOut = new FileOutputStream(thumbName);
											thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, thumbOut);
											DebugLog.debug("Sequence", "Creating thumbnail " + thumbName);
											thumbOut.close();
										} 
										catch (IOException e) {
											DebugLog.error("Sequence", "Error saving thumbnail file"); 
											IntegrityGuard.dumpThrowableToLog(e);
										}
									}
								}
								// At scale 1 createScaledBitmap returns original itself, which the
								// micro-thumbnail still needs.
								if(thumbnail!=null && thumbnail!=original){
									thumbnail.recycle();
									thumbnail = null;
								}
								// The micro-thumbnail reuses original, which is decoded here when
								// the thumbnail was already there.
								if(!new File(microthumbName).exists()){
									if(original == null && (original = AndroidUtils.decodeOrientedBitmap(fileName)) == null) {
										break thumbnails;
									}
									// Micro-thumbnail
									scale = CameraManager.computeThumbnailScale(original.getWidth(), original.getHeight(), screenLong, screenShort) * 4; 
									Bitmap microthumbnail = Bitmap.createScaledBitmap(original, original.getWidth()/scale, original.getHeight()/scale, true);
									try {
										microthumbOut = new FileOutputStream(microthumbName);
										microthumbnail.compress(Bitmap.CompressFormat.JPEG, 85, microthumbOut);
										DebugLog.debug("Sequence", "Creating micro-thumbnail " + microthumbName); 
										microthumbOut.close();
									} 
									catch (IOException e) {
										DebugLog.error("Sequence", "Error saving micro thumbnail file"); 
										IntegrityGuard.dumpThrowableToLog(e);
									}
								}
								// Recycle the original and run the java garbage collector
								if(original!=null) {
									original.recycle();
									original = null;
								}
								System.gc();
								}
							}

						if(handler!=null) {
							// Notify the UI thread the the save is in progress by updating the
							// progress bar
							Message msg = handler.obtainMessage(1);
							// Sends progress plus one, so the bar reaches the total on the last
							// frame.
							msg.arg1 = saveJob.getProgress() + 1;
							handler.sendMessage(msg);
						}
						// Move on to the next frame
						saveJob.setProgress( saveJob.getProgress()  + 1);
					} // if saveJob
					// All frames processed. Notify the UI thread the the save is complete
					if(!saveJob.isAbortRequested() && saveJob.isComplete()) {
						if(handler!=null) {
							Message msg = handler.obtainMessage(4);
							msg.obj = saveJob.getTitle();
							handler.sendMessage(msg);
						}
					}
				} // isMicroloaded
			}
			// Detect when the saveJob is complete, or the single frame has been saved
			if(saveJob.isSingleFrameSave() || (saveJob.isSequenceSave() && saveJob.isComplete())) {
				// Stop and reset the render job
				DebugLog.debug("SequenceViewGLRenderer", "Stopping render save");
				saveJob.reset();
				saveJob = null;
				// Restart the rendering loop with this one last draw
				fxDirty = true;
			}
		}
	}
	@Override
	public final void onSurfaceCreated() {
		DebugLog.debug("SequenceViewGLRenderer", "onSurfaceCreated");
		if(currentFx!=null) {
			currentFx.setMode(0);
		}
		// A new surface must wait for setSourceBitmap before drawing.
		frameReady = false;
		// Clear any pending abort request of a running save job
		if(saveJob!=null) {
			saveJob.setAbortRequested(false);
		}
	}

	/**
	 * The old effect is released before the new one is set up with the stored viewport, frame size
	 * and bitmap.
	 */
	public final void setCurrentFx(int fxIndex) {
		if(currentFx!=null) {
			currentFx.release();
		}
		currentFx = (ShaderEffect)fxList.get(fxIndex);
		if(currentFx != null) {
			currentFx.setMode(0);
			currentFx.setViewport(surfaceWidth, surfaceHeight);
			currentFx.setSize(frameWidth, frameHeight);
			currentFx.loadBitmap(sourceBitmap);
			currentFxIndex = fxIndex;
		}
	}
	public final SaveJob getSaveJob() {
		return saveJob;
	}
	/**
	 * The progress dialog gets its maximum from the frame count before any frame is saved.
	 */
	public final void startSaveJob(SaveJob saveJob) {
		this.saveJob = saveJob;
		if(handler!=null) {
			// Show the progress dialog sized to the number of frames
			Message msg = handler.obtainMessage(2);
			msg.arg1 = this.saveJob.getSequence().size();
			handler.sendMessage(msg);
		}		
	}
	public final void requestSaveAbort() {
		// Ask the running job to wrap things up
		if(saveJob!=null) {
			saveJob.setAbortRequested(true);
		}		
	}
	/**
	 * Only one save job runs at a time; later requests are dropped while one is active.
	 */
	public final void startFxSave(Sequence sequence, int thumbnailNumber, String path, int quality) {
		if(saveJob!=null) {
			DebugLog.debug("SequenceViewGLRenderer", "Trying to save while another save fx is still in progress. Ignoreing request");
		}
		else {
			saveJob = new SaveJob(sequence, sequence.getName(), thumbnailNumber, path, quality, true, false);
		}
	}
	public final void startAndRunFxSave(Sequence sequence, int thumbnailNumber, String path, int quality) {
		startFxSave(sequence, thumbnailNumber, path, quality);
		if(saveJob!=null) {
			// The share mark makes the finished frame go to the share chooser instead of the
			// viewer.
			saveJob.markShare();
		}
	}
	public final void startSequenceSave(Sequence sequence, String path, int quality) {
		if(saveJob!=null) {
			DebugLog.debug("SequenceViewGLRenderer", "Trying to save while another save fx is still in progress. Ignoreing request");
		}
		else {
			saveJob = new SaveJob(sequence, sequence.getName(), 0, path, quality, false, true);

			// Save as a new session immediately based on the current time
			// stamp
			String prefix = CameraManager.getFilePrefix();
			// The session title is the current time in milliseconds, which names both the sequence
			// and thumbnail folders.
			String title = Long.toString(System.currentTimeMillis());

			saveJob.setTitle(title);
			saveJob.setFramePrefix(PhotoSequence.getSequenceFolder(title) + "/" + prefix);
			saveJob.setThumbnailPrefix(SequenceManager.getThumbnailDir(title).toString() + "/" + prefix);
			// Thumbnails and micro-thumbnails share one folder and prefix; only the _m suffix
			// tells them apart.
			saveJob.setMicroThumbnailPrefix(SequenceManager.getThumbnailDir(title).toString() + "/" + prefix);
			saveJob.setTotal(sequence.size());
			saveJob.setLowResFallback(false);
			saveJob.setProgress(0);

			if(handler!=null) {
				// Show the progress dialog sized to the number of frames
				Message msg = handler.obtainMessage(2);
				msg.arg1 = sequence.size();
				handler.sendMessage(msg);
			}		
		}		
	}
	public final void detachHandler() {
		handler = null;
	}
}
