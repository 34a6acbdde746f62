/*
 * Shows an indeterminate, cancelable loading dialog to users who have no albums yet and dismisses
 * it when the task completes or when stop is called.
 */
package com.drabezo.mobileapp.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.utils.APIxMix;
import com.drabezo.mobileapp.utils.Utils;

public class LoadingIndicatorTask extends AsyncTask<Void, Void, Void> {

    APIxMix api = null;
    Context ctx = null;
    ProgressDialog mDialog = null;

    public LoadingIndicatorTask(Context c) {
        api = new APIxMix(c);
        ctx = c;
    }

    @Override
    protected void onPreExecute() {
        if (!AlbumService.isUserHadAlbums(ctx)) {
            mDialog = new ProgressDialog(ctx);
            mDialog.setMessage(Utils.i18n(R.string.loading_please_wait));
            mDialog.setCancelable(true);
            mDialog.setIndeterminate(true);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // No background work is done, so onPostExecute dismisses the dialog as soon as the main
        // thread reaches it; stop can dismiss it earlier.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (mDialog != null) {
            try {
                // Failures here, e.g. when the dialog's window is gone, are logged rather than
                // thrown; stop has no such guard.
                mDialog.dismiss();
            } catch (Exception e) {
                Log.e("drabezo.app",
                        "Could not dismiss" + e.getMessage());
            }
        }
    }

    public void stop() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
