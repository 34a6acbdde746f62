/*
 * Picks a random photo of the album on the device, finds the face the platform face detector is
 * most confident about, and crops a square around it. The crop is masked into a circle and saved
 * to the external cache. Before any of that, a circle saved by an earlier run for the same album,
 * if there is one, is loaded into the shared drawable and shown at once through publishProgress.
 * onProgressUpdate then reveals the share banner, puts that drawable on it and wires its three
 * views to the external share action. The new crop is only written to the cache and is not shown
 * in this run. The task returns false when the share-icon preference is off, no photo or face is
 * found, or the crop does not fit inside the image.
 */
package com.drabezo.mobileapp.tasks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;

import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.analytics.Tracker;
import com.drabezo.mobileapp.analytics.TrackerFactory;
import com.drabezo.mobileapp.model.Album;
import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.services.PhotoService;
import com.drabezo.mobileapp.utils.DrabeZoConstants;
import com.drabezo.mobileapp.utils.SharedPrefs;
import com.drabezo.mobileapp.utils.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class CropShareFaceTask extends AsyncTask<String, Integer, Boolean> {

    Activity act;
    Album album;
    protected Tracker trk;
    /**
     * Written on the background thread, first from a cached file and later from the new crop, and
     * read by onProgressUpdate on the UI thread.
     */
    Drawable d;
    private static final int SHARE_REQUEST = 1989;

    public CropShareFaceTask(Activity act, Album album) {
        this.act = act;
        this.album = album;
        this.trk = TrackerFactory.createTracker(act);
    }

    /**
     * Together with the album code and "_", this forms the prefix that displayRandomPhotoFromCache
     * filters on, so changing it leaves earlier cached faces unfound.
     */
    String FILE_NAME_PREFIX = "SHARE_FACE_";

    @Override
    protected Boolean doInBackground(String... strings) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(act);
        // The preference defaults to false, so nothing happens until it has been switched on.
        if(!sharedPrefs.getBoolean(SharedPrefs.PREF_SHARE_DEFAULT_ICON, false)){
            return false;
        }

        File cacheDir = Utils.getExtCacheDir();
        // Runs before decoding and detection, so an earlier face appears without waiting for the
        // slow steps below.
        displayRandomPhotoFromCache();

        String[] photoFiles = PhotoService.getPhotoPathsFromDeviceByAlbumCode(act, album.getAlbumCode());
        if (photoFiles.length < 1) return false;
        // A random pick, so repeated runs can crop different photos and add more cached files for
        // the same album.
        String photoPath = photoFiles[new Random().nextInt(photoFiles.length)];
        String photo = Uri.parse(photoPath).getPath();

        if (photo == null) {
            return false;
        }

        int wantedWidth = 3200;
        int wantedHeight = 1800;
        Bitmap myBitmap;
        try {
             myBitmap = PhotoService.decodeFileBitmapEfficiently(
                    new File(photo),
                    act,
                    wantedWidth,
                    wantedHeight, true
            ).getBitmap();
        }catch (RuntimeException e){
            return false;
        }catch (Exception e) {
            return false;
        }
        if (myBitmap == null){
            return false;
        }

        int width  =  myBitmap.getWidth();
        int height = myBitmap.getHeight();
        int NUMBER_OF_FACES = 5;
        int numberOfFacesDetected;
        FaceDetector.Face [] detectedFaces;
        try {
            // Room for at most five faces; slots the detector does not fill stay null and are
            // filtered out below.
            detectedFaces = new FaceDetector.Face[NUMBER_OF_FACES]; // array of faces
            FaceDetector faceDetector = new FaceDetector(width, height, NUMBER_OF_FACES );
            numberOfFacesDetected = faceDetector.findFaces(myBitmap, detectedFaces);
        } catch (Exception e) {
            return false;
        }

        List<FaceDetector.Face> faceList = new ArrayList<>();
        for(int i=0; i<detectedFaces.length; i++){
            if(detectedFaces[i] != null) faceList.add(detectedFaces[i]);
        }

        // With zero or one face there is nothing to order.
        if(numberOfFacesDetected > 1){
            // highest confidence first
            Collections.sort(faceList, new Comparator<FaceDetector.Face>() {
                @Override
                public int compare(FaceDetector.Face face, FaceDetector.Face face2) {
                    return Float.compare(face2.confidence(), face.confidence());
                }
            });
        }

        FaceDetector.Face face;
        if (faceList.size() < 1){
            return false;
        } else {
            face = faceList.get(0);
        }

        PointF midPoint = new PointF();
        face.getMidPoint(midPoint);
        // The distance between the eyes, truncated to whole pixels, sets the scale of the crop.
        int eyeDistance = Float.valueOf(face.eyesDistance()).intValue();
        int CROP_FACTOR = 4;
        // A square four eye-distances wide. For example, eyeDistance 100 and midpoint (1000, 800)
        // give a 400 by 400 crop at x 800 and y 800 - 200 + 50 = 650, so the box sits an eighth of
        // its height lower and shows more of the face below the eyes.
        int cropWidth = eyeDistance * CROP_FACTOR;
        int cropHeight = eyeDistance * CROP_FACTOR;
        int cropX = (int) midPoint.x - cropWidth / 2;
        int cropY = (int) midPoint.y - cropHeight / 2 + cropHeight / 8;
        // The crop must lie wholly inside the bitmap, so a face near an edge ends the task with
        // false rather than being cropped.
        if ((cropX + cropWidth) <= width &&
            (cropY + cropHeight) <= height &&
             cropY >= 0 &&
             cropX >= 0) {
            Bitmap croppedBitmap = Bitmap.createBitmap(myBitmap, cropX, cropY, cropWidth, cropHeight);
            croppedBitmap = makeItCircle(croppedBitmap);
            d = new BitmapDrawable(act.getResources(), croppedBitmap);
            // The name ends in the md5 of the photo path, so cropping the same photo again
            // overwrites its earlier file instead of adding one.
            String filename = FILE_NAME_PREFIX +album.getAlbumCode() + "_" + Utils.md5(photo);
            File f = new File(cacheDir, filename);
            Utils.writeBmpFile(croppedBitmap, f);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Lists cached face files for this album, picks one at random, stores it in the shared
     * drawable and triggers onProgressUpdate to show it.
     */
    private void displayRandomPhotoFromCache() {
        File cacheDir = Utils.getExtCacheDir();
        File[] files = cacheDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(FILE_NAME_PREFIX +album.getAlbumCode() + "_");
            }
        });
        // listFiles can return null, for example when the cache folder cannot be read; in that
        // case, or when no file matches, the banner is not shown from here.
        if (files != null && files.length > 0) {
            File imgFile = files[new Random().nextInt(files.length)];
            d = Drawable.createFromPath(imgFile.getAbsolutePath());
            // No values are passed; onProgressUpdate does not read them.
            publishProgress();
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

    }

    /**
     * The face image, the share button and the banner background all share one listener, so
     * tapping any of them starts the same external share with the FACE_SHARE_BANNER source.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        View.OnClickListener shareListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumService.onExternalShare(act, DrabeZoConstants.shareButton.FACE_SHARE_BANNER, album, trk, SHARE_REQUEST);
            }
        };

        act.findViewById(R.id.share_with_me_banner_master_view).setVisibility(View.VISIBLE);
        ImageButton faceCircle = (ImageButton) (act.findViewById(R.id.banner_share_with_me_image));
        faceCircle.setImageDrawable(d);
        faceCircle.setOnClickListener(shareListener);
        View bg = act.findViewById(R.id.share_with_me_banner_bg);
        ImageButton shareButton = (ImageButton)act.findViewById(R.id.banner_share_button);
        shareButton.setOnClickListener(shareListener);
        bg.setOnClickListener(shareListener);
    }

    /**
     * Draws an opaque disk of radius width/2 at the center of a transparent bitmap of the same
     * size, then draws the source with SRC_IN, so only pixels inside the disk are kept. The square
     * crop makes the circle touch all four edges. Only the paint's full alpha matters, not its
     * grey.
     */
    public Bitmap makeItCircle(Bitmap bitmap){

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
