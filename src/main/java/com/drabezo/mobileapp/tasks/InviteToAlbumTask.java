/*
 * Sends an album invitation request off the main thread and shows the server's verdict as a toast.
 */
package com.drabezo.mobileapp.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.utils.Utils;

public class InviteToAlbumTask extends AsyncTask< String, Void, String> {
    
    Activity activity = null;
    
    public InviteToAlbumTask(Activity a) {
        activity = a;
    }
    
    protected String doInBackground(String... urls) {
        return Utils.doServerHttpGet(urls);
    }
    
    protected void onPostExecute(String result) {
        
        String msg = Utils.parseServerResultForUserMessage(activity, result);
        // A message containing "has been sent" is replaced by the localized invitation_sent text;
        // any other non-null message is shown as the server wrote it, and a null message shows
        // nothing.
        if (msg != null && msg.contains("has been sent")) {
            Toast.makeText(activity,
                    activity.getResources().getString(R.string.invitation_sent),
                            Toast.LENGTH_LONG).show();
        }
        else {
            if (Utils.parseServerResultForUserMessage(activity, result) != null) {
            Toast.makeText(activity,
                    Utils.parseServerResultForUserMessage(activity, result),
                            Toast.LENGTH_LONG).show();
            }
        }
    }

    
   
}
