/*
 * Downloads server photos of an album that this device lacks into the album's friends folder,
 * capped so the folder holds about thirty files, and marks each downloaded photo as synced.
 * doInBackground takes the event's start and end from the oldest and newest server photos,
 * optionally collects up to five gallery images taken near that window, then compares server and
 * device photos by photo id. publishProgress refreshes the activity's view before each download
 * and once at the end. onPostExecute shows a toast with the number of missing photos and calls
 * updateShareBackPhotos to show the gallery images found. The fields set in the background are
 * read by these UI-thread callbacks.
 */
package com.drabezo.mobileapp.tasks;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.activities.DrabeZoActivity;
import com.drabezo.mobileapp.model.Album;
import com.drabezo.mobileapp.model.LocalPhoto;
import com.drabezo.mobileapp.model.Photo;
import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.services.PhotoService;
import com.drabezo.mobileapp.utils.Config;
import com.drabezo.mobileapp.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class FriendsPhotosCheckerTask extends AsyncTask<String, Integer, Boolean> {
    List<Photo> deviceList;
    List<Photo> serverList;
    /**
     * Stays 0 on every early return, so onPostExecute then shows no toast.
     */
    private int missingPhotos = 0;

    DrabeZoActivity act;
    int friendsPhotoCount;
    private boolean isShareBackEnabled = false;
    /**
     * Absolute file paths from the media store, at most five, newest first. Stays null when share
     * back is off.
     */
    ArrayList<String> myPhotosDuringThisEvent;

    /**
     * Both bounds are taken from the server list. The start, minus two hours, and the end, plus
     * two hours, limit which gallery images count as taken during the event.
     */
    Long eventEndTime;
    Long eventStartTime;
    ImageLoader imageLoader;
    DisplayImageOptions options;

    public FriendsPhotosCheckerTask(DrabeZoActivity act, ImageLoader imageLoader, DisplayImageOptions options, boolean isShareBackEnabled) {
        this.act = act;
        this.imageLoader = imageLoader;
        this.options = options;
        this.isShareBackEnabled = isShareBackEnabled;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // onPostExecute reads the same extra again to look up the album title.
        String albumCode = act.getIntent().getStringExtra("tagAlbumCode");
        File friendsAlbumFolder = Utils.getAlbumFriendsPhotosFolder(albumCode);
        if (friendsAlbumFolder == null || !friendsAlbumFolder.isDirectory()) {
            return false;
        }

        // Counts every entry in the folder, whatever its type, toward the cap.
        friendsPhotoCount = friendsAlbumFolder.list().length;
        // For example, 12 files allow 18 downloads. A folder with 30 or more files gives zero or
        // less, so the loop below fetches nothing.
        int photosToDownload = 30 - friendsPhotoCount;
        serverList = new ArrayList<Photo>();
        try {
            serverList = PhotoService.getPhotoListFromServerByAlbumCode(act, albumCode);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        if (serverList == null || serverList.isEmpty()) {
            return false;
        } else {
            // The first server photo supplies the end and the last supplies the start, so this
            // relies on the server list running from newest to oldest.
            eventEndTime = serverList.get(0).getCreatedOn();
            eventStartTime = serverList.get(serverList.size() - 1).getCreatedOn();
            // Must run after both times are set, because its time window is built from them.
            lookForPhotosToShareBack();
        }
        deviceList = PhotoService.getPhotosByAlbumCode(albumCode);

        // Removing the device ids from a map keyed by server id leaves the missing ones. For
        // example, server A, B, C and device B leave A and C, so the count is 2. Duplicate server
        // ids collapse into one entry.
        HashMap<String, Photo> missingPhotoMap = new HashMap<String, Photo>();
        for (Photo sp : serverList) {
            missingPhotoMap.put(sp.getPhotoId(), sp);
        }
        for (Photo dp : deviceList) {
            missingPhotoMap.remove(dp.getPhotoId());
        }
        // Counts every missing photo, not just the ones the cap lets through, and this is the
        // number the toast reports.
        missingPhotos = missingPhotoMap.size();

        if (missingPhotos < 1) {
            return false;
        }
        List<Photo> photosThatAreNotOnThisDevice = new ArrayList<Photo>(missingPhotoMap.values());
        List<Photo> sortedPhotosForDownload = PhotoService.sortPhotosByDate(photosThatAreNotOnThisDevice);
        String targetFolder = friendsAlbumFolder.getAbsolutePath();
        for (Photo pfd : sortedPhotosForDownload) {
            // The cap is checked before each download, so a folder already at 30 files gets none.
            if (photosToDownload < 1) break;
            // The -1 is ignored. The call only makes the UI refresh before each download.
            publishProgress(-1);
            try {
                Utils.downloadFileAndSaveToFolder(act, pfd.getUrl(), targetFolder, pfd.getPhotoId() + ".jpg", pfd.getCreatedOn());
                // recorded as on this device, so the next check does not fetch it again
                pfd.setAlbumCode(albumCode).setPhotoSynced(true).save();
                new LocalPhoto().setPhotoId(pfd.getPhotoId()).setPath(targetFolder + "/" + pfd.getPhotoId() + ".jpg").save();
                photosToDownload--;
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }
        }
        publishProgress(-1);
        return true;
    }

    /**
     * Called only after the server list proved non-empty and both event times were set. It
     * refreshes the activity and writes the raw time values into the event time labels.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        act.updateViewFromModel();
        super.onProgressUpdate(values);
        ((TextView) act.findViewById(R.id.event_start_time)).setText(eventStartTime.toString());
        ((TextView) act.findViewById(R.id.event_end_time)).setText(eventEndTime.toString());
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        String albumCode = act.getIntent().getStringExtra("tagAlbumCode");
        // The album comes from the local database. Without it, the toast leaves out the title.
        Album album = AlbumService.getAlbumByCodeFromLocalDB(act, albumCode);
        if (missingPhotos > 0 && album != null) {
            Utils.toast(act, missingPhotos + " " + Utils.i18n(R.string.new_photos_in) + " " + album.getTitle() + "!");
        } else if (missingPhotos > 0) {
            Utils.toast(act, missingPhotos + " " + Utils.i18n(R.string.new_photos));
        }
        // Runs after every outcome, including early false returns, and does its own checks.
        updateShareBackPhotos();
    }

    /**
     * Needs share back on and both event times set and non-zero. In dev mode it shows the event
     * time row, then shows up to five gallery images in slots one to five, stopping at the first
     * empty slot. Only when all five are filled does the remove icon of the bubble get its icon
     * font.
     */
    public void updateShareBackPhotos() {
        if(isShareBackEnabled && eventStartTime != null && eventEndTime != null
                && eventStartTime != 0 && eventEndTime != 0) {

            if (Config.getDevMode(act) == Config.DEV_MODE_ON) {
                act.findViewById(R.id.event_time).setVisibility(View.VISIBLE);
            }
            if(myPhotosDuringThisEvent == null || myPhotosDuringThisEvent.size() < 1){
                return;
            }

            ((TextView) act.findViewById(R.id.event_start_time)).setText(eventStartTime.toString());
            ((TextView) act.findViewById(R.id.event_end_time)).setText(eventEndTime.toString());
            // The tags hold the raw times as Long objects for code that reads them from these
            // views.
            act.findViewById(R.id.event_start_time).setTag(eventStartTime);
            act.findViewById(R.id.event_end_time).setTag(eventEndTime);

            imageLoader.displayImage("file://"+myPhotosDuringThisEvent.get(0), (ImageView) act.findViewById(R.id.share_back_photo1), options);
            act.findViewById(R.id.share_back_photo1).setVisibility(View.VISIBLE);
            act.findViewById(R.id.during_bubble).setVisibility(View.VISIBLE);

            if(myPhotosDuringThisEvent.size() >= 2) {
                act.findViewById(R.id.share_back_photo2).setVisibility(View.VISIBLE);
                imageLoader.displayImage("file://"+myPhotosDuringThisEvent.get(1), (ImageView) act.findViewById(R.id.share_back_photo2), options);
            }else {
                return;
            }
            if(myPhotosDuringThisEvent.size()>=3) {
                act.findViewById(R.id.share_back_photo3).setVisibility(View.VISIBLE);
                imageLoader.displayImage("file://" + myPhotosDuringThisEvent.get(2), (ImageView) act.findViewById(R.id.share_back_photo3), options);
            }else {
                return;
            }
            if(myPhotosDuringThisEvent.size()>=4) {
                act.findViewById(R.id.share_back_photo4).setVisibility(View.VISIBLE);
                imageLoader.displayImage("file://" + myPhotosDuringThisEvent.get(3), (ImageView) act.findViewById(R.id.share_back_photo4), options);
            }else {
                return;
            }
            if(myPhotosDuringThisEvent.size()>=5) {
                act.findViewById(R.id.share_back_photo5).setVisibility(View.VISIBLE);
                imageLoader.displayImage("file://" + myPhotosDuringThisEvent.get(4), (ImageView) act.findViewById(R.id.share_back_photo5), options);
            }else {
                return;
            }
            Utils.setFontAwesome((TextView) act.findViewById(R.id.during_bubble_remove));
        }
    }


    /**
     * Queries every external image, newest id first, and keeps the first five whose date taken
     * falls strictly inside the widened event window. For example, an event from 10:00 to 12:00
     * accepts images taken after 8:00 and before 14:00. The cursor is read to the end even once
     * five are kept.
     */
    private void lookForPhotosToShareBack() {
        if(isShareBackEnabled) {
            myPhotosDuringThisEvent = new ArrayList<>();
            String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.MINI_THUMB_MAGIC, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media.LATITUDE};
            Uri imagesDbUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor imageCursor = act.getContentResolver().query(imagesDbUri, columns, null, null, "_id DESC");
            if (imageCursor != null) {
                while (imageCursor.moveToNext()) {
                    int dataColumnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    Long dateTaken = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                    String item = imageCursor.getString(dataColumnIndex);
                    // up to two hours before or after the event
                    if (dateTaken > (eventStartTime - 7200000) && dateTaken < (eventEndTime + 7200000) && item != null && myPhotosDuringThisEvent.size()<5) {
                        myPhotosDuringThisEvent.add(item);
                    }
                }
                // Closed only when the query returned a cursor.
                imageCursor.close();
            }
        }
    }
}
