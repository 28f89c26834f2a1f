/*
 * Runs a looper thread that owns one Android hardware Camera. It opens and releases the device,
 * picks preview and picture sizes, format, frame rate and focus mode, starts the preview, and
 * passes preview frames to a native image pipeline while a capture runs. Requests reach it as
 * messages on loopHandler, which run() creates. Progress goes back as numbered messages on
 * uiHandler. startCapture starts native processing, or calls takePicture in picture mode.
 * onPreviewFrame then feeds a throttled share of frames to processNativeImageBuffer and calls
 * stopCapture when the native side returns 1 or 2. stopCapture saves or discards every allocated
 * image and writes EXIF data to its files.
 */
package com.seltania.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import com.seltania.utils.AppLog;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This one object receives both the camera's error reports and its preview frames, so onError and
 * onPreviewFrame act on the same fields that the control methods set. Most state fields are
 * package-private, so other classes in the package can set them before a capture starts.
 */
public class CameraManagerThread extends Thread implements Camera.ErrorCallback, Camera.PreviewCallback
{
	/**
	 * Shared static reference to a manager; clearInstance() is the only shown code that touches
	 * it, and it sets it back to null.
	 */
	static CameraManagerThread instance;

	//
	// ---------- Hardware camera API compatibility management ----------
	//
	/** Integer value of the Android SDK version */
	private final static int sdkVersion = Integer.parseInt(Build.VERSION.SDK);

	/** Keep track of Method for camera function we reference */
    private static Method fpsRangeMethod = null;
    /** Keep track of Method for camera function we reference */
    private static Method exposureCompensationMethod = null;
    /** Keep track of Method for camera function we reference */
    private static Method zoomMethod = null;
    /** Keep track of Method for camera function we reference */
    private static Method addCallbackBufferMethod = null;
    /** Keep track of Method for camera function we reference */
    private static Method setPreviewCallbackWithBufferMethod = null;
    
    /**
     * Each lookup runs on its own, so one missing method leaves only its own field null and is
     * logged at debug level. The has...Api() checks below read a null field as "not supported".
     * getMethod finds public methods only.
     */
    static
    {
    	try
    	{ fpsRangeMethod = Parameters.class.getMethod("getSupportedPreviewFpsRange"); }
	    catch (NoSuchMethodException nsme)
	    { AppLog.debug("CameraManagerThread", "getSupportedPreviewFpsRange() method not available"); }
    	try
    	{ exposureCompensationMethod = Parameters.class.getMethod("getExposureCompensation"); }
	    catch (NoSuchMethodException nsme)
	    { AppLog.debug("CameraManagerThread", "getExposureCompensation() method not available"); }
    	try
    	{ zoomMethod = Parameters.class.getMethod("getZoom"); }
	    catch (NoSuchMethodException nsme)
	    { AppLog.debug("CameraManagerThread", "getZoom() method not available"); }
    	try
    	{ addCallbackBufferMethod = Camera.class.getMethod("addCallbackBuffer", new Class[] { byte[].class }); }
	    catch (NoSuchMethodException nsme)
	    { AppLog.debug("CameraManagerThread", "addCallbackBuffer() method not available"); }
    	try
    	{ setPreviewCallbackWithBufferMethod = Camera.class.getMethod("setPreviewCallbackWithBuffer", new Class[] { Camera.PreviewCallback.class }); }
	    catch (NoSuchMethodException nsme)
	    { AppLog.debug("CameraManagerThread", "setPreviewCallbackWithBuffer() method not available"); }
    }

    /** Check if the Android Camera API supports FPS ranges */
	private static boolean hasFpsRangeApi()
	{
		// Support is decided by platform level 10 or above, not by whether fpsRangeMethod was
		// found.
		return Build.VERSION.SDK_INT > 9;
	}

	/** Check if the Android Camera API supports addCallbackBuffer() */
	private static boolean hasAddCallbackBufferApi()
	{
		return (addCallbackBufferMethod != null);
	}
	
	/** Implementation of Camera.addCallbackBuffer() */
	private void addCallbackBuffer2(byte[] buffer)
	{
		// When the method is absent this call does nothing, which is why callers use the buffered
		// path only when hasBufferedPreviewApi() is true.
		if (hasAddCallbackBufferApi())
		{
			// Reflection failures are logged and swallowed, so the buffer is simply not queued. In
			// the buffered preview mode the camera only fills buffers that were queued, so a lost
			// add means later frames are not delivered until another buffer is added.
			try
			{ addCallbackBufferMethod.invoke(camera, new Object[] { buffer }); }
			catch (IllegalArgumentException e)
			{
				AppLog.error(e, "CameraManagerThread", "Illegal argument exception in addCallbackBuffer");
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				AppLog.error(e, "CameraManagerThread", "Illegal access exception in addCallbackBuffer");
				e.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				AppLog.error(e, "CameraManagerThread", "Illegal target exception in addCallbackBuffer");
				e.printStackTrace();
			}
		}
	}
	
	/** Check if the Android Camera API supports setPreviewCallbackWithBuffer() */
	private static boolean hasSetPreviewCallbackWithBufferApi()
	{
		return (setPreviewCallbackWithBufferMethod != null);
	}
	
	/** Implementation of Camera.setPreviewCallbackWithBuffer() */
	private void setPreviewCallback(Camera.PreviewCallback callback)
	{
		// Without the buffered API this falls back to the plain callback, where the camera hands
		// over a new array for each frame.
		if (hasSetPreviewCallbackWithBufferApi())
		{
			// The callback is passed as a single varargs element, so a null callback cast to
			// PreviewCallback (as stopPreview does) arrives as one null argument and clears the
			// callback.
			try
			{ setPreviewCallbackWithBufferMethod.invoke(camera, callback); }
			catch (IllegalArgumentException e)
			{
				AppLog.error(e, "CameraManagerThread", "Illegal argument exception in setPreviewCallbackWithBuffer");
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				AppLog.error(e, "CameraManagerThread", "Illegal access exception in setPreviewCallbackWithBuffer");
				e.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				AppLog.error(e, "CameraManagerThread", "Illegal target exception in setPreviewCallbackWithBuffer");
				e.printStackTrace();
			}
		}
		else
		{ camera.setPreviewCallback(callback); }
	}
	
	/**
	 * Check if the buffered preview API are supported
	 * (different API are used in this class if they are supported or not)
	 */
	private static boolean hasBufferedPreviewApi()
	{ return hasAddCallbackBufferApi() && hasSetPreviewCallbackWithBufferApi(); }
	
    /**
     * The native pipeline expects this order: startNativeImageProcessing, then
     * processNativeImageBuffer per frame, then stopNativeImageProcessing, then saveNativeImage for
     * each index below getNumberOfImagesAllocated(). The discard argument is 1 to drop an image
     * and 0 to keep it.
     */
    final native void startNativeImageProcessing(int previewFormat, int width, int height, int jpegQuality, int thumbnailScale, int thumbnailStride, int bufferSize, String imagePrefix, String workPrefix, String thumbPrefix);
    private native void stopNativeImageProcessing();
    /**
     * The return value drives onPreviewFrame: 1 ends the capture with saving, 2 ends it without
     * saving, and other values let the capture continue.
     */
    private native int processNativeImageBuffer(byte[] yuvData, int yuvLength);
    private native int getNumberOfImagesAllocated();
	private native int getNumberOfImagesSaved();
	private native int getNumberOfImagesToSaveLeft();
	private native int getMaxNumberOfImagesAllocatable();
	private native void saveNativeImage(int imageIndex, int discard);

	/**
	 * Loaded in this order during class initialization, so the native methods above can be bound
	 * before any instance calls them.
	 */
	static
	{
		System.loadLibrary("jpeg");
		System.loadLibrary("photonative");
	}
		
