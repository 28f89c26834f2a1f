/*
 * Keeps two app settings, shutter speed and shutter sound, as CameraOption objects and stores them
 * in a private shared preferences file. The constructor builds both with defaults. If the file has
 * entries, it copies the stored value onto each option whose key is in CameraOption.shutterKeys
 * and saved in the file. If the file is empty, it writes the defaults at once. getAllSettings
 * returns a new list of the same option objects, so values set on them are what saveSettings later
 * writes.
 */
package com.seltania.photosequence;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.seltania.camera.CameraOption;
import com.seltania.utils.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ExtraSettings {
	private String[] optionValues = null;
	private Context context = null;
	private HashMap settingsMap = null;
	private SharedPreferences preferences = null;

	public ExtraSettings(Context context) {
		this.context = context;
		// Values offered for the shutter sound option
		optionValues = context.getResources().getStringArray(ImageIds.shutterSoundValues);

		settingsMap = new HashMap();
		settingsMap.put("shutterspeed",
				new CameraOption(context.getString(StringIds.shutterSpeedLabel), 
						"shutterspeed", "100", CameraOption.shutterSpeedValues, DrawableIds.shutterSpeedIcon));
		// The default is the first resource entry, so the array must not be empty.
		settingsMap.put("shuttersound",
				new CameraOption(context.getString(StringIds.shutterSoundLabel), 
						"shuttersound", optionValues[0], Arrays.asList(optionValues), DrawableIds.shutterSoundIcon));

		preferences = context.getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE);
		if (preferences != null && !preferences.getAll().isEmpty()) {
			// Check to see if we saved a different version before
			float versionNumber = preferences.getFloat("AppVersion", -1);
			if (versionNumber >= 0) {
				// A different stored version is only logged; the stored values are still read as
				// they are.
				if (versionNumber != 1.0F) {
					Log.w("ExtraSettings", "Different app preferences version. App: 1.0 Pref: " + versionNumber);
				}
				else {
					Log.d("ExtraSettings", "Preferences version number match! " + versionNumber);
				}
			}
			else {
				DebugLog.warn("ExtraSettings", "Unable to read version file from preferences");
			}

			Iterator i = CameraOption.shutterKeys.iterator();
			while(i.hasNext()) {
				String key = (String)i.next();
				// A missing key leaves the option's default value.
				String value = preferences.getString(key, "");
				// contains is checked so the empty-string fallback for an absent key never
				// replaces the default.
				if(settingsMap.get(key)!=null && preferences.contains(key)) {
					DebugLog.debug("ExtraSettings", "Saving: "  + key + " --> " + value);
					((CameraOption)settingsMap.get(key)).setValue(value);
				}
			}
		} 
		else {
			// Create default preferences if they do not exist yet
			Log.d("ExtraSettings", "Unable to load app preferences. Create default values and save");
			saveSettings();
		}
	}

	public final void saveSettings() {
		DebugLog.debug("ExtraSettings", "Saving extrasettings preferences");
		// Save the options to the shared preferences
		SharedPreferences.Editor ed = preferences.edit();

		// Only keys with an option in the map are written; other shutter keys are skipped.
		Iterator i = CameraOption.shutterKeys.iterator();
		while(i.hasNext()) {
			String key = (String)i.next();
			CameraOption opt = (CameraOption)settingsMap.get(key);
			if(opt!=null) {
				ed.putString(key, opt.getValue());
				DebugLog.debug("ExtraSettings", "Saving: "  + key + " --> " + opt.getValue());
			}
		}// while

		// Write the preferences version
		ed.putFloat("AppVersion", 1.0F);

		// commit writes the options and the version float together in one synchronous step.
		ed.commit();
	}
	public final List getAllSettings() {
		return new ArrayList(settingsMap.values());
	}
	public final CameraOption getSetting(String id) {
		return (CameraOption)settingsMap.get(id);
	}
}
