package com.seltania.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import app.integrity.IntegrityGuard;
import app.integrity.ReflectiveInvoker;
import com.seltania.utils.DebugLog;

/**
 * CameraManager: manage camera settings and
 * view rendering.
 *
 */
public class CameraManager extends Thread implements Camera.ErrorCallback, Camera.PreviewCallback {
	private static final String TAG = "CameraManager";
	static CameraManager sInstance = null;
	private static final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
	private static Method fpsRangeMethod = null, exposureCompensationMethod = null, zoomMethod = null, 
			                  addCallbackBufferMethod = null, setPreviewCallbackWithBufferMethod = null;
	
	private Handler workerHandler = null;	// handler that receives messages for the camera thread
	public Handler callbackHandler = null;	// handler that sends messages (callback) to the UI thread
	
	Camera camera = null;
    private SurfaceHolder surfaceHolder = null;
    private Date date = null;
    
    private int frameCount = 0;
    private float frameAccumulator = 0;
    
    private volatile boolean started = false;
    
    private CameraUtils cameraHelper = null;	// helper object that has easy methods to query or change certain camera parameters
    private ArrayList pendingList = null;
    private byte[][] callbackBuffers = new byte[2][];
    private int currentBufferIndex = 0;
    
    private int imageCount = 0;
    private int previewFormat;
    private int previewFrameRate;
    
    boolean capturing = false;
    boolean paused = false;
    String outputDirectory = null;
    private float zoomFactor = 0;
    boolean captureCancelled = false;
    
    boolean processingFrame = false;
    private boolean previewIssueChecked = false;
    
    int orientation = 0;
	
	private boolean previewStarted = false;
	
	/* We use the following enum-like policies to indicate which preview size
	 * decisions we use as our heuristic.
	 */
	int previewSizePolicy = BEST;
	private static final int BEST = 0;			// pick highest resolution
	private static final int BEST_SYMMETRIC = 1; // same as BEST
	private static final int LOWEST = 2;		// pick the lowest resolution
	private static final int LITE = 3;			// pick the highest resolution below 640x480 (VGA)

	/* A list of supported preview sizes for this device, populated when starting the preview. */
	private List supportedPreviewSizes = null;

	/* A list of supported preview formats for this device, populated when starting the preview. */
	private List supportedPreviewFormats = null;

	/* A list of supported preview frame rates for this device, populated when starting the preview. */
	private List supportedFrameRates = null;
	
	/* A list of supported preview frame range rates for this device (only queried on API levels above 9) */
	private List supportedFpsRanges = null;

	/* A list of supported focus modes for this device, populated when starting the preview. */
	private List supportedFocusModes = null;

	/* A list of supported scene modes for this device, populated when starting the preview. */
	private List supportedSceneModes = null;
	
	/* the number of cameras the current device has */
	int cameraCount = -1; 
	
	/* the id of the default (back) camera */
	private int defaultCameraId = 0; 

	/* the current camera id that will be used */
	int cameraId = -1; 

	/* The preview size we use. */
	private Camera.Size previewSize = null;
	
	/* The preview frame range rates we use */
	private int previewFpsRange[] = null;

	/* The focus mode we will use. */
	private String focusMode = null;

	/* The scene mode we will use. */
	private String sceneMode = null;

	/* Camera autofocus focus state. */
	int focusState;
	
	long startTime = 0;
	long lastFrameTime = 0;
	public long lastSaveTime = 0;

	/* Listener for camera autofocus events. */
	private final AutoFocusListener autoFocusListener = new AutoFocusListener(this);
	
	private boolean released = false;
									
	int shutterJpegQuality = 85;
	int shutterSpeed = 0;
	private int shutterSound = 0;
	
	int screenWidth = 0;
	int screenHeight = 0;
	
    // output file properties
    OutputFile captureUnit = null;

	static {
		// determine if we have the optional camera methods
		try { fpsRangeMethod = Camera.Parameters.class.getMethod("getSupportedPreviewFpsRange", null); } 
	    	catch (NoSuchMethodException nsme) {
	    		DebugLog.debug(TAG, "getSupportedPreviewFpsRange() method not available");
	    }
	    try { exposureCompensationMethod = Camera.Parameters.class.getMethod("getExposureCompensation", null); } 
	    	catch (NoSuchMethodException nsme) {
	    		DebugLog.debug(TAG, "getExposureCompensation() method not available");
	    	}
	    try { zoomMethod = Camera.Parameters.class.getMethod("getZoom", null);} catch (NoSuchMethodException nsme) {
	    	DebugLog.debug(TAG, "getZoom() method not available");
	    }
	    try { addCallbackBufferMethod = Camera.class.getMethod("addCallbackBuffer", byte[].class); } catch (NoSuchMethodException nsme) {
	    	DebugLog.debug(TAG, "addCallbackBuffer() method not available");
	    }
	    try { setPreviewCallbackWithBufferMethod = Camera.class.getMethod("setPreviewCallbackWithBuffer", Camera.PreviewCallback.class); } catch (NoSuchMethodException nsme) { 
	    	DebugLog.debug(TAG, "setPreviewCallbackWithBuffer() method not available");
	    }

		System.loadLibrary("jpeg");
		System.loadLibrary("photonative");
	}
	
	/*
	 * 
	 * Singleton constructor
	 */
	private CameraManager(Handler handler) { 
        this.callbackHandler = handler;
        
        // initialise the camera helper (a wrapper for camera params queries)
    	cameraHelper = new CameraUtils();
        
    	this.cameraCount = CameraUtils.getNumberOfCameras();
    	this.defaultCameraId = CameraUtils.findBackCamera();
    	this.cameraId = this.defaultCameraId;
    	
    	released = false;
    	shutterJpegQuality = 85;
        shutterSpeed = 0;
        shutterSound = 0;
        previewStarted = false;
    }
	
	/**
	 * hasPreviewFpsRangeApi()
	 * 
	 * Utility that returns true if we can ask for the range of preview
	 * frames per second supported by the camera.
	 * 
	 * @return true on API levels above 9
	 */
	private static boolean hasPreviewFpsRangeApi() {
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD; 
	}
	
	/**
	 * hasAddCallbackBuffer()
	 * 
	 * Utility that returns true if we have the addCallbackBuffer method.
	 * 
	 * @return true if we have support for addCallbackBuffer
	 */
	private static boolean hasAddCallbackBuffer() {
		return addCallbackBufferMethod != null;
	}
	
	/**
	 * addCallbackBuffer()
	 * 
	 * Wrapper around addCallbackBuffer() that also safely
	 * takes care of the SDK level checks (yuck).
	 */
	private void addCallbackBuffer(byte[] buffer) {
		if (hasAddCallbackBuffer()) {
			try 
			{ 
				ReflectiveInvoker.invokeGuarded( addCallbackBufferMethod, camera, new Object[] { buffer });
			}
			catch (IllegalArgumentException e) {
				DebugLog.error(TAG, "Illegal argument exception in addCallbackBuffer");
				IntegrityGuard.dumpThrowableToLog(e);
			} catch (IllegalAccessException e) {
				DebugLog.error(TAG, "Illegal access exception in addCallbackBuffer");
				IntegrityGuard.dumpThrowableToLog(e);
			} catch (InvocationTargetException e) {
				DebugLog.error(TAG, "Illegal target exception in addCallbackBuffer");
				IntegrityGuard.dumpThrowableToLog(e);
			}
		}
	}
	
	/**
	 * hasPreviewCallbackWithBuffer()
	 * 
	 * Utility that returns true if we have the setPreviewCallbackWithBuffer
	 * method, false otherwise. We need to use a reflection call here to make
	 * this code work properly on older API versions (that don't have the API).
	 * 
	 * @return true if we have the API, false otherwise
	 */
	private static boolean hasPreviewCallbackWithBuffer() {
		return setPreviewCallbackWithBufferMethod != null;
	}
	
