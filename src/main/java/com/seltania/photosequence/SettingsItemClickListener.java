package com.seltania.photosequence;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.seltania.camera.CameraOption;
import com.seltania.utils.DebugLog;

import java.util.ArrayList;

/**
 * Two-level settings list: with no setting selected a tap opens that setting's options, otherwise
 * the tap picks an option.
 */
final class SettingsItemClickListener
    implements AdapterView.OnItemClickListener {
    private PhotoSequence sequence;
    
    SettingsItemClickListener(PhotoSequence photoSequence) {
        sequence = photoSequence;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        // A selectedIndex of -1 means the list shows setting categories.
        if (((PhotoSequence)sequence).selectedIndex == -1)
        {
            // Settings with a null or empty option list cannot be opened, and selectedIndex stays
            // -1.
            if (((CameraOption)((PhotoSequence)sequence).settingsItems.get(i)).getOptions() == null || ((CameraOption)((PhotoSequence)sequence).settingsItems.get(i)).getOptions().size() <= 0)
            {
                DebugLog.debug("PhotoSequence", (new StringBuilder("Nothing to choose for setting ")).append(((CameraOption)((PhotoSequence)sequence).settingsItems.get(i)).getKey()).toString());
                return;
            }
            // The options are copied into a new list before they back the adapter.
            ArrayList catOptions = new ArrayList(((CameraOption)((PhotoSequence)sequence).settingsItems.get(i)).getOptions());
            // 17367043 is passed as the adapter's item layout resource id.
            ArrayAdapter listadapter = new ArrayAdapter(adapterview.getContext(), 17367043, catOptions);
            ((PhotoSequence)sequence).settingsList.setAdapter(listadapter);
            ((PhotoSequence)sequence).selectedIndex = i;
            if (((PhotoSequence)sequence).titleText != null)
                ((PhotoSequence)sequence).titleText.setText(((CameraOption)((PhotoSequence)sequence).settingsItems.get(i)).getKey());
            ((PhotoSequence)sequence).trackEvent("PhotoSettings", ((CameraOption)((PhotoSequence)sequence).settingsItems.get(((PhotoSequence)sequence).selectedIndex)).getTitle(), "", 0);
            sequence.setCaptureButtonDown();
        }
        else
        {
            CameraOption currentOption = (CameraOption)((PhotoSequence)sequence).settingsItems.get(((PhotoSequence)sequence).selectedIndex);
            // Preview-size choices are checked for support first; an unsupported one shows dialog
            // 10 and is not applied.
            if (currentOption.getTitle().equals("previewsize"))
            {
                if (sequence.isSettingValueSupported(currentOption, i))
                {
                    sequence.applyCameraSetting(currentOption, i);
                    // After a supported preview size is applied, the surface-tap action runs.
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
