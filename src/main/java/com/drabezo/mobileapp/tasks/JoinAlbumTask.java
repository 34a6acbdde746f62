/*
 * Joins the current user to an album, given by its code, in the background, then toasts success or
 * failure.
 */
package com.drabezo.mobileapp.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.utils.DrabeZoApp;
import com.drabezo.mobileapp.utils.Utils;

public class JoinAlbumTask  extends AsyncTask<String, Void, Integer> {
    
    Activity activity = null;
    
    public JoinAlbumTask(Activity a) {
        activity = a;
    }
    
    protected Integer doInBackground(String... albumCode) {
        
        // The album is marked for sync before the association call, so it is marked even when the
        // join then fails.
        AlbumService.setAlbumsForSync(albumCode[0]);
        return AlbumService.associateAlbumToUser(
                DrabeZoApp.ctx, albumCode[0]);
    }
    
    
    protected void onPostExecute(Integer result) {
        
        // Only 2xx counts as success; any other code, such as 302 or 404, is also shown in the
        // debug toast.
        if (result >= 200 && result < 300) {
            // success
            Utils.toast(activity, "Joined successfully :-)"); 
        }
        else {
            Utils.toast(activity,
                    "Could not join album. Please try again later");
            Utils.showDebugToast(activity, result.toString());
        }
    }

}
