/*
 * Runs one pass of background work: a check for an advertised app install, the photo upload, the
 * suggested-albums check, the auto-import notification and the new-version check, in that order.
 * The upload stops early without a server token or network connection, or with too little battery
 * unless ignoreBattery is set. Photos are uploaded one at a time on the calling thread with a
 * ten-second pause after each attempt, so a pass over n photos blocks for at least 10n seconds.
 */
package com.drabezo.mobileapp.tasks;

import android.util.Log;

import com.drabezo.mobileapp.analytics.ErrorCode;
import com.drabezo.mobileapp.analytics.Tracker;
import com.drabezo.mobileapp.model.Photo;
import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.services.AutoImportService;
import com.drabezo.mobileapp.services.PhotoService;
import com.drabezo.mobileapp.services.SuggestedAlbumsService;
import com.drabezo.mobileapp.services.UserService;
import com.drabezo.mobileapp.utils.BackgroundUploader;
import com.drabezo.mobileapp.utils.Config;
import com.drabezo.mobileapp.utils.DrabeZoApp;
import com.drabezo.mobileapp.utils.SharedPrefs;
import com.drabezo.mobileapp.utils.Utils;
import com.tentica.sdk.CustomIntent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackgroundUploaderWorker {
    private AutoImportService autoImportService;
    boolean ignoreBattery;
    BackgroundUploader uploaderService;

    public BackgroundUploaderWorker(BackgroundUploader uploaderService, boolean ignoreBattery) {
        this.uploaderService = uploaderService;
        this.ignoreBattery = ignoreBattery;
        this.autoImportService = new AutoImportService();
    }

    public void work(String source) {
        CustomIntent.checkIfAdvertisedAppWasInstalled(uploaderService);

        doBackgroundUpload(source);

        // check if we should run auto-import feature and suggestions
        SuggestedAlbumsService.initNewSuggestedAlbumsCheck(DrabeZoApp.ctx);
        checkAutoImport();

        triggerNewVersionCheck();
    }

    private void triggerNewVersionCheck() {
        // Runs only when the feature is on, on a Tuesday (any day in dev mode), and while no new
        // version has been recorded; CheckNewVersionTask sets that flag to 1, which ends further
        // checks.
        if(
                Config.newVersionCheck.isOn()
                        && (Config.isDevMode() || ( Calendar.getInstance().get( Calendar.DAY_OF_WEEK )==Calendar.TUESDAY))

                    && SharedPrefs.getInt(SharedPrefs.Common.IS_NEW_VERSION_EXIST) == 0
        ){
            new CheckNewVersionTask().execute();
        }
    }

    /*
    check auto-import and notify if necessary
     */
    private void checkAutoImport() {
        // Notifies only while auto-import is in use and its notification delay has passed.
        if (autoImportService.isSocializing() &&
                autoImportService.isTimeToSendNotification(AutoImportService.AUTO_IMPORT_NOTIFICATION_DELAY_SECONDS)) {
            autoImportService.popNotification();
        }
    }

    private void doBackgroundUpload(String source) {
        Tracker trk = uploaderService.getTracker();

        String userToken = SharedPrefs.getString(SharedPrefs.SERVER_TOKEN);
        if (userToken == null) {
            return;
        }
        if (!Utils.isNetworkAvailable(uploaderService)) {
            return;
        }
        float batteryPct = Utils.batteryPercent(uploaderService);

        // batteryRequiredForUpload returns a fraction, such as the default 0.7.
        float batteryReq = UserService.batteryRequiredForUpload(uploaderService);
        if (!ignoreBattery && (batteryPct < batteryReq)) {
            return;
        }

        List<Photo> unSyncedPhotos = getPhotosToSync();

        Map<String, String> props = new HashMap<String,String>();
        if (source != null) {
            props.put("source", source);
        }
        // Battery is read once more here and the result holds for the whole loop, so either every
        // photo is attempted or none.
        boolean skipUpload = !ignoreBattery && Utils.batteryPercent(uploaderService) < batteryReq;
        if (!skipUpload && unSyncedPhotos != null && !unSyncedPhotos.isEmpty()) {
            // One Upload event is tracked per pass, only when there is something to upload.
            trk.post("Upload", null, props);
        }
        for (Photo photo: unSyncedPhotos) {
            if (skipUpload) { break; }
            syncPhoto(source, trk, photo);
        }
    }

    private List<Photo> getPhotosToSync() {
        List<Photo> photosToSync = new ArrayList<Photo>();
        List<Photo> unSyncedPhotos = PhotoService.getPhotosBySyncStatusFromLocalDB(false);
        Map<String, String> albumsToSync = AlbumService.getAlbumsPermittedForSync();

        for (Photo photo: unSyncedPhotos) {
            // A photo is kept only if its album code is a key in the permitted-albums map.
            if (albumsToSync.containsKey(photo.getAlbumCode())) {
                photosToSync.add(photo);
            }
        }
        return photosToSync;
    }

    private PhotoService.SyncStatus syncPhoto(String source, Tracker trk, Photo photo) {
        PhotoService.SyncStatus syncStatus = PhotoService.SyncStatus.SYNC_STATUS_NOT_FOUND;

        if (syncStatus == PhotoService.SyncStatus.SYNC_STATUS_NOT_FOUND) {
            try {
                // The photo is marked synced and saved only if the upload does not throw; a failed
                // photo stays unsynced and is picked up again on a later pass.
                PhotoService.uploadPhoto(photo, true);

                photo.setPhotoSynced(true);
                photo.save();


            } catch(Exception e) {
                e.printStackTrace();
                String msg = String.format("Catch '%s' when tried to upload image %s to album %s", e.toString(), photo.getPath(), photo.getAlbumCode());
                trk.error(ErrorCode.UPLOAD_FAILED, msg, this.getClass().getSimpleName());
            }
            try {
                // The pause follows every attempt, successful or not.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } else if(syncStatus == PhotoService.SyncStatus.SYNC_STATUS_OK) {

            photo.setPhotoSynced(true);
            photo.save();

        } else {
            // With the server state unknown, waits a minute before returning to the caller's loop.
            Log.w(this.getClass().toString(), "Server is not responding - sync status is unknown. sleeping.");
            try {
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return syncStatus;
    }
}
