/*
 * Arranges frames of a stored photo sequence into a grid chosen from a fixed set of row layouts,
 * lets the user swap the frame shown in any cell, and saves or shares the composed grid as a JPEG.
 * onCreate wires two image views in a flipper plus the buttons, and each onResume starts a
 * SequenceLoadTask for the session; loadSequence, which takes the activity as an argument, fetches
 * the sequence and either restores the saved frame indices or spreads frames evenly through
 * applyLayout. Both the screen render and the file save compose the grid in buildLayoutBitmap,
 * whose low-resolution mode also rebuilds the normalized hit rectangles that hitTest maps touches
 * onto. A slot tap opens the pick activity, whose result is held as a pending pick until
 * loadSequence next restores the saved indices. layoutImageIndices, hitRects, layoutIndex and
 * flipState are the state shared by rendering, touch handling, layout switching and saving.
 */
package com.seltania.photosequence;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import app.integrity.IntegrityGuard;
import com.seltania.camera.CameraUtils;
import com.seltania.utils.DebugLog;

/**
 * Activity that acts as both the touch and click listener of the two flipper image views, so a
 * touch can record the hit slot before the click that follows it uses that slot.
 */
public class SequenceEdit extends PhotoSequenceTrackedActivity implements View.OnClickListener, View.OnTouchListener {
    
    private static final String TAG = "SequenceEdit";
    
    // Layout slot definitions
    // Each list holds the number of slots
    // for each row of the image
    private static final List LAYOUT_SLOTS = Arrays.asList(
            Arrays.asList( 2, 2 ),
            Arrays.asList( 1, 1, 1 ),
            Arrays.asList( 4 ),
            Arrays.asList( 2, 1, 2 ),
            Arrays.asList( 3, 1, 3 ),
            Arrays.asList( 3, 3, 3 )
    );
    
    /**
     * Names line up with LAYOUT_SLOTS by position, so one layoutIndex selects both. A name is what
     * onPause stores, and loadSequence maps it back with indexOf. Read as row counts, (1,1,1) is a
     * single column of three cells and (4) a single row of four.
     */
    static final List LAYOUT_NAMES = Arrays.asList( 
            "2x2", "1x3", "4x1", "2x1x2", "3x1x3", "3x3" );
    
    // Sequence info
    String sessionName = null;
    /**
     * Set by loadSequence and released in onPause, so it is null between a pause and the next
     * load.
     */
    SequenceManager sequenceStore = null;
    /**
     * Null until loadSequence finds the session; onPause skips saving the layout while it is null.
     */
    Sequence sequence = null;
    
    // Layout indices
    ArrayList layoutImageIndices = null;
    
    /**
     * Position in LAYOUT_SLOTS and LAYOUT_NAMES. It starts at 3, the 2x1x2 layout, and nextLayout
     * and prevLayout keep it within 0 to size-1. Alongside it, layoutImageIndices holds one frame
     * index per slot in row order, matching the order of hitRects.
     */
    int layoutIndex = 3;
	
	// Image currently selected
    int selectedSlot = -1;
    
    // Hit rectangles for each of the frames in the layout
    ArrayList hitRects = null;
    
    // Sequence pick related
    boolean hasPendingPick = false;
    /**
     * Slot and frame index from the last accepted pick result. They are only meaningful while
     * hasPendingPick is true and are reset to -1 once applied.
     */
    int pickLayoutIndex = -1;
    int pickImageIndex = -1;
    
    // Dialog stuff
    ProgressDialog progressDialog = null;
    
    // Gesture related
    private GestureDetector gestureDetector = null;
    
    // Animations
    private Animation nextInAnim = null;
    /**
     * In and out animations are set on the flipper just before each flip, so forward and backward
     * layout changes slide in opposite directions.
     */
    private Animation nextOutAnim = null;
    private Animation prevInAnim = null;
    private Animation prevOutAnim = null;
    
    // View flipper and image views
    private ViewFlipper flipper = null;
    
    // Index of the currently active image
    // in the flipper
    int flipState = 0;
	
    /**
     * Set by saveLayoutImage when the full-resolution build runs out of memory, which triggers a
     * retry from micro thumbnails.
     */
    boolean outOfMemory = false;
    /**
     * Set when that low-resolution retry also runs out of memory, in which case no file is
     * written. Both flags are reset at the start of each save and by the static clearers below.
     */
    boolean lowResFallback = false;
    
    // Loading task
    private SequenceLoadTask loadTask = null;
    
    /**
     * The previous and next buttons are hidden at the ends of the layout list by updateNavButtons.
     */
    private ImageView backButton = null;
    private ImageView saveButton = null;
    private ImageView shareButton = null;
    private ImageView prevButton = null;
    private ImageView nextButton = null;
    
    // Last layout name restored from preferences
    String lastLayoutName = null;
    
    
    /**
     * The class tag is used as the name passed to the tracking base class.
     */
    @Override
    protected final String getTrackingName() { return TAG; }
    
    /**
     * Static helpers that take the activity explicitly, so code holding only a reference to it can
     * reset the save error flags.
     */
    static void clearOutOfMemory( SequenceEdit edit )
    {
        edit.outOfMemory = false;
    }
    
    static void clearLowResFallback( SequenceEdit edit )
    {
        edit.lowResFallback = false;
    }
    
