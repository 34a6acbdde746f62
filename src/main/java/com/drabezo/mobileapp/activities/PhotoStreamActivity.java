/*
 * Shows one album's photos and lets the user add to them. onCreate looks for the album code in the
 * intent extra, then in the selected album, and for a new album falls back to a random code. It
 * then loads or creates the Album, stores the code through setAlbumCode, starts a join or create
 * task, registers a sync receiver, sets up the shared ImageLoader and wires the buttons. The
 * "tagAlbumCode" intent extra is shared state that onResume, onActivityResult and updateGrid read
 * to find photo paths. Camera and import results arrive in onActivityResult, which adds the
 * photos, starts the uploader and redraws; Album notifications reach update(), which copies the
 * code back and redraws.
 */
package com.drabezo.mobileapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.drabezo.mobileapp.NewAlbumTask;
import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.analytics.ErrorCode;
import com.drabezo.mobileapp.collage.CollageActivity;
import com.drabezo.mobileapp.model.Album;
import com.drabezo.mobileapp.model.AlbumRepository;
import com.drabezo.mobileapp.services.AdService;
import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.services.PhotoService;
import com.drabezo.mobileapp.tasks.CropShareFaceTask;
import com.drabezo.mobileapp.tasks.FriendsPhotosCheckerTask;
import com.drabezo.mobileapp.tasks.GetShortUrlTask;
import com.drabezo.mobileapp.tasks.JoinAlbumTask;
import com.drabezo.mobileapp.tasks.UpdateAlbumPhotosStatsTask;
import com.drabezo.mobileapp.utils.BackgroundUploader;
import com.drabezo.mobileapp.utils.Config;
import com.drabezo.mobileapp.utils.Params;
import com.drabezo.mobileapp.utils.DrabeZoConstants;
import com.drabezo.mobileapp.utils.DrabeZoSync;
import com.drabezo.mobileapp.utils.SharedPrefs;
import com.drabezo.mobileapp.utils.Utils;
import com.tentica.sdk.CustomIntent;

import java.io.File;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

/**
 * Observes its own Album and handles the share, title-edit and bubble-remove clicks itself; the
 * import and camera buttons get separate listeners built in onCreate.
 */
public class PhotoStreamActivity extends DrabeZoActivity implements Observer, OnClickListener, OnLongClickListener {

