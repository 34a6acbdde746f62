/*
 * Opens the album whose code is stored in the clicked view's tag. On a plain click, if the
 * activity was started with an image intent and Config allows shared photos or auto-import, the
 * images are first imported into that album, the background uploader is started and the activity
 * finishes; the album is opened in either case. A long click opens the album with an auto-camera
 * action.
 */
package com.drabezo.mobileapp.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.drabezo.mobileapp.AutoImportUtils;
import com.drabezo.mobileapp.activities.DrabeZoActivity;
import com.drabezo.mobileapp.analytics.Tracker;
import com.drabezo.mobileapp.services.PhotoService;
import com.drabezo.mobileapp.utils.BackgroundUploader;
import com.drabezo.mobileapp.utils.Config;
import com.drabezo.mobileapp.utils.Utils;

import java.util.ArrayList;

public class SelectAlbumClickListener implements View.OnClickListener, View.OnLongClickListener {

    /**
     * The context argument is not kept; each handler reads what it needs from the clicked view.
     */
    public SelectAlbumClickListener(Context context) {
    }

    @Override
    public void onClick(View v) {

        String albumCode = (String) v.getTag();

        // The view's context must be an Activity, since its start intent decides whether images
        // are imported.
        Activity activity = (Activity) v.getContext();
        Intent intent = activity.getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        Tracker trk = null;
        if (activity instanceof DrabeZoActivity) {
            DrabeZoActivity drabezoActivity = (DrabeZoActivity) activity;
            trk = drabezoActivity.getTracker();
        }

        String source = null;
        // Import images shared with the app into the selected album
        if ((Config.handleSendPhotoIntent(activity) || Config.autoImport()) && type != null && type.startsWith("image/")) {
            if (trk != null) {
                trk.post("ExternalPhotoIntent", this);
            }

            if (Intent.ACTION_SEND.equals(action)) {
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    source = "actionSend";
                    PhotoService.importPhoto(activity, imageUri, albumCode, false);
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (imageUris != null) {
                    source = "actionSendMultiple";
                    PhotoService.importPhotoUris(activity, imageUris, albumCode, false);
                }
            } else if ("auto_import".equals(action)) {
                source = "autoImport";
                AutoImportUtils.setAlbumCode(albumCode);
                AutoImportUtils.onImport(-1L, null);
            }

            // Runs for any image type match, even when no URIs were found or the action was
            // unknown, in which case source stays null.
            BackgroundUploader.forceStart(source);
            activity.finish();
        }
        // Reached after finish() as well, so the album still opens from the finishing activity.
        Utils.openAlbum(v.getContext(), albumCode,null);

    }

    @Override
    public boolean onLongClick(View v) {

        String albumCode = (String) v.getTag();
        Utils.openAlbum(v.getContext(), albumCode,"action_auto_camera");
        // Returning true marks the long click as handled, so no plain click follows it.
        return true;

    }

}