	/**
	 * setPreviewCallback()
	 * 
	 * Wrapper around setPreviewCallbackWithBuffer() that also safely
	 * takes care of the SDK level checks (yuck).
	 */
	private void setPreviewCallback(Camera.PreviewCallback callback) {
		if (hasPreviewCallbackWithBuffer()) {
			try 
			{ 
				ReflectiveInvoker.invokeGuarded( setPreviewCallbackWithBufferMethod, camera, new Object[] { callback });
			}
			catch (IllegalArgumentException e) {
				DebugLog.error(TAG, "Illegal argument exception in setPreviewCallbackWithBuffer");
				IntegrityGuard.dumpThrowableToLog(e);
			} catch (IllegalAccessException e) {
				DebugLog.error(TAG, "Illegal access exception in setPreviewCallbackWithBuffer");
				IntegrityGuard.dumpThrowableToLog(e);
			} catch (InvocationTargetException e) {
				DebugLog.error(TAG, "Illegal target exception in setPreviewCallbackWithBuffer");
				IntegrityGuard.dumpThrowableToLog(e);
			}
		} else
			camera.setPreviewCallback(callback);
	}
	
	/**
	 * hasCallbackBuffers()
	 * 
	 * Returns true if we can use preview callback buffers on current device.
	 * 
	 * @return true if we have callback buffers on this device
	 */
	private static boolean hasCallbackBuffers() {
		return hasAddCallbackBuffer() && hasPreviewCallbackWithBuffer();
	}
	
	/**
	 * resetInstance()
	 * 
	 * Drops the singleton instance.
	 */
	static void resetInstance() {
		sInstance = null;
	}
	
	/**
	 * Get thread instance from singleton method
	 * 
	 * @return	The instance of this class
	 */
	public static CameraManager getInstance(Handler handler) {
		// Creation and the wait both happen under the class lock, so a second caller cannot build
		// a second thread or get an instance whose workerHandler is not yet set.
		synchronized (CameraManager.class) {
			if (sInstance == null) {
				sInstance = new CameraManager(handler);
				// run() sets started only after the looper and workerHandler exist, so the loop
				// below waits for the request methods to have a handler.
				sInstance.start();
				
				// wait until the camera thread has prepared its looper and handler
				while (!sInstance.started) {
					// An interrupt is logged and the wait goes on, so this call returns only once
					// the thread has started.
					try { Thread.sleep(250); } catch (InterruptedException e) {
						DebugLog.error(TAG, "Exception while waiting for the camera instance to start");
					}
				}
			} 
			return sInstance;
		}
	}
	
	/*
	 * detachHandler()
	 * 
	 * Stops sending messages to the UI handler while the camera
	 * instance itself stays alive.
	 */
	public final void detachHandler() {
		this.callbackHandler = null;
	}
	
	/**
     * openCamera()
     * 
     * This method is used to open the camera device and notify the UI once it is open.
     */
	final void openCamera() {
		
		/* Open a connection to the camera. */
		try {
			
			if (CameraUtils.hasGetNumberOfCameras()) {
				// Ids are taken as valid in the range [0, cameraCount); anything else falls back
				// to id 0.
				if (this.cameraId >= 0 && this.cameraId < this.cameraCount) { // usually back is ID=0 and front ID=1
					camera = Camera.open(cameraId);
				}
				else { // invalid id, grab the default one
					DebugLog.warn(TAG, "Trying to open and invalid camera id: " + cameraId);
					cameraId = 0; // open back camera
					camera = Camera.open(cameraId);
				}
			} else {
				camera = Camera.open();
			}
			
			// The display is cleared here; the real surface is attached later in startPreview.
			camera.setPreviewDisplay(null);

        } catch (Exception e) {
    		DebugLog.error(TAG, "Unable to open camera");
    		if (callbackHandler != null) {
                // Code 2 tells the UI that opening failed; the error callback is not registered on
                // this path.
                Message m = callbackHandler.obtainMessage(2); // open failed
                callbackHandler.sendMessage(m);
    		}
    		return;
        }

        /* Set the Error handler in case of runtime failures. */
    	if (camera != null) camera.setErrorCallback(this);
      
		/* Notify the UI that the camera is open. */
		if (callbackHandler != null) {
            // Code 66 tells the UI that the camera is open.
            Message m = callbackHandler.obtainMessage(66);
            callbackHandler.sendMessage(m);
		}
	}
	
	/**
	 * switchCamera()
	 * 
	 * Releases the current camera and opens the next one.
	 */
	static void switchCamera(CameraManager manager) {
		if (CameraUtils.hasGetNumberOfCameras()) {
			manager.releaseCamera();
			// Ids cycle round: with two cameras the id goes 0, 1, 0. This divides by cameraCount,
			// so a count of zero throws.
			manager.cameraId = (manager.cameraId + 1) % manager.cameraCount;
			manager.openCamera();
		} else
			DebugLog.debug(TAG, "Silently ignoring the cameraSwitch request for phones that don't have api support for multiple cameras");
	}
	
	/**
     * releaseCamera()
     * 
     * Drops the remnants of the camera usage and deallocates the resources.
     */
	final void releaseCamera() {
		if (camera != null) {
			// The preview must be stopped and the callbacks cleared before release, so that no
			// callbacks reach a released camera.
			stopPreview();
			camera.release();
			camera = null;
		}
	}
	
	/**
	 * isTooLarge()
	 * 
	 * Check if a size is one we do not want to use for the preview.
	 * 
	 * @param cameraSize a candidate size to check for
	 * @return true if that size should be avoided
	 */
	public static boolean isTooLarge( Camera.Size cameraSize ) {
		// The 1920x1080 size is excluded on this model only, even though it also fails the general
		// pixel limit below.
		if ( android.os.Build.MODEL.equalsIgnoreCase("MB860") && cameraSize.width == 1920 && cameraSize.height == 1080 ) 
			return true; // 1920x1080 is excluded on the MB860
		else if ( cameraSize.width * cameraSize.height > (1000 * 1040) ) 
			return true;
		else 
			return false;
	}
	
	/**
	 * pickLitePreviewSize()
	 * 
	 * Pick a preview size in case we are in lite-mode: the largest one
	 * below VGA.
	 * 
	 * @param sizes	A list of supported preview sizes.
	 *
	 * @return The preview size itself.
	 */
	private static Camera.Size pickLitePreviewSize(List sizes) {
		// A single listed size is returned even if it is not below VGA or is too large.
		if (sizes.size() == 1) return (Camera.Size)sizes.get(0);
		Camera.Size bestSize = null;
		int bestArea = -1;
		for (Iterator i = sizes.iterator(); i.hasNext();) {
			Camera.Size size = (Camera.Size)i.next();
			if (isLowResolution(size.width, size.height)) {
				// The comparison uses >=, so when two sizes have the same pixel count the later
				// one in the list wins.
				if ((size.height * size.width) >= bestArea) {
					if (!isTooLarge(size)) {
						bestSize = size;
						bestArea = size.height * size.width;
					}
				}
			}
		}
		// bestSize stays null if no size is below VGA, and the log line then throws.
		DebugLog.debug(TAG, "Lite preview size is " + bestSize.width + "x" + bestSize.height);
		return bestSize;
	}
	
	/**
	 * isLowResolution()
	 * 
	 * Checks whether a resolution is lower than VGA.
	 * 
	 * @param width	Candidate resolution width
	 * @param height Candidate resolution height
	 * @return true if it is a low resolution suggested for an entry-level device
	 */
	public static boolean isLowResolution(int width, int height) {
		return (width < 640 && height < 480);
	}
	