    /**
     * Only wires views and listeners; the sequence itself is loaded on resume, so nothing here
     * depends on frame data.
     */
    public void onCreate( Bundle icicle )
    {
        int i;
        
        super.onCreate(icicle);
        
        Intent viewIntent = getIntent();
        // The session name is the only input from the caller and keys both the sequence lookup and
        // the saved layout preferences.
        sessionName = viewIntent.getStringExtra( "session_name" );
        
        // An empty name cannot match a stored session, so the screen closes immediately.
        if( sessionName.equals("") ) {
            logError( TAG, "Invalid session name for sequence" );
            finish();
            return;
        }
        
        // Initialize stuff
        hasPendingPick = false;
        pickLayoutIndex = -1;
		pickImageIndex = -1;
		
        //
        // Setup main view
        //
        
        // Inflate the sequence edit view
        setContentView(LayoutIds.sequence_edit);
        
        // Setup listeners for image views
        slotViews = new ArrayList();
    	
    	// Exactly two views exist. The flipper alternates between them, and flipState, 0 or 1,
    	// indexes slotViews for the one currently shown.
    	ImageView im = (ImageView)findViewById( ViewIds.layout_image_1 );
    	slotViews.add( im );
    	im = (ImageView)findViewById( ViewIds.layout_image_2 );
    	slotViews.add( im );
        
    	// Do proper initialization
        flipState = 0;
        // Both views share this activity as their listener, which is what lets onTouch set
        // selectedSlot before onClick reads it.
        for( i = 0; i < slotViews.size(); i++ ) {
            ImageView imageView = (ImageView)slotViews.get(i);
            imageView.setOnTouchListener( this );
            imageView.setOnClickListener( this );
        }
        
        //
        // Setup image flipping
        //
        flipper = (ViewFlipper)findViewById( ViewIds.layout_flipper );
        // Animations are loaded once here and reused for every flip.
        nextInAnim = AnimationUtils.loadAnimation( this, AnimIds.next_in );
        nextOutAnim = AnimationUtils.loadAnimation( this, AnimIds.next_out );
        prevInAnim = AnimationUtils.loadAnimation( this, AnimIds.prev_in );
        prevOutAnim = AnimationUtils.loadAnimation( this, AnimIds.prev_out );
        
        // Touches are fed to this detector first in onTouch and onTouchEvent; fling handling is
        // delegated to SequenceEditFlingListener.
        gestureDetector = new GestureDetector( new SequenceEditFlingListener( this ) );
        
        // Setup click listeners
        backButton = (ImageView)findViewById( ViewIds.button_back );
        // Each button gets a small listener object bound to this activity.
        backButton.setOnClickListener( new SequenceEditBackListener( this ) );
        
        saveButton = (ImageView)findViewById(ViewIds.button_save);
        saveButton.setOnClickListener( new SequenceEditSaveListener( this ) );
        
        shareButton = (ImageView)findViewById(ViewIds.button_share);
        shareButton.setOnClickListener( new SequenceEditShareListener( this ) );
        
        prevButton = (ImageView)findViewById(ViewIds.button_prev_layout);
        prevButton.setOnClickListener( new SequenceEditPrevLayoutListener( this ) );
        
        nextButton = (ImageView)findViewById( ViewIds.button_next_layout);
        nextButton.setOnClickListener( new SequenceEditNextLayoutListener( this ) );
    }
    
    /**
     * A new load runs on every resume. Because Android delivers onActivityResult before onResume,
     * a pick recorded there is already pending when this reload runs.
     */
    public void onResume()
    {
        super.onResume();
        
        // Create load task
        loadTask = (SequenceLoadTask)new SequenceLoadTask( this ).execute( new String[] { sessionName } );
    }
    
    /**
     * Resolves the session and fills layoutImageIndices, first trying the configuration saved by
     * onPause and otherwise computing an even spread. It renders into the currently shown flipper
     * view in either case. A missing session closes the activity.
     */
    static void loadSequence( SequenceEdit edit )
    {
        int i = 0;
        
        // The store is shared, and onPause recycles it, so it is fetched again on each load.
        edit.sequenceStore = SequenceManager.getInstance();
        edit.sequence = edit.sequenceStore.getSession( edit.sessionName );
        if( edit.sequence == null ) {
            edit.logError( TAG, "Invalid sequence: " + edit.sessionName );
            edit.finish();
            return;
        }
        
        // Fresh lists on each load, so indices and hit rectangles from a previous pass are
        // dropped.
        edit.layoutImageIndices = new ArrayList();
        edit.hitRects = new ArrayList();
        
        // Recover last layout from preferences
        SharedPreferences savedValues = PreferenceManager.getDefaultSharedPreferences( edit );
        // All three preference keys are written together in onPause; this one decides whether a
        // restore is attempted at all.
        edit.lastLayoutName = savedValues.getString( "LastSelectedLayout", null );
        boolean restored = false;
        if( edit.lastLayoutName != null ) {
            // An unknown saved name falls back to index 3, the same default the field starts with.
            edit.layoutIndex = LAYOUT_NAMES.indexOf( edit.lastLayoutName );
            if( edit.layoutIndex == -1 ) {
                edit.layoutIndex = 3;
            }
            try {
                // The saved configuration only applies to the same sequence
                String lastSequence = savedValues.getString( "LastSelectedLayoutSequenceName", null );
                // A configuration saved for a different sequence would point at the wrong frames,
                // so a mismatch throws into the catch below and takes the even-spread path.
                if( lastSequence == null || !lastSequence.equals( edit.sessionName ) ) {
                    Exception invalid = new Exception();
                    IntegrityGuard.recordThrowable( invalid );
                    throw invalid;
                }
                
                // Parse the list of frame indices, saved as "[a, b, c]"
                String lastConfig = savedValues.getString( "LastSelectedLayoutConfiguration", null );
                // Undoes ArrayList.toString from onPause: "[0, 4, 8, 12, 16]" loses its brackets,
                // splits into five items, and decodes to five frame indices. A missing value
                // throws NullPointerException, and "[]" leaves one empty item that Integer.decode
                // rejects; both end in the catch.
                String[] items = lastConfig.substring( 1, lastConfig.length() - 1 ).split( ", " );
                int count = items.length;
                for( ; i < count; i++ ) {
                    Integer frameIdx = Integer.decode( items[i] );
                    if( frameIdx == null ) {
                        Exception invalid = new Exception();
                        IntegrityGuard.recordThrowable( invalid );
                        throw invalid;
                    }
                    edit.layoutImageIndices.add( frameIdx.intValue() );
                }
                
                // Apply a pending pick from the pick activity
                if( edit.hasPendingPick ) {
                    // Replaces one restored slot with the picked frame. An out-of-range slot index
                    // throws IndexOutOfBoundsException and also falls back to the even spread.
                    edit.layoutImageIndices.set( edit.pickLayoutIndex, edit.pickImageIndex );
                    edit.hasPendingPick = false;
                    edit.pickLayoutIndex = -1;
                    edit.pickImageIndex = -1;
                }
                
                // Draws into the view currently shown, so no flip animation is involved.
                edit.renderLayout( edit.flipState );
                restored = true;
            }
            catch( Exception e ) {
                // A partial parse may have added some indices, so the list is emptied before
                // applyLayout refills it.
                DebugLog.debug( TAG, "Error converting layout configuration from prefs" + e.toString() );
                edit.layoutImageIndices.clear();
            }
        }
        
        if( !restored ) {
            // Even spread for the current layoutIndex, whether or not a saved name was found.
            edit.applyLayout( edit.layoutIndex, edit.flipState );
        }
        
        // No slot stays selected across a reload, since the hit rectangles have just been rebuilt.
        edit.selectedSlot = -1;
        edit.updateNavButtons();
    }
    