    /**
     * Request codes passed to startActivityForResult and matched in the onActivityResult switch;
     * they must stay distinct from each other.
     */
    public static final int SHARE_REQUEST = 1987;
    public static final int TAKE_PICTURE_REQUEST_CODE = 233;
    public static final int IMPORT_PHOTOS_REQUEST_CODE = 234;
    /**
     * Set only by initSyncer, so it stays null when onCreate returns early; onDestroy checks for
     * that before unregistering.
     */
    private BroadcastReceiver syncReceiver;
    /**
     * True only when a new album had no usable code and got a random one; NewAlbumTask receives
     * this flag.
     */
    private boolean isRandomAlbumCode;
    Album album;
    /**
     * Local album store; a freshly created Album gets it as an observer so that later album
     * changes reach it.
     */
    AlbumRepository repo = new AlbumRepository();
    /**
     * Photo paths for display, taken from the "image_array" extra when present, otherwise looked
     * up on the device by album code.
     */
    String[] imageUrls;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    int scrollState;
    int myLastVisiblePos;
    AdService adService;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_stream_list);
        
        adService = new AdService(this);
        String albumCode = getAlbumCodeFromEnv();
        // A "new_album" intent with no valid code from the extra or the selected album gets a
        // generated code; an existing album with no code keeps null.
        if(isNewAlbum() && albumCode == null) {
            albumCode = Utils.randomizeAlbumCode();
            isRandomAlbumCode = true;
        }

        if (album == null) {
            // Looks in the local repository first and builds a new Album only when nothing is
            // stored under this code.
            album = repo.getByCode(albumCode);

            if (album == null) { // not in local repo
                album = new Album(albumCode);
                album.addObserver(repo);
            }
            // With no code at all, onCreate stops here: no task, receiver, image loader, grid or
            // button listeners are set up.
            if (albumCode == null) {
                return;
            }
        }

        // This writes the code to the album, the selected album code and the intent extra.
        // onResume, onActivityResult and updateGrid read the code back from the intent, so a
        // random code must be stored here first, before NewAlbumTask may replace it with the
        // server's.
        setAlbumCode(albumCode);

        // The intent action picks the path: "join_album" joins by the code just stored,
        // "new_album" creates the album and may open the import screen straight away.
        if (isJoining()) {
            new JoinAlbumTask(this).execute(getAlbumCode());
        } else if(isNewAlbum()) {
            new NewAlbumTask(isRandomAlbumCode).execute(album);
            if (Config.showImportOnEmptyAlbums.isOn()) {
            	importPhoto();
            }
        }
        
        validateRegistration();

        // From here on, album notifications call update(), which writes the album's current code
        // back into the intent and redraws.
        album.addObserver(this);

        initSyncer();
        
        // Shows a stub while loading, caches in memory and on disk, and decodes as RGB_565 at 2
        // bytes per pixel instead of 4 for ARGB_8888.
        options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.album_header_stub_image)
		.cacheInMemory(true).cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();

        imageLoader = ImageLoader.getInstance();
        // The ImageLoader is a process-wide singleton, so it is configured only once: an LRU
        // memory cache of 1024*1024*8 = 8,388,608 bytes, an unbounded disk cache in the external
        // cache folder, disk copies limited to 256x256 PNG, and 2 loader threads. Later instances
        // call stop() on the loader that is already running.
        if (!imageLoader.isInited()){
            // Create global configuration and initialize ImageLoader with this configuration
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .memoryCache(new LRULimitedMemoryCache(1024 * 1024 * 8))
                    .discCache(new UnlimitedDiscCache(Utils.getExtCacheDir()))
                    .discCacheExtraOptions(256, 256, Bitmap.CompressFormat.PNG, 0, null)
                    .threadPriority(6)
                    .threadPoolSize(2)
                    .build();
            imageLoader.init(config);
        } else {
            imageLoader.stop();
        }

        // images for display on album list
        imageUrls = getIntent().getStringArrayExtra("image_array");
        // albumCode is reassigned from the intent extra that setAlbumCode just wrote, so normally
        // it is the same code; GetShortUrlTask below uses this value.
        if (imageUrls == null ) {
            albumCode = getIntent().getStringExtra("tagAlbumCode");
            imageUrls = PhotoService.getPhotoPathsFromDeviceByAlbumCode(this, albumCode, Boolean.TRUE);
        }

        TextView albumTitleTextView = (TextView) findViewById(R.id.photo_stream_album_name);
        if ((album != null) && (albumTitleTextView != null)) {
            albumTitleTextView.setText(album.getTitle());

        }

        // Hook that the base class leaves empty; subclasses build their view here, so it must run
        // after imageUrls and options are set.
        startGrid();

        Button backButton = (Button) findViewById(R.id.photo_stream_back_button);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flags the album list for reload before leaving, so that it shows changes made on
                // this screen.
                Utils.setAlbumListRefreshNeeded(true);
                onBackPressed();
            }
        });

        OnClickListener importPhotoClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                importPhoto();
            }
        };

        OnClickListener openCameraClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                openCameraIntent();
            }
        };

        TextView shareButton = (TextView) findViewById(R.id.photo_stream_share_button);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The same preference is checked again in onClick, so the button's icon and label always
        // match its action: share when true, collage otherwise.
        if (settings.getBoolean(SharedPrefs.PREF_SHARE_DEFAULT_ICON, false)) {
            shareButton.setText(R.string.icon_share);
            findViewById(R.id.photo_stream_collage_text).setVisibility(View.GONE);
            findViewById(R.id.photo_stream_share_text).setVisibility(View.VISIBLE);
        } else {
            shareButton.setText(R.string.icon_collage);
            findViewById(R.id.photo_stream_share_text).setVisibility(View.GONE);
            findViewById(R.id.photo_stream_collage_text).setVisibility(View.VISIBLE);
        }
        // Both click and long click go to this activity; onClick dispatches by view id, and
        // onLongClick always opens the collage.
        findViewById(R.id.photo_stream_share_button).setOnClickListener(this);
        findViewById(R.id.photo_stream_share_button).setOnLongClickListener(this);

        findViewById(R.id.photo_stream_edit_album_button_title).setOnClickListener(this);

        findViewById(R.id.photo_stream_camera_button).setOnClickListener(openCameraClickListener);
        findViewById(R.id.photo_stream_existing_button).setOnClickListener(importPhotoClickListener);

        // The bubble itself opens import, while its remove button, handled in onClick, only hides
        // it.
        findViewById(R.id.during_bubble).setOnClickListener(importPhotoClickListener);

        findViewById(R.id.photo_stream_share_text).setOnClickListener(this);
        findViewById(R.id.photo_stream_camera_text).setOnClickListener(openCameraClickListener);
        findViewById(R.id.photo_stream_existing_text).setOnClickListener(importPhotoClickListener);

        findViewById(R.id.during_bubble_remove_button).setOnClickListener(this);

        new GetShortUrlTask(this, albumCode).execute();

        // Show StickeeZ ad
        adService.showStickeez(this);
    }


    /**
     * Called from onResume on every resume that has an album code.
     */
    private void runFaceShare(){
        new CropShareFaceTask(this, this.album).execute();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    //Opens the user's default camera app to take a picture.
    //Returns something in onActivityResult, but it only returns a thumbnail (not the full picture).
    //Therefore, we give it a URI to direct the picture to a particular pictureFile.
    private void openCameraIntent() {
        getTracker().post("OpenCamera", this);

        File rootFolder = new File(Utils.getDrabeZoRootFolder());
        rootFolder.mkdirs();
        // An album without a code yet names the file with "temp" instead.
        String albumCode = album.getAlbumCode();
        if (albumCode == null) {
            albumCode = "temp";
        }
        String uniqueId = PhotoService.getPhotoUniqueIdentifier(albumCode);
        File image = new File(rootFolder, uniqueId + ".jpg");
        Uri uriSavedImage = Uri.fromFile(image);
        Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
        
        // Kept in PhotoService because the camera result carries no file path; onActivityResult
        // reads this URI back to find the full-size image.
        PhotoService.setLastPhotoUri(uriSavedImage);
        PhotoService.onOpenCameraIntent();
        // Either branch starts the same camera intent with the same request code; the config flag
        // decides whether the launch goes through CustomIntent.
        if (!Config.intentAds.isOn()) {
          startActivityForResult(camIntent, TAKE_PICTURE_REQUEST_CODE);
        } else {
          CustomIntent.startActivityForResult(this, camIntent, TAKE_PICTURE_REQUEST_CODE);
        }

    }

    /**
     * Opens the smart import screen and always returns true.
     */
    private boolean importPhoto() {
        Params p = new Params().set("importMethod", "smartImport");
        trk.post("ImportPhoto", this, p);
        Intent i = new Intent(this, SmartImportActivity.class);
        // The Long tags on these views hold the album's event window; the window is passed only
        // when a start time is set, and the end time is then sent alongside it.
        Long startTime = (Long) findViewById(R.id.event_start_time).getTag();
        Long endTime = (Long) findViewById(R.id.event_end_time).getTag();
        if (startTime != null) {
            Bundle extras = new Bundle();
            extras.putString("FRIEND_ALBUM_NAME", album.getTitle());
            extras.putLong("FRIEND_ALBUM_START_TIME", startTime);
            extras.putLong("FRIEND_ALBUM_END_TIME", endTime);
            i.putExtras(extras);
        }
        startActivityForResult(i, IMPORT_PHOTOS_REQUEST_CODE);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // The code comes from the intent extra that setAlbumCode keeps current, not from the album
        // object.
        String albumCode = getIntent().getStringExtra("tagAlbumCode");
        // Set for every result, even a cancelled one, so the next onResume, which runs after this
        // method, reloads the album.
        Utils.setGalleryRefreshNeeded(true);
        PhotoService.onEndCameraIntent();

        switch (requestCode) {
            case TAKE_PICTURE_REQUEST_CODE:
                // A camera result other than OK returns at once, which also skips the result-code
                // check at the end of the method.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The photo is read from the file saved at the URI stored by
                        // openCameraIntent; on failure a toast is shown and the grid is still
                        // refreshed.
                        boolean success = PhotoService.addPhotoToDrabeZo(this, PhotoService.getLastPhotoUri().getPath(), albumCode, false);
                        if (success) {
                            BackgroundUploader.forceStart("takePhoto");
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, "Upload failed", Toast.LENGTH_SHORT).show();
                        Log.e("Camera", e.toString());
                    }
                    updateGrid();
                } else {
                    return;
                }
                break;
            case IMPORT_PHOTOS_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The in-app gallery returns an "all_path" array; otherwise a single URI from
                    // the system picker is turned into a file path. If either step fails, the
                    // error is logged and the import is skipped.
                    String[] fileNamesToImport = data.getStringArrayExtra("all_path"); // From gallery
                    if (fileNamesToImport == null) { // From system gallery
                        Uri imageUri = data.getData();
                        if (imageUri == null) {
                            trk.error(ErrorCode.UPLOAD_FAILED, "Could not get imageUri from intent data", "GalleryActivity");
                            break;
                        }
                        String photoPath = Utils.getRealPathFromURI(this, imageUri);
                        if (photoPath == null) {
                            String msg = String.format("Could not get real path for %s\n", imageUri);
                            trk.error(ErrorCode.UPLOAD_FAILED, msg, "GalleryActivity");
                            break;
                        }
                        fileNamesToImport = new String[] {photoPath};
                    }
                    // The uploader is forced only when at least one photo was added, but the stats
                    // task and the grid refresh run even when nAdded is 0.
                    int nAdded = PhotoService.importPhotos(this, Arrays.asList(fileNamesToImport), albumCode, false);
                    if (nAdded > 0) {
                        BackgroundUploader.forceStart("import");
                    }
                    new UpdateAlbumPhotosStatsTask(album.getAlbumCode()).execute((Void) null);
                    updateGrid();
                } else {
                    return;
                }

                break;

            case SHARE_REQUEST:
                // Sharing results are tracked whatever the result code, including cancel.
                AlbumService.trackSharingResult(this, trk, resultCode, albumCode);
                break;

            default:
                //do nothing
                break;
        }

        // Checked for every request code; a result carrying exactly this value redraws the grid
        // even when the switch did nothing.
        if (resultCode == 73173549){
            updateViewFromModel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts a background upload on every resume, with or without an album code.
        BackgroundUploader.forceStart("share");

        String albumCode = getIntent().getStringExtra("tagAlbumCode");
        if (albumCode != null) {
            // The checker receives the shared loader and options; its flag is true only when
            // share-back is enabled and the intent action is a join.
            new FriendsPhotosCheckerTask(this, imageLoader, options, Config.shareBack.isOn() && isJoining()).execute(albumCode);

            // The flag is consumed once: it is cleared before the reload, so later resumes skip
            // the refresh until something sets it again.
            if (Utils.getGalleryRefreshNeeded()){
                Utils.setGalleryRefreshNeeded(false);
                if (album == null) {
                    album = new Album();
                    album.setAlbumCode(albumCode);
                }
                repo.refresh(album);
                updateViewFromModel();
            }

            AlbumService.subscribeToNewPhotosNotifications(albumCode);
            // The coach mark is checked before the face-share task starts; both run only when an
            // album code exists.
            onCoachMarkShare();
            runFaceShare();
        }
    }


    /**
     * Listens for "com.drabezo.intent.sync" broadcasts and starts a pull for existing albums.
     */
    private void initSyncer() {
        IntentFilter intentFilter = new IntentFilter("com.drabezo.intent.sync");
        syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Boolean invalidate = intent.getBooleanExtra("invalidate", false);
                // Reloads only when the broadcast asks for invalidation and the album already has
                // a code.
                if (invalidate && album.getAlbumCode() != null) {
                    repo.refresh(album);
                    updateViewFromModel();
                }
            }
        };

        registerReceiver(syncReceiver, intentFilter);

        // sync albums
        DrabeZoSync sync = DrabeZoSync.getSyncer(getApplicationContext());
        // Only existing albums are pulled from the server; for a new album the sync only observes
        // changes.
        if (!isNewAlbum()) {  // existing album: pull data from server
            DrabeZoSync.SyncOptions syncOptions = new DrabeZoSync.SyncOptions();
            syncOptions.type = Album.class;
            syncOptions.object = album;
            syncOptions.direction = DrabeZoSync.SyncOptions.SyncDirection.PULL_FROM_SERVER;
            sync.execute(syncOptions);
        }
        // The syncer observes the album, so later album changes reach it as well as this activity.
        album.addObserver(sync);
    }

    /**
     * Returns the intent extra when valid, otherwise the selected album code when valid, otherwise
     * null. For example, an invalid extra and a valid selected code give the selected code.
     */
    public String getAlbumCodeFromEnv() {
        String albumCode = getIntent().getStringExtra("tagAlbumCode");
        if (!Utils.isAlbumCodeValid(albumCode)) {
            albumCode = AlbumService.getSelectedAlbumCode();
            albumCode = Utils.isAlbumCodeValid(albumCode) ? albumCode : null;
        }
        return albumCode;
    }

    public String getAlbumCode() {
        return album.getAlbumCode();
    }

    /**
     * Keeps three copies of the code in step: the album, the selected album code and the intent
     * extra. When there is no album it does nothing.
     */
    public void setAlbumCode(String albumCode) {
        if(album != null) {
            album.setAlbumCode(albumCode);
            AlbumService.setSelectedAlbumCode(albumCode);
            getIntent().putExtra("tagAlbumCode", albumCode);
        }
    }

    private Boolean isNewAlbum() {
        return "new_album".equals(getIntent().getAction());
    }

    @Override
    public void updateViewFromModel() {
        updateGrid();
    }

    /**
     * Reloads the paths the same way onCreate does, then redraws the visible grid cells;
     * subclasses replace this to feed their own adapter.
     */
    public void updateGrid() {
        imageUrls = getIntent().getStringArrayExtra("image_array");
        if (imageUrls == null) {
            String albumCode = getIntent().getStringExtra("tagAlbumCode");
            imageUrls = PhotoService.getPhotoPathsFromDeviceByAlbumCode(this, albumCode, Boolean.TRUE);
        }
        GridView gridView = (GridView) findViewById(R.id.grid);
        if(gridView != null) {
            gridView.invalidateViews();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        Album observedAlbum = (Album) observable;
        setAlbumCode(observedAlbum.getAlbumCode());
        updateViewFromModel();
    }

    /**
     * Opens a dialog to rename the album; the title view is searched inside v, so v must contain
     * it.
     */
    public void editAlbumTitle(View v) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        input.setHint(R.string.album_title_hint);

        final TextView albumTitleTextView = (TextView)v.findViewById(R.id.photo_stream_album_name);

        if ((albumTitleTextView != null) && (albumTitleTextView.getText() != null)) {
            String titleText = albumTitleTextView.getText().toString();
            // A label that still shows the hint text counts as no title, so the input starts
            // empty.
            if (!titleText.equals(getResources().getString(R.string.album_title_hint))) {
                input.setText(titleText);
            }
        }

        alert.setView(input);

        alert.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The text is trimmed first; the album title, its observers and the label are
                // updated only when an album exists.
                String newTitle = input.getText().toString().trim();
                if (newTitle != null) {
                    if (PhotoStreamActivity.this.album != null) {
                        PhotoStreamActivity.this.album.setTitle(newTitle);
                        PhotoStreamActivity.this.album.notifyObservers(this);
                        albumTitleTextView.setText(newTitle);
                    }
                }
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.show();
    }


    /**
     * To override...
     */
    public void startGrid() {
    }


    private Boolean isJoining() {
        return "join_album".equals(getIntent().getAction());
    }

    @Override
    public void onDestroy() {

        // The receiver exists only if onCreate got far enough to call initSyncer.
        if (syncReceiver != null) {
            unregisterReceiver(syncReceiver);
        }
        super.onDestroy();
    }

    /**
     * Shows the share coach mark once ever, only when the config flag is on and the album has at
     * least one photo.
     */
    public void onCoachMarkShare() {
        if (!Config.shareCoachMark.isOn()) return;
        if (imageUrls.length < 1) {
            return;
        }
        if (!SharedPrefs.getBool(SharedPrefs.IS_SEEN_SHARE_COACH_MARK)) {
            // The seen flag is stored before the dialog opens, so the coach mark never appears
            // again, even if the dialog is closed straight away.
            SharedPrefs.putBool(SharedPrefs.IS_SEEN_SHARE_COACH_MARK, true);

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.share_coach_mark);
            // Tapping outside the dialog or anywhere on its master view closes it.
            dialog.setCanceledOnTouchOutside(true);

            View masterView = dialog.findViewById(R.id.coach_mark_master_view);
            masterView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Share Items for List of Applications
     */
    public static class ShareDialogItem {
        /**
         * toString returns this text, so list adapters that display items through toString show it
         * as the label.
         */
        public final String text;
        public final String packageName;
        public final Drawable icon;
        public ShareDialogItem(String text, Drawable icon, String packageName) {
            this.text = text;
            this.packageName = packageName;
            this.icon = icon;
        }
        @Override
        public String toString() {
            return text;
        }

    }

    @Override
    public void onClick(View v){
        // The view's resource entry name is used as the tracking event name, so renaming an id
        // changes the event that is reported.
        trk.post(getResources().getResourceEntryName(v.getId()), this);
        if ((v.getId() == R.id.photo_stream_share_button)||(v.getId() == R.id.photo_stream_share_text)) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            // This is the same preference that set the button label in onCreate: true shares
            // externally with SHARE_REQUEST, false opens the collage for the current code.
            if (settings.getBoolean(SharedPrefs.PREF_SHARE_DEFAULT_ICON, false)) {
                AlbumService.onExternalShare(this, DrabeZoConstants.shareButton.RED_BUTTON, album, trk, SHARE_REQUEST);
            } else {
                Intent i = new Intent(v.getContext(), CollageActivity.class);
                i.putExtra("tagAlbumCode",getAlbumCode());
                v.getContext().startActivity(i);

            }
        } else if (v.getId() == R.id.photo_stream_edit_album_button_title) {
            AlbumService.editAlbumSettings(this, getAlbumCode());

        } else if (v.getId() == R.id.during_bubble_remove_button) {
            findViewById(R.id.during_bubble).setVisibility(View.GONE);
        }
    }

    /**
     * A public entry point taking a View that only forwards to onClick.
     */
    public void clickListener(View v) {
        onClick(v);
    }

    @Override
    public boolean onLongClick(View view) {
        Intent i = new Intent(this, CollageActivity.class);
        i.putExtra("tagAlbumCode",album.getAlbumCode());
        startActivity(i);
        return true;
    }
}