	/**
	 * pickLowestPreviewSize()
	 * 
	 * Pick the lowest preview size available on this phone.
	 * 
	 * @param sizes	A list of supported preview sizes.
	 *
	 * @return The preview size itself.
	 */
	private static Camera.Size pickLowestPreviewSize(List sizes) {
		Camera.Size smallestSize = null;
		int smallestArea = Integer.MAX_VALUE;
		for (Iterator i = sizes.iterator(); i.hasNext();) {
			Camera.Size size = (Camera.Size)i.next();
			// The comparison uses <=, so when two sizes are equally small the later one wins.
			if ((size.height * size.width) <= smallestArea) {
				smallestSize = size;
				smallestArea = size.height * size.width;
			}
		}
		// An empty list leaves smallestSize null, and this line then throws.
		DebugLog.debug(TAG, "Lowest preview size is " + smallestSize.width + "x" + smallestSize.height);
		return smallestSize;
	}
	
	/**
	 * pickHighestPreviewFormat()
	 * 
	 * Pick the image preview format we want to use: NV21 when
	 * available, otherwise the highest listed format.
	 * 
	 * @param formats The formats supported by this camera
	 * @return The best preview format to pick
	 */
	private static int pickHighestPreviewFormat(List formats) {
		int bestFormat = -1;
		for (Iterator i = formats.iterator(); i.hasNext();) {
			int format = (Integer)i.next();
			DebugLog.debug(TAG, "Preview format --> " + format);
			// This loop only logs the formats and finds the highest; when NV21 is available it
			// overrides that result.
			if (format >= bestFormat) {
				bestFormat = format;
			}
		}
		if (CameraUtils.isImageFormatAvailable()) {
			bestFormat = ImageFormat.NV21;
		} else {
			DebugLog.debug(TAG, "NV21 format is not supported... things might not work properly!");
		}
		DebugLog.debug(TAG, "Highest preview format is " + bestFormat);
		return bestFormat;
	}
	
	/**
	 * pickHighestFrameRate()
	 * 
	 * Pick the highest frame rate defined on this camera (or negative
	 * if none is found in which case we will use the default frame rate).
	 * 
	 * @param rates A list of supported frame rates
	 * @return The best preview rate we want to use
	 */
	private static int pickHighestFrameRate(List rates) {
		int bestRate = -1;
		for (Iterator i = rates.iterator(); i.hasNext();) {
			int rate = (Integer)i.next();
			DebugLog.debug(TAG, "Avaiable Frame rates --> " + rate);
			if (rate >= bestRate) {
				bestRate = rate;
			}
		}
		DebugLog.debug(TAG, "Highest FrameRate is " + bestRate);
		return bestRate;
	}
	
	/**
	 * pickHighestFrameRateRange()
	 * 
	 * Pick the frame rate range with the highest maximum defined on this camera.
	 * 
	 * Each entry of fpsRanges is an int[] with the minimum and maximum FPS
	 * in 1000 units (1000 is 1 fps).
	 * 
	 * @param fpsRanges A list of supported frame range rates
	 * @return The best preview range rate we want to use
	 */
	private static int[] pickHighestFrameRateRange(List fpsRanges) {
		// The first entry is taken as the starting best, so the list must not be empty.
		int bestRange[] = (int[]) fpsRanges.get(0);
		for (Iterator i = fpsRanges.iterator(); i.hasNext();) {
			int [] range = (int[])i.next();
			DebugLog.debug(TAG, "Available Frame rates range --> " + range[0] + "x" + range[1]);
			// Only the maximum is compared; with >= the last range with the highest max wins,
			// whatever its minimum.
			if (range[1] >= bestRange[1]) { // range[0] = min, range[1] = max
				bestRange = range;
			}
		}
		if (bestRange != null) DebugLog.debug(TAG, "Highest FrameRate range is " + bestRange[0] + "x" + bestRange[1]);
		return bestRange;
	}
	
	/**
	 * pickAutoFocusMode()
	 * 
	 * Picks focus mode for viewfinder (camera supported autofocus or nothing).
	 * 
	 * @param modes
	 * @return The best focus mode to use or null.
	 */
	private static String pickAutoFocusMode(List modes) {
		boolean found = false;
		for (Iterator i = modes.iterator(); i.hasNext();) {
			String mode = (String)i.next();
			DebugLog.debug(TAG, "Focus mode --> " + mode);
			// Only FOCUS_MODE_AUTO is accepted; other modes such as continuous or macro give null,
			// and no focus mode is then set.
			if (mode.equals(Camera.Parameters.FOCUS_MODE_AUTO)) found = true;
		}
		return (found) ? Camera.Parameters.FOCUS_MODE_AUTO : null;
	}
	
	/**
	 * getPreviewBufferSize()
	 * 
	 * Returns the preview buffer size so we can allocate this much
	 * memory.
	 * 
	 * @return The size of the requested buffer
	 */
	final int getPreviewBufferSize() {
		// Without a preview size, the buffer is sized for 800x480, the same fallback the UI gets.
		if (previewSize != null) return CameraUtils.getImageBufferSize(previewSize.width, previewSize.height, this.previewFormat);
		else return CameraUtils.getImageBufferSize(800, 480, this.previewFormat);
	}
	