    //
    // ----------------------
    //
    CaptureUnit captureUnit;
	/**
	 * Null whenever the device is released or could not be opened; most methods check it and only
	 * log when it is null.
	 */
	Camera camera;
    CameraUtil cameraUtil;
	/**
	 * Set true by startCapture and false by stopCapture; onPreviewFrame forwards frames to native
	 * code only while it is true and pictureMode is false.
	 */
	boolean capturing;
	/**
	 * While true, frames that pass the throttle are still dropped, but the frame accumulator keeps
	 * advancing.
	 */
	boolean paused;
    /**
     * startCapture resets this to false; when it is true at stopCapture, every image is discarded
     * and the end message uses code 18 instead of 16.
     */
    boolean discarding;
	String outputPath;
	int jpegQuality;
    int exifOrientation;
	int maxThumbWidth;
	int maxThumbHeight;
    int sizePolicy; // 0,1=highest, 2=lowest, 3=lite
    private int shutterSound; // index of the selected shutter sound
    /**
     * Controls what share of preview frames is processed during a capture; see the throttle in
     * onPreviewFrame.
     */
    int shutterSpeed;
    int focusState; // 0, 3 and 4 mean that no focus is in progress

    /** Loop handler */
    public Handler loopHandler;
    /** UI thread handler */
    public Handler uiHandler;
    
    /** Capture through Camera.takePicture() instead of the preview frames */
    boolean pictureMode;

    /** Callbacks used by Camera.takePicture() */
    Camera.ShutterCallback shutterCallback;
    Camera.PictureCallback rawCallback;
    Camera.PictureCallback postviewCallback;
    Camera.PictureCallback jpegCallback;

    /** Preview surface holder */
	private SurfaceHolder previewHolder;

	/**
	 * Two-element range [min, max] in the camera's fps units, as returned by
	 * getSupportedPreviewFpsRange.
	 */
	private int[] previewFpsRange;
	private List supportedPreviewFrameRates;
	private List supportedPreviewFpsRanges;
	private int previewFrameRate;
	private List supportedFocusModes;
	private String focusMode;
	private List supportedSceneModes;
	private String sceneMode;
	
	/**
	 * Image format constant used to size preview buffers and passed to the native pipeline.
	 */
	private int previewFormat;
	private List supportedPreviewFormats;
    private List supportedPreviewSizes;
    private Size previewSize;
    private List supportedPictureSizes;
    private Size pictureSize;
	/**
	 * Two frame buffers used in turn: one is queued with the camera while the other holds the
	 * frame being handled.
	 */
	private byte[][] callbackBuffers = new byte[2][];
	/**
	 * Index (0 or 1) of the buffer most recently queued; flipped with 1 - bufferIndex on each
	 * frame.
	 */
	private int bufferIndex;

    /**
     * Fractional counter that spreads processed frames evenly according to shutterSpeed; it
     * persists across frames and captures.
     */
    private float frameAccumulator;
    boolean frameInProgress; // Was a frame received / acquired but not processed yet?
	private boolean previewStarted;
    private boolean previewIssueChecked; // If the preview format was checked for bytes starting at 0
	/**
	 * Image total reported by getImageCount() in picture mode, where native allocation is not
	 * used.
	 */
	private int pictureImageCount;
	
	/**
	 * Index of the device to open; openCamera resets it to 0 when it is outside 0..cameraCount-1.
	 */
	int cameraId;
	/**
	 * Must be set before openCamera or switchCamera, since it bounds and wraps cameraId.
	 */
	int cameraCount;
	
	/**
	 * False until run() has created loopHandler, true afterwards, so other code can tell when
	 * messages can be posted.
	 */
	private boolean handlerReady;
	
    /**
     * Millisecond timestamp taken just before takePicture in picture mode.
     */
    long captureStartTime;

    /**
     * Drops the shared static reference so a later manager can take its place.
     */
    private static void clearInstance()
    {
    	instance = null;
    }
    
	/** Camera error callback */
	@Override
	public void onError(int error, Camera camera)
	{
		// Only a dead media server triggers recovery; every other error code is just logged.
		switch (error)
		{
			// Reopening reuses the current cameraId. The preview is not restarted here, and
			// releaseCamera has already cleared the preview buffers and callback.
			case Camera.CAMERA_ERROR_SERVER_DIED:
				// The media server crashed, we need to release everything and re-instanciate it
				AppLog.error("CameraManagerThread", "CAMERA_ERROR_SERVER_DIED detected. Reinstanciating the camera");
				releaseCamera();
				openCamera();
				break;
			default:
				AppLog.error("CameraManagerThread", "Camera Error: " + error);
				break;
		}
	}

    /**
     * Falls back to a fixed ratio when no valid size exists, so callers always get a positive
     * value.
     */
    private double getPreviewAspectRatio()
    {
        double aspectRatio;

        // The width is cast to float before dividing, so 800x480 yields about 1.6667 instead of
        // the integer 1.
        if (previewSize != null && previewSize.width > 0 && previewSize.height > 0)
            aspectRatio = (float) previewSize.width / previewSize.height;
        else
        {
        	AppLog.error("CameraManagerThread", "Invalid preview size while getting aspect ratio");
            // Equals 800/480, matching the 800x480 default used when previewSize is missing.
            aspectRatio = 1.6666666666666667; // use default ratio
        }
        return aspectRatio;
    }

    /** Get the total number of images */
    private int getImageCount()
    {
        // In preview mode the count comes from the native side, so it is only meaningful after
        // startNativeImageProcessing.
        return (pictureMode) ? pictureImageCount : getNumberOfImagesAllocated();
    }

    final int getMaxImageCount()
    {
        // Picture mode uses a fixed cap of 100. Otherwise the native side reports how many images
        // it can hold.
        return (pictureMode) ? 100 : getMaxNumberOfImagesAllocatable();
    }

    /**
     * Open the camera
     */
    final void openCamera()
    {
        // A failed open sends code 2 to the UI and returns without installing the error callback.
        // A completed open sends code 66 even if the open returned null.
        try
        {
            if (CameraUtil.supportsMultipleCameras())
            {
            	// For example, cameraId 3 with cameraCount 2 is logged and replaced by 0, so an
            	// index of -1 from a failed list lookup also opens camera 0.
            	if (cameraId < 0 || cameraId >= cameraCount)
            	{
            		AppLog.error("CameraManagerThread", "Trying to open and invalid camera id: " + cameraId);
            		cameraId = 0;
            	}
            	camera = Camera.open(cameraId);
            }
            else
            { camera = Camera.open(); }
	        // Detaches any surface; startPreview attaches the real holder later.
	        camera.setPreviewDisplay(null);
        }
        catch(Exception e)
        {
            AppLog.error(e, "CameraManagerThread", "Unable to open camera");
            if (uiHandler != null)
            {
                Message msg = uiHandler.obtainMessage(2);
                uiHandler.sendMessage(msg);
            }
            return;
        }
        // The error callback is installed only on a non-null camera, so onError can only fire
        // after a completed open.
        if (camera != null)
        {
        	camera.setErrorCallback(this);
        }
        if (uiHandler != null)
        {
        	Message msg = uiHandler.obtainMessage(66);
            uiHandler.sendMessage(msg);
        }
    }

    /** Switch to the next camera */
    private void switchCamera()
    {
    	// The old device is released before the next one is opened, because the camera can be held
    	// by only one open at a time.
    	if (CameraUtil.supportsMultipleCameras())
    	{
    		releaseCamera();
    		// Cycles through the devices; with two cameras 0 goes to 1 and 1 goes back to 0.
    		// cameraCount must be above zero here because it is the modulus.
    		cameraId = (cameraId + 1) % cameraCount;
    		openCamera();
    	}
    	else
    		AppLog.debug("CameraManagerThread", "Silently ignoring the cameraSwitch request for phones that don't have api support for multiple cameras");
    }