    /**
     * Saves the layout so the next loadSequence can restore it, stops any running load, and
     * releases the store's bitmaps.
     */
    public void onPause()
    {
        super.onPause();
        
        // Save current layout values
        String layoutName = layoutName( layoutIndex );
        
        // If we have a valid layout
        if( layoutName != null ) {
            SharedPreferences savedValues = PreferenceManager.getDefaultSharedPreferences( this );
            
            // Check that the sequence and thumbnails are loaded
            if( sequence != null && layoutImageIndices != null ) {
                // Each value is written through its own editor and commit. The sequence name is
                // stored so loadSequence only reuses the configuration for the same session.
                savedValues.edit().putString( "LastSelectedLayoutSequenceName", sequence.getName() ).commit();
                savedValues.edit().putString( "LastSelectedLayout", layoutName ).commit();
                // ArrayList.toString yields the "[a, b, c]" form that loadSequence parses back.
                savedValues.edit().putString( "LastSelectedLayoutConfiguration", layoutImageIndices.toString() ).commit();
            }
        }
        
        if( loadTask != null ) {
            // Cancelling lets a load still running in the background stop while the activity is
            // paused.
            loadTask.cancel( true );
        }
        
        if( sequenceStore != null ) {
            // Nulling the store after recycling also makes a later onPause skip this step.
            sequenceStore.recycleAll();
            sequenceStore = null;
        }
    }
    
    /**
     * Detaches listeners from the two image views and empties the lists and the flipper.
     */
    public void onDestroy()
    {
        super.onDestroy();
        
        if( layoutImageIndices != null ) { layoutImageIndices.clear(); layoutImageIndices = null; }
        if( hitRects != null ) { hitRects.clear(); hitRects = null; }
        
        if( slotViews != null ) {
        	Iterator it = slotViews.iterator();
        	while( it.hasNext() ) {
        		ImageView iv = (ImageView)it.next();
        		iv.setOnClickListener( null );
        		iv.setOnTouchListener( null );
        	}
        	slotViews.clear();
        	slotViews = null;
        }
        
        if( flipper != null ) {
	        flipper.removeAllViews();
	        flipper = null;
        }
        
        gestureDetector = null;
    }
    
