/*
 * Saves the edit screen's layout image in the background while a busy dialog is shown. The
 * out-of-memory and low-res fallback flags on SequenceEdit are cleared before the save and again
 * after the result is handled, so each run reads only flags its own save set. On success the file
 * goes to the media scanner and is then either shared or confirmed with a toast.
 */
package com.seltania.photosequence;

import android.os.AsyncTask;
import android.widget.Toast;

import com.seltania.utils.DebugLog;

final class LayoutSaveTask extends AsyncTask {
    private SequenceEdit edit;
    /**
     * Chooses sharing over a plain save; false until doInBackground reads the first execute
     * argument.
     */
    private boolean share;

    LayoutSaveTask(SequenceEdit edit) {
        share = false;
        this.edit = edit;
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        share = ((Boolean[])params)[0].booleanValue();
        // saveLayoutImage's result, the saved file's path, is what onPostExecute receives.
        return edit.saveLayoutImage();
    }

    @Override
    protected final void onPreExecute() {
        SequenceEdit.clearOutOfMemory(edit);
        SequenceEdit.clearLowResFallback(edit);
        edit.showDialog(SequenceEdit.DIALOG_BUSY_DIALOG_VERSION);
    }

    @Override
    protected final void onPostExecute(Object result) {
    	String filename = (String)result;
        try
        {
            edit.dismissDialog(SequenceEdit.DIALOG_BUSY_DIALOG_VERSION);
        }
        catch (IllegalArgumentException e)
        {
            edit.logWarning("SequenceEdit", (new StringBuilder("Save layout dialog dismiss error: ")).append(e.toString()).toString());
        }
        // Dismisses the edit screen's own progressDialog too, apart from the managed busy dialog
        // above.
        if (edit.progressDialog != null)
            edit.progressDialog.dismiss();
        // A null result means the save failed; the low-res flag decides whether the cancel dialog is shown.
        if (filename != null)
        {
            DebugLog.debug("SequenceEdit", "Telling mediascanner about new image");
            AndroidUtils.scanMediaFile(edit.getApplicationContext(), filename);
            if (!share)
            {
                Toast.makeText(edit.getApplicationContext(), StringIds.layoutSaved, Toast.LENGTH_SHORT).show();
                // A save that succeeded but hit out-of-memory still shows the error dialog after
                // the toast.
                if (edit.outOfMemory)
                {
                    edit.trackEvent("PhotoLayout", "LayoutOOM", "LayoutOOMHigh", 0);
                    edit.showDialog(SequenceEdit.DIALOG_ERROR_DIALOG_VERSION);
                }
            } else
            {
                // When sharing, both the toast and the out-of-memory dialog are skipped.
                edit.shareImage(filename);
            }
        } else
        if (edit.lowResFallback)
        {
            edit.trackEvent("PhotoLayout", "LayoutOOM", "LayoutOOMLow", 0);
            edit.showDialog(SequenceEdit.DIALOG_CANCEL_DIALOG_VERSION);
        }
        SequenceEdit.clearOutOfMemory(edit);
        SequenceEdit.clearLowResFallback(edit);
    }
}