	/**
     * startPreview()
     * 
     * This method is used to start the camera preview. Also called to update the preview when
     * the settings are changed.
     */
	public final void startPreview(SurfaceHolder sh, boolean preview) {
		DebugLog.debug(TAG, "Starting camera preview");
		
		/* If we are starting the full preview, set the parameters. */
		if (!preview) {
			Camera.Parameters params = camera.getParameters();
			
			try {
				/* Save the supported camera parameters */ 
				supportedPreviewSizes = params.getSupportedPreviewSizes();
				supportedPreviewFormats = params.getSupportedPreviewFormats();
				supportedFrameRates = params.getSupportedPreviewFrameRates();
				// The fps range list is only read above Gingerbread; below that it stays null, and
				// the single frame rate is used instead.
				supportedFpsRanges = (hasPreviewFpsRangeApi()) ? camera.getParameters().getSupportedPreviewFpsRange() : null;
				supportedFocusModes = params.getSupportedFocusModes();
				supportedSceneModes = params.getSupportedSceneModes();
			} catch (java.lang.Exception e) {
				DebugLog.error(TAG, "Error grabbing supported camera parameters");
			}

			/* Set the preview size. */
			if (supportedPreviewSizes != null) {
				switch (previewSizePolicy) {
					case BEST:
					case BEST_SYMMETRIC:
					{
						/* Find the best available preview size. */
						Camera.Size bestSize = null;
						int bestArea = -1;
						for (Iterator i = supportedPreviewSizes.iterator(); i.hasNext();) {
							Camera.Size size = (Camera.Size)i.next();
							// The best size is the largest one within the isTooLarge limit; it
							// stays null if every size is too large, and the log below then
							// throws.
							if ((size.height * size.width) >= bestArea && !isTooLarge(size)) {
								bestSize = size;
								bestArea = size.height * size.width;
							}
						}
						DebugLog.debug(TAG, "Highest preview size is " + bestSize.width + "x" + bestSize.height);
						previewSize = bestSize; 
						break;
					}
	
					case LOWEST:
						previewSize = pickLowestPreviewSize(supportedPreviewSizes);
						break;					
	
					case LITE:
						previewSize = pickLitePreviewSize(supportedPreviewSizes);
						break;					
	
					default:
						DebugLog.warn(TAG, "Invalid policy mode for preview size");
						break;
				}
			}
				
			/* Set the preview format. */
			if (supportedPreviewFormats != null) previewFormat = pickHighestPreviewFormat(supportedPreviewFormats);

			/* Set the preview frame rate. */
			if (supportedFrameRates != null) previewFrameRate = pickHighestFrameRate(supportedFrameRates);
			
			/* Set the preview frame rate range if available. */
			if (supportedFpsRanges != null) previewFpsRange = pickHighestFrameRateRange(supportedFpsRanges);
			
			/* Set the focus mode. */
			if (supportedFocusModes != null) focusMode = pickAutoFocusMode(supportedFocusModes);
			
			/* Use the auto scene mode when scene modes are supported */
			if (supportedSceneModes != null) sceneMode = Camera.Parameters.SCENE_MODE_AUTO; 
				else DebugLog.debug(TAG, "SCENE MODES NOT SUPPORTED");

			/* Now write the suggested parameters out to the camera. */
			if (camera == null) DebugLog.warn(TAG, "Invalid camera when setting best camera parameters");
			else {
				// Parameters are fetched again so that only the values chosen here are written, on
				// top of the camera's current state.
				params = camera.getParameters();
				
				if (previewSize != null) {
					params.setPreviewSize(previewSize.width, previewSize.height);
				}
				// The format is read back from the camera rather than set, so the NV21 choice
				// above is overwritten by the camera's current format.
				previewFormat = camera.getParameters().getPreviewFormat();
				// A frame rate range takes precedence; the single frame rate is used only when no
				// range was chosen.
				if (hasPreviewFpsRangeApi() && previewFpsRange != null) {
					params.setPreviewFpsRange(previewFpsRange[0], previewFpsRange[1]);
					DebugLog.debug(TAG, "Setting preview frame rate range to " + previewFpsRange[0] + "-" + previewFpsRange[1] );
				} else if (previewFrameRate > 0) { 
					params.setPreviewFrameRate( previewFrameRate );
					DebugLog.debug(TAG, "Setting preview frame rate to " + previewFrameRate );
				} else DebugLog.debug(TAG, "PreviewFrameRate is invalid: " + previewFrameRate );
				if (focusMode != null)
					params.setFocusMode(focusMode);

				if (sceneMode != null) params.setSceneMode(sceneMode);
				
				/* In debug mode log parameter settings */
				if (DebugLog.isDebugEnabled()) {
					if (previewSize != null) {
						DebugLog.debug(TAG, "Camera settings (preview): " + previewSize.width + "x" + previewSize.height + "@" + previewFrameRate + "\n" +
								"Camera settings (format): " + previewFormat + "\n");
					} else DebugLog.debug(TAG, "mPreviewSize not valid. Something is wrong here...");
					if (focusMode != null) DebugLog.debug(TAG, "Camera settings (focus): Focus " + focusMode);
						else DebugLog.debug(TAG, "Camera settings (focus): not supported");
					if (sceneMode != null) DebugLog.debug(TAG, "Camera settings (scene): " + sceneMode);
						else DebugLog.debug(TAG, "Camera settings (scene): not supported");
				}
				
				camera.setParameters(params);
				
				if (callbackHandler != null) {
					// Code 4 carries the preview width and height, or 800x480 as a fallback, plus
					// the aspect ratio, so the UI can lay out its view.
					Message m = callbackHandler.obtainMessage(4);
					if (previewSize != null) { 
						m.arg1 = previewSize.width;
						m.arg2 = previewSize.height;						
					} else {
						DebugLog.warn(TAG, "Invalid mPreviewSize when setting refresh preview handler");
						m.arg1 = 800;
						m.arg2 = 480; 
					}
					m.obj = getAspectRatio();
					callbackHandler.sendMessage(m);
				}				
				
			}
			
			/* send the supported preview sizes to the UI */
			if (callbackHandler != null) {
				Message m = callbackHandler.obtainMessage(34);
				String sizes = "";
				// This assumes supportedPreviewSizes is not null; if reading it failed above, this
				// loop throws.
				for (int i = 0; i < supportedPreviewSizes.size(); i++) {
					Camera.Size s = (Camera.Size) supportedPreviewSizes.get(i);
					sizes += "[" + s.width + "x" + s.height + "]";
				}
				m.obj = sizes;
				callbackHandler.sendMessage(m);
			}
			
			if (callbackHandler != null) {
				Message m = callbackHandler.obtainMessage(33);
				callbackHandler.sendMessage(m);
			}
			
		}

		/* Register the preview surface. */
		try {
			if (camera != null) {
				camera.setPreviewDisplay(sh);
				surfaceHolder = sh;
			}
			else DebugLog.debug(TAG, "Setting preview display with null camera");
		} catch (IOException e) {
			DebugLog.error(TAG, "Error setting preview display for camera");
			IntegrityGuard.dumpThrowableToLog(e);
		}

		if (camera == null) DebugLog.warn(TAG, "Invalid camera when starting camera preview");
		else {
			/* We wrap this in a try/catch block so that, if it fails, we can
			 * notify the UI.
			 */
			try {
				camera.startPreview();
				// Buffers and callbacks are set up only once per preview; stopPreview clears
				// previewStarted so the next start sets them up again.
				if (!previewStarted) { 
					int bufsize = getPreviewBufferSize();
					
					DebugLog.debug(TAG, "Preview buffer size: " + bufsize);
					
					// calculate actual thumbnail scale
					int thumbScaleFactor = 0;
		    		// These thumbnail values are not used further in this method; previewSize must
		    		// not be null here, or this line throws.
		    		thumbScaleFactor = computeThumbnailScale(previewSize.width, previewSize.height, screenWidth, screenHeight);
		    		int thumbWidth = (previewSize.width / thumbScaleFactor);
		    		int thumbHeight = (previewSize.height / thumbScaleFactor);
		    		int thumbBufferSize = CameraUtils.getImageBufferSize(thumbWidth, thumbHeight, this.previewFormat);
		    		
		    		if (bufsize <= 0) {
		    			DebugLog.warn(TAG, "Invalid buffer size when starting preview");
		    		} 
		    		else {
		    			// check if we can set up preview callback buffer
		    			if (hasCallbackBuffers()) {
			    			this.currentBufferIndex = 0;
			    			// Two buffers of equal size are made, but only one is queued;
			    			// onPreviewFrame swaps them frame by frame.
			    			this.callbackBuffers[0] = new byte[bufsize];
			    			this.callbackBuffers[1] = new byte[bufsize];
			    			addCallbackBuffer(this.callbackBuffers[this.currentBufferIndex]);
			    			setPreviewCallback(this);
		    			} else {
		    				camera.setPreviewCallback(this);
		    			}
						previewStarted = true;
		    		}
					
				}
			} catch (Exception e) {
				DebugLog.debug(TAG, "Exception when starting camera preview: " + e.toString());
	    		if (callbackHandler != null) {
	    			// Code 40 reports that the preview failed to start.
	    			Message m = callbackHandler.obtainMessage(40);
	    			callbackHandler.sendMessage(m);
	    		}
			}
			
			/* We reset this now so that, when we see the first frame, we can
			 * detect if the phone is doing something odd that makes us think
			 * the preview image is wrong.
			 */
			this.previewIssueChecked = false;
		}
	}
	
	/**
     * stopPreview()
     * 
     * This method is used to stop the camera preview. At that point the callbacks are
     * unregistered and the intermediates are deallocated for safe measures.
     */
	public final void stopPreview() {
		DebugLog.debug(TAG, "Stopping camera preview");
		if (camera == null) DebugLog.warn(TAG, "Invalid camera when stopping camera preview");
		else {
			/* Stop the camera preview and disable the callbacks. */
			camera.stopPreview();
			
			// The buffers are dropped before the callback is cleared, so any frames still
			// delivered must not depend on them.
			this.callbackBuffers[0] = null;
			this.callbackBuffers[1] = null;
			
			if (hasCallbackBuffers()) {
				setPreviewCallback(null);
			} else { 
				camera.setPreviewCallback(null);
			}

			previewStarted = false;
			surfaceHolder = null;
		}
	}
	