    /**
     * Request code 1 is the one onClick uses to start the pick activity.
     */
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        if( requestCode == 1 ) {
            if( resultCode == RESULT_OK ) {
                // Missing extras default to -1, which the check below treats as invalid.
                int pick_idx = data.getIntExtra( "pick_idx", -1 );
                int layout_idx = data.getIntExtra( "layout_idx", -1 );
                
                DebugLog.debug( TAG, "Picked image: " + pick_idx + ". Set to layout index: " + layout_idx );
                
                if( layout_idx < 0 || pick_idx < 0 ) {
                    logError( TAG, "Invalid layout or pick index" );
                    return;
                }
                
                // Store the pick; it is applied when the sequence is loaded again
                pickLayoutIndex = layout_idx;
                pickImageIndex = pick_idx;
                hasPendingPick = true;
            }
        }
    }
    
    //
    // Layout Control functions
    // 
    
    private void applyLayout( int index, int flipIndex )
    {
        // Spreads sequence frames evenly over every slot of layout index, in row order, then
        // renders into the flipper view flipIndex. Both lists are cleared first, so the result
        // never mixes with an earlier layout.
        int i, j;
      
        // Clear any previous slot image
        layoutImageIndices.clear();
        
        // Clear hit rectangles
        hitRects.clear();
        
        // Get current layout slots
        List layout = (List)LAYOUT_SLOTS.get( index );
        
        // First get the total number of slots in the image
        int nslots = 0;
        // Total slots is the sum of the row counts: 2x1x2 gives 5 and 3x3 gives 9.
        for( i = 0; i < layout.size(); i++ ) {
            nslots += (Integer)(layout.get(i));
        }
        
        // Get the current sequence size
        int totalFrames = sequence.size();
        
        // Now we can find out, for every slot, which image in the slot we can load
        float deltaFrames = (float)totalFrames / (float)nslots;
        // The slot counter runs across all rows, so the spacing is even over the whole grid.
        int slot = 0;
        
        DebugLog.debug( TAG, "Setting layout: " + layout );
        
        for( i = 0; i < layout.size(); i++ ) {
            int slots = (Integer)(layout.get(i));
            for( j = 0; j < slots; j++ ) {
              // Each slot takes the floor of slot times the spacing. With 20 frames over 5 slots
              // the spacing is 4.0 and the frames are 0, 4, 8, 12, 16. With 3 frames the spacing
              // is 0.6, giving 0, 0, 1, 1, 2, so repeats occur when slots outnumber frames.
              int frameIdx = (int)(slot * deltaFrames);
              
              if( frameIdx < 0 ) {
                  frameIdx = 0;
              }
              else if( frameIdx >= totalFrames ) {
                  // Guards against float rounding at the top end. For an empty sequence the
                  // spacing is 0, frameIdx 0 meets the upper test, and every slot gets -1.
                  frameIdx = totalFrames - 1;
              }
              
              // Set the index of the image in the slot
              layoutImageIndices.add( frameIdx );
              
              // Advance to the next slot
              slot++;
            }
        }
        
        // Render the current layout
        renderLayout( flipIndex );
    }
    
    /**
     * Shows the grid on screen. It composes a low-resolution bitmap, which also rebuilds hitRects,
     * fits it to the display, and places it in the flipper view flipIndex.
     */
    private void renderLayout( int flipIndex )
    {
      //
      // Find out the size of the current device
      //
      
      final WindowManager w = (WindowManager)getSystemService( WINDOW_SERVICE );
      // The full display size is used as the fit bound, not the size of the image view.
      final Display d = w.getDefaultDisplay();
      int displayWidth = d.getWidth();
      int displayHeight = d.getHeight();
      
      //
      // Get layout bitmap as a compound and set it to current ImageView
      //
      
      Bitmap img = buildLayoutBitmap(true);
      // A null result means the first slot's thumbnail could not be read, and the screen closes.
      if( img == null ) {
          finish();
          return;
      }
      
      // Fits by height first and switches to fitting by width only if the width would overflow. On
      // a 480x800 display, a 100x150 grid scales by 5.33 to a width of 533, which is over 480, so
      // it scales by 4.8 instead and becomes 480x720.
      float scale = (float)displayHeight / img.getHeight();
      if( (img.getWidth() * scale) > displayWidth )  {
          scale = (float)displayWidth / (float)img.getWidth();
      }
      
      int newWidth = (int)((float)img.getWidth() * scale );
      int newHeight = (int)((float)img.getHeight() * scale );
      // Filtered scaling keeps upscaled thumbnails smooth; the unscaled source is recycled once
      // the view holds the copy.
      Bitmap scaledImg = Bitmap.createScaledBitmap( img, newWidth, newHeight, true );
      
      // Set image to the next image view in the flipper
      ImageView imageView = (ImageView)slotViews.get( flipIndex );
      // The drawing cache is turned off before the new bitmap is set.
      imageView.setDrawingCacheEnabled( false );
      imageView.setImageBitmap( scaledImg );
      
      // Release bitmap reference
      img.recycle();
    }
    
    //
    // Image selection functions. MUST operate on the hit rectangles of the current visible
    // image
    //
    
    private int hitTest( float relX, float relY )
    {
      // Returns the index of the hit rectangle containing the normalized point, or -1 when none
      // does. Rectangles are built in slot order, so the index doubles as a position in
      // layoutImageIndices. When rectangles overlap, the first match is kept and later ones are
      // logged.
      int i;
      int ret = -1;
      
      i = 0;
      Iterator it = hitRects.iterator();
      while( it.hasNext() ) {
          RectF hit = (RectF)it.next();
          // Coordinates are fractions of the grid in 0..1, matching how buildLayoutBitmap stores
          // the rectangles.
          if( hit.contains( relX, relY ) ) {
              // Not expected to have multiple matching hit areas
              if( ret == -1 ) {
                  ret = i;
              }
              else {
                  logError( TAG, "Detected hit with multiple images. This should not happen" );
              }
          }
          i++;
      }
      
      return ret;
    }
    
    /**
     * Touches outside the image views go straight to the gesture detector.
     */
    public boolean onTouchEvent( MotionEvent event )
    {
        DebugLog.debug( TAG, "In onTouchEvent" );
        return gestureDetector.onTouchEvent( event );
    }
    
    /**
     * The detector gets the first chance, so a fling is consumed and never selects a slot.
     * Otherwise, a finger lift records which slot was under it.
     */
    public boolean onTouch( View v, MotionEvent event )
    {
      boolean ret = false;
      
      DebugLog.debug( TAG, "In onTouch" );
      if( gestureDetector.onTouchEvent( event ) ) {
          ret = true;
      }
      else {
          switch( event.getAction() ) {
          case MotionEvent.ACTION_UP:
              
              float posx = event.getX();
              float posy = event.getY();
              
              final Rect r = new Rect();
              v.getHitRect( r );
              
              DebugLog.debug( TAG, "Event on imageview detected at " + posx + "," + posy + ", hit rect: "+ r );
              
              // Determine which slot got hit in the hit rectangles
              selectedSlot = hitTest( posx / r.width(), posy / r.height() );
              DebugLog.debug( TAG, "Found hit with image idx: " + selectedSlot );
              
              break;
          }
      }
      
      // Returning false for a plain lift lets the view's default handling go on to fire onClick,
      // which then uses the slot just stored.
      return ret;
    }
    
    /**
     * Opens the pick activity for the selected slot. It passes the current frame and the frames of
     * the neighbouring slots as bounds, so the choice stays between them.
     */
    public void onClick( View v )
    {
      DebugLog.debug( TAG, "In onClick" );
      
      // If no valid image is selected, return 
      if( selectedSlot < 0 ) {
          DebugLog.debug( TAG, "Skipping click because current image is not valid" );
          return;
      }
      
      // Clicks are ignored while the shown layout's in-animation is playing, since the slot indices
      // may already belong to the incoming layout.
      if( flipper.getCurrentView().getAnimation() != null && !flipper.getCurrentView().getAnimation().hasEnded() ) {
          DebugLog.debug( TAG, "Skipping click because animation is playing" );
          return;
      }
      
      Intent pickIntent = new Intent( v.getContext(), SequencePick.class );
      
      // Bounds come from the neighbouring slots. With indices 0, 4, 8, 12, 16 and slot 2 selected,
      // the current frame is 8, the minimum 4 and the maximum 12. The first slot's minimum is 0
      // and the last slot's maximum is the final frame.
      int imageIndex = (Integer)layoutImageIndices.get( selectedSlot );
      int imageIndexMin = (selectedSlot > 0) ? (Integer)layoutImageIndices.get( selectedSlot - 1 ) : 0;
      int imageIndexMax = (sequence.size() - 1);
      if( selectedSlot < (layoutImageIndices.size() - 1) ) {
          imageIndexMax = (Integer)layoutImageIndices.get( selectedSlot + 1 );
      }
      
      pickIntent.putExtra( "session_name", sessionName );
      pickIntent.putExtra( "sequence_idx", imageIndex );
      pickIntent.putExtra( "sequence_idx_min", imageIndexMin );
      pickIntent.putExtra( "sequence_idx_max", imageIndexMax );
      pickIntent.putExtra( "sequence_layout_idx", selectedSlot );
      // Request code 1 is matched in onActivityResult.
      startActivityForResult( pickIntent, 1 );
      
      overridePendingTransition( AnimIds.pick_enter, AnimIds.pick_exit );
    }
    
    //
    // Click listeners
    //
    
    public void onBackClick()
    {
        // Leaving goes through finish, so onPause still saves the layout.
        DebugLog.debug( TAG, "onBackClick" );
        finish();
    }
    
    public final void onNextLayout()
    {
        DebugLog.debug( TAG, "onNextLayout" );
        nextLayout();
    }
    
    public final void onPrevLayout()
    {
        DebugLog.debug( TAG, "onPrevLayout" );
        prevLayout();
    }
    
    /**
     * Saving to a file is gated on isLiteVersion; lite users see the buy-pro dialog instead.
     */
    public final void onSaveLayoutClick()
    {
        DebugLog.debug( TAG, "onSaveLayoutClick" );
        
        // If the user is entitled to the Pro version, save the layout
        // Otherwise notify
        if( isLiteVersion() ) {
            showDialog( SequenceEdit.DIALOG_BUY_PRO_LAYOUTSAVE_VERSION );
        }
        else {
            // Run the save task, not in preview mode
            new LayoutSaveTask( this ).execute( new Boolean[] { false, null, null } );
        }
    }
    
    public final void onShareLayoutClick()
    {
        DebugLog.debug( TAG, "onShareLayoutClick" );
        
        // If we find the app to be unlicensed, show up the pro version dialog
        if( isLiteVersion() ) {
            // Sharing uses the same save task with the preview flag set to true.
            showDialog( SequenceEdit.DIALOG_BUY_PRO_LAYOUTVIEW_VERSION );
        }
        else {
            // Run the save task in preview mode
            new LayoutSaveTask( this ).execute( new Boolean[] { true, null, null } );
        }
    }
    
    //
    //
    //
    
    public final void nextLayout()
    {
    	// Renders the next layout into the hidden flipper view, then slides it in and swaps
    	// flipState. Rendering before showNext makes the incoming view already hold the new grid
    	// when it appears. Nothing happens at the last layout.
    	if( layoutIndex < (LAYOUT_SLOTS.size() - 1 ) ) {
        DebugLog.debug( TAG, "In nextLayout()" );
        
        layoutIndex++;
        if( layoutIndex >= LAYOUT_SLOTS.size() ) {
            layoutIndex = LAYOUT_SLOTS.size() - 1;
        }
        // With two views, 1 - flipState is always the one not shown.
        int hiddenView = 1 - flipState;
        applyLayout( layoutIndex, hiddenView );
    
        flipper.setInAnimation( nextInAnim );
        flipper.setOutAnimation( nextOutAnim );
        // flipState is toggled to track the view now on screen, which the next render and flip
        // rely on.
        flipper.showNext();
        flipState = 1 - flipState;
    	
    	// Update button visibility
    	updateNavButtons();
    	}
    }
    
    public final void prevLayout()
    {
    	// Mirror of nextLayout, stepping back with the reverse animations and doing nothing at
    	// index 0.
    	if( layoutIndex > 0 ) {
        DebugLog.debug( TAG, "In prevLayout()" );
        
        layoutIndex--;
        if( layoutIndex < 0 ) {
            layoutIndex = 0;
        }
        int hiddenView = 1 - flipState;
        applyLayout( layoutIndex, hiddenView );
        
        flipper.setInAnimation( prevInAnim );
        flipper.setOutAnimation( prevOutAnim );
        flipper.showPrevious();
        flipState = 1 - flipState;
    	
    	// Update button visibility
    	updateNavButtons();
    	}
    }
    
    /**
     * Hides the next button at the last layout and the previous button at the first. Null checks
     * cover calls made before onCreate has found the buttons.
     */
    final void updateNavButtons() {
	    // Hide next and prev buttons when applicable
	    if( nextButton != null ) {
	    	if( layoutIndex >= (LAYOUT_SLOTS.size() - 1 ) ) {
	    		nextButton.setVisibility( View.INVISIBLE );
	    	}
	    	else {
	    		nextButton.setVisibility( View.VISIBLE );
	    	}
	    }
	    
	    if( prevButton != null ) {
	    	if( layoutIndex <= 0 ) {
	    		prevButton.setVisibility( View.INVISIBLE );
	    	}
	    	else {
	    		prevButton.setVisibility( View.VISIBLE );
	    	}
	    }
    }
    
    /**
     * Composes the current grid at full frame resolution and writes it as a JPEG to external
     * storage, returning the path or null. On OutOfMemoryError it collects garbage and retries
     * from micro thumbnails; the retry also rebuilds hitRects.
     */
    public final String saveLayoutImage()
    {
        String filename = null;
        Bitmap resImg = null;
        FileOutputStream fOut;
        
        outOfMemory = false;
        lowResFallback = false;
        
        //
        // Get layout bitmap as a compound
        //
        try {
            // A full-resolution build loads each frame image in turn, which is where memory can
            // run out.
            resImg = buildLayoutBitmap(false);
        }
        catch( OutOfMemoryError e ) {
            DebugLog.debug( TAG, "OOM Exception trapped: " + e.toString() );
            outOfMemory = true;
        }
      
        // If we had an OOM exception, try to recover by force garbage collection
        // and retry in low resolution
        if( outOfMemory ) {
            System.gc();
            try {
                resImg = buildLayoutBitmap(true);
            }
            catch( OutOfMemoryError e ) {
                logError( TAG, "OOM Exception (lowres) trapped: " + e.toString() );
                lowResFallback = true;
                // Both attempts failed; lowResFallback tells the caller that no file was written.
                return filename;
            }
        }
        // No bitmap when the first slot's frame cannot be read
        if( resImg == null ) {
            // A null bitmap means the first slot's image could not be read.
            return filename;
        }
        
        //
        // File name is composed of current layout name and
        // current sequence name
        //
        
        String layoutName = layoutName( layoutIndex );
        // An invalid index gives an empty layout part in the file name rather than a null.
        if( layoutName == null ) layoutName = "";
        
        // Compose file name and open the file
        String sdFilename = Environment.getExternalStorageDirectory().toString();
        // Files go to data/PhotoSequencePro/SequenceLayout under the external storage root; mkdirs
        // creates missing folders.
        String pictureDir = sdFilename + "/" + "data/PhotoSequencePro" + "/" + "SequenceLayout";
        File resDir = new File(pictureDir); 
        resDir.mkdirs();
        // One file per sequence and layout, so saving the same pair again overwrites it; a
        // sequence named beach in 2x1x2 gives beach_2x1x2.jpg.
        sdFilename = resDir.toString() + "/" + sequence.getName() + "_" + layoutName + ".jpg";
        try {
            // Compress bitmap to JPEG file
            fOut = new FileOutputStream( sdFilename );
            // Quality 85 on a 0..100 scale.
            resImg.compress( Bitmap.CompressFormat.JPEG, 85, fOut );
            fOut.close();
            filename = sdFilename;
        }
        catch (IOException e) {
            IntegrityGuard.dumpThrowableToLog(e);
            logError( TAG, "Error saving layout file" );
        }
        
        // Release the bitmap
        resImg.recycle();
        System.gc();
        
        // EXIF tags are written to the path after the bitmap has been released.
        CameraUtils.writeExifTags( sdFilename, "PhotoSequence Pro" );
        
        return filename;
    }
    
    /**
     * Offers the saved JPEG to any app accepting ACTION_SEND with an image/jpeg stream, through a
     * chooser. A toast is shown when no app can take it.
     */
    public final void shareImage( String filename )
    {
        Intent shareIntent = new Intent();
        File file = new File( filename );
        Uri uri = Uri.fromFile( file );
        
        shareIntent.setAction( Intent.ACTION_SEND );
        shareIntent.setType( "image/jpeg" );
        shareIntent.putExtra( Intent.EXTRA_STREAM, uri );
        
        try {
          startActivity( Intent.createChooser( shareIntent, getText( StringIds.share_chooser_title ) ) );
        } catch( ActivityNotFoundException e ) {
          Toast.makeText( this, StringIds.share_no_activity, Toast.LENGTH_SHORT ).show();
        }
    }
    
    /**
     * Returns null, after logging, for any index outside LAYOUT_NAMES; callers then skip saving
     * preferences or use an empty file name part.
     */
    final String layoutName( int idx )
    {
        // Convert the layout index into layout name
        String name = null;
        
        if( idx >= 0 && idx < LAYOUT_NAMES.size() ) {
            name = (String)LAYOUT_NAMES.get( idx );
        }
        else {
            logError( TAG, "Invalid layout name for index " + idx );
        }
        
        return name;
    }
    
    //
    // Dialog control
    //
    
    static final int DIALOG_BUSY_DIALOG_VERSION = 0;
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog.
     */
    static final int DIALOG_ERROR_DIALOG_VERSION = 1;
    static final int DIALOG_CANCEL_DIALOG_VERSION = 2;
    static final int DIALOG_BUSY_SAVE_DIALOG_VERSION = 3;
    static final int DIALOG_BUY_PRO_LAYOUTSAVE_VERSION = 4;
    static final int DIALOG_BUY_PRO_LAYOUTVIEW_VERSION = 5;
    
    /**
     * Builds the dialog for a given id; any other id yields null.
     */
    protected Dialog onCreateDialog( int id )
    {
        Dialog dialog = null;
        
        switch( id ) {
          case DIALOG_ERROR_DIALOG_VERSION:
              dialog = new AlertDialog.Builder( this )
                  .setIcon( android.R.drawable.ic_dialog_alert )
                  .setTitle( StringIds.error_title )
                  .setMessage( StringIds.error_message )
                  .setPositiveButton( StringIds.ok, new SequenceEditIgnoreListener( this ) )
                  .create();
              break;
            
          case DIALOG_CANCEL_DIALOG_VERSION:
            dialog = new AlertDialog.Builder( this )
                .setIcon( android.R.drawable.ic_dialog_alert )
                .setTitle( StringIds.cancel_title )
                .setMessage( StringIds.cancel_message )
                .setPositiveButton( StringIds.ok, new SequenceEditCancelListener( this ) )
                .create();
            break;
          
          case DIALOG_BUSY_DIALOG_VERSION:
            // The busy dialog is also kept in progressDialog so code outside this method can reach
            // it.
            progressDialog = new ProgressDialog( this );
            progressDialog.setMessage( getString( StringIds.busy_message ) );
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            dialog = progressDialog;
            break;
            
          case DIALOG_BUSY_SAVE_DIALOG_VERSION:
              ProgressDialog saveDialog = new ProgressDialog( this );
              dialog = saveDialog;
              saveDialog.setMessage( getString( StringIds.saving_message ) );
              saveDialog.setIndeterminate(true);
              saveDialog.setCancelable(false);
              break;
          
          case DIALOG_BUY_PRO_LAYOUTSAVE_VERSION:
              dialog = new AlertDialog.Builder( this ).setTitle( StringIds.buy_pro_title )
              .setMessage( StringIds.buy_pro_layout_save_message ).setCancelable( true )
              .setPositiveButton( StringIds.buy_pro_button , new PhotoLayoutBuyListener( this ))
              .create();
              break;
            
          case DIALOG_BUY_PRO_LAYOUTVIEW_VERSION:
              dialog = new AlertDialog.Builder( this ).setTitle( StringIds.buy_pro_title )
              .setMessage( StringIds.buy_pro_layout_share_message ).setCancelable( true )
              .setPositiveButton( StringIds.buy_pro_button , new PhotoViewBuyListener( this ) )
              .create();
              break;
        }
        
        return dialog;
    }
    
    //
    // Private implementation
    //
    
    // Image views in the flipper
    private ArrayList slotViews = null;
    
    
    /**
     * Composes the grid into one RGB_565 bitmap. Every cell is sized from the first slot's frame,
     * and each row is stretched by the largest row count divided by its own, so every row spans
     * the full width. In low-resolution mode it uses micro thumbnails and rebuilds hitRects.
     * Returns null when the first slot's frame cannot be read.
     */
    private Bitmap buildLayoutBitmap( boolean lowres )
    {
        int x, y;
        int layoutImageIdx = 0;
        
        Bitmap slotBitmap = null;
        
        // Get the first image and check that it's valid
        if( lowres == false ) {
          // Full resolution reads frame images, while low resolution reads micro thumbnails; only
          // full-resolution frames are recycled in this method.
          slotBitmap = sequence.getFrameImage((Integer)layoutImageIndices.get(0));
        }
        else {
            slotBitmap = sequence.getMicroThumbnail((Integer)layoutImageIndices.get(0));
            // Hit rectangles are only rebuilt from on-screen renders, so a full-resolution save
            // leaves them as they were.
            hitRects.clear();
        }
        
        if( slotBitmap != null ) {
            // Get single slot size
            int slotWidth = slotBitmap.getWidth();
            int slotHeight = slotBitmap.getHeight();
            
            int totalWidth, totalHeight;
            
            // Get maximum number of slots in a row
            List thisLayout = (List)LAYOUT_SLOTS.get( layoutIndex );
            // The widest row sets the grid width. For 2x1x2 that is 2, so a 100x75 cell gives a
            // width of 200.
            int nslotsmax = 0;
            Iterator it = thisLayout.iterator();
            while( it.hasNext() ) {
                int nslots = (Integer)it.next();
                if( nslots > nslotsmax ) {
                    nslotsmax = nslots;
                }
            }
            
            // Compute total width
            totalWidth = nslotsmax * slotWidth;
            
            // Get the total height stretch (in 'number of slots')
            float stretch = 0.0f;
            // Each row adds largest row count divided by its own count, in cell heights. For 2x1x2
            // that is 1 + 2 + 1 = 4, so 75-pixel cells give a height of 300. For 3x1x3 it is 1 + 3
            // + 1 = 5.
            it = thisLayout.iterator();
            while( it.hasNext() ) {
                int nslots = (Integer)it.next();
                stretch += 1.0f * nslotsmax / (float)(nslots);
            }
            
            // Compute total height value
            totalHeight = (int)((float)slotHeight * stretch);
            
            // RGB_565 stores 2 bytes per pixel, half of ARGB_8888, with no alpha.
            DebugLog.debug( TAG, "Created image with size (" + totalWidth + "," + totalHeight + ")" );
            
            // Create bitmap
            Bitmap layoutBitmap = Bitmap.createBitmap( totalWidth, totalHeight, Bitmap.Config.RGB_565 );
            float delposx, delposy;
            int widthSize, heightSize;
            
            // delposy is the top of the current row, advanced after each row.
            delposy = 0;
            Canvas c = new Canvas( layoutBitmap );
            for( y = 0; y < thisLayout.size(); y++ ) {
                // The same factor scales the cell height, so a stretched cell keeps the frame's
                // aspect ratio.
                float stretchy = (float)(nslotsmax) * 1.0f / (float)((Integer)(thisLayout.get(y)));
                for( x = 0; x < (Integer)(thisLayout.get(y)); x++ ) {
                    // Load the image for this slot
                    if( layoutImageIdx > 0 ) {
                      if( lowres == false ) {
                        slotBitmap.recycle();
                        slotBitmap = sequence.getFrameImage((Integer)layoutImageIndices.get(layoutImageIdx));
                      }
                      else {
                        slotBitmap = sequence.getMicroThumbnail((Integer)layoutImageIndices.get(layoutImageIdx));
                      }
                    }
                    
                    // Get image horizontal size (in number of slots)
                    float stretchx = (float)(nslotsmax) * 1.0f / (float)((Integer)(thisLayout.get(y)));
                    // Cells in a row sit side by side at the stretched width. In the single middle
                    // cell of 2x1x2 the stretch is 2, so the frame fills the whole 200-pixel row.
                    delposx = (float)x * slotWidth * stretchx;
                    
                    // Check if we're stretching the image
                    if( stretchx == 1.0f && stretchy == 1.0f ) {
                        if( DebugLog.isEnabled() ) {
                            Log.d( TAG, "Adding a new image at pos: " + x + "," + y + " with offs: " + (int)delposx + "," + (int)delposy );
                            Log.d( TAG, "Image idx is: " + layoutImageIndices.get(layoutImageIdx) + " Layout idx is: " + layoutImageIdx );
                            Log.d( TAG, "Image name is: " + sequence.getFramePath( (Integer)(layoutImageIndices.get(layoutImageIdx))) );
                        }
                        
                        // Copy directly to its spot
                        c.drawBitmap( slotBitmap, (int)delposx, (int)delposy, null );
                        
                        // Full-resolution frames are released as soon as they are drawn, so only
                        // one is held at a time.
                        if( lowres == false ) {
                          slotBitmap.recycle();
                        }
                        
                        widthSize = slotWidth;
                        heightSize = slotHeight;
                    }
                    else {
                        if( DebugLog.isEnabled() ) {
                            Log.d( TAG, "Adding a new SCALED image at pos: " + x + "," + y + " with offs: " + (int)delposx + "," + (int)delposy );
                            Log.d( TAG, "Image idx is: " + layoutImageIndices.get(layoutImageIdx) + " Layout idx is: " + layoutImageIdx );
                            Log.d( TAG, "Image name is: " + sequence.getFramePath( (Integer)(layoutImageIndices.get(layoutImageIdx))) );
                        }
                        
                        // The drawn size is kept for the hit rectangle below. In 2x1x2 the middle
                        // cell becomes 200x150 and sits at y 75.
                        widthSize = (int)(slotWidth * stretchx);
                        heightSize = (int)(slotHeight * stretchy);
                        
                        // Size the image up depending on the multiplicity
                        Bitmap scaledSlot = Bitmap.createScaledBitmap( slotBitmap, (int)(slotWidth * stretchx), (int)(slotHeight * stretchy), true );
                        
                        // Copy the stretched image to the bitmap
                        c.drawBitmap( scaledSlot, (int)delposx, (int)delposy, null );
                        
                        // Release the stretched bitmap
                        if( lowres == false ) { 
                          scaledSlot.recycle();
                          slotBitmap.recycle();
                        }
                    }
                    
                    // Add this image hit rectangle to the list
                    if( lowres == true ) {
                        RectF rect = new RectF();
                        // Rectangles are stored as fractions of the grid size, so they stay valid
                        // however renderLayout scales the bitmap. The middle cell of a 200x300
                        // 2x1x2 grid spans 0 to 1 across and 0.25 to 0.75 down.
                        rect.left = (float)((int)delposx) / (float)totalWidth;
                        rect.right = (float)(((int)delposx) + widthSize) / (float)totalWidth;
                        rect.top = (float)((int)delposy) / (float)totalHeight;
                        rect.bottom = (float)(((int)delposy) + heightSize) / (float)totalHeight;
                        hitRects.add(rect);
                    }
                    layoutImageIdx++;
                }
                
                // Adjust the indices
                delposy += (int)(slotHeight * stretchy);
            }
          
            // Force garbage collection right away
            if( lowres == false ) {
              // Collects garbage after the full-resolution frames have been released.
              System.gc();
            }
            
            // The caller owns the result; renderLayout and saveLayoutImage both recycle it when
            // done.
            return layoutBitmap;
        }
      
        // Reached only when the first slot's image could not be read.
        return null;
    }
}
