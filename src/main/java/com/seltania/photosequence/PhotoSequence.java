/*
 * Runs the camera capture screen. Each resume builds a fresh preview surface, and its
 * surfaceCreated callback gets a CameraManager tied to a new CameraMessageHandler and asks it to
 * open the camera. onPause releases the camera, sounds, dialogs and listeners in turn. Taps and
 * clicks arrive through listener objects that call back into this activity. Together,
 * captureState, animating, shutterActive, saving and cameraReady decide whether an input opens the
 * settings panel, returns the list to its top level or is ignored. The settings list is rebuilt
 * from live camera parameters plus the app's own shutter speed and sound options, and each chosen
 * value goes to the camera manager as a request.
 */
package com.seltania.photosequence;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seltania.camera.CameraManager;
import com.seltania.camera.CameraOption;
import com.seltania.camera.CaptureProgress;
import com.seltania.utils.DebugLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as its own preview surface callback and key listener; onKey returns false for every key,
 * so key events pass on to default handling.
 */
public class PhotoSequence extends PhotoSequenceTrackedActivity
        implements SurfaceHolder.Callback, android.view.View.OnKeyListener
{
    private static final String TAG = "PhotoSequence";

    /**
     * Values of captureState. A surface tap in CAPTURE_BUTTON_UP runs the settings panel animation
     * and saves the extra settings. A tap in CAPTURE_BUTTON_DOWN returns the list to its top
     * level. A tap in NOT_CAPTURING changes nothing.
     */
    private static final int NOT_CAPTURING = 0;
    private static final int CAPTURE_BUTTON_UP = 1;
    private static final int CAPTURE_BUTTON_DOWN = 2;
    
    
    /**
     * Ids passed to showDialog and built in onCreateDialog. onPause removes ids 0 through 10 in a
     * loop, so any new id must stay below 11 to be cleaned up there.
     */
    static final int DIALOG_SAVING_IMAGES_PROGRESS = 0;
    static final int DIALOG_LONG_PRESS_ALERT = 1;
    static final int DIALOG_LOADING = 2;
    static final int DIALOG_NOT_ENOUGH_SPACE = 3;
    private static final int DIALOG_NO_SDCARD = 4;
    private static final int DIALOG_CELL_UNSUPPORTED_ALERT = 5;
    private static final int DIALOG_ANALYTICS_FAILURE = 6;
    private static final int DIALOG_BETAEND = 8;
    private static final int DIALOG_BUY_PROLITE_SETTINGS = 9;
    private static final int DIALOG_BUY_PROLITE_HIRES = 10;
   
    /**
     * Read with a default of true, so a fresh install counts as the first run until onCreate
     * writes false.
     */
    private static final String PREF_APP_FIRST_RUN = "AppFirstRun";
    private static final String PREF_EULA = "EULAAccept";
    
    /*
     * (non-Javadoc)
     * @see com.seltania.photosequence.PhotoSequenceTrackedActivity#getTrackingName()
     */
    @Override
    protected String getTrackingName(){
        return TAG;
    }

    SurfaceView previewView = null;
    CameraManager cameraManager = null;

    /**
     * isCapturing is true while either shutterActive or saving is set; resetCaptureState clears
     * both and pendingCapture together.
     */
    boolean shutterActive = false;
    boolean saving = false;
    boolean pendingCapture = false;

    private Debug.MemoryInfo memoryInfo = null;

    /**
     * Holds one of the three capture state constants and decides what onSurfaceTap does.
     */
    int captureState = NOT_CAPTURING;
    View settingsPanel = null;
    View settingsContainer = null;
    ListView settingsList = null;
    /**
     * Raw list shared with settingsAdapter; showSettings clears and refills it, so the adapter
     * always reads the latest options through the same list object.
     */
    ArrayList settingsItems = null;
    private ExtraSettings extraSettings = null;

    private SequenceItemAdapter settingsAdapter = null;
    /**
     * Index into settingsItems of the setting being edited, or -1 for the top-level list.
     * applyCameraSetting reads settingsItems at this index, so it must point at an entry before
     * that call.
     */
    int selectedIndex = -1;
    private Handler handler = null;

    /**
     * Set true whenever a panel animation starts; showSettings, openGallery and onSurfaceTap
     * return early while it is set. The animation listeners get this activity.
     */
    boolean animating = false;
    ImageView shutterButton = null;
    TextView titleText = null;
    private ImageView settingsButton = null;
    private ImageView galleryButton = null;
    private View closeSettingsButton = null;

    SurfaceHolder surfaceHolder = null;
    /**
     * cameraReady is set through markCameraReady and cleared in onPause; showSettings does nothing
     * until it is true.
     */
    boolean cameraReady = false;
    /**
     * Becomes true in surfaceChanged for any non-null holder and false again in surfaceCreated and
     * surfaceDestroyed.
     */
    boolean surfaceReady = false;

    int deviceOrientation = -1;

    ProgressDialog savingDialog = null;
    CaptureProgress previewOverlay = null;

    // Sound management
    SoundPool soundPool = null;
    /**
     * Maps each position in the shutter_sounds resource array to its SoundPool sample id, with
     * boxed Integer keys on both put and get.
     */
    HashMap soundIds = null;

    // Sound when updating focus
    ToneGenerator toneGenerator = null;

    /**
     * Created and enabled in onResume, then disabled and dropped in onPause, so each resume works
     * with a new listener.
     */
    private PhotoOrientationListener orientationListener;

    /**
     * Package-level setters that let the listener and handler objects change this activity's
     * state.
     */
    void markShutterActive(){
        shutterActive = true;
    }

    void setCaptureButtonDown(){
        captureState = CAPTURE_BUTTON_DOWN;
    }

    void markCameraReady(){
        cameraReady = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        DebugLog.debug(TAG, "In onCreate");
        super.onCreate(savedInstanceState);

        // Set up initial UI
        setContentView(LayoutIds.main);
        // Clears the capture flags before the state fields below are reset, so a recreated
        // activity starts idle.
        resetCaptureState();

        // Set up capture state
        captureState = NOT_CAPTURING;
        selectedIndex = -1;
        animating = false;
        cameraReady = false;
        surfaceReady = false;

        // Log extra info about the build
        if(DebugLog.isEnabled() && DebugLog.isEnabled()){
            // Reads every public field of Build through reflection; get(null) works because those
            // fields are static.
            Field[] declaredFields = Build.class.getFields();
            for(Field field : declaredFields){
                try{
                    DebugLog.debug("BuildInfo", field.getName() + " [" + field.get(null) + "]");
                }
                catch(IllegalArgumentException e){
                    DebugLog.error("BuildInfo", "Error grabbing Build field " + field.getName());
                }
                catch(IllegalAccessException e){
                    DebugLog.error("BuildInfo", "Error grabbing Build field " + field.getName());
                }
            }
        }

        // Analytics one-off submit
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Runs once per install: the flag is committed as false inside the block, so later
        // launches skip the custom variables and the EULA event.
        if(prefs.getBoolean(PREF_APP_FIRST_RUN, true)){
            DebugLog.debug(TAG, "Analytics one off collection");
            setCustomVariable(1, "Model", android.os.Build.MODEL);
            setCustomVariable(2, "ApiLevel", Integer.toString(android.os.Build.VERSION.SDK_INT));
            setCustomVariable(3, "Rooted", AndroidUtils.isRooted() ? "Yes" : "No");
            setCustomVariable(4, "CyanogenMod", AndroidUtils.isCyanogenMod() ? "Yes" : "No");
            // commit writes synchronously, so the flag is stored before trackEvent is called.
            prefs.edit().putBoolean(PREF_APP_FIRST_RUN, false).commit();
            trackEvent("EULA", PREF_EULA, "", 0);
        }
    }

    @Override
    protected void onResume(){
        DebugLog.debug(TAG, "In onResume!");
        super.onResume();

        // A new preview surface replaces the last resume's on every resume. Its surfaceCreated
        // callback opens the camera, so the camera is never opened directly here.
        previewView = new SurfaceView(this);
        // The frame holds only the current preview: removeAllViews drops the surface added on the
        // previous resume before the new one goes in.
        FrameLayout f = (FrameLayout)findViewById(ViewIds.preview_frame);
        previewView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        f.removeAllViews();
        f.addView(previewView);
        SurfaceHolder sh = previewView.getHolder();
        sh.addCallback(this);
        // Push buffers is the surface type the legacy Camera preview draws into.
        sh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Set up progress bar
        LinearLayout progressBar = (LinearLayout)findViewById(ViewIds.progress_bar);
        // A new CaptureProgress drawing into progress_bar is made on every resume; onDestroy
        // releases whichever one is current.
        previewOverlay = new CaptureProgress(this, progressBar, getResources().getDrawable(
                DrawableIds.progress));

        settingsContainer = findViewById(ViewIds.settings_container);
        settingsContainer.setVisibility(View.VISIBLE);
        settingsButton = (ImageView)findViewById(ViewIds.settings_button);
        settingsButton.setOnClickListener(new PhotoSequenceActionClickListener(this));
        galleryButton = (ImageView)findViewById(ViewIds.gallery_button);
        galleryButton.setOnClickListener(new GalleryOpenClickListener(this));

        // Set up shutter button and input event handlers
        shutterButton = (ImageView)findViewById(ViewIds.shutter_button);
        shutterButton.setOnTouchListener(new ShutterTouchListener(this));

        DebugLog.debug(TAG, "Calling createCameraSettingsView");
        settingsPanel = findViewById(ViewIds.settings_panel);
        settingsPanel.setVisibility(View.GONE);

        closeSettingsButton = findViewById(ViewIds.close_settings_button);
        closeSettingsButton.setOnClickListener(new PhotoSequenceClickListener(this));

        titleText = (TextView)findViewById(ViewIds.settings_title);
        // A new list and adapter are built on every resume, so entries filled before a pause do
        // not carry over.
        settingsItems = new ArrayList();

        extraSettings = new ExtraSettings(this);

        // The adapter gets this activity twice, as context and as the owner it reports back to,
        // and uses the settings_row layout for each entry.
        settingsAdapter = new SequenceItemAdapter(this, this, LayoutIds.settings_row, settingsItems);

        settingsList = (ListView)findViewById(ViewIds.settings_list);
        settingsList.setAdapter(settingsAdapter);
        settingsList.setOnItemClickListener(new SettingsItemClickListener(this));

        // The orientation listener also gets this activity twice, as context and as the target it
        // updates.
        orientationListener = new PhotoOrientationListener(this, this);
        orientationListener.enable();

        // Volume keys control the media stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Keeps a memory snapshot so onPause can log how much usage changed during the resumed
        // period.
        if(DebugLog.isEnabled())
            memoryInfo = AndroidUtils.logMemoryDelta(null);

        if(previewView != null)
            previewView.setKeepScreenOn(true);

        // Prepare to play back sounds to warn about errors in camera
        try{
            // Creating a ToneGenerator can fail on some devices. Catching Throwable leaves the
            // field null, and onPause checks for null before release.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM,
                    ToneGenerator.MAX_VOLUME);
        }
        catch(Throwable t){
            DebugLog.debug(TAG, "Exception caught while creating tone generator: " + t.toString());
            toneGenerator = null;
        }

        // Create sound effect player
        loadShutterSounds();
    }

    /**
     * Meant to run once the camera is open. It makes sure the camera folder holds an empty
     * .nomedia file, then queues every app-level setting on the camera manager. Without a manager
     * it only logs.
     */
    public final void hideMediaAndApplySettings(){
        // Create a .nomedia file to hide photos to mediascanner albums
        if(cameraManager != null){
            // getCameraDir creates the folder chain if needed, so the file can be written inside
            // it.
            String nomediaFile = getCameraDir().toString() + "/.nomedia";
            File f = new File(nomediaFile);
            if(!f.exists()){
                try{
                    // Writing an empty string creates a zero-length file; an IOException is only
                    // logged, and the settings are still applied after it.
                    FileWriter fr = new FileWriter(nomediaFile);
                    fr.write("");
                    fr.close();
                }
                catch(IOException e){
                    logWarning(TAG, "Unable to create .nomedia file to hide photos to mediascanner");
                }
            }
            else{
                DebugLog.debug(TAG, ".nomedia file has been created already. No need to write to file again");
            }
            if(extraSettings != null){
                List<CameraOption> cs = extraSettings.getAllSettings();
                for(CameraOption setting : cs){
                    // Each option goes in as a separate request to the camera manager rather than
                    // being applied right away.
                    cameraManager.requestSetParameter(setting);
                }
            }
            else{
                logError(TAG, "Invalid extrasettings after opening the camera");
            }
        }
        else{
            logError(TAG, "Invalid cameramanager after opening the camera");
        }
    }

    @Override
    protected void onPause(){
        DebugLog.debug(TAG, "In onPause!");
        super.onPause();

        // Teardown order: sensors and tracking first, then dialogs, camera, preview callback,
        // audio and finally the splash. Each step checks for null, so a pause after a partial
        // resume does not stop early.
        if(orientationListener != null){
            orientationListener.disable();
            orientationListener = null;
        }

        stopTracking();

        if(previewView != null)
            previewView.setKeepScreenOn(false);

        // Kill the save dialog
        if(savingDialog != null && savingDialog.isShowing()){
            try{
                dismissDialog(DIALOG_SAVING_IMAGES_PROGRESS);
            }
            catch(IllegalArgumentException e){
                /* Already dismissed; a double dismiss throws. */
            }

        }

        // Remove all dialogs
        for(int i = 0; i < 11; i++){
            try{
                removeDialog(i);
            }
            catch(Exception e){
                /* Nothing we can do here, dialog isn't around */
            }
        }

        // Release camera so other apps can use it
        if(cameraManager != null){
            // The release is requested while the handler is still attached; then the reference is
            // dropped, and surfaceCreated gets a manager again after the next resume.
            cameraManager.requestRelease();
            cameraManager.detachHandler();
            cameraManager = null;
        }

        // Release preview
        if(previewView != null)
            previewView.getHolder().removeCallback(this);
        handler = null;
        if(previewView != null)
            previewView = null;

        // Release tone generator
        if(toneGenerator != null){
            toneGenerator.release();
            toneGenerator = null;
        }

        // Release sound pool
        if(soundIds != null)
            soundIds.clear();

        if(soundPool != null)
            soundPool.release();

        if(DebugLog.isEnabled())
            AndroidUtils.logMemoryDelta(memoryInfo);

        // The splash is shown again so the screen is covered while no preview is running.
        ImageView splash = (ImageView)findViewById(ViewIds.splash);
        splash.setVisibility(View.VISIBLE);

        // Makes showSettings ignore clicks until the camera reports ready again.
        cameraReady = false;
    }

    @Override
    protected void onDestroy(){
        DebugLog.debug(TAG, "In onDestroy!");
        super.onDestroy();
        // The overlay is released only here, not in onPause.
        if(previewOverlay != null){
            previewOverlay.release();
            previewOverlay = null;
        }
    }
    
    /**
     * Hook with an empty body that subclasses can override.
     */
    protected void onCameraReady(){
    }

    /**
     * Returns the camera manager's estimate for a full sequence, or 0 when there is no manager.
     * With 0, hasEnoughStorage passes for any non-negative free space.
     */
    private float getRequiredSpaceMb(){
        float requiredSpaceMb = 0;
        if(cameraManager != null)
            requiredSpaceMb = cameraManager.estimateMemoryUsage();
        else
            logError(TAG, "Invalid camera manager when checking for sdcard space");
        return requiredSpaceMb;
    }

    private void loadShutterSounds(){
        TypedArray shutterSounds = getResources().obtainTypedArray(ImageIds.shutter_sounds);
        // Allows up to two sounds at once on the music stream, the same stream the volume keys
        // control.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);

        // Load all sounds onto memory
        soundIds = new HashMap();
        for(int i = 0; i < shutterSounds.length(); i++){

            // Entries that are not resources fall back to the default shutter sound, so every
            // index gets a sample id.
            int resId = shutterSounds.getResourceId(i, DefaultIds.default_shutter_sound);
            int soundId = soundPool.load(this, resId, 1);
            soundIds.put(i, soundId);
        }
        // The TypedArray must be recycled once the ids have been read.
        shutterSounds.recycle();
    }

    // Plays a sound at the music volume, pitched up by step / steps
    void playSound(int index, int step, int steps){
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        float volume = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // index is boxed to an Integer, so it matches the keys put by loadShutterSounds; unknown
        // indexes are logged and skipped.
        if(soundIds.get(index) != null){
            DebugLog.debug(TAG, "Playing sound: " + index);
            // SoundPool.play returns 0 when it could not start a stream.
            if(soundPool.play(((Integer)soundIds.get(Integer.valueOf(index))).intValue(), volume, volume, 1, 0,
                    (float)step / steps + 1.0F) == 0)
                logError(TAG, "playSound failed with 0");
        }
        else{
            DebugLog.debug(TAG, "Invalid sound index to play when triggering shutter sound: " + index);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        // Only logs and defers to the superclass; no layout is rebuilt here.
        DebugLog.debug(TAG, "In onConfigurationChanged");

        super.onConfigurationChanged(newConfig);

    }

    /**
     * Compares free megabytes in the app data folder with the estimate for a full sequence. For
     * example, 120 MB free against 150 MB needed returns false, and equal values pass.
     */
    final boolean hasEnoughStorage(){
        float requiredMb = getRequiredSpaceMb();
        String picDir = getAppDataDir().getPath();
        float availableMb = AndroidUtils.getAvailableMegabytes(picDir);
        DebugLog.debug(TAG, "We have " + availableMb + "MB available on SD card. We need " + requiredMb
                + "MB to store a full sequence.");
        return availableMb >= requiredMb;
    }

    // Shows the matching dialog when the sd card is missing or too full
    boolean checkStorage(){
        boolean storageOk = false;
        if(!AndroidUtils.isExternalStorageMounted(false)){
            trackEvent("SDCard", "SDCardOpenError", "", 0);
            showDialog(DIALOG_NO_SDCARD);
        }
        else if(!hasEnoughStorage()){
            float requiredMb = getRequiredSpaceMb();
            float availableMb = AndroidUtils.getAvailableMegabytes(getAppDataDir().getPath());
            // The label shows required then available MB. The value is available minus required,
            // truncated to an int, so it is negative when short, for example 120 - 150 = -30.
            trackEvent("SDCard", "SDCardSpaceError", requiredMb + " <= " + availableMb,
                    (int)(availableMb - requiredMb));
            showDialog(DIALOG_NOT_ENOUGH_SPACE);
        }
        else{
            storageOk = true;
        }
        return storageOk;
    }

    void deleteSequence(String name){
        // The cleanup runs as an asynchronous task with the single sequence name as its only
        // argument.
        new PhotoSequenceCleanupTask(this).execute(new String[]{name});
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnKeyListener#onKey(android.view.View, int,
     * android.view.KeyEvent)
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event){
        DebugLog.debug(TAG, "in shutterbutton onKey");
        return false;
    }

    /**
     * Requests the manager to stop frame capture, then clears the capture flags whether or not a
     * manager was present.
     */
    protected final void stopRecording(){
        boolean abortFrames = false;
        DebugLog.debug(TAG, "Calling stopRecordingFrames with force abort " + abortFrames);
        if(cameraManager != null)
            cameraManager.requestStopFrameCapture();
        else
            logError(TAG, "Invalid camera manager when calling stopRecordingFrames");
        resetCaptureState();
    }

    final void resetCaptureState(){
        shutterActive = false;
        saving = false;
        pendingCapture = false;
    }

    private boolean isCapturing(){
        return shutterActive || saving;
    }

    /**
     * Every value is allowed in the full edition. In the lite edition, an option with more than
     * one value has its entry at index parsed as a size, for example "640x480" into {640, 480},
     * and is allowed only if CameraManager counts it as low resolution. A null setting is not
     * allowed.
     */
    public final boolean isSettingValueSupported(CameraOption setting, int index){
        boolean enabled = true;

        if(isLiteVersion()){
            if(setting != null){
                if(setting.getOptions().size() > 1){
                    String supportedSize = (String)setting.getOptions().get(index);
                    int[] sizes = CameraManager.parseSize(supportedSize);
                    enabled = CameraManager.isLowResolution(sizes[0], sizes[1]);
                }
            }
            else{
                logError(TAG, "Invalid camera setting object");
                enabled = false;
            }
        }
        return enabled;
    }

    /**
     * newValue is an index into the setting's options. The value is stored on the option, tracked
     * under the entry at selectedIndex, queued on the camera manager, and then the list returns to
     * its top level in CAPTURE_BUTTON_UP state.
     */
    public final void applyCameraSetting(CameraOption setting, int newValue){
        if(setting != null){
            setting.setValue(setting.getOptions().get(newValue));
            trackEvent("PhotoSettings", ((CameraOption)settingsItems.get(selectedIndex)).getKey(),
                    setting.getOptions().get(newValue), 0);
            DebugLog.debug(
                    TAG,
                    "Tracking setting: " + ((CameraOption)settingsItems.get(selectedIndex)).getLabel()
                            + " --- " + setting.getOptions().get(newValue));
            if(cameraManager != null)
                cameraManager.requestSetParameter(setting);
            else
                logError(TAG, "Invalid camera manager when setting camera parameters");

            restoreMainList();
            captureState = CAPTURE_BUTTON_UP;
        }
        else{
            logError(TAG, "Invalid camera setting object");
        }
    }

    /**
     * Ignored while an animation runs; otherwise the result depends on captureState.
     */
    public final void onSurfaceTap(){
        if(!animating)
            switch(captureState){
                case CAPTURE_BUTTON_UP: {
                    settingsContainer.setVisibility(View.VISIBLE);
                    settingsPanel.setVisibility(View.VISIBLE);
                    animating = true;

                    View v = settingsContainer;
                    View parent = (View)v.getParent();
                    int width = parent.getWidth();
                    // Moves the container from one parent-width to the right back to its own place
                    // over 300 ms, starting after a 100 ms delay.
                    TranslateAnimation anim = new TranslateAnimation(width, 0, 0, 0);
                    anim.setDuration(300);
                    anim.setStartOffset(100);
                    Interpolator interp = AnimationUtils.loadInterpolator(this,
                            android.R.anim.decelerate_interpolator);
                    anim.setInterpolator(interp);
                    anim.setAnimationListener(new SettingsShowAnimationListener(this));
                    v.startAnimation(anim);

                    // Returning to NOT_CAPTURING makes further taps do nothing until showSettings
                    // sets CAPTURE_BUTTON_UP again.
                    captureState = NOT_CAPTURING;

                    // The app-level settings are saved as the panel animation starts.
                    extraSettings.saveSettings();
                    break;
                }
                case NOT_CAPTURING: {
                    // With a manager present this state does nothing; only a missing manager is
                    // logged.
                    if(cameraManager == null)
                        logError(TAG, "Invalid camera manager when trying to autofocus by clicking on the screen");
                    break;
                }
                case CAPTURE_BUTTON_DOWN: {
                    restoreMainList();
                    captureState = CAPTURE_BUTTON_UP;
                    break;
                }
                default: {
                    DebugLog.error(TAG,
                            "We should not be in this state in onClick of surface preview: "
                                    + captureState);
                }
            }
    }

    /**
     * Puts the top-level adapter back on the list, resets the title and clears selectedIndex,
     * whatever the list was showing before.
     */
    private void restoreMainList(){
        settingsList.setAdapter(settingsAdapter);
        if(titleText != null)
            titleText.setText(StringIds.settings);
        selectedIndex = -1;
    }

    /**
     * Formats a size as width x height, for example 640x480, the same form isSettingValueSupported
     * parses.
     */
    private static String sizeToString(Camera.Size size){
        return size.width + "x" + size.height;
    }

    /**
     * Returns early unless the camera is ready, no animation is running and nothing is capturing.
     * It then rebuilds the list from live camera parameters and the app's settings and starts the
     * panel animation.
     */
    public final void showSettings(){
        DebugLog.debug(TAG, "onSettingsClick");

        if(!cameraReady)
            return;
        if(animating){
            DebugLog.debug(TAG, "Skipping onSettingsClick because animation is on");
            return;
        }
        if(isCapturing()){
            DebugLog.debug(TAG, "Skipping onSettingsClick because shutter is on");
            return;
        }

        if(cameraManager != null){
            trackEvent(TAG, "SettingsTop", "", 0);
            // Clearing first means reopening the panel never shows duplicate entries.
            settingsItems.clear();
            // Add settings to menu

            // Grab device parameters
            Camera.Parameters parameters = null;
            if(cameraManager != null)
                parameters = cameraManager.getParameters();
            else
                logError(TAG, "Invalid camera manager in fillCameraSettingsView");

            if(parameters == null){
                logError(TAG, "Invalid camera parameters");
            }
            else{
                // Camera effect options
                final CameraOption colorOption = new CameraOption(getString(StringIds.color_effect),
                        "coloreffect", parameters.getColorEffect(),
                        parameters.getSupportedColorEffects(), DrawableIds.ic_color_effect);
                settingsItems.add(colorOption);

                // Flash Modes
                if(parameters.getSupportedFlashModes() != null){
                    // Keep only the off and torch modes
                    List<String> supportedFlashModes = new ArrayList(parameters
                            .getSupportedFlashModes());
                    ArrayList<String> keepFlashModes = new ArrayList<String>();

                    for(String mode : supportedFlashModes){
                        if(mode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_OFF)
                                || mode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_TORCH)){
                            keepFlashModes.add(mode);
                        }
                    }
                    if(!keepFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)){
                        if(supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)){
                            keepFlashModes.add(Camera.Parameters.FLASH_MODE_ON);
                        }
                    }
                    // Create setting with available options
                    CameraOption flashModeSetting = new CameraOption(getString(StringIds.flash_mode),
                            "flashmode", parameters.getFlashMode(), keepFlashModes,
                            DrawableIds.ic_flash_mode);
                    settingsItems.add(flashModeSetting);
                }

                // Preview Size
                if(parameters.getSupportedPreviewSizes() != null){
                    // The current preview size is the selected value, and the choices are the
                    // supported sizes that CameraManager does not count as too large.
                    String selectedSize = PhotoSequence.sizeToString(parameters.getPreviewSize());
                    List<Camera.Size> availableSizes = parameters.getSupportedPreviewSizes();
                    ArrayList<String> filteredSizes = new ArrayList<String>();
                    for(Camera.Size s : availableSizes){
                        // Don't even consider extremely large sizes
                         if(!CameraManager.isTooLarge(s)){
                        filteredSizes.add(PhotoSequence.sizeToString(s));}
                    }
                    CameraOption previewSizeSetting = new CameraOption(getString(StringIds.preview_size),
                            "previewsize", selectedSize, filteredSizes, DrawableIds.ic_preview_size);
                    settingsItems.add(previewSizeSetting);
                }

            }

            // App specific settings
            if(extraSettings == null){
                logError(TAG, "Invalid extra settings when setting app preferences");
            }
            else{
                // Shutter speeds
                CameraOption shutterSpeeds = extraSettings.getSetting("shutterspeed");
                settingsItems.add(shutterSpeeds);

                // Shutter sounds
                CameraOption sounds = extraSettings.getSetting("shuttersound");
                settingsItems.add(sounds);
            }

            // Finally apply all new settings to the list of options and update
            // ui
            settingsAdapter.notifyDataSetInvalidated();

            settingsContainer.setVisibility(View.VISIBLE);
            settingsPanel.setVisibility(View.VISIBLE);
            animating = true;

            View v = settingsContainer;
            View parent = (View)v.getParent();
            int width = parent.getWidth();
            // Moves the container from its own place to one parent-width to the right, with an
            // accelerating curve over 300 ms after a 100 ms delay.
            TranslateAnimation anim = new TranslateAnimation(0, width, 0, 0);
            anim.setDuration(300);
            anim.setStartOffset(100);
            Interpolator interp = AnimationUtils.loadInterpolator(this,
                    android.R.anim.accelerate_interpolator);
            anim.setInterpolator(interp);
            anim.setAnimationListener(new SettingsHideAnimationListener(this));
            v.startAnimation(anim);
            // CAPTURE_BUTTON_UP means the next surface tap runs the opposite animation in
            // onSurfaceTap.
            captureState = CAPTURE_BUTTON_UP;
        }
        else{
            logError(TAG, "Invalid camera manager in onSettingsClick");
        }

    }

    /**
     * Like showSettings, returns early during an animation or while capturing; otherwise it starts
     * the gallery screen given by getGalleryClass.
     */
    public final void openGallery(View v){
        DebugLog.debug(TAG, "onGalleryClick");
        if(animating){
            DebugLog.debug(TAG, "Skipping onGalleryClick because animation is on");
            return;
        }
        if(isCapturing()){
            DebugLog.debug(TAG, "Skipping onGalleryClick because shutter is on");
            return;
        }

        trackEvent("PhotoSequence", "Gallery", "", 0);
        Intent i = new Intent(v.getContext(), getGalleryClass());
        startActivity(i);
    }

    // The gallery screen of this edition
    protected Class getGalleryClass(){
        return SequenceGallery.class;
    }

    /**
     * Queues a preview start on the given holder; it does nothing but log when no camera manager
     * exists.
     */
    public final void setPreviewSurface(SurfaceHolder surfaceHolder){
        if(cameraManager != null)
            cameraManager.requestStartPreview(surfaceHolder);
        else
            logError(TAG, "Invalid camera manager in surfaceChanged()");
    }

    /**
     * Adding 45 before integer division rounds to the nearest multiple of 90. The modulo folds 360
     * to 0; for example, 44 gives 0, 46 gives 90, and 315 gives 360 and then 0.
     */
    public static int roundToRightAngle(int angle){
        angle = (angle + 45) / 90 * 90;
        angle = angle % 360;
        return angle;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder
     * , int, int, int)
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height){
        DebugLog.debug(TAG, "In surface changed!");

        /*
         * This isn't where we start the preview. Only the surface handed to /
         * surfaceCreated() is accepted. /
         */
        if(surfaceHolder == null)
            logError(TAG, "surfaceChanged() gave us a null surface!");
        else{
            /* Sanity checks */
            if(surfaceHolder != this.surfaceHolder)
                logError(TAG, "surfaceChanged() gave us a different surface!");
            else{
                this.surfaceHolder = surfaceHolder;
            }
            surfaceReady = true;
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder
     * )
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder){
        DebugLog.debug(TAG, "In surface created!");
        // No longer have a surface until the surface handler is called
        surfaceReady = false;
        if(surfaceHolder == null)
            logError(TAG, "surfaceCreated() gave us a null surface!");
        else{
            this.surfaceHolder = surfaceHolder;
            handler = new CameraMessageHandler(this);

            if(previewView != null){
                cameraManager = CameraManager.getInstance(handler);

                int features = isLiteVersion() ? 3 : 1;

                cameraManager.requestOpen(features);
            }
            else{
                logError(TAG, "Null preview surface for camera");
            }

            if(cameraManager != null){
                // The default display's width and height in pixels, taken in the current
                // orientation.
                Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();
                int screenWidth = display.getWidth();
                int screenHeight = display.getHeight();
                cameraManager.setScreenSize(screenWidth, screenHeight);
            }
            else{
                logError(TAG, "Invalid camera manager at the end of onResume");
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder
     * )
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder){
        DebugLog.debug(TAG, "In surface destroyed!");
        this.surfaceHolder = null;
        surfaceReady = false;
    }

    /**
     * Builds the app folder under external storage and creates it on every call. The mkdirs result
     * is not checked, so the File is returned even if creation failed.
     */
    static File getAppDataDir(){
        String path = Environment.getExternalStorageDirectory().toString() + "/"
                + "data/PhotoSequencePro";
        File dir = new File(path);
        dir.mkdirs();
        return dir;
    }

    /**
     * Adds the camera folder name from CameraManager under the app folder, created the same way.
     */
    public static File getCameraDir(){
        String path = Environment.getExternalStorageDirectory().toString() + "/"
                + "data/PhotoSequencePro" + "/" + CameraManager.getFolderName();
        File dir = new File(path);
        dir.mkdirs();
        return dir;
    }

    /**
     * Builds the path only and creates nothing; getSequenceFolder below also creates the folders.
     */
    public static String getSequenceFilePath(String name){
        return Environment.getExternalStorageDirectory().toString() + "/"
                + "data/PhotoSequencePro" + "/" + CameraManager.getFolderName() + "/"
                + name;
    }

    public static File getSequenceFolder(String name){
        String path = getSequenceFilePath(name);
        File f = new File(path);
        f.mkdirs();
        return f;
    }

    @Override
    protected Dialog onCreateDialog(int id){
        Dialog dialog = null;

        switch(id) {
            case DIALOG_SAVING_IMAGES_PROGRESS: {
                // Kept in a field so onPrepareDialog and onPause can reach it. It cannot be
                // cancelled, so the abort button is the only way out besides code dismissing it.
                savingDialog = new ProgressDialog(this);
                savingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                savingDialog.setMessage(getString(StringIds.saving_images));
                savingDialog.setCancelable(false);
                savingDialog.setProgressDrawable(getResources().getDrawable(DrawableIds.progress));
                savingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(StringIds.abort),
                        new AbortSaveClickListener(this));

                dialog = savingDialog;

                break;
            }
            case DIALOG_LONG_PRESS_ALERT: {
                dialog =
                        new AlertDialog.Builder(this)
                                .setTitle(StringIds.long_press_title)
                                .setMessage(StringIds.long_press_message)
                                .setPositiveButton(StringIds.long_press_ok,
                                        new LongPressDialogListener(this)).create();
                break;
            }

            case DIALOG_LOADING: {
                ProgressDialog sd = new ProgressDialog(this);
                dialog = sd;
                sd.setMessage(getString(StringIds.loading));
                sd.setIndeterminate(true);
                sd.setCancelable(false);
                break;
            }

            case DIALOG_NOT_ENOUGH_SPACE: {
                dialog =
                        new AlertDialog.Builder(this)
                                .setTitle(StringIds.no_space_title)
                                .setMessage(getString(StringIds.no_space_message, getRequiredSpaceMb()))
                                .setPositiveButton(StringIds.no_space_ok,
                                        new NotEnoughSpaceClickListener(this)).create();
                break;
            }

            case DIALOG_NO_SDCARD: {
                dialog =
                        new AlertDialog.Builder(this).setTitle(StringIds.no_sdcard_title)
                                .setMessage(StringIds.no_sdcard_message)
                                .setPositiveButton(StringIds.no_sdcard_ok, new NoSdCardListener(this))
                                .create();
                break;
            }

            case DIALOG_CELL_UNSUPPORTED_ALERT: {
                dialog =
                        new AlertDialog.Builder(this).setTitle(StringIds.unsupported_title)

                        .setPositiveButton(StringIds.unsupported_ok, new PhotoSequenceNoOpListener(this))

                        .create();
                break;
            }

            case DIALOG_ANALYTICS_FAILURE: {
                dialog =
                        new AlertDialog.Builder(this).setTitle(StringIds.analytics_failure_title)

                        .setMessage(StringIds.analytics_failure_message).setCancelable(true)

                        .setPositiveButton(StringIds.go_to_market, new AnalyticsFailureMarketListener(this))

                        .create();
                break;
            }

            case DIALOG_BETAEND: {
                // The event is tracked each time this dialog is built, not each time it is shown.
                trackEvent("BETA", "BETANOK", "", 0);
                dialog =
                        new AlertDialog.Builder(this).setTitle(StringIds.beta_end_title)
                                .setMessage(StringIds.beta_end_message)
                                .setCancelable(false)
                                .setPositiveButton(StringIds.beta_end_buy,
                                        new BetaBuyListener(this))
                                .setNegativeButton(StringIds.beta_end_no,
                                        new BetaExitListener(this)).create();
                break;
            }

            case DIALOG_BUY_PROLITE_SETTINGS: {
                dialog =
                        new AlertDialog.Builder(this).setTitle(StringIds.buy_pro_title)
                                .setMessage(StringIds.buy_pro_settings_message)
                                .setCancelable(true)
                                .setPositiveButton(StringIds.go_to_market, new BuyProLiteSettingsListener(this))
                                .setNegativeButton(StringIds.not_now, new PhotoSequenceConfirmListener(this))
                                .create();
                break;
            }

            case DIALOG_BUY_PROLITE_HIRES: {
                dialog =
                        new AlertDialog.Builder(this).setTitle(StringIds.buy_pro_title)
                                .setMessage(StringIds.buy_pro_hires_message)
                                .setCancelable(true)
                                .setPositiveButton(StringIds.go_to_market, new BuyProHiresListener(this))
                                .setNegativeButton(StringIds.not_now, new NoOpClickListener(this))
                                .create();
                break;
            }
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog){
        switch(id) {
            case DIALOG_SAVING_IMAGES_PROGRESS: {
                if(cameraManager != null){
                    savingDialog.setProgress(0);
                    savingDialog.setMax(cameraManager.getNumberOfImagesAllocated());
                }
                else{
                    logError(TAG,
                            "Invalid camera manager while displaying how many images are left to save");
                    if(savingDialog != null)
                        savingDialog.dismiss();
                }
                break;
            }
            default:{
                break;
            }
        }
    }
}
