package com.seltania.photosequence;

import android.os.AsyncTask;
import android.widget.Toast;

import com.seltania.utils.DebugLog;

/**
 * Saves the layout image in the background, then either shares it or announces it.
 */
final class LayoutSaveTask extends AsyncTask {
    private SequenceEdit edit;
    private boolean saveOnly;

    LayoutSaveTask(SequenceEdit sequenceedit) {
        saveOnly = false;
        edit = sequenceedit;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        // Parameter 0 is a Boolean: true means share the image, false means only report the save.
        saveOnly = ((Boolean[])aobj)[0].booleanValue();
        return edit.saveLayoutImage();
    }

    @Override
    protected final void onPreExecute() {
        // The same two steps run before and after the save.
        SequenceEdit.clearOutOfMemory(edit);
        SequenceEdit.clearLowResFallback(edit);
        edit.showDialog(0);
    }

    @Override
    protected final void onPostExecute(Object obj) {
    	String modelName = (String)obj;
        try
        {
            edit.dismissDialog(0);
        }
        catch (IllegalArgumentException illegalargumentexception)
        {
            edit.logWarning("SequenceEdit", (new StringBuilder("Save layout dialog dismiss error: ")).append(illegalargumentexception.toString()).toString());
        }
        if (edit.progressDialog != null)
            edit.progressDialog.dismiss();
        // A null result means the save failed; the low-res flag decides whether dialog 2 is shown.
        if (modelName != null)
        {
            DebugLog.debug("SequenceEdit", "Telling mediascanner about new image");
            // The media scanner is told about the file so galleries can list it.
            AndroidUtils.scanMediaFile(edit.getApplicationContext(), modelName);
            if (!saveOnly)
            {
                Toast.makeText(edit.getApplicationContext(), StringIds.layoutSaved, Toast.LENGTH_SHORT).show();
                if (edit.outOfMemory)
                {
                    edit.trackEvent("PhotoLayout", "LayoutOOM", "LayoutOOMHigh", 0);
                    edit.showDialog(1);
                }
            } else
            {
                edit.shareImage(modelName);
            }
        } else
        if (edit.lowResFallback)
        {
            edit.trackEvent("PhotoLayout", "LayoutOOM", "LayoutOOMLow", 0);
            edit.showDialog(2);
        }
        SequenceEdit.clearOutOfMemory(edit);
        SequenceEdit.clearLowResFallback(edit);
    }
}