	/**
	 * refocus()
	 * 
	 * Checks whether a refocus can be forced with the current camera state.
	 */
	static void refocus(CameraManager manager) {
		if (manager.camera == null) DebugLog.warn(TAG, "Invalid camera when refocusing camera");
		else if (manager.focusState != 3 && manager.focusState != 4 && manager.focusState != 0) {
			DebugLog.debug(TAG, "Focus in progress");
		} else {
			Camera.Parameters params = manager.camera.getParameters();
			if (params != null) {
				String mode = params.getFocusMode();
				if (mode != null) {
					if (mode.equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
						DebugLog.debug(TAG, "Forcing refocus");
					} else {
						DebugLog.debug(TAG, "Trying to refocus when autofocus is not enabled");
					}
				} else DebugLog.warn(TAG, "Invalid focus mode from camera parameters when refocusing camera");
			} else DebugLog.warn(TAG, "Invalid cameraparameters when refocusing camera");
		}
	}
	
	/**
	 * startCapturing()
	 * 
	 * Starts the native frame processing for the given output unit.
	 * 
	 * @return true if capturing was started
	 */
	static boolean startCapturing(CameraManager manager, OutputFile unit) {
		DebugLog.debug(TAG, "Starting frame capturing");
		if (manager.camera == null) {
			DebugLog.warn(TAG, "Invalid camera when start capturing frames");
			return false;
		}
		Camera.Parameters params = manager.camera.getParameters();
		if (params == null) {
			DebugLog.warn(TAG, "Invalid camera parameters when start capturing frames");
			return false;
		}
		if (unit == null) {
			DebugLog.warn(TAG, "Invalid camera capturing unit data");
			return false;
		}
		manager.captureUnit = unit;
		// Orientation and output directory are kept because stopCapturing uses them after the
		// unit's files are written.
		manager.orientation = manager.captureUnit.getOrientation();
		manager.outputDirectory = manager.captureUnit.getName();
		String filePrefix = manager.captureUnit.getDir() + "/" + getFilePrefix();
		String backThumbPrefix = manager.captureUnit.getThumbDir().toString() + "/" + getFilePrefix();
		String thumbPrefix = manager.captureUnit.getThumbDir().toString() + "/" + getFilePrefix();
		if (manager.shutterJpegQuality == 0) {
			DebugLog.debug(TAG, "Shutter jpeg quality should not be 0 at this point (not unless is on purpose)");
		}
		if (manager.shutterSpeed == 0) {
			DebugLog.warn(TAG, "Shutter speed should not be 0 at this point!");
		}
		// The preview size and format are read from the live parameters, not from the cached
		// previewSize, so native processing matches what the camera delivers.
		int thumbScaleFactor = computeThumbnailScale(params.getPreviewSize().width, params.getPreviewSize().height, manager.screenWidth, manager.screenHeight);
		manager.startNativeImageProcessing(params.getPreviewFormat(), params.getPreviewSize().width,
				params.getPreviewSize().height, manager.shutterJpegQuality, thumbScaleFactor, thumbScaleFactor * 4,
				manager.getPreviewBufferSize(), filePrefix, backThumbPrefix, thumbPrefix);
		// These flags are set only after native processing has started, so onPreviewFrame cannot
		// pass frames to it before it is ready.
		manager.capturing = true;
		manager.captureCancelled = false;
		manager.processingFrame = false;
		if (manager.callbackHandler != null) {
			Message m = manager.callbackHandler.obtainMessage(20);
			// Code 20 tells the UI that capture has started and how many images native processing
			// can hold.
			m.arg1 = manager.getMaxNumberOfImagesAllocatable();
			manager.callbackHandler.sendMessage(m);
		}
		return true;
	}
	
	public static int computeThumbnailScale(int width, int height, int screenWidth, int screenHeight) {
		// With no screen size known yet, the scale is 4; for example 640x480 gives 160x120
		// thumbnails.
		if (screenWidth == 0 || screenHeight == 0) {
			DebugLog.warn(TAG, "Invalid screen size dimensions: " + width + "," + height + ". Using default thumbnail scaler value of 4");
			return 4;
		}
		
		int thumbWidth = width - 1;
		int thumbHeight = height - 1;
		int scaleFactor = 1; // start with 1/1 scale
		
		// smallest scale that fits the thumbnail in half the screen
		while (scaleFactor<10) {
			thumbWidth = (width / scaleFactor);
    		thumbHeight = (height / scaleFactor);
    		if (thumbWidth <= (screenWidth/2.0) && thumbHeight <= (screenHeight/2.0)) return scaleFactor;
    		scaleFactor++;
		}
		return 1;
	}
	
	static void stopCapturing(CameraManager manager, boolean cancel) {
		manager.stopCapturing(cancel);
	}
	
	/**
     * stopCapturing()
     * 
     * This stops the frame capturing state and saves or discards the
     * captured images.
     * 
     * @param cancel Determine if we are stopping with all results saved or not
     */
	private void stopCapturing(boolean cancel) {
		DebugLog.debug(TAG, "Stopping frame capturing");
		int count = 0;
		
		// A second stop, for example after the native code ends the capture and the UI then stops
		// it, is ignored here because capturing is already false.
		if (capturing) {
			if (!cancel) {				
				if (callbackHandler != null) {
					Message m = callbackHandler.obtainMessage(32);
					callbackHandler.sendMessage(m);
				}
	
	            if (callbackHandler != null) {
	                Message m = callbackHandler.obtainMessage(8);
	                callbackHandler.sendMessage(m);
	            }
			}
			
			// Native processing is stopped before saving, so no new frames are added while the
			// images are saved.
			stopNativeImageProcessing();
			
			if (captureUnit == null) {
    			DebugLog.warn(TAG, "Invalid camera capturing unit when setting exif data on new image and thumbnails");
    		}
			   
			// iterate through all collected images
			while (count < getNumberOfImagesAllocated()) {
	            // The second argument is 1 when the capture was cancelled, so the native side
	            // discards the image instead of rendering it.
	            saveNativeImage(count, (captureCancelled || cancel) ? 1 : 0);
	            
	            // notify the saved image and write the exif rotation of the image and its thumbnails
	           	if (!captureCancelled && !cancel) {
	           		
		            if (callbackHandler != null) {
		            	Message m = callbackHandler.obtainMessage(17); 
		            	m.arg1 = count;
		    			callbackHandler.sendMessage(m);
		            }
					
		        	NumberFormat formatter = new DecimalFormat("000");		    		
		        	String absFilename = captureUnit.getDir() + "/" + CameraManager.getFilePrefix() + formatter.format(count) + ".jpg";
		    		String absBackThumbFileName = captureUnit.getThumbDir().toString() + "/" + CameraManager.getFilePrefix() + formatter.format(count) + ".jpg";
		    		String absThumbFileName = captureUnit.getThumbDir().toString() + "/" + CameraManager.getFilePrefix() + formatter.format(count) + "_m.jpg";
		    		
		            CameraUtils.writeExifWithRotation( absFilename, captureUnit.getExifTag(), orientation );
		    		CameraUtils.writeExifWithRotation( absBackThumbFileName, captureUnit.getExifTag(), orientation );
		    		CameraUtils.writeExifWithRotation( absThumbFileName, captureUnit.getExifTag(), orientation );
	           	}
				
	            count++;
			}

            if (callbackHandler != null) {
            	Message m;
            	// Code 18 reports a cancelled capture and code 16 a completed one; both carry the
            	// image count and the output directory.
            	if (captureCancelled || cancel) { 
            		m = callbackHandler.obtainMessage(18);
            	}
            	else {
            		m = callbackHandler.obtainMessage(16);
            	}
        		m.arg1 = getNumberOfImagesAllocated();
        		m.obj = outputDirectory;
        		callbackHandler.sendMessage(m);
            }
            
            capturing = false;
            captureUnit = null;

		} else DebugLog.debug(TAG, "Trying to stop capturing when it was not started.. skip");
	}
	
