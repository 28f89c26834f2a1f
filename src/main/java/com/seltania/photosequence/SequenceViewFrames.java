/*
 * Shows one stored photo sequence in a GL view and lets the user save, share, delete and apply an
 * fx to its frames. onCreate reads the session name and builds the quickbar items, the fx item
 * list and the GL surface with its renderer. onResume starts a FramesLoadTask, and completeResume
 * binds the loaded sequence to the renderer, gallery, buttons and fx list. Every renderer
 * operation is handed to the GL thread as a runnable through glSurfaceView.queueEvent. onPause
 * snapshots the pending SaveJob into retainedState and tears down the gallery, GL and bitmaps;
 * completeResume restarts that save if it belongs to the same sequence. The last shown session and
 * its fx name persist in the default SharedPreferences, and dialogs are built on demand by integer
 * id in onCreateDialog.
 */
package com.seltania.photosequence;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltania.camera.CameraManager;
import com.seltania.glsurfaceview.GLSurfaceView;
import com.seltania.quickbar.ActionItem;
import com.seltania.quickbar.QuickBar;
import com.seltania.recycledgallery.OnGalleryItemClickListener;
import com.seltania.recycledgallery.OnGalleryItemLongClickListener;
import com.seltania.recycledgallery.RecycledGallery;
import com.seltania.utils.DebugLog;

import java.io.File;
import java.util.ArrayList;

/**
 * Activity that shows one stored sequence frame by frame in a GL view, with a frame gallery, an fx
 * list and save and share actions. It holds state across rotation through a retained SaveJob.
 */
public class SequenceViewFrames extends PhotoSequenceTrackedActivity implements OnGalleryItemClickListener, OnGalleryItemLongClickListener
{
	/**
	 * Also returned as the tracking name.
	 */
	private static final String TAG = "SequenceViewFrames";
	
	@Override
	protected final String getTrackingName()
	{
		return TAG;
	}
	
	/**
	 * Created in onCreate; its event queue is the only route used here to reach the renderer on
	 * the GL thread.
	 */
	GLSurfaceView glSurfaceView = null;
	
	/**
	 * Sized from the display in onCreate. It reports back through callbackHandler and supplies the
	 * SaveJob snapshot that survives pauses and rotations.
	 */
	SequenceViewGLRenderer sequenceRenderer = null;
	
	/**
	 * Taken from the "session_name" extra. It is the key for every sequenceManager.getSession call
	 * and is stored as LastSelectedSequence.
	 */
	String sessionName = null;
	
	private String fxName = null;
	
	/**
	 * Set to the singleton in completeResume and nulled in onPause after its bitmaps are recycled,
	 * so it is null between a pause and the next completeResume.
	 */
	SequenceManager sequenceManager = null;
	
	/**
	 * Looked up and bound in completeResume, then hidden and nulled in onPause.
	 */
	RecycledGallery frameGallery = null;
	
	/**
	 * Set from the gallery item id on click. It stays -1 until a frame is picked, so the delete-before
	 * and delete-after menu items depend on a click having happened.
	 */
	int selectedIndex = -1;
	
	/**
	 * Built once in onCreate and added again to each new QuickBar in onImageClick.
	 */
	private ActionItem saveFrameMenuItem = null;
	private ActionItem deleteFrameMenuItem = null;
	private ActionItem deleteBeforeMenuItem = null;
	private ActionItem deleteAfterMenuItem = null;
	private ActionItem shareFrameMenuItem = null;
	
	/**
	 * The most recently shown quickbar. Each image click replaces it, and the old one is dismissed
	 * through releasePopup.
	 */
	QuickBar actionPopup = null;
	
	/**
	 * Created with the activity instance and used only to post the delayed quickbar dismissal.
	 */
	private final Handler uiHandler = new Handler();
	
	boolean isSwiping = false;
	
	float touchStartX = -1;
	float touchStartY = -1;
	float swipeThreshold = 10.0f;
	
	/**
	 * Started on every onResume and cancelled in onPause.
	 */
	private FramesLoadTask loadSequenceTask = null;
	
	/**
	 * Wired in completeResume from view ids named for other actions; the attached listener decides
	 * what each button does.
	 */
	ImageView backButton = null;
	ImageView deleteButton = null;
	ImageView layoutButton = null;
	ImageView shareButton = null;
	ImageView fxButton = null;
	
	ImageView fxHintView = null;
	
	/**
	 * Passed to the renderer at construction and cleared in onDestroy together with detachHandler.
	 */
	private Handler callbackHandler = null;
	
	/**
	 * Assigned only when onCreateDialog builds dialog 9, so it stays null until the first
	 * save-sequence progress dialog is shown.
	 */
	ProgressDialog progressDialog = null;
	
	/**
	 * LabeledIcon entries in the same order as the fxNames array, so list position j is the fx
	 * index passed to selectFx and saveSelectedFx.
	 */
	ArrayList fxItems = null;
	
	/**
	 * The latest estimate from checkStorageSpace; dialog 10 formats it into its message.
	 */
	private float requiredSpaceMb = 0.0f;
	