    /**
     * Release the camera
     */
    final void releaseCamera()
    {
    	// Stopping the preview first clears the frame buffers and the preview callback. Nulling
    	// the field afterwards makes repeated calls no-ops.
    	if (camera != null)
    	{
            // Runs before release so the preview callback and buffers are dropped while the device
            // is still valid.
            stopPreview();
		    camera.release();
		    camera = null;
    	}
    }
	
    /** Check if the received preview would be too big for our image processing */
    private static boolean isOversizedPreview(Size size)
    {
    	// Any size above 1040000 pixels counts as oversized. For example, 1280x720 is 921600
    	// pixels and passes, while 1920x1080 is 2073600 pixels and is rejected. One specific
    	// device model also rejects 1920x1080 by name.
    	if ((Build.MODEL.equalsIgnoreCase("MB860") && size.width == 1920 && size.height == 1080) ||
    			(size.width * size.height > 1040000))
    	{
			return true;
    	}
    	
    	return false;
    }

	/** Find and return the 'lite' mode preview size (largest below 640x480) */
	private static Size chooseLitePreviewSize(List sizes)
	{
		// Returns null for a null or empty list, or when every candidate is oversized.
		Size s = null;
		if (sizes != null)
		{
			// A single available size is returned as is, without the below-640x480 or oversize
			// checks.
			if (sizes.size() == 1)
			{
				s = (Size)sizes.get(0);
				AppLog.debug("CameraManagerThread", "Only one size available.. setting: " + s.toString());
			}
			else
			{
				// Try to get a preview size smaller than 640x480
				int prop = -1;
				boolean isPicAccurate;
    			// First pass keeps the largest size strictly under 640 wide and 480 high. Because
    			// of >=, a later entry wins a tie in area. For example, from 640x480, 320x240 and
    			// 176x144 it picks 320x240, since 640x480 is not strictly below the limit.
    			for (Iterator i = sizes.iterator(); i.hasNext();)
				{
					Size tempSize = (Size)i.next();
					// Both sides must be strictly smaller, so 640x360 is excluded because its
					// width equals 640.
					isPicAccurate = (tempSize.width < 640 && tempSize.height < 480);
					// Get the highest prop that is smaller than 640x480
					if (isPicAccurate && tempSize.height*tempSize.width >= prop && !isOversizedPreview(tempSize))
					{
						prop = tempSize.height*tempSize.width;
						s = tempSize;
					}
				}
				// Use another way if we have not found what we want
				if (s == null && sizes.size() > 1)
				{
					int defaultPropInt = Integer.MAX_VALUE;
	    			for (Iterator i = sizes.iterator(); i.hasNext();)
					{
						Size tempSize = (Size)i.next();
						// Get the lowest prop
						if (tempSize.height*tempSize.width <= defaultPropInt && !isOversizedPreview(tempSize))
						{
							defaultPropInt = tempSize.height*tempSize.width;
							s = tempSize;
						}
					}
				}
				if (s != null)
				{ AppLog.debug("CameraManagerThread", "Lite preview size is " + s.width + "x" + s.height); }
			}
		}
		else
		{ AppLog.error("CameraManagerThread", "Invalid size when getting preview"); }
		return s;
	}

	/** Find and return the highest preview size that is not oversized */
	private static Size chooseHighestPreviewSize(List sizes)
	{
		// Largest area that is not oversized. For example, from 1920x1080, 1280x720 and 640x480 it
		// returns 1280x720. Returns null for an empty list or when every size is oversized.
		Size s = null;
		if (sizes != null)
		{
			int defaultPropInt = -1;
			for (Iterator i = sizes.iterator(); i.hasNext();)
			{
				Size tempSize = (Size)i.next();
				// Starting at -1 lets even a zero-area entry be taken; >= makes the last of
				// equal-area sizes win.
				if (tempSize.height*tempSize.width >= defaultPropInt && !isOversizedPreview(tempSize))
				{
					defaultPropInt = tempSize.height*tempSize.width;
					s = tempSize;
				}
			}
			if (s != null)
			{ AppLog.debug("CameraManagerThread", "Highest preview size is " + s.width + "x" + s.height); }
		}
		else
		{ AppLog.error("CameraManagerThread", "Invalid size when getting preview"); }
		return s;
	}

	/** Find and return the highest preview size that is neither 1280x720 nor oversized */
	private static Size chooseAdjustedPreviewSize(List sizes)
	{
		// Same search as chooseHighestPreviewSize, but exactly 1280x720 is also skipped. For
		// example, from 1280x720, 960x720 and 800x480 it returns 960x720.
		Size s = null;
		if (sizes != null)
		{
			int defaultPropInt = -1;
			for (Iterator i = sizes.iterator(); i.hasNext();)
			{
				Size tempSize = (Size)i.next();
				// Only an exact 1280x720 match is excluded; 720x1280 or 1280x768 still qualify.
				if (tempSize.height*tempSize.width >= defaultPropInt
						&& (tempSize.width != 1280 || tempSize.height != 720) && !isOversizedPreview(tempSize))
				{
					defaultPropInt = tempSize.height*tempSize.width;
					s = tempSize;
				}
			}
			if (s != null)
			{ AppLog.debug("CameraManagerThread", "Adjusted preview size is " + s.width + "x" + s.height); }
		}
		else
		{ AppLog.error("CameraManagerThread", "Invalid size when getting preview"); }
		return s;
	}

	/** Find and return the highest picture (camera capture) size */
	private static Size chooseHighestPictureSize(List sizes)
	{
		// No oversize filter here, because this size is only set on the camera parameters and
		// never sizes the native frame buffers.
		Size s = null;
		if (sizes != null)
		{
			int defaultPropInt = -1;
			for (Iterator i = sizes.iterator(); i.hasNext();)
			{
				Size tempSize = (Size)i.next();
				// Largest area wins, with later entries winning ties; an empty list gives null.
				if (tempSize.height*tempSize.width >= defaultPropInt)
				{
					defaultPropInt = tempSize.height*tempSize.width;
					s = tempSize;
				}
			}
			if (s != null)
			{ AppLog.debug("CameraManagerThread", "Highest picture size is " + s.width + "x" + s.height); }
		}
		else
		{ AppLog.error("CameraManagerThread", "Invalid size when getting picture"); }
		return s;
	}

	/** Find and return the lowest preview size */
	private static Size chooseLowestPreviewSize(List sizes)
	{
		// Smallest area with no oversize filter; later entries win ties, and an empty list gives
		// null.
		Size s = null;
		if (sizes != null)
		{
			int defaultPropInt = Integer.MAX_VALUE;
			for (Iterator i = sizes.iterator(); i.hasNext();)
			{
				Size tempSize = (Size)i.next();
				// Get the lowest prop
				if (tempSize.height*tempSize.width <= defaultPropInt)
				{
					defaultPropInt = tempSize.height*tempSize.width;
					s = tempSize;
				}
			}
			if (s != null)
			{ AppLog.debug("CameraManagerThread", "Lowest preview size is " + s.width + "x" + s.height); }
		}
		else
		{ AppLog.error("CameraManagerThread", "Invalid size when getting preview"); }
		return s;
	}