	/**
	 * adjustPreviewSize()
	 * 
	 * Switches to the largest usable preview size other than 1280x720.
	 */
    public final void adjustPreviewSize() {
    	if (this.camera == null) {
    		return;
    	}
    	
    	Camera.Parameters params = camera.getParameters();

    	boolean refreshPreview = false;	
		Camera.Size bestSize = null;
		int bestArea = -1;
	
		/* If we have any supported settings, find the best value. */
		if (supportedPreviewSizes != null) {
			for (Iterator i = supportedPreviewSizes.iterator(); i.hasNext();) {
				Camera.Size size = (Camera.Size)i.next();
				// 1280x720 is excluded here; this is the size that the preview check in
				// onPreviewFrame flags.
				if ((size.height * size.width) >= bestArea && !(size.width == 1280 && size.height == 720) && !isTooLarge(size)) {
					bestSize = size;
					bestArea = size.height * size.width;
				}
			}
			// Throws if no size qualifies, since bestSize is then null.
			DebugLog.debug(TAG, "Adjusted preview size is " + bestSize.width + "x" + bestSize.height);
		}
	
		/* Now check if things have changed. If they have, apply the changes. */
		if (previewSize != null && bestSize != null && (previewSize.width != bestSize.width || previewSize.height != bestSize.height)) {
			// bestSize is taken as the cached size; the supported-sizes list is left as it is.
			previewSize = bestSize;
			params.setPreviewSize(previewSize.width, previewSize.height);
			camera.setParameters(params);
			refreshPreview = true;
		}

	    if (refreshPreview) {
	    	// The holder is saved first because stopPreview sets surfaceHolder to null.
	    	SurfaceHolder holder = surfaceHolder;
	    	stopPreview();
	    	startPreview(holder, true);
				
	    	if (callbackHandler != null) {
	    		Message m = callbackHandler.obtainMessage(4);
				m.arg1 = previewSize.width;
				m.arg2 = previewSize.height;
				m.obj = new Double(getAspectRatio());
				callbackHandler.sendMessage(m);
			}
	    }
	}
    
    /**
     * setCameraParameter()
     * 
     * Apply the requested camera parameter changes.
     * 
     * @param option	The requested parameter changes to apply
     */
    public final void setCameraParameter(CameraOption option) {
        DebugLog.debug(TAG, "Setting camera parameter " + option.getLabel());

        if (camera == null) DebugLog.warn(TAG, "Invalid camera when setting parameters");
        else {
        	
        	int refreshPreview = 0, startAutofocus = 0, stopAutofocus = 0;
        	
	    	if (option.getKey().equals( "cameraid" )) {
	    		// The camera id is the index of the chosen value within the option's list, so the
	    		// order of the list must match the camera ids; a value not in the list gives -1,
	    		// and openCamera then falls back to id 0.
	    		int idx = option.getOptions().indexOf(option.getValue());
	    		
	    		// release the old one and open the new one only on devices that support multiple cameras
	    		if( CameraUtils.hasGetNumberOfCameras() ) {
	    			releaseCamera();
	    			cameraId = idx;
	    			openCamera();
	    		} else
	    			DebugLog.debug( TAG, "Silently ignoring the cameraSwitchTo request for phones that don't have api support for multiple cameras");
	    	}
	    	else if (option.getKey().equals("shutterspeed")) {
	    		shutterSpeed = Integer.parseInt(option.getValue());
	    	}
	    	else if (option.getKey().equals("shutterjpegquality")) {
	    		shutterJpegQuality = Integer.parseInt(option.getValue());
	    	}
	    	else if (option.getKey().equals("shuttersound")) {
	    		shutterSound = option.getOptions().indexOf(option.getValue());
	    	}
	    	else if ( option.getKey().equals( "gpsinfo" ) ) {
	    		// skip, not a camera-related parameter
	    	}
	    	else if ( option.getKey().equals( "fx" ) ) {
	    		// skip, not a camera-related parameter
	    	}
	    	else {
	    		/* The remaining options are applied to the camera parameters. */
	        	Camera.Parameters params = camera.getParameters();
	
	        	/* Set parameters based on the key. */
	        	if (option.getKey().equals( "antibanding" )) {
	        		params.setAntibanding(option.getValue());
	        	} else if (option.getKey().equals( "coloreffect" )) {
	        		params.setColorEffect(option.getValue());
	        	} else if (option.getKey().equals( "exposurecompensation" )) {
	        		if (exposureCompensationMethod != null) { 
	        			// The value is parsed as a float and truncated toward zero, so "1.7"
	        			// becomes 1 and "-1.7" becomes -1.
	        			params.setExposureCompensation((int)Float.parseFloat(option.getValue())); 
	        		} else {
	        			DebugLog.warn(TAG, "We should not be be able to get this far in the exposure compensation settings if it's not available in the API");
	        		}
	        	} else if (option.getKey().equals( "flashmode" )) {
	        		params.setFlashMode(option.getValue());
	        	} else if (option.getKey().equals( "focusmode" )) {
	        		// These flags only record a change into or out of auto focus; here they lead
	        		// to log lines only.
	        		if (option.getValue().equals(Camera.Parameters.FOCUS_MODE_AUTO) && !params.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
	        			startAutofocus = 1;
	        		} else if (!option.getValue().equals(Camera.Parameters.FOCUS_MODE_AUTO) && params.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
		        		stopAutofocus = 1;
	        		}
	        		params.setFocusMode(option.getValue());
	        	} else if (option.getKey().equals( "jpegquality" )) {
	        		DebugLog.warn(TAG, "We should not be able to set camera jpeg quality (only shutter)");
	        	} else if (option.getKey().equals( "pictureformat" )) {
	        		// nothing to apply
	        	} else if (option.getKey().equals( "picturesize" )) {
	        		// nothing to apply
	        	} else if (option.getKey().equals( "rotation" )) {
	        		// nothing to apply
	        	} else if (option.getKey().equals( "scenemode" )) {
	        		params.setSceneMode(option.getValue());
	        	} else if (option.getKey().equals( "whitebalance" )) {
	        		params.setWhiteBalance(option.getValue());
	        	} else if (option.getKey().equals( "zoom" )) {
	        		if (zoomMethod != null) {
	        			params.setZoom(Integer.parseInt(option.getValue()));
	        		} else {
	        			DebugLog.warn(TAG, "We should not be be able to get this far in the camera settings if zoom is not available in the API");
	        		}
	        	} else if (option.getKey().equals( "previewformat" )) {
	        		DebugLog.warn(TAG, "We don't want the user to change preview format!");
	        	} else if (option.getKey().equals( "previewfps" )) {
	        		DebugLog.warn(TAG, "We don't want the user to change preview fps!");
	        	} else if (option.getKey().equals( "previewsize" )) {
	        		int[] data = parseSize(option.getValue());
	        		if (previewSize != null && (previewSize.width != data[0] || previewSize.height != data[1])) {
	        			previewSize = camera.new Size(data[0], data[1]);
	        			params.setPreviewSize(previewSize.width, previewSize.height);
	        			refreshPreview = 1;
	        		}
	        	} else {
	        		DebugLog.warn( TAG, "Invalid camera parameter " + option.getLabel());
	        		// Returning here skips setParameters for unknown keys.
	        		return;
	        	}

				// A rejected change keeps the camera's own preview size, and the preview is not
				// restarted.
				try { camera.setParameters(params);	
				} catch ( Exception e ) {
					DebugLog.error( TAG, "Invalid parameters when setting params: " + params.toString());
					previewSize = camera.getParameters().getPreviewSize();
					refreshPreview = 0;
				}
        	
	        	if (startAutofocus != 0) {
	        		DebugLog.debug(TAG, "Initialising autofocus");
	        	} else if (stopAutofocus != 0) {
	        		DebugLog.debug(TAG, "Stopping autofocus");
	        	}
	        	if (refreshPreview != 0) {
	        		// As in adjustPreviewSize, the holder is saved before stopPreview sets it to
	        		// null.
	        		SurfaceHolder holder = surfaceHolder;
	        		stopPreview();
	        		startPreview(holder, true);
	        		
					if (callbackHandler != null) {
						Message m = callbackHandler.obtainMessage(4);
						m.arg1 = previewSize.width;
						m.arg2 = previewSize.height;
			            m.obj = new Double(getAspectRatio());
						callbackHandler.sendMessage(m);
					}
	        	}
	    	}
    	}
    }
    
    
    /**
     * parseSize()
     * 
     * Parse a WxH size string and return an array with W and H components.
     * 
     * @param s	The size string
     * 
     * @return The resulting array
     */
    public static int[] parseSize(String s) {
    	// Expects "WxH" with a lowercase x, for example "640x480"; other input throws
    	// NumberFormatException or ArrayIndexOutOfBoundsException.
    	String[] values = s.split("x");
		return new int[] { Integer.parseInt(values[0]),
				   Integer.parseInt(values[1]) };
    }
    