	/**
	 * A pending SaveJob, either from the previous configuration or from onPause. completeResume
	 * consumes it and sets it back to null when it matches the shown sequence.
	 */
	SaveJob retainedState = null;
	
	ListView fxListView = null;
	
	private View overlayView = null;
	
    /**
     * Builds everything that does not depend on the loaded sequence; the sequence-dependent
     * binding waits for completeResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {  
    	DebugLog.debug(TAG, "In onCreate sequenceviewframes");    	
        super.onCreate(savedInstanceState);
        
        // Get the intent that brought us here
        final Intent thisIntent = getIntent();
        
        // Get the information about the sequence of photos we show
        sessionName = thisIntent.getStringExtra("session_name");
        // In release builds a missing or empty name logs, tracks and ends the activity before any
        // view exists. Debug builds instead substitute a fixed session name so the screen can
        // still open.
        if ((sessionName == null) || (sessionName.equals("")))
        {
			if (!DebugLog.isDebugBuild())
			{
            	// Bad session name. This shouldn't ever happen!
            	logError(TAG, "Invalid session name for sequence");
            	trackEvent("PhotoView", "GallerySequenceNameError", "", 0);
            	finish();
            	return;
			}
			else
				sessionName = "1318150815420";
        }
        
        fxName = thisIntent.getStringExtra("fx_name");
        if ((fxName == null) || (fxName.equals("")))
        {
        	DebugLog.debug(TAG, "Invalid fx name");
        }
        	
        // Non-null only when the previous instance returned a job from
        // onRetainNonConfigurationInstance across a configuration change.
        retainedState = (SaveJob) getLastNonConfigurationInstance();
        
        setContentView(LayoutIds.sequenceViewFrames);        

		// Quickbar popup menu items
		saveFrameMenuItem = new ActionItem();
        saveFrameMenuItem.setTitle(getString(StringIds.menuSaveFrame));
		saveFrameMenuItem.setIcon(getResources().getDrawable(DrawableIds.iconSaveFrame));
		saveFrameMenuItem.setOnClickListener(new SaveFrameClickListener(this));
		
		deleteFrameMenuItem = new ActionItem();
		deleteFrameMenuItem.setTitle(getString(StringIds.menuDeleteFrame));
		deleteFrameMenuItem.setIcon(getResources().getDrawable(DrawableIds.iconDeleteFrame));
		deleteFrameMenuItem.setOnClickListener(new DeleteFrameClickListener(this));
		
		deleteBeforeMenuItem = new ActionItem();
		deleteBeforeMenuItem.setTitle(getString(StringIds.menuDeleteAb));
		deleteBeforeMenuItem.setIcon(getResources().getDrawable(DrawableIds.iconDeleteAb));
		deleteBeforeMenuItem.setOnClickListener(new DeleteAbClickListener(this));
		
		deleteAfterMenuItem = new ActionItem();
		deleteAfterMenuItem.setTitle(getString(StringIds.menuDeleteAa));
		deleteAfterMenuItem.setIcon(getResources().getDrawable(DrawableIds.iconDeleteAa));
		deleteAfterMenuItem.setOnClickListener(new DeleteAaClickListener(this));
				
		shareFrameMenuItem = new ActionItem();		
		shareFrameMenuItem.setTitle(getString(StringIds.menuShareFrame));
		shareFrameMenuItem.setIcon(getResources().getDrawable(DrawableIds.iconShareFrame));
		shareFrameMenuItem.setOnClickListener(new FrameShareClickListener(this));
		
		// Encapsulate the images in a new object
		fxItems = new ArrayList();
		// fxNames and fxIcons are read in parallel by index, so both arrays must list the effects
		// in the same order.
		String[] fxNames = getResources().getStringArray(ImageIds.fxNames);
		TypedArray drawables = getResources().obtainTypedArray(ImageIds.fxIcons);
		for (int j = 0; j < fxNames.length; j++)
		{
			fxItems.add(new LabeledIcon(fxNames[j], drawables.getDrawable(j)));
		}
		// A TypedArray must be recycled once it has been read.
		drawables.recycle();
		
		// Handler object to receive notifications from the renderer
		callbackHandler = new SequenceViewFramesHandler(this);		
    	        
        glSurfaceView = new GLSurfaceView(this);
        glSurfaceView.init();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    	Display display = windowManager.getDefaultDisplay();
    	// The renderer gets the full display size captured at creation, not the size of its
    	// container.
    	sequenceRenderer = new SequenceViewGLRenderer(this, callbackHandler, display.getWidth(), display.getHeight());        
        glSurfaceView.setRenderer(sequenceRenderer);

        FrameLayout container = (FrameLayout) findViewById(ViewIds.glContainer);
        glSurfaceView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        container.addView(glSurfaceView);
        
        // Touches on the GL view go to FrameTouchListener.
        glSurfaceView.setOnTouchListener(new FrameTouchListener(this));
    
    }
    
    @Override
    public void onResume() 
	{
    	DebugLog.debug(TAG, "In onResume sequenceviewframes");
    	
        super.onResume();
                
        // GL is resumed first so it can accept the events that completeResume queues after
        // loading.
        if (glSurfaceView != null)
        {
            glSurfaceView.onResume();
        }
        
        // A new load runs on every resume, because onPause drops the gallery and the sequence
        // manager.
        loadSequenceTask = (FramesLoadTask) new FramesLoadTask(this).execute(new String[] {sessionName});        
    }
    
    @Override
    public void onPause()
    {
    	DebugLog.debug(TAG, "In onPause sequenceviewframes");
    	
    	// Order matters here: the job is snapshotted while the renderer still holds it, and only
    	// after that are the dialog, load task, gallery, GL and bitmaps shut down.
    	super.onPause();
    	
    	// Preserve our current editing state
    	retainedState = snapshotState();
    	
    	if (progressDialog != null)
		{
			if (progressDialog.isShowing())
			{
				try
				{
					// dismissDialog throws IllegalArgumentException for an id that was never shown
					// through showDialog.
					dismissDialog(9);
				}
				catch (IllegalArgumentException e)
				{
					// Swallow, for if the activity has already gone down
				}
			}
		}
    	
    	if (loadSequenceTask != null)
    		loadSequenceTask.cancel(true);
    	    	
    	if (frameGallery != null)
    	{
    		frameGallery.clearAnimation();
    		frameGallery.setEnabled(false);
    		frameGallery.setVisibility(View.GONE);
    		// Nulled so that completeResume looks the view up again and rebinds it.
    		frameGallery = null;
    	}
    	
    	// Shut down GL altogether - the saved state object preserves the relevant data to restart when we come back
    	if (glSurfaceView != null)
    	{
	    	glSurfaceView.onPause();
    	}
    	    	
    	// Free up the bitmap resources
    	try
    	{
	    	if (sequenceManager != null)
	    	{
	    		// Bitmaps are released on every pause. If recycling throws, the exception is
	    		// logged and the reference is still dropped, so the next resume starts from a
	    		// fresh singleton.
	    		sequenceManager.recycleAll();
	    		sequenceManager = null;
	    	}
    	}
    	catch (Exception e)
    	{
    		logThrowable(e);
    		sequenceManager = null;
    	}
    }
    
    @Override
    public void onDestroy()
    {
    	DebugLog.debug(TAG, "In onDestroy sequenceviewframes");
    	// Tell the renderer to stop holding the handler
    	callbackHandler = null;
    	if (sequenceRenderer != null)
    	{
    		sequenceRenderer.detachHandler();
    	}
    	super.onDestroy();
    }
    
    /**
     * Finishes resuming once the frames have loaded. It sizes the renderer from the first frame,
     * restores the fx choice, binds the gallery, buttons and fx list, restarts a pending save or
     * warns about one- or zero-frame sequences, and records this session as the last one shown.
     */
    static void completeResume(SequenceViewFrames frames)
    {
    	// A width and height of -1 reach RendererDataRunnable when the sequence is missing or its
    	// first bitmap cannot be decoded.
    	int height = -1;
    	frames.sequenceManager = SequenceManager.getInstance();
    	Sequence sequence = frames.sequenceManager.getSession(frames.sessionName);
    	int width;
    	if (sequence != null)
    	{
    		Bitmap firstBitmap;
    		try
    		{
    			// An OOM while decoding the first frame is logged and only leaves the size
    			// unknown.
    			firstBitmap = sequence.getBitmap(0);
    		}
    		catch (OutOfMemoryError e)
    		{
    			frames.logWarning(TAG, "OOM error when setting initial texture size");
    			firstBitmap = null;
    		}
    		if (firstBitmap != null)
    		{
    			width = firstBitmap.getWidth();
    			height = firstBitmap.getHeight();
    		}
    		else
    			width = -1;
    	}
    	else
    	{
    		frames.logError(TAG, "Invalid sequence when completing resume");
    		width = -1;
    	}
    	// Queued so the renderer's texture setup runs on the GL thread.
    	frames.glSurfaceView.queueEvent(new RendererDataRunnable(frames, width, height));
    	
    	// Restore the last selected fx if we are showing the same sequence again
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(frames);
    	String lastSequence = prefs.getString("LastSelectedSequence", null);
    	boolean showFxList;
    	int selectedFx;
    	// The stored fx is restored only when the same session was shown last. Otherwise the
    	// stored choice resets to the first fx name.
    	if (lastSequence != null && lastSequence.equals(frames.sessionName))
    	{
    		String lastFx = prefs.getString("LastSelectedSequenceFX", null);
    		if (lastFx != null)
    		{
    			String[] filterNames = frames.getResources().getStringArray(ImageIds.fxNames);
    			// A stored name that is no longer in fxNames falls back to index 0. Example: with
    			// fxNames {A, B, C}, a stored "C" gives selectedFx 2 and the fx list shown, while
    			// a stored "Z" gives 0 and the list hidden.
    			selectedFx = 0;
    			for (int j = 0; j < filterNames.length; j++)
    			{
    				if (filterNames[j].equals(lastFx))
    				{
    					selectedFx = j;
    					break;
    				}
    			}
    		}
    		else
    			selectedFx = 0;
    		
    		showFxList = selectedFx > 0;
    	}
    	else
    	{
    		frames.saveSelectedFx(0);
    		showFxList = false;
    		selectedFx = 0;
    	}
    	
    	// The selection is set on the renderer from this thread, then the shader reload for the
    	// same index runs on the GL thread.
    	frames.sequenceRenderer.selectFx(selectedFx);
    	frames.glSurfaceView.queueEvent(new ShaderReloadRunnable(frames, selectedFx));
    	
    	frames.frameGallery = (RecycledGallery) frames.findViewById(ViewIds.frameGallery);
    	frames.frameGallery.setOnGalleryItemClickListener(frames);
    	frames.frameGallery.setOnGalleryItemLongClickListener(frames);
    	// The adapter is built from the session fetched again here, not from the sequence local.
    	frames.frameGallery.setGalleryAdapter(new RecycledGalleryAdapter(frames, frames.sequenceManager.getSession(frames.sessionName)));
    	frames.frameGallery.setEnabled(true);
    	frames.frameGallery.setVisibility(View.VISIBLE);
    	
    	frames.backButton = (ImageView) frames.findViewById(ViewIds.rotateLeftButton);
    	frames.backButton.setOnClickListener(new BackClickListener(frames));
    	frames.deleteButton = (ImageView) frames.findViewById(ViewIds.rotateRightButton);
    	frames.deleteButton.setOnClickListener(new DeleteClickListener(frames));
    	frames.layoutButton = (ImageView) frames.findViewById(ViewIds.flipButton);
    	frames.layoutButton.setOnClickListener(new FramesLayoutClickListener(frames));
    	frames.shareButton = (ImageView) frames.findViewById(ViewIds.mirrorButton);
    	frames.shareButton.setOnClickListener(new FramesShareClickListener(frames));
    	frames.fxButton = (ImageView) frames.findViewById(ViewIds.removeFrameButton);
    	frames.fxButton.setOnClickListener(new FramesFxClickListener(frames));
    	frames.fxHintView = (ImageView) frames.findViewById(ViewIds.fxHint);
    	frames.fxHintView.setOnClickListener(new FramesSaveClickListener(frames));
    	
    	// Index 0 hides the fx hint, and any other index shows it.
    	frames.setOverlayVisibility(selectedFx);
    	
    	LabeledIconAdapter fxAdapter = new LabeledIconAdapter(frames, frames, LayoutIds.fxListItem, frames.fxItems);
    	frames.fxListView = (ListView) frames.findViewById(ViewIds.fxList);
    	// The fx list opens already expanded only when a non-zero fx was restored.
    	if (showFxList)
    		frames.fxListView.setVisibility(View.VISIBLE);
    	else
    		frames.fxListView.setVisibility(View.GONE);
    	frames.fxListView.setAdapter(fxAdapter);
    	frames.fxListView.setOnItemClickListener(new FrameItemClickListener(frames));
    	
    	// A retained save resumes only if its source name matches this sequence. trimAll frees
    	// memory before the GL save restarts, and the progress dialog is restored to the job's
    	// total and progress. retainedState is then nulled so the next snapshot comes from the
    	// renderer.
    	if (frames.retainedState != null)
    	{
    		DebugLog.debug(TAG, "We should be restoring save unit data from previous configuration");
    		if (sequence != null && frames.retainedState.getSourceName() != null && sequence.getName().equals(frames.retainedState.getSourceName()))
    		{
    			frames.sequenceManager.trimAll();
    			frames.retainedState.setSequence(sequence);
    			frames.glSurfaceView.queueEvent(new SaveWithFxRunnable(frames, frames.retainedState));
    			if (frames.progressDialog != null)
    			{
    				frames.progressDialog.setMax(frames.retainedState.getTotal());
    				frames.progressDialog.setProgress(frames.retainedState.getProgress());
    			}
    			frames.retainedState = null;
    		}
    		else
    			frames.logError(TAG, "Something is wrong with the sequence when restoring save fx unit data");
    	}
    	else if (frames.sequenceManager != null && frames.sessionName != null && frames.sequenceManager.getSession(frames.sessionName) != null)
    	{
    		// These notices are checked only when no save is being resumed: one frame shows dialog
    		// 0 and no frames show dialog 7.
    		if (frames.sequenceManager.getSession(frames.sessionName).size() == 1)
    			frames.showDialog(0);
    		if (frames.sequenceManager.getSession(frames.sessionName).size() == 0)
    			frames.showDialog(7);
    	}
    	
    	// Written last, so a later resume of the same session takes the fx-restore branch above.
    	prefs.edit().putString("LastSelectedSequence", frames.sessionName).commit();
    }
	