	/** Find and return the highest preview format (NV21 when it is supported) */
	private int chooseHighestPreviewFormat(List prevFormats)
	{
		// Returns -1 for an empty list when NV21 support is not reported.
		int prevFormat = -1;
		int defaultPropInt = -1;
		for (Iterator i = prevFormats.iterator(); i.hasNext();)
		{
			int tempPrevFormat = ((Integer) i.next()).intValue();
			AppLog.debug("CameraManagerThread", "Preview format --> " + tempPrevFormat);
			// Compares the raw format constants numerically and keeps the largest value seen.
			if (tempPrevFormat >= defaultPropInt)
			{
				defaultPropInt = tempPrevFormat;
    			prevFormat = defaultPropInt;
			}
		}
		// When NV21 support is reported, NV21 replaces whatever the loop picked, even if it is not
		// in the list.
		if (CameraUtil.supportsNv21())
			prevFormat = ImageFormat.NV21;
		else
			AppLog.debug("CameraManagerThread", "NV21 format is not supported... things might not work properly!");
		AppLog.debug("CameraManagerThread", "Highest preview format is " + prevFormat);
		return prevFormat;
	}
	
	/** Find and return the highest frame rate for preview */
	private static int chooseHighestFrameRate(List fpsList)
	{
		// Returns -1 for an empty list; startPreview then skips setPreviewFrameRate because it
		// only applies values above zero.
		int fps = -1;
		for (Iterator i = fpsList.iterator(); i.hasNext();)
		{
			int tempFps = ((Integer) i.next()).intValue();
			AppLog.debug("CameraManagerThread", "Avaiable Frame rates --> " + tempFps);
			if (tempFps >= fps)
			{ fps = tempFps; }
		}
		AppLog.debug("CameraManagerThread", "Highest FrameRate is " + fps);
		return fps;
	}

	/** Find and return the highest frame rate range for preview */
	private static int[] chooseHighestFpsRange(List fpsRanges)
	{
		// The first entry is the starting choice, so an empty list throws
		// IndexOutOfBoundsException here.
		int[] range = (int[]) fpsRanges.get(0);	// default
		for (Iterator i = fpsRanges.iterator(); i.hasNext();)
		{
			int[] tempRange = (int[]) i.next();
			AppLog.debug("CameraManagerThread", "Available Frame rates range --> " + tempRange[0] + "x" + tempRange[1]);
			// Only the upper bound is compared, and later entries win ties. For example, from
			// [15000,30000] and [30000,30000] the second is chosen.
			if (tempRange[1] >= range[1])
			{ range = tempRange; }
		}
		if (range != null)
			AppLog.debug("CameraManagerThread", "Highest FrameRate range is " + range[0] + "x" + range[1]);
		return range;
	}
	