	/* @see java.lang.Thread#run() */
	public void run() {
		// started is written on this thread and polled from the creating thread through a
		// volatile field.
		started = false;
		this.setName(TAG);
		this.setPriority(Thread.MAX_PRIORITY);
			
        // The looper must be prepared before MessageHandler is built on this thread, and
        // Looper.loop() blocks, so started has to be set before it.
        Looper.prepare();
        workerHandler = new MessageHandler(this);
		
		started = true;
	        
        Looper.loop();
    }
	
	/****************************************************************************************************
	 * Callback routines for receiving camera errors and preview frames.
	 */
	
	/**
     * Callback for receiving Camera errors.
     * 
     * @param   error   The error code.
     * @param   camera  The camera object.
     */
	public void onError(int error, Camera camera) {
		
		switch (error) {
			case Camera.CAMERA_ERROR_SERVER_DIED: 
				/* The camera became disconnected: release the camera and reinstantiate it. */
				DebugLog.warn(TAG, "CAMERA_ERROR_SERVER_DIED detected. Reinstanciating the camera");
				// The camera is reopened on this callback's thread with the same camera id;
				// preview is not restarted here.
				releaseCamera();
				openCamera();
				break;
				
			default:
				DebugLog.warn(TAG, "Camera Error: " + error);
				break;
		}
	}

    /**
	 * onPreviewFrame()
	 * 
	 * This is called for every new preview frame. It checks once for a known
	 * preview issue and, while capturing, passes throttled frames to the
	 * native processing.
	 * 
	 * @see android.hardware.Camera.PreviewCallback#onPreviewFrame(byte[],android.hardware.Camera)
	 */
	public void onPreviewFrame(byte[] data, Camera camera) {
		/* On older devices a 1280x720 preview may leave the tail of the buffer
		 * zeroed; if so, ask for the preview size to be adjusted.
		 */
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB && 
			!this.previewIssueChecked) {
			
			if (this.previewSize != null && 
				this.previewSize.width == 1280 && this.previewSize.height == 720) {
				
				// The size that a 768x432 frame would fill in the current format is used as the
				// offset to probe inside the 1280x720 buffer.
				int bufferSize = CameraUtils.getImageBufferSize(768, 432, this.previewFormat);
				
				// At least 32 bytes past the offset must exist so the probe loop below stays
				// inside the array.
				if (data.length > bufferSize + 32) {
					int i = 0;
					for (i = 0; i < 32; i++) {
						if (data[bufferSize + i] != 0) {
							break;
						}
					}
					
					// The loop reaches 32 only if all 32 probed bytes are zero, and only then is
					// the adjustment requested.
					if (i >= 32) {
						DebugLog.debug(TAG, "Detected qualcomm camera preview issue");
						if (workerHandler != null) {
				            // This goes to the camera thread's own handler, not the UI, so the
				            // preview size is changed on the thread that owns the camera.
				            Message m = workerHandler.obtainMessage(33);
				            workerHandler.sendMessage(m);
						}
						else DebugLog.warn(TAG, "Invalid handler when sending message ADJUSTPREVIEW");
					}
				}
			}
			
			this.previewIssueChecked = true;
		}
		
		if ( capturing ) {
			
			/* Frame throttling driven by the shutter speed: a frame is processed
			 * once the accumulator exceeds the step.
			 */
	      	float step = 10.0f - (shutterSpeed/10.0f);
	      	// With shutterSpeed 0 the step is 10, so one frame in about eleven is processed;
	      	// shutterSpeed 50 gives a step of 5, about one in six; 100 gives a step of 0, so after
	      	// the first frame every frame is processed.
	      	boolean processFrame = false;
	      	// The accumulator grows by one per skipped frame and keeps the remainder when a frame
	      	// is processed, so rates with fractional steps average out over time.
	      	if ( this.frameAccumulator > step ) {
	      	    this.frameAccumulator -= step;
	      	    processFrame = true;
	      	} else {
	      	    this.frameAccumulator += 1.0f;
	      	    processFrame = false;
	      	}
			
		    // A frame that passes the throttle is still dropped while paused or while an earlier
		    // frame is being processed.
		    if ( processFrame
		    	 	&& (!this.paused) 
	               	&& (!this.processingFrame) ) {
		    	// Set before the native call and cleared after it, so a frame arriving while this
		    	// one is in progress is not passed to native processing.
		    	this.processingFrame = true;

				/* call the native method to process the preview buffer */
	            Date startDate = null;
	            if (DebugLog.isDebugEnabled()) { 
	            	startDate = new Date();
	            }
	            
	            // The return value drives the stop logic below: 2 stops and discards, 1 stops and
	            // saves, and any other value keeps capturing.
	            int result = processNativeImageBuffer(data, data.length);

	    		if (callbackHandler != null) {

					Message m = callbackHandler.obtainMessage(24);
					m.arg1 = getNumberOfImagesAllocated();
					m.arg2 = getMaxNumberOfImagesAllocatable();
					m.obj = shutterSound;
		        	
		        	callbackHandler.sendMessage(m);
	    		}
	    		
            	if (DebugLog.isDebugEnabled()) {	
            		DebugLog.debug(TAG, "Native processing completed in " + ((double) (new Date().getTime() - startDate.getTime())) + "ms");
            	}
	            
	            // result 2: stop capturing and discard the frames
	            if ( result == 2 ) {
	            	if (callbackHandler != null) {
	            		Message m = callbackHandler.obtainMessage(36);
	            		callbackHandler.sendMessage(m);
	            	}
	            	// The cancel message is sent to the UI before stopping, so the UI learns of
	            	// the discard before the final summary message.
	            	stopCapturing(true);
	            }
	            
	            // result 1: stop capturing and save the frames
	            if (result == 1) {
	            	stopCapturing(false);
	            }
	            
	            // Only one of the two buffers is queued with the camera at a time; flipping the
	            // index hands the other buffer back, so the camera always has exactly one buffer
	            // to fill.
	            if (hasCallbackBuffers()) {
	            	this.currentBufferIndex = 1 - this.currentBufferIndex;
	            	addCallbackBuffer(callbackBuffers[currentBufferIndex]);
	            }

	            this.processingFrame = false;
	            return;
		    }
		}