	/**
	 * Passes the pending job to the next instance, which reads it back in onCreate.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		return snapshotState();
	}
	
	/**
	 * Needs sequenceRenderer, which onCreate sets, whenever no retained job is held.
	 */
	private final SaveJob snapshotState()
	{
    	if (retainedState != null)
    		return retainedState;
    	else
    		return sequenceRenderer.getSaveJob();
	}
	
	/**
	 * Static wrapper that gives collaborators holding only this activity access to the private
	 * overlay update.
	 */
	static void updateOverlayVisibility(SequenceViewFrames frames, int selectedFx)
	{
		frames.setOverlayVisibility(selectedFx);
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the hint's layout space, so the other views do not shift
	 * when it toggles.
	 */
	private void setOverlayVisibility(int selectedFx)
	{
		if (fxHintView != null)
        {
        	if (selectedFx == 0)
        		fxHintView.setVisibility(View.INVISIBLE);
        	else
        		fxHintView.setVisibility(View.VISIBLE);        		
        }
	}
	
	/**
	 * Stores the fx name rather than its index, and completeResume maps it back by searching
	 * fxNames. An index outside the array throws ArrayIndexOutOfBoundsException.
	 */
	final void saveSelectedFx(int selectedFx)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String[] filterNames = getResources().getStringArray(ImageIds.fxNames);
		prefs.edit().putString("LastSelectedSequenceFX", filterNames[selectedFx]).commit();
	}
	
