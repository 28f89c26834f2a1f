/*
 * Drives a two-level settings list: selectedIndex -1 means the list shows the settings, and any
 * other value is the setting whose choices are listed. A first tap swaps the adapter to that
 * setting's options, stores its index and label and tracks its key; a later tap applies the chosen
 * option index. For the previewsize key a supported choice is applied and onSurfaceTap called,
 * while an unsupported one shows dialog 10.
 */
package com.seltania.photosequence;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.seltania.camera.CameraOption;
import com.seltania.utils.DebugLog;

import java.util.ArrayList;

final class SettingsItemClickListener
    implements AdapterView.OnItemClickListener {
    private PhotoSequence sequence;
    
    SettingsItemClickListener(PhotoSequence photoSequence) {
        sequence = photoSequence;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int i, long id) {
        if (sequence.selectedIndex == -1)
        {
            // A setting with null or empty options is only logged, leaving selectedIndex at -1 so
            // the list stays on the settings level.
            if (((CameraOption)sequence.settingsItems.get(i)).getOptions() == null || ((CameraOption)sequence.settingsItems.get(i)).getOptions().size() <= 0)
            {
                DebugLog.debug("PhotoSequence", "Nothing to choose for setting " + ((CameraOption)sequence.settingsItems.get(i)).getLabel());
                return;
            }
            // The ArrayList constructor copies the options, so the adapter holds its own list
            // rather than the option's collection.
            ArrayList options = new ArrayList(((CameraOption)sequence.settingsItems.get(i)).getOptions());
            ArrayAdapter adapter = new ArrayAdapter(parent.getContext(), android.R.layout.simple_list_item_1, options);
            sequence.settingsList.setAdapter(adapter);
            sequence.selectedIndex = i;
            if (sequence.titleText != null)
                sequence.titleText.setText(((CameraOption)sequence.settingsItems.get(i)).getLabel());
            sequence.trackEvent("PhotoSettings", ((CameraOption)sequence.settingsItems.get(sequence.selectedIndex)).getKey(), "", 0);
            sequence.setCaptureButtonDown();
        }
        else
        {
            CameraOption currentOption = (CameraOption)sequence.settingsItems.get(sequence.selectedIndex);
            if (currentOption.getKey().equals("previewsize"))
            {
                if (sequence.isSettingValueSupported(currentOption, i))
                {
                    sequence.applyCameraSetting(currentOption, i);
                    sequence.onSurfaceTap();
                }
                else
                {
                    sequence.showDialog(10);
                }
            } else
            {
                sequence.applyCameraSetting(currentOption, i);
            }
        }
    }
}