        // Frames that are throttled or skipped must also return a buffer, otherwise the camera
        // runs out of buffers and preview callbacks stop.
        if (hasCallbackBuffers()) {
        	this.currentBufferIndex = 1 - this.currentBufferIndex;
        	addCallbackBuffer(callbackBuffers[currentBufferIndex]);
        }
        
		if (this.processingFrame) {
			DebugLog.warn(TAG, "Overlapping preview frames");
		}
		
        this.processingFrame = false;
	}
	
	/****************************************************************************************************
	 * Convenience methods for posting messages to the camera thread, setting and getting persistent
	 * data, etc.
	 */
	
	/**
	 * getFilePrefix()
	 * 
	 * Get the filename prefix that will be used
	 * when constructing the output file names.
	 * 
	 * @return
	 */
	public static String getFilePrefix() {
	    return "PS";
	}
	
	/**
	 * getFolderName()
	 * 
	 * Get the name of the folder where the images
	 * will be saved on this phone.
	 */
	public static String getFolderName() {
	    return "PhotoFrames";
	}
	
	// requests coming from the UI, posted to the camera thread
	
	public final void requestStartPreview(SurfaceHolder holder) {
		if (workerHandler != null) {
            Message m = workerHandler.obtainMessage(2, holder);
            workerHandler.sendMessage(m);
		} else DebugLog.warn(TAG, "Invalid handler when sending message STARTPREVIEW");
	}

	public final void requestStartFrameCapture(OutputFile captureUnit) {
		if (workerHandler != null) {
            Message m = workerHandler.obtainMessage(8, captureUnit);
            workerHandler.sendMessage(m);
		} else DebugLog.warn(TAG, "Invalid handler when sending message STARTFRAMECAPTURE");
	}
	
	public final void requestStopFrameCapture() {
		if (workerHandler != null) {
            Message m = workerHandler.obtainMessage(16, false);
            workerHandler.sendMessage(m);
		} else DebugLog.warn(TAG, "Invalid handler when sending message STOPFRAMECAPTURE");
	}

	public final void requestRelease() {
		if (workerHandler != null) {
            Message m = workerHandler.obtainMessage(17);
            workerHandler.sendMessage(m);
		} else DebugLog.warn(TAG, "Invalid handler when sending message RELEASE");
	}
	
	public final void requestOpen(int previewSizePolicy) {
		if (workerHandler != null) {
            Message m = workerHandler.obtainMessage(18);
            m.arg1 = previewSizePolicy;
            workerHandler.sendMessage(m);
		} else DebugLog.warn(TAG, "Invalid handler when sending message OPEN");
	}

	public final void requestPause(boolean paused) {
		if (workerHandler != null) {
            Message m = workerHandler.obtainMessage(32, paused);
            workerHandler.sendMessage(m);
		} else DebugLog.warn(TAG, "Invalid handler when sending message PAUSE");
	}
	
	/**
	 * getAspectRatio()
	 * 
	 * Returns the aspect ratio of the preview.
	 */
	private double getAspectRatio() {
		if (previewSize != null && previewSize.width > 0 && previewSize.height > 0) {
			// Example: 1280x720 gives about 1.78; the 5/3 fallback matches 800x480.
			return ((float)previewSize.width) / ((float)previewSize.height);
		} 
		DebugLog.warn(TAG, "Invalid preview size while getting aspect ratio");
		return 5.0 / 3.0;
        // 800,480 = 1.67
	}
	
	/**
	 * setScreenSize()
	 * 
	 * Saves the dimensions so we know how much we can use as a
	 * buffer thumbnail.
	 * 
	 * @param width The width of the handset
	 * @param height The height of the handset
	 */
	public final void setScreenSize(int width, int height) {
		this.screenWidth = width;
		this.screenHeight = height;
	}
	
	/**
	 * getParameters()
	 * 
	 * Returns the current set of camera parameters.
	 * 
	 * @return The camera parameter set
	 */
	public final Camera.Parameters getParameters() {
		// Returns null until the camera thread is running and a camera is open.
		return (started && camera != null) ? camera.getParameters() : null;
	}

	/**
	 * requestSetParameter()
	 * 
	 * Request to set a camera parameter.
	 * 
	 * @param option	The parameter to change and its target value
	 */
	public final void requestSetParameter(CameraOption option) {
		if (workerHandler != null) {
            Message m = workerHandler.obtainMessage(20, option);
            workerHandler.sendMessage(m);
		} else DebugLog.warn(TAG, "Invalid handler when sending message SETPARAMETER");
	}
	
	/**
	 * cancelCapture()
	 * 
	 * Cancels the current capture.
	 */
	public final void cancelCapture() {
		// Only sets the flag; the images are discarded when stopCapturing next runs, not at once.
		this.captureCancelled = true;
	}
	
	/**
	 * setPendingCapture()
	 * 
	 * Marks the current capture as cancelled (the shutter was slid off)
	 * or not (slid back on).
	 */
	public final void setPendingCapture(boolean pending) {
		this.captureCancelled = pending;
	}
	
	/**
	 * estimateMemoryUsage()
	 * 
	 * Estimate the memory required to handle all the buffers
	 * with the current preview and screen settings.
	 */
	public final float estimateMemoryUsage() {
		if (previewSize != null) {
			// Two bytes per pixel; example 640x480 gives 614,400 bytes per frame.
			float previewBufferSize = previewSize.width * previewSize.height * 2.0f;
			int thumbScaleFactor = computeThumbnailScale(previewSize.width, previewSize.height, screenWidth, screenHeight);
			// The thumbnail buffer shrinks with the square of the scale: with scale 2 it is one
			// quarter of the preview buffer.
			float thumbBufferSize = previewBufferSize / (thumbScaleFactor * thumbScaleFactor);
			float intermediateSize = previewBufferSize + thumbBufferSize + (thumbBufferSize / 16.0f);

			intermediateSize *= this.getMaxNumberOfImagesAllocatable();

            // The result is in MiB divided by 5.
            return intermediateSize / (1024.0f * 1024.0f) / 5.0f;
		}
		return 0;
	}
	
	/**
	 * estimateBufferMemory()
	 * 
	 * Utility method to estimate the memory used by a number of frames
	 * regardless of our current active settings. 
	 */
	public static float estimateBufferMemory(int previewWidth, int previewHeight, int screenWidth, int screenHeight, int nFrames) { 
		// Same formula as estimateMemoryUsage, but for given sizes and a given frame count rather
		// than the current settings.
		float previewBufferSize = previewWidth * previewHeight * 2.0f;
		
		int thumbScaleFactor = computeThumbnailScale(previewWidth, previewHeight, screenWidth, screenHeight);
		float thumbBufferSize = previewBufferSize / (thumbScaleFactor * thumbScaleFactor); // size of the thumbnail buffer
		
		float intermediateSize = previewBufferSize + thumbBufferSize + (thumbBufferSize / 16.0f);
		intermediateSize *= nFrames;

		return intermediateSize / (1024.0f * 1024.0f) / 5.0f;
	}
	
	/****************************************************************************************************
	 * Native library methods.
	 */
	
	private native int processNativeImageBuffer(byte[] nv21Buffer, int arrayLength);
	private native void saveNativeImage(int position, int noRenderings);
	
	public native int getNumberOfImagesAllocated();
	public native int getMaxNumberOfImagesAllocatable();
	public native int getNumberOfImagesSaved();
	
	/**
	 * thumbScaleTimesFour is always passed as four times thumbScale by startCapturing.
	 */
	final native void startNativeImageProcessing(int previewFormat, int previewWidth, 
			int previewHeight, int jpegQuality, int thumbScale, int thumbScaleTimesFour, 
			int bufferSize, String filePrefix,
			String backThumbPrefix, String thumbPrefix);
	private native void stopNativeImageProcessing();

}