	/**
	 * Reuses the current intent with the new session extra, so the new instance's onCreate reads
	 * the new name.
	 */
	static void restartWithSession(SequenceViewFrames frames, String newSessionName)
	{
		Intent intent = frames.getIntent();
		intent.putExtra("session_name", newSessionName);
		frames.finish();
		frames.startActivity(intent);
	}
	
	/**
	 * A null filename means nothing was written, so only the tracking event is sent. Otherwise the
	 * media scanner is told about the file and a toast confirms the save.
	 */
	public final void onImageSaved(String filename)
	{
		if (filename != null)
		{
			DebugLog.debug(TAG, "Telling mediascanner about new image");
			AndroidUtils.scanMediaFile(getApplicationContext(), filename);
			Toast.makeText(getApplicationContext(), StringIds.imageSavedToast, Toast.LENGTH_SHORT).show();
		}		
		trackEvent("PhotoView", "GallerySequenceLoadingInNanosec", "", 0);
	}
	
	/**
	 * Builds a new quickbar for each click. Save and share are always offered, while delete items
	 * appear only when the session has more than one frame. Example with 5 frames: selectedIndex 0
	 * gives save, share, delete, delete-after; 4 gives save, share, delete-before, delete; -1
	 * gives save, share, delete, delete-after. sequenceManager must be non-null here.
	 */
	public final void onImageClick(View v)
	{				
		DebugLog.debug(TAG, "onImageClick");
		trackEvent("PhotoView", "GallerySequenceQBImgClick", "", 0);
		
		// Trigger the quickbar popup
		DebugLog.debug(TAG, "Triggering QB with id " + selectedIndex);
		// The previous popup is dismissed on a short delay through uiHandler rather than inline.
		releasePopup(actionPopup);
		
		actionPopup = new QuickBar(v);
		actionPopup.addActionItem(saveFrameMenuItem);
		actionPopup.addActionItem(shareFrameMenuItem);
		if (sequenceManager.getSession(sessionName).size() > 1)
		{
			if (selectedIndex > 0)
				actionPopup.addActionItem(deleteBeforeMenuItem);
			actionPopup.addActionItem(deleteFrameMenuItem);
			if (selectedIndex < sequenceManager.getSession(sessionName).size() - 1)
				actionPopup.addActionItem(deleteAfterMenuItem);
		}		
		actionPopup.layoutItems();
		actionPopup.show();
	}
	