	/** Find and return if autofocus is supported */
	private static String chooseFocusMode(List focusModes)
	{
		// Scans the whole list for auto focus and ignores every other mode.
		boolean supported = false;
		for (Iterator i = focusModes.iterator(); i.hasNext();)
		{
			String focusMode = ((String) i.next());
			AppLog.debug("CameraManagerThread", "Focus mode --> " + focusMode);
			if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO))
				supported = true;
		}
		// Null means startPreview leaves the camera's focus mode untouched.
		if (supported)
			return Camera.Parameters.FOCUS_MODE_AUTO;
		else
			return null;
	}

	/** Compute the preview buffer size from the width, height and format */
	final int getPreviewBufferSize()
	{
		int imageBufferSize;
		// The size depends on previewFormat, so that field must be set first. Without a
		// previewSize the buffer is sized for 800x480.
		if (previewSize != null)
			imageBufferSize = CameraUtil.computeBufferSize(previewSize.width, previewSize.height, previewFormat);
		else
		{
			// default size
			imageBufferSize = CameraUtil.computeBufferSize(800, 480, previewFormat);
		}
		return imageBufferSize;
	}

	/** Start the camera preview */
    public final void startPreview(SurfaceHolder surfaceHolder, boolean resetCamera)
    {
    	AppLog.debug("CameraManagerThread", "Starting camera preview");
    	// With resetCamera true (used after a preview size change), parameter discovery and the UI
    	// messages are skipped, and the method only reattaches the surface and restarts the
    	// preview.
    	if (!resetCamera)
    	{
	        Parameters parameters = camera.getParameters();
	        // If one query throws, the later fields keep the values from an earlier call, and the
	        // choices below run on whatever is stored.
	        try
	        {
			    supportedPreviewSizes = parameters.getSupportedPreviewSizes();
			    supportedPictureSizes = parameters.getSupportedPictureSizes();
			    supportedPreviewFormats = parameters.getSupportedPreviewFormats();
			    supportedPreviewFrameRates = parameters.getSupportedPreviewFrameRates();
			    // The fps range query is made only on platform level 10 and above; below that the
			    // list stays null and the single frame rate is used.
			    supportedPreviewFpsRanges = (hasFpsRangeApi()) ? camera.getParameters().getSupportedPreviewFpsRange() : null;
			    supportedFocusModes = parameters.getSupportedFocusModes();
			    supportedSceneModes = parameters.getSupportedSceneModes();
	        }
			catch (Exception e)
	        { AppLog.error(e, "CameraManagerThread", "Error grabbing supported camera parameters"); }

		    // Choose the preview size according to the size policy
		    if (supportedPreviewSizes != null)
		    {
		    	// Policies 0 and 1 behave the same. An unknown policy leaves previewSize at its
		    	// previous value, which can be null.
		    	switch (sizePolicy)
				{
					case 0:
					case 1: // highest preview size
						previewSize = chooseHighestPreviewSize(supportedPreviewSizes);
						break;
					case 2: // lowest preview size
           					previewSize = chooseLowestPreviewSize(supportedPreviewSizes);
        					break;
					case 3: // largest size below 640x480
								previewSize = chooseLitePreviewSize(supportedPreviewSizes);
								break;
					// Logged only; the rest of the setup continues with the existing previewSize.
					default:
						AppLog.error("CameraManagerThread", "Invalid policy mode for preview size");
						break;
				}
			}

		    // The largest picture size is always requested, whatever the size policy.
		    if (supportedPictureSizes != null)
		    {
				pictureSize = chooseHighestPictureSize(supportedPictureSizes);
		    }

			if (supportedPreviewFormats != null)
				previewFormat = chooseHighestPreviewFormat(supportedPreviewFormats);
	
			if (supportedPreviewFrameRates != null)
				previewFrameRate = chooseHighestFrameRate(supportedPreviewFrameRates);
			
			if (supportedPreviewFpsRanges != null)
				previewFpsRange = chooseHighestFpsRange(supportedPreviewFpsRanges);
			
			if (supportedFocusModes != null)
				focusMode = chooseFocusMode(supportedFocusModes);
			
			// Auto scene mode is chosen whenever any scene modes are listed, without checking that
			// auto is one of them.
			if (supportedSceneModes != null)
			{
				sceneMode = Parameters.SCENE_MODE_AUTO;
			}
			else
			{ AppLog.debug("CameraManagerThread", "SCENE MODES NOT SUPPORTED"); }
			
			// Apply all settings
			if (camera == null)
	    	{ AppLog.error("CameraManagerThread", "Invalid camera when setting best camera parameters"); }
	    	else
	    	{
		    	// Changes go into this copy and reach the device only at setParameters below.
		    	Parameters tempParameters = camera.getParameters();
	
		    	if (previewSize != null)
		    	{ tempParameters.setPreviewSize(previewSize.width, previewSize.height); }
		    	if (pictureSize != null)
		    	{ tempParameters.setPictureSize(pictureSize.width, pictureSize.height); }
		    	// previewFormat is taken from the camera's current parameters, replacing the value
		    	// chosen above; tempParameters never sets a preview format.
		    	previewFormat = camera.getParameters().getPreviewFormat();

		    	// An fps range, when available, takes priority over the single frame rate.
		    	if (hasFpsRangeApi() && previewFpsRange != null)
		    	{
		    		tempParameters.setPreviewFpsRange(previewFpsRange[0], previewFpsRange[1]);
					AppLog.debug("CameraManagerThread", "Setting preview frame rate range to " + previewFpsRange[0] + "-" + previewFpsRange[1]);
		    	}
		    	else
		    	{
			    	// Set the frame rate on the preview window
					if (previewFrameRate > 0)
					{
						tempParameters.setPreviewFrameRate(previewFrameRate);
						AppLog.debug("CameraManagerThread", "Setting preview frame rate to " + previewFrameRate);
					}
					else
					{ AppLog.debug("CameraManagerThread", "PreviewFrameRate is invalid: " + previewFrameRate); }
				}
		    	// Focus and scene modes are applied only when chosen above; otherwise the device
		    	// keeps its own settings.
		    	if (focusMode != null)
		    	{ tempParameters.setFocusMode(focusMode); }
				if (sceneMode != null)
					tempParameters.setSceneMode(sceneMode);
	
	            if (AppLog.isDebugEnabled())
	            {
	                if (previewSize != null)
	                {
		                AppLog.debug("CameraManagerThread",
		                			"Camera settings (preview): " + previewSize.width + "x" + previewSize.height + "@" + previewFrameRate
		                			+ "\nCamera settings (format): " + previewFormat + "\n");
	                }
	                else
	                { AppLog.debug("CameraManagerThread", "mPreviewSize not valid. Something is wrong here..."); }
		
	                if (pictureSize != null)
	                	AppLog.debug("CameraManagerThread", "Camera settings (picture): " + pictureSize.width + "x" + pictureSize.height);
	                else
	                	AppLog.debug("CameraManagerThread", "mPictureSize not valid. Something is wrong here...");

		            if (focusMode != null)
		            	AppLog.debug("CameraManagerThread", "Camera settings (focus): Focus " + focusMode);
		            else
		            	AppLog.debug("CameraManagerThread", "Camera settings (focus): not supported");

		            if (sceneMode != null)
		            	AppLog.debug("CameraManagerThread", "Camera settings (scene): " + sceneMode);
		            else
		            	AppLog.debug("CameraManagerThread", "Camera settings (scene): not supported");
	            }
	
		        // All chosen settings are applied in one call. A combination the device rejects
		        // makes this throw, and this method does not catch it.
		        camera.setParameters(tempParameters);

		        // Refresh the preview
				if (uiHandler != null)
				{
					// Code 4 carries the preview width and height in arg1/arg2 (800x480 when
					// unknown) and the aspect ratio in obj.
					Message msg = uiHandler.obtainMessage(4);
					if (previewSize != null)
					{
						msg.arg1 = previewSize.width;
						msg.arg2 = previewSize.height;
					}
					else
					{
						AppLog.error("CameraManagerThread", "Invalid mPreviewSize when setting refresh preview handler");
						msg.arg1 = 800;
	                    msg.arg2 = 480;
					}
					msg.obj = getPreviewAspectRatio();
					uiHandler.sendMessage(msg);
				}
	    	}

			// Send the supported preview sizes
			if (uiHandler != null)
	    	{
				// Code 34 sends every supported preview size as one string, for example
				// "[640x480][320x240]".
				Message msg = uiHandler.obtainMessage(34);
				String sizes = "";
				for (int i = 0; i < supportedPreviewSizes.size(); i++)
				{
					Size lSize = (Size) supportedPreviewSizes.get(i);
					sizes = sizes + "[" + lSize.width + "x" + lSize.height + "]";
				}
				msg.obj = sizes;
				uiHandler.sendMessage(msg);
	    	}

			// Camera initialised, send done message
	        if (uiHandler != null)
	        {
	            // Code 33 tells the UI that first-time initialisation has finished.
	            Message msg = uiHandler.obtainMessage(33);
                uiHandler.sendMessage(msg);
	        }
    	}

        // The surface is attached on both the full and the reset path. An IOException is only
        // logged, and the preview is still started.
        try
        {
    		if (camera != null)
    		{
				camera.setPreviewDisplay(surfaceHolder);
				previewHolder = surfaceHolder;
    		}
    		else
    		{ AppLog.debug("CameraManagerThread", "Setting preview display with null camera"); }
        }
        catch (IOException ioe)
        {
        	AppLog.error(ioe, "CameraManagerThread", "Error setting preview display for camera");
			ioe.printStackTrace();
		}

        // Start preview
        if (camera == null)
        { AppLog.error("CameraManagerThread", "Invalid camera when starting camera preview"); }
        else
        {
        	try
        	{
				// Buffers and the callback are set up only on the first start after stopPreview,
				// and never in picture mode, which uses takePicture instead.
				camera.startPreview();
				// Setup the buffers and the preview callback
	    		if (!previewStarted && !pictureMode)
	    		{
	    			// One buffer holds a whole preview frame at the current size and format.
	    			int bufferSize = getPreviewBufferSize();
	    			AppLog.debug("CameraManagerThread", "Preview buffer size: " + bufferSize);
					// Needs a non-null previewSize. A null size throws here, and the catch below
					// reports it with code 40.
					int div = computeThumbnailScale(previewSize.width, previewSize.height, maxThumbWidth, maxThumbHeight);
        			int w = previewSize.width / div;
        			int h = previewSize.height / div;
        			CameraUtil.computeBufferSize(w, h, previewFormat);
	    			if (bufferSize <= 0)
			        { AppLog.error("CameraManagerThread", "Invalid buffer size when starting preview"); }
                	else
	                {
		                // Both buffers are allocated, but only buffer 0 is queued now;
		                // onPreviewFrame queues the other one when a frame arrives.
		                if (hasBufferedPreviewApi())
		                {
		                	bufferIndex = 0;
		                	callbackBuffers[0] = new byte[bufferSize];
		                	callbackBuffers[1] = new byte[bufferSize];
			                addCallbackBuffer2(callbackBuffers[bufferIndex]);
			                setPreviewCallback(this);
		                }
		                else
		                {
			                camera.setPreviewCallback(this);
			            }
		            	// Set only after the callback is installed, so a zero buffer size leaves
		            	// the preview running with no frame callback.
		            	previewStarted = true;
		            }
		         }
	        }
	        catch (Exception ex)
	        {
	        	// Any failure while starting the preview is reported to the UI as code 40.
	        	AppLog.debug("CameraManagerThread", "Exception when starting camera preview: " + ex.toString());
	            if (uiHandler != null)
	            {
	                Message msg = uiHandler.obtainMessage(40);
	                uiHandler.sendMessage(msg);
	            }
	        }
	        // Reset so that the first frame after every start is checked again for the zero-filled
	        // preview problem.
	        previewIssueChecked = false;
	    }
    }
	
	/** Stop the camera preview */
    public final void stopPreview()
    {
    	AppLog.debug("CameraManagerThread", "Stopping camera preview");
    	// Stopping a missing camera is logged and leaves previewHolder unchanged.
    	if (camera == null)
    	{ AppLog.error("CameraManagerThread", "Invalid camera when stopping camera preview"); }
    	else
    	{
            // Frames stop arriving before the buffers are dropped, so the callback cannot receive
            // a buffer that was just cleared.
            camera.stopPreview();

            // Clear the buffers, as they are not valid anymore
            if (!pictureMode)
            {
        		// The buffers are tied to the old size and format, so they are cleared; the next
        		// startPreview reallocates them because previewStarted becomes false.
        		callbackBuffers[0] = null;
	        	callbackBuffers[1] = null;
	        	// The callback is removed through the same API that installed it.
	        	if (hasBufferedPreviewApi())
                	setPreviewCallback((Camera.PreviewCallback) null);
	        	else
	        		camera.setPreviewCallback(null);
	        	previewStarted = false;
			}
	        // Cleared on every stop, so restart code must copy previewHolder before calling
	        // stopPreview.
	        previewHolder = null;
        }
    }

    /** Check the focus state when a refocus is requested */
    private void refocusCamera()
    {
    	// States 0, 3 and 4 mean idle; any other state is logged as a focus in progress and
    	// nothing else happens.
    	if (camera == null)
    	{ AppLog.error("CameraManagerThread", "Invalid camera when refocusing camera"); }
    	else if (focusState != 3 && focusState != 4 && focusState != 0)
    	{ AppLog.debug("CameraManagerThread", "Focus in progress"); }
    	else
    	{
    		// Only checks and logs the current focus mode; no focus call is made on the device
    		// here.
    		Parameters p = camera.getParameters();
    		if (p != null)
    		{
    			String mode = p.getFocusMode();
    			if (mode != null)
    			{
    				if (mode.equals(Camera.Parameters.FOCUS_MODE_AUTO))
    					AppLog.debug("CameraManagerThread", "Forcing refocus");
    				else
    					AppLog.debug("CameraManagerThread", "Trying to refocus when autofocus is not enabled");
    			}
    			else
    			{ AppLog.error("CameraManagerThread", "Invalid focus mode from camera parameters when refocusing camera"); }
    		}
    		else
    		{ AppLog.error("CameraManagerThread", "Invalid cameraparameters when refocusing camera"); }
    	}
    }

    /** Start capturing frames into the given capture unit */
    private boolean startCapture(CaptureUnit unit)
    {
    	// Returns false without changing any state when the camera, its parameters or the unit is
    	// missing.
    	AppLog.debug("CameraManagerThread", "Starting frame capturing");
    	boolean started;
    	if (camera == null)
    	{
    		AppLog.error("CameraManagerThread", "Invalid camera when start capturing frames");
    		started = false;
    	}
    	else
    	{
    		Parameters p = camera.getParameters();
    		if (p == null)
    		{
    			AppLog.error("CameraManagerThread", "Invalid camera parameters when start capturing frames");
    			started = false;
    		}
    		else if (unit == null)
    		{
    			AppLog.error("CameraManagerThread", "Invalid camera capturing unit data");
    			started = false;
    		}
    		else
    		{
    			// The unit is kept for stopCapture, which uses its directories and EXIF data to
    			// name and tag the saved files.
    			captureUnit = unit;
    			exifOrientation = captureUnit.getOrientation();
    			outputPath = captureUnit.getOutputPath();
    			// All three prefixes end in "/PS". stopCapture expects the files to be named from
    			// them as PS plus a three-digit index, such as PS007.jpg and PS007_m.jpg.
    			String imagePrefix = captureUnit.getImageDirectory() + "/PS";
    			String workPrefix = captureUnit.getWorkDirectory().toString() + "/PS";
    			String thumbPrefix = captureUnit.getWorkDirectory().toString() + "/PS";
    			if (jpegQuality == 0)
    			{ AppLog.debug("CameraManagerThread", "Shutter jpeg quality should not be 0 at this point (not unless is on purpose)"); }
    			if (shutterSpeed == 0)
    			{ AppLog.error("CameraManagerThread", "Shutter speed should not be 0 at this point!"); }
    			// The native pipeline is set up from the camera's live parameters, not from the
    			// cached previewSize, so its frame layout matches what the device delivers.
    			if (!pictureMode)
    			{
    				// The thumbnail stride is passed as four times the scale.
    				int scale = computeThumbnailScale(p.getPreviewSize().width, p.getPreviewSize().height, maxThumbWidth, maxThumbHeight);
    				startNativeImageProcessing(p.getPreviewFormat(), p.getPreviewSize().width, p.getPreviewSize().height,
    						jpegQuality, scale, scale * 4, getPreviewBufferSize(), imagePrefix, workPrefix, thumbPrefix);
    			}
    			else
    			{
    				// Picture mode starts one takePicture call instead of native frame processing;
    				// its results arrive through the four callbacks.
    				captureStartTime = System.currentTimeMillis();
    				camera.takePicture(shutterCallback, rawCallback, postviewCallback, jpegCallback);
    			}
    			// From here on onPreviewFrame forwards frames. discarding and frameInProgress are
    			// reset so leftovers from a previous capture cannot block or drop the new one.
    			capturing = true;
    			discarding = false;
    			frameInProgress = false;
    			// Code 20 tells the UI the capture has started and carries the image limit in
    			// arg1.
    			if (uiHandler != null)
    			{
    				Message msg = uiHandler.obtainMessage(20);
    				msg.arg1 = getMaxImageCount();
    				uiHandler.sendMessage(msg);
    			}
    			started = true;
    		}
    	}
    	return started;
    }

    /** Find the smallest divider making the preview fit in half of the given dimensions */
    static int computeThumbnailScale(int width, int height, int maxWidth, int maxHeight)
    {
    	// Returns the smallest divisor from 1 to 9 that makes both sides fit within half of the
    	// maximum. For example, 1280x720 with a 480x320 maximum compares against 240x160: a
    	// divisor of 5 gives 256 wide and fails, 6 gives 213x120 and is returned.
    	if (maxWidth != 0 && maxHeight != 0)
    	{
    		// All divisions are integer divisions, so the remainder is dropped before comparing.
    		for (int div = 1; div < 10; div++)
    		{
    			if (width / div <= maxWidth / 2 && height / div <= maxHeight / 2)
    				return div;
    		}
    		// When even a divisor of 9 is too large, this returns 1, meaning no downscaling.
    		return 1;
    	}
    	AppLog.error("CameraManagerThread", "Invalid screen size dimensions: " + width + "," + height + ". Using default thumbnail scaler value of 4");
    	// A zero maximum width or height gives a fixed scale of 4.
    	return 4;
    }
    
    private void stopCapture(boolean skipSave)
    {
        AppLog.debug("CameraManagerThread", "Stopping frame capturing");
        // Calling this without an active capture is logged and does nothing else, so repeated end
        // signals are harmless.
        if (!capturing)
        { AppLog.debug("CameraManagerThread", "Trying to stop capturing when it was not started.. skip"); }
    	else
        {
        	// With skipSave true the UI gets neither code 32 nor code 8, and every image is
        	// discarded below.
        	if (!skipSave)
        	{
				if (uiHandler != null)
				{
					Message msg = uiHandler.obtainMessage(32);
					uiHandler.sendMessage(msg);
				}

				if (uiHandler != null)
				{
					Message msg = uiHandler.obtainMessage(8);
					uiHandler.sendMessage(msg);
				}
			}

			// Only logged. The EXIF step below still reads captureUnit when images are kept.
			if (captureUnit == null)
			{
				AppLog.error("CameraManagerThread", "Invalid camera capturing unit when setting exif data on new image and thumbnails");
			}
			
			// Stop native processing and saving
			if (!pictureMode)
			{
                // Native processing must stop before the images are saved or discarded, so no
                // frame is still writing while images are being finalised.
                stopNativeImageProcessing();
                NumberFormat numberFormat = new DecimalFormat("000");
                // The count is read again on each pass. Each image is saved, or discarded with
                // flag 1, before its files are tagged.
                for (int i = 0; i < getImageCount(); i++)
                {
                	// Save or discard the image, then set the exif data of its files
					saveNativeImage(i, (discarding || skipSave) ? 1 : 0);

                	// Kept images each get code 17 with their index, and then EXIF data on three
                	// files: the image, its work copy and its thumbnail.
                	if (!discarding && !skipSave)
                	{
						if (uiHandler != null)
                        {
							Message msg = uiHandler.obtainMessage(17);
							msg.arg1 = i;
							uiHandler.sendMessage(msg);
						}

						// The index is padded to three digits, so image 7 becomes PS007.jpg and
						// its thumbnail PS007_m.jpg, matching the prefixes given to the native
						// side.
						String imageFile = captureUnit.getImageDirectory() + "/PS" + numberFormat.format(i) + ".jpg";
						String imageFile2= captureUnit.getWorkDirectory().toString() + "/PS" + numberFormat.format(i) + ".jpg";
						String thumbFile = captureUnit.getWorkDirectory().toString() + "/PS" + numberFormat.format(i) + "_m.jpg";

						// All three files get the same EXIF data and the orientation that was
						// captured when the capture started.
						CameraUtil.writeExif(imageFile, captureUnit.getExifData(), exifOrientation);
						CameraUtil.writeExif(imageFile2, captureUnit.getExifData(), exifOrientation);
						CameraUtil.writeExif(thumbFile, captureUnit.getExifData(), exifOrientation);
                	}
                }
            }

            if (uiHandler != null)
            {
                Message msg;
            	// Code 16 reports a saved capture and code 18 a discarded one. Both carry the
            	// image count and the output path.
            	if (!discarding && !skipSave)
                {
                    msg = uiHandler.obtainMessage(16);
                }
                else
                { msg = uiHandler.obtainMessage(18); }
                msg.arg1 = getImageCount();
                msg.obj = outputPath;
                uiHandler.sendMessage(msg);
            }
        	// Cleared after all messages are sent, so onPreviewFrame stops forwarding frames from
        	// here on.
        	capturing = false;

            // In picture mode the unit stays set, so the takePicture callbacks can still use it.
            if (!pictureMode)
				captureUnit = null;
        }
    }
    
	/** Switch to the highest preview size that is not 1280x720 */
	public final void adjustPreviewSize()
	{
		// Switches to the largest non-oversized size other than 1280x720, and restarts the preview
		// only when that differs from the current size.
		if (camera != null)
		{
			Size s = null;
        	boolean restart = false;
        	Parameters p = camera.getParameters();

		    if (supportedPreviewSizes != null)
		    {
				// The choice is made from the list cached by the last full startPreview; without
				// one, nothing changes.
				s = chooseAdjustedPreviewSize(supportedPreviewSizes);
			}

    		// previewSize is updated in place and the new size is applied to the device before the
    		// restart.
    		if (previewSize != null && s != null &&
    				(previewSize.width != s.width || previewSize.height != s.height))
    		{
    			previewSize.width = s.width;
    			previewSize.height = s.height;
    			p.setPreviewSize(previewSize.width, previewSize.height);
    			camera.setParameters(p);
    			restart = true;
    		}

	    	// The restart uses resetCamera true, so only the surface and the preview are restarted
	    	// and the chosen parameters are kept.
	    	if (restart)
	    	{
	    		// Restart preview
		        SurfaceHolder surfaceHolder = previewHolder;
		        // The holder is copied first because stopPreview clears previewHolder.
		        stopPreview();
		        startPreview(surfaceHolder, true);
    			if (uiHandler != null)
    			{
					// This code 4 carries only the aspect ratio; arg1 and arg2 stay at zero.
					Message msg = uiHandler.obtainMessage(4);
					msg.obj = getPreviewAspectRatio();
					uiHandler.sendMessage(msg);
    			}
    		}
		}
	}
    	
    /** Apply a parameter to the camera live */
    public final void setCameraParameter(CameraParameter param)
    {
        // Keys that are not camera properties update fields only. Camera keys are collected into
        // one Parameters copy and applied with a single setParameters call.
        AppLog.debug("CameraManagerThread", "Setting camera parameter " + param.getTitle());

        if (camera == null)
        { AppLog.error("CameraManagerThread", "Invalid camera when setting parameters"); }
        else
        {
        	// The flags are collected while the parameters are built and acted on only after they
        	// have been applied.
        	boolean restart = false;
        	boolean focusStart = false;
        	boolean focusStop = false;
        	// The chosen value's position in the values list becomes the camera index. A value
        	// missing from the list gives -1, which openCamera then replaces with 0.
        	if (param.getKey().equals("cameraid"))
        	{
                int id = param.getValues().indexOf(param.getValue());
        		if (CameraUtil.supportsMultipleCameras())
        		{
            		// Re-instanciate the camera with the new selected id
            		releaseCamera();
            		// The preview is not restarted here; the device is only released and reopened.
            		cameraId = id;
            		openCamera();
        		}
        		else
        			AppLog.debug("CameraManagerThread", "Silently ignoring the cameraSwitchTo request for phones that don't have api support for multiple cameras");
        	}
        	else if (param.getKey().equals("shutterspeed"))
            {
                // A non-numeric value throws NumberFormatException out of this method.
                shutterSpeed = Integer.parseInt(param.getValue());
            }
        	else if (param.getKey().equals("shutterjpegquality"))
            {
                jpegQuality = Integer.parseInt(param.getValue());
            }
        	else if (param.getKey().equals("shuttersound"))
        	{
                // Stored as a list position and later sent to the UI with each processed frame.
                shutterSound = param.getValues().indexOf(param.getValue());
        	}
        	else if (param.getKey().equals("gpsinfo") || param.getKey().equals("fx"))
        	{
        		// Nothing to apply on the camera
        	}
        	else
        	{
                // A fresh copy of the device parameters. Changes reach the camera only at
                // setParameters below, or are never applied if the key is unknown.
                Parameters p = camera.getParameters();
                if (param.getKey().equals("antibanding"))
					p.setAntibanding(param.getValue());
                else if (param.getKey().equals("coloreffect"))
					p.setColorEffect(param.getValue());
				else if (param.getKey().equals("exposurecompensation"))
				{
					if (exposureCompensationMethod != null)
					{
    					// The value is parsed as a float and cast toward zero, so "-1.5" becomes
    					// -1 and "2.9" becomes 2.
    					float fltSetting = Float.parseFloat(param.getValue());
						p.setExposureCompensation((int)fltSetting);
					}
					else
					{ AppLog.error("CameraManagerThread", "We should not be be able to get this far in the exposure compensation settings if it's not available in the API"); }
				}
				else if (param.getKey().equals("flashmode"))
                    p.setFlashMode(param.getValue());
                else if (param.getKey().equals("focusmode"))
                {
                	// Compares the requested mode with the device's current one, so start and stop
                	// are flagged only when auto focus actually turns on or off.
                	if (param.getValue().equals(Camera.Parameters.FOCUS_MODE_AUTO) &&
                			!p.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO))
                	{
                		focusStart = true;
                	}
                	else if (!param.getValue().equals(Camera.Parameters.FOCUS_MODE_AUTO) &&
                			p.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO))
                	{
                		focusStop = true;
                	}
                	// Applied whatever the result of the comparison above.
                	p.setFocusMode(param.getValue());
                }
				else if (param.getKey().equals("jpegquality"))
				{
					AppLog.error("CameraManagerThread", "We should not be able to set camera jpeg quality (only shutter)");
				}
				else if (param.getKey().equals("pictureformat") || param.getKey().equals("picturesize")
						|| param.getKey().equals("rotation"))
				{
					// Not applied on the camera
				}
				else if (param.getKey().equals("scenemode"))
					p.setSceneMode(param.getValue());
				else if (param.getKey().equals("whitebalance"))
					p.setWhiteBalance(param.getValue());
                else if (param.getKey().equals("zoom"))
                {
					if (zoomMethod != null)
						p.setZoom(Integer.parseInt(param.getValue()));
					else
					{ AppLog.error("CameraManagerThread", "We should not be be able to get this far in the camera settings if zoom is not available in the API"); }
                }
				else if (param.getKey().equals("previewformat"))
				{
					AppLog.error("CameraManagerThread", "We don't want the user to change preview format!");
				}
				else if (param.getKey().equals("previewfps"))
				{
					AppLog.error("CameraManagerThread", "We don't want the user to change preview fps!");
				}
                else if (param.getKey().equals("previewsize"))
                {
                    // The value must look like "WIDTHxHEIGHT". For example, "800x480" splits into
                    // 800 and 480; a value without "x" throws.
                    String strSize = param.getValue();
                    String[] sizes = strSize.split("x");
                    int[] size = new int[]{ Integer.parseInt(sizes[0]), Integer.parseInt(sizes[1]) };
                	// A restart is needed only when the new size differs from the current one;
                	// previewSize is updated in place.
                	if (previewSize != null &&
                			(previewSize.width != size[0] || previewSize.height != size[1]))
                	{
                		previewSize.width = size[0];
                		previewSize.height = size[1];
						p.setPreviewSize(previewSize.width, previewSize.height);
						restart = true;
                	}
                }
        		else
				{
					// Unknown keys return before setParameters, so nothing is applied to the
					// device.
					AppLog.error("CameraManagerThread", "Invalid camera parameter " + param.getTitle());
					return;
				}
                // A rejected parameter set is logged with its contents, and the camera keeps its
                // previous settings.
                try
                {
                	camera.setParameters(p);
                }
                catch (Exception ex)
                { AppLog.error(ex, "CameraManagerThread", "Invalid parameters when setting params: " + p.toString()); }
        	}
            
        	// Focus changes are only logged here; no focus call is made.
        	if (focusStart)
        		AppLog.debug("CameraManagerThread", "Initialising autofocus");
        	else if (focusStop)
        		AppLog.debug("CameraManagerThread", "Stopping autofocus");
        	
        	// A size change restarts the preview the same way adjustPreviewSize does, keeping the
        	// surface holder from before stopPreview.
        	if (restart)
        	{
        		// Restart preview
		        SurfaceHolder surfaceHolder = previewHolder;
		        // The holder was copied just above because stopPreview clears previewHolder.
		        stopPreview();
		        startPreview(surfaceHolder, true);
    			if (uiHandler != null)
    			{
					Message msg = uiHandler.obtainMessage(4);
					msg.obj = getPreviewAspectRatio();
					uiHandler.sendMessage(msg);
    			}
    		}
        }
    }

    /**
     * Thread-loop run
     */
    @Override
    public void run()
    {
    	// Reset first so other code cannot see a stale true value while the handler is being
    	// replaced.
    	handlerReady = false;
    	setName("CameraManager"); setPriority(MAX_PRIORITY);
		// The looper must exist before the Handler is created, or the Handler cannot bind to this
		// thread.
		Looper.prepare();
		loopHandler = new CameraHandler(this);
		// Set between handler creation and Looper.loop(), so loopHandler is usable once this is
		// true.
		handlerReady = true;
		// Blocks here and handles messages on this thread until the looper quits.
		Looper.loop();
	}
    
    /**
     * Preview callback
     *
     * @param data   preview frame data
     * @param camera Camera
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
    	// On older Android versions, check whether the data after a 768x432 image is filled with 0
    	if (Build.VERSION.SDK_INT < 11 && !previewIssueChecked)
    	{
    		// Runs once per preview start on platform levels below 11, and only when the preview
    		// is 1280x720.
    		boolean issue = false;

    		// Sample a few values in the frame to find out if they are all 0
    		if (previewSize != null && previewSize.width == 1280 && previewSize.height == 720)
    		{
    			// Offset just past the data of a 768x432 frame in the same format; the 32 bytes
    			// after it are sampled.
    			int offset = CameraUtil.computeBufferSize(768, 432, previewFormat);

    			// The frame must be longer than the offset plus 32 bytes, otherwise no problem is
    			// reported.
    			if (data.length > offset+32)
    			{
    				// Assumed true until any sampled byte is non-zero, so only an all-zero sample
    				// flags the problem.
    				issue = true;
	    			for (int i = 0; i < 32; i++)
	    			{
	    				if (data[offset+i] != 0)
	    				{
	    					issue = false;
	    					break;
	    				}
	    			}
    			}
    		}

    		// On a match, code 33 is posted to this thread's own loop so the size change runs
    		// later, not inside the frame callback.
    		if (issue)
    		{
				AppLog.debug("CameraManagerThread", "Detected qualcomm camera preview issue");
				if (loopHandler != null)
				{
					// Ask the loop to adjust the preview size
					Message msg = loopHandler.obtainMessage(33);
					// Without a loopHandler the problem is only logged and the size stays as it
					// is.
					loopHandler.sendMessage(msg);
				}
				else
				{ AppLog.error("CameraManagerThread", "Invalid handler when sending message ADJUSTPREVIEW"); }
    		}
    		// Set even when no problem is found, so the check does not run again until the next
    		// startPreview.
    		previewIssueChecked = true;
    	}

    	if (!pictureMode && capturing)
    	{
	    	// Process only a share of the frames, depending on the shutter speed
	        float t = 10.0f - shutterSpeed / 10.0f;
	        // Frames are processed at a rate set by t = 10 - shutterSpeed / 10. Each skipped frame
	        // adds 1 to the accumulator, and once it exceeds t a frame is processed and t is
	        // subtracted. With shutterSpeed 90, t is 1: the accumulator goes 0 to 1 (skip), 1 to 2
	        // (skip), then processes and drops back to 1, so every other frame is processed after
	        // that. With shutterSpeed 50, t is 5 and one frame in six is processed.
	        boolean skipFrame;
	        if (frameAccumulator > t)
	        {
	            skipFrame = false;
	            frameAccumulator -= t;
	        }
	        else
	        {
	            skipFrame = true;
	            frameAccumulator += 1;
	        }
	        // A frame that passes the throttle while paused or still busy is dropped, and its
	        // share of the accumulator is already spent.
	        if (!skipFrame && !paused && !frameInProgress)
	        {
		        // Marked busy before the native call, so a frame delivered during processing is
		        // not handed to native code a second time.
		        frameInProgress = true;

		        Date date = null;
		        if (AppLog.isDebugEnabled())
		        { date = new Date(); }

			    // Start image processing
		        int retVal = processNativeImageBuffer(data, data.length);

				// Display status & number of images captured so far
				if (uiHandler != null)
				{
					// Code 24 reports the running image count, the limit and the shutter sound
					// index for each processed frame.
					int i = getImageCount();
					Message msg = uiHandler.obtainMessage(24);
					msg.arg1 = i;
					msg.arg2 = getMaxImageCount();
					msg.obj = shutterSound;
					uiHandler.sendMessage(msg);
				}

		        if (AppLog.isDebugEnabled())
		        	AppLog.debug("CameraManagerThread", "Native processing completed in " + (double)((new Date()).getTime() - date.getTime()) + "ms");

			    // Code 2 from the native side sends code 36 to the UI and ends the capture without
			    // saving; code 1 ends it with saving.
			    if (retVal == 2)
		        {
					if (uiHandler != null)
		            {
		                Message msg = uiHandler.obtainMessage(36);
		                uiHandler.sendMessage(msg);
		            }
			    	stopCapture(true);
		        }
			    if (retVal == 1)
			    {
			    	stopCapture(false);
			    }

				// Recycle the buffer
		        if (hasBufferedPreviewApi())
		        {
		        	// The other buffer is queued for the camera to fill next, while this frame's
		        	// data is no longer needed.
		        	bufferIndex = 1 - bufferIndex;
		            addCallbackBuffer2(callbackBuffers[bufferIndex]);
		        }
		        // Cleared and returned here, so processed frames do not fall through to the
		        // recycling code below.
		        frameInProgress = false;
		        return;
	        }
    	}

    	// Recycle the buffer
    	if (hasBufferedPreviewApi())
        {
        	// Skipped, throttled and non-capture frames still recycle a buffer, otherwise the
        	// buffered preview would stop receiving frames.
        	bufferIndex = 1 - bufferIndex;
            addCallbackBuffer2(callbackBuffers[bufferIndex]);
        }
        // A frame that arrives while the busy flag is still set is logged; the flag is then
        // cleared either way.
        if (frameInProgress)
        { AppLog.error("CameraManagerThread", "Overlapping preview frames"); }
        frameInProgress = false;
    }
}
