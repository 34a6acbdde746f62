/*
 * Fetches the current user's albums from the server off the UI thread and replaces the local
 * database's album list with them. Back on the UI thread it refreshes the activity when a list
 * came back, and it stops the loading indicator either way.
 */
package com.drabezo.mobileapp.tasks;

import android.os.AsyncTask;

import com.drabezo.mobileapp.activities.DrabeZoActivity;
import com.drabezo.mobileapp.model.Album;
import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.services.UserService;
import com.drabezo.mobileapp.utils.APIxMix;
import com.drabezo.mobileapp.utils.Config;

import java.util.List;

public class GetUserAlbumsTask extends AsyncTask<Void, Void, List<Album>> {

    DrabeZoActivity activity;
    LoadingIndicatorTask loadingIndicatorTask;

    public GetUserAlbumsTask(DrabeZoActivity activity, LoadingIndicatorTask loadingIndicatorTask) {
        this.activity = activity;
        this.loadingIndicatorTask = loadingIndicatorTask;
    }

    @Override
    protected List<Album> doInBackground(Void... args) {
        List<Album> serverAlbumList = new APIxMix(activity).getUserAlbums(UserService.getUserId());
        // A null reply from the server skips the replacement, so the local database is left
        // untouched and onPostExecute skips the refresh.
        return serverAlbumList == null ? null : AlbumService.replaceAlbumListInLocalDB(activity, serverAlbumList);
    }

    @Override
    protected void onPostExecute(List<Album> serverAlbumList) {
        Config.displayPleaseWaitMessage(activity, "finished GetUserAlbumsTask");
        if(serverAlbumList!=null) {
            activity.updateViewFromModel();
        }
        // The indicator is optional, and it is stopped even when fetching failed.
        if (loadingIndicatorTask != null) {
            loadingIndicatorTask.stop();
        }
    }
}