	public void onLayoutClick(View v)
	{
		DebugLog.debug(TAG, "onLayoutClick");
    	trackEvent("PhotoView", "GallerySequenceLayout", "", 0);
    	// Opens SequenceEdit on the same session.
    	Intent intent = new Intent(v.getContext(), SequenceEdit.class);
        intent.putExtra("session_name", sessionName);
        startActivity(intent);
	}
	
	public void onBackClick()
	{
		finish();
	}
	
	protected final String getSessionName()
	{
		return sessionName;
	}
	
	public final void onFxClick()
	{
		DebugLog.debug(TAG, "onFXClick");
    	trackEvent("PhotoView", "GallerySequenceFX", "", 0);
    	// Toggles between VISIBLE and GONE, so the list takes no space while hidden.
    	if (fxListView.getVisibility() == View.VISIBLE)
    		fxListView.setVisibility(View.GONE);
    	else
    		fxListView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Lite builds only get the upsell dialog. Otherwise the storage check covers every frame
	 * before the save is queued on the GL thread.
	 */
	public final void onSaveSequenceClick()
	{
		DebugLog.debug(TAG, "onSaveSequenceClick");
		if (isLiteVersion())
		{
			// Show a dialog to upsell
			this.showDialog(12);
		}
		else if ((sequenceManager != null) && (sessionName != null))
		{
			Sequence sequence = sequenceManager.getSession(sessionName);
			
			// A false result means checkStorageSpace has already shown the no-SD-card or no-space
			// dialog.
			if (checkStorageSpace(sequence, sequence.size()))
			{	
				// progressDialog exists only after dialog 9 has been created once, so the max and
				// progress are reset here only from the second save onward.
				if (progressDialog != null)
				{
					progressDialog.setMax(sequence.size());
					progressDialog.setProgress(0);
				}
				showDialog(9);
				
				// Memory is trimmed before the GL thread starts writing full frames into a
				// subfolder named after the session under getSequenceDirectory.
				sequenceManager.trimAll();
				String hiresRoot = getSequenceDirectory().toString() + "/" + sessionName;
				glSurfaceView.queueEvent(new SaveSequenceFxRunnable(this, sequence, hiresRoot));
				
				trackEvent("PhotoView", "GallerySequenceSaveWithFX", "", 0);
			}
		}
		else
			logError(TAG, "Invalid sequence manager or sequencename when saving sequence with fx");
	}
	
	public final void onShareClick()
	{
		DebugLog.debug(TAG, "onShareClick");
		trackEvent("PhotoView", "GallerySequenceShare", "", 0);
		showDialog(8);
	}

	@Override
	public final void onItemClick(View view, int position, long id)
	{
		DebugLog.debug(TAG, "Selected item position " + position + " id: " + id);
		// The adapter id becomes the quickbar's selected index, while the displayed image is
		// chosen by gallery position.
		selectedIndex = (int) id;
		refreshSelectedImage(position);
	}
	
	/**
	 * Loads the full bitmap for a position and queues it as a texture on the GL thread. It returns
	 * without effect when the GL view, manager, name or session is missing, as after onPause.
	 */
	public final void refreshSelectedImage(int position)
	{
		if ((glSurfaceView != null) &&
			(sequenceManager != null) &&
			(sessionName != null) &&
			(sequenceManager.getSession(sessionName) != null))
		{
			Bitmap hiresBitmap = null;
			
			try
			{
				hiresBitmap = sequenceManager.getSession(sessionName).getBitmap(position);
			}
			catch (OutOfMemoryError e)
			{
				// Fall back to the micro thumbnail
				logWarning(TAG, "Catching OOM exception when decoding image idx [" + position + "] in refreshselectedimage");
				DebugLog.debug(TAG, "Using microthumbnail for main image");					
				trackEvent("PhotoView", "GallerySequenceOOMError", "", 0);
				// On OOM, or when decoding yields null, the session's placeholder for that
				// position is shown instead.
				hiresBitmap = sequenceManager.getSession(sessionName).getPlaceholder(position);
			}
			if (hiresBitmap == null)
				hiresBitmap = sequenceManager.getSession(sessionName).getPlaceholder(position);
			
			glSurfaceView.queueEvent(new TextureLoadRunnable(this, hiresBitmap, position));
		}
		else
		{
			DebugLog.debug(TAG, "Aborting refreshSelectedImage early because of invalid members");
		}
	}

	@Override
	public final boolean onItemLongClick(int position, long id)
	{
		DebugLog.debug(TAG, "Long selected item position " + position + " id: " + id);
		trackEvent("PhotoView", "GallerySequenceQBLongPress", "", 0);
		// Returns false, so the long press is recorded but not reported as consumed.
		return false;
	}
	
	/**
	 * The single-frame save runs on the GL thread against the given sequence and index, writing to
	 * path.
	 */
	protected final void postFrameSave(Sequence sequence, int index, String path)
	{
		glSurfaceView.queueEvent(new SaveFrameFxRunnable(this, index, sequence, path));
	}
	
	/**
	 * Like postFrameSave, but the queued runnable shares the frame.
	 */
	protected final void postFrameShare(Sequence sequence, int index, String path)
	{
		glSurfaceView.queueEvent(new ShareFrameFxRunnable(this, index, sequence, path));
	}
	
	/**
	 * Static entry for a one-frame space check.
	 */
	static boolean hasStorageForFrame(SequenceViewFrames frames, Sequence sequence)
	{
		return frames.checkStorageSpace(sequence, 1);
	}
	
	/**
	 * Estimates the space needed from the first frame's size, the display size and the frame
	 * count, then compares it with free space on external storage. It returns true only when
	 * storage is mounted and the estimate fits; each failure shows its own dialog (11 or 10)
	 * before returning false.
	 */
	private boolean checkStorageSpace(Sequence sequence, int numFrames)
	{
		boolean isSpaceEnough = false;
		
		Bitmap firstFrameThumbnail = null;
		// If the first frame cannot be read, or comes back null, the estimate uses this 4096 by
		// 4096 size.
		int width = 4096;
		int height = 4096;
		
		try
		{
			firstFrameThumbnail = sequence.getFrameImage(0);
		}
		catch (OutOfMemoryError e)
		{
			logWarning(TAG, "OOM error when getting texture size to handle available sd card space");
		}
		
		if (firstFrameThumbnail != null)
		{
			width = firstFrameThumbnail.getWidth();
			height = firstFrameThumbnail.getHeight();
		}
		
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		
		requiredSpaceMb = CameraManager.estimateBufferMemory(width, height,
															 display.getWidth(),
															 display.getHeight(),
															 numFrames);	
		
		// Without mounted storage no estimate is compared, and the method returns false.
		if (!AndroidUtils.isExternalStorageMounted(false))
		{
			trackEvent("SDCard", "SDCardOpenError", "", 0);
			showDialog(11);
		}
		else
		{
			float requiredSpace = requiredSpaceMb;
			float availableSpace = AndroidUtils.getAvailableMegabytes(getSequenceDirectory().getPath());
			DebugLog.debug(TAG, "We have " + availableSpace + "MB available on SD card. We need " + requiredSpace + "MB to store a full sequence.");
			isSpaceEnough = requiredSpace <= availableSpace;
			
			if (!isSpaceEnough)
			{
				float freeSpace = AndroidUtils.getAvailableMegabytes(getSequenceDirectory().getPath());
				// The event label is "required <= free" and the value is free minus required, cut
				// to an int. Example: 120.5 MB required and 80.0 free give the label "120.5 <=
				// 80.0" and the value -40.
				trackEvent("SDCard", "SDCardSpaceError", new StringBuilder().append(requiredSpaceMb).append(" <= ").append(freeSpace).toString(),  (int) (freeSpace - requiredSpaceMb));
				// Rebuilt on each showing, so its message gives this estimate.
				removeDialog(10);
				showDialog(10);
			}
		}
		return isSpaceEnough;
	}
	
	/**
	 * Builds each dialog the first time its id is shown; ids without a case return null. Dialogs
	 * other than 10 are cached by the activity and reused on later showDialog calls.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog;
	    switch(id) 
	    {
	    case 0:
	    	{
				 dialog = new AlertDialog.Builder(this)
				 .setTitle(StringIds.singleFrameTitle)
				 .setMessage(StringIds.singleFrameMessage)
				 .setPositiveButton(StringIds.singleFrameOk, 
				     new FrameDialogNoOpListener(this)
				 )
				 .create();
	    	}
	        break;
	        
	    case 1:
	    {
	        // Cases 1 to 4 build the same kind of indeterminate, non-cancelable progress dialog
	        // and differ only in their message.
	        ProgressDialog progressDialog = new ProgressDialog(this);
	        dialog = progressDialog;
	        progressDialog.setMessage(getString(StringIds.loadingMessage));
	        // Show it as an infinite bar
	        progressDialog.setIndeterminate(true);
	        progressDialog.setCancelable(false);
	    }
	        break;
	        
	    case 2:
	    {
	        ProgressDialog progressDialog = new ProgressDialog(this);
	        dialog = progressDialog;
	        progressDialog.setMessage(getString(StringIds.preparingMessage));
	        // Show it as an infinite bar
	        progressDialog.setIndeterminate(true);
	        progressDialog.setCancelable(false);
	    }
		break;
		
	    case 3:
	    {
	        ProgressDialog progressDialog = new ProgressDialog(this);
	        dialog = progressDialog;
	        progressDialog.setMessage(getString(StringIds.processingMessage));
	        // Show it as an infinite bar
	        progressDialog.setIndeterminate(true);
	        progressDialog.setCancelable(false);	        
	    }
	        break;
	        
	    case 4:
	    {
	        ProgressDialog progressDialog = new ProgressDialog(this);
	        dialog = progressDialog;
	        progressDialog.setMessage(getString(StringIds.loadingMessage));
	        // Show it as an infinite bar
	        progressDialog.setIndeterminate(true);
	        progressDialog.setCancelable(false);
	    }
	    	break;
	    case 5:
	    	{
		    	 dialog = new AlertDialog.Builder(this)
		    	 .setTitle(StringIds.deleteTitle)
		    	 .setMessage(StringIds.deleteMessage)
		    	 .setNegativeButton(StringIds.deleteCancel, null)
		    	 .setPositiveButton(StringIds.deleteConfirm, 
		    	     new SequenceDeleteConfirmListener(this)
		    	 )
		    	 .create();
	    	}
	    	break;
	    case 7:
	    	{
		    	 dialog = new AlertDialog.Builder(this)
		    	 .setTitle(StringIds.emptySequenceTitle)
		    	 .setMessage(StringIds.emptySequenceMessage)
		    	 .setNegativeButton(StringIds.emptySequenceNegative, 
		    	    new SequenceDeleteAltListener(this)
		    	 )
		    	 .setPositiveButton(StringIds.emptySequencePositive, 
		    	     new EmptySequenceErrorListener(this)
		    	 )
		    	 .create();
	    	}
	    	break;
	    case 8: // Share dialog
	    	{
				TextView messageView = new TextView(this);
				SpannableString message = new SpannableString(getText(StringIds.shareMessage));
				// Email addresses inside the share message become links.
				Linkify.addLinks(message, Linkify.EMAIL_ADDRESSES);
				messageView.setText(message);
				// LinkMovementMethod is what makes those links respond to taps inside the
				// TextView.
				messageView.setMovementMethod(LinkMovementMethod.getInstance());								
				dialog = new AlertDialog.Builder(this)
		            .setTitle(StringIds.shareTitle)
		            .setIcon(android.R.drawable.ic_dialog_info)
		            .setView(messageView)
		            .setNegativeButton(StringIds.shareDontCare, 
			    	    new ShareDontCareListener(this)
			    	 )
		             .setPositiveButton(StringIds.shareCantWait,
		            	 new ShareCantWaitListener(this))
		            .create();
	    	}
			break;
	    case 9: // Save SEQUENCE progress dialog
	    {
	        // Stored in the field, so the save code can set its max and progress and onPause can
	        // dismiss it.
	        progressDialog = new ProgressDialog(this);
	        dialog = progressDialog;
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        progressDialog.setMessage(getString(StringIds.saveSequenceProgress));
	        progressDialog.setCancelable(false);
	        progressDialog.setProgressDrawable(getResources().getDrawable(DrawableIds.saveProgressDrawable));
	        // The negative button gives the user a way to stop the save, since the dialog is not
	        // cancelable.
	        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(StringIds.saveSequenceAbort),
	        		new AbortSequenceSaveListener(this));
	    }	    	
			break;
	    case 10: // no space left on device
	    	{
				 dialog = new AlertDialog.Builder(this)
				 .setTitle(StringIds.noSpaceTitle)
				 .setMessage(getString(StringIds.noSpaceMessage, requiredSpaceMb))
				 .setPositiveButton(StringIds.noSpaceOk, 
				     new NoSpaceDialogListener(this)
				 )
				 .create();
	    	}
			break;
	    case 11: // no SD card present
	    	{
				 dialog = new AlertDialog.Builder(this)
				 .setTitle(StringIds.noSdCardTitle)
				 .setMessage(StringIds.noSdCardMessage)
				 .setPositiveButton(StringIds.noSdCardOk, 
						 new ViewNoSdCardListener(this)
				 )
				 .create();
	    	}
			break;
	    case 12:
	    {
			 dialog = new AlertDialog.Builder(this)
			 .setTitle(StringIds.buyProTitle)
			 .setMessage(StringIds.buyProSaveSequenceMessage)
			 .setCancelable(true)			 
			 .setPositiveButton(StringIds.buyProButton, 
			     new BuySaveFxLiteListener(this)
			 )
			 .create();
	    }
	    	break;
	    case 13:
	    	{
				 dialog = new AlertDialog.Builder(this)
				 .setTitle(StringIds.buyProTitle)
				 .setMessage(StringIds.buyProSaveFrameMessage)
				 .setCancelable(true)				 
				 .setPositiveButton(StringIds.buyProButton, 
				     new BuySaveFrameLiteListener(this)
				 )
				 .create();
	    	}
			break;
	    case 14:
	    	{
				 dialog = new AlertDialog.Builder(this)
				 .setTitle(StringIds.buyProTitle)
				 .setMessage(StringIds.buyProShareFrameMessage)
				 .setCancelable(true)				 
				 .setPositiveButton(StringIds.buyProButton, 
				     new BuyShareFrameLiteListener(this)
				 )
				 .create();
	    	}
			break;
	    case 15:
	    	{
				 dialog = new AlertDialog.Builder(this)
				 .setTitle(StringIds.saveFrameErrorTitle)
				 .setMessage(StringIds.saveFrameErrorMessage)
				 .setCancelable(true)				 
				 .setPositiveButton(StringIds.saveFrameErrorOk, 
				     new SaveFrameErrorListener(this)
				 )
				 .create();
	    	}
			break;
	    default:
	        // Any other id, including 6, builds no dialog.
	        dialog = null;
	    }	    
	 
	    return dialog;
	}
	
	static void schedulePopupRelease(SequenceViewFrames frames, QuickBar popup)
	{
		// Static wrapper that lets collaborators queue a popup dismissal.
		frames.releasePopup(popup);
	}
	
	private void releasePopup(QuickBar oldPopup)
	{
		if (oldPopup != null)
		{		
			// The dismissal runs 1 ms later on uiHandler through QuickBarDismissRunnable, not
			// during the current call.
			uiHandler.postDelayed(new QuickBarDismissRunnable(this, oldPopup), 1);
		}
	}
	
	/**
	 * Builds the frames folder under the external storage root and creates any missing directories
	 * on each call. The mkdirs result is not checked, so the path is returned even if creation
	 * failed.
	 */
	public static File getSequenceDirectory()
	{
		String sdpath = Environment.getExternalStorageDirectory().toString() + "/";
		String path = sdpath + "data/PhotoSequencePro" + "/" + "SequenceFrames";
		File file = new File(path);
		file.mkdirs();		
		return file;
	}
}
