/*
 * Main album screen: it loads the user's albums, sorts them so the most recently updated come
 * first, and shows them in a list through a lazy image adapter, with header, empty-state and
 * footer views around the list. The activity observes the User model, and updateViewFromModel
 * reloads it and then either notifies observers or rebuilds the adapter directly through update.
 * onStart and onActivationSuccess launch the background album fetch with a loading indicator.
 * onResume refreshes the view, starts the uploader and imports any photo paths carried in the
 * intent into an album with a new code. The settings screen and the suggested-albums import screen
 * are started for a result, and onActivityResult routes those results by request code.
 */
package com.drabezo.mobileapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.analytics.ErrorCode;
import com.drabezo.mobileapp.collage.CollageActivity;
import com.drabezo.mobileapp.model.Album;
import com.drabezo.mobileapp.model.AlbumRepository;
import com.drabezo.mobileapp.model.User;
import com.drabezo.mobileapp.services.AdService;
import com.drabezo.mobileapp.services.PhotoService;
import com.drabezo.mobileapp.services.SuggestedAlbumsService;
import com.drabezo.mobileapp.services.UserService;
import com.drabezo.mobileapp.tasks.GetUserAlbumsTask;
import com.drabezo.mobileapp.tasks.LoadingIndicatorTask;
import com.drabezo.mobileapp.utils.AlbumMatrixLazyAdapter;
import com.drabezo.mobileapp.utils.BackgroundUploader;
import com.drabezo.mobileapp.utils.Config;
import com.drabezo.mobileapp.utils.SharedPrefs;
import com.drabezo.mobileapp.utils.Utils;

import getdatafor.GetDataFor;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AlbumListActivity extends MainActivity implements View.OnClickListener, View.OnLongClickListener, Observer {
	/**
	 * Request code that lets onActivityResult tell a return from settings apart from a return from
	 * the suggested-albums screen.
	 */
	private static final int SETTINGS_REQUEST_CODE = 568712;
	public static final int SUGGEST_ALBUMS = 1946;
	
	// newest albums first
	static final Comparator<Album> TIME_UPDATED_ORDER 
		= new Comparator<Album>() {
		
		public int compare(Album album1, Album album2) { 
			// Arguments are compared in reverse, so the order is descending: an album updated at
			// time 5 sorts before one updated at time 3.
			return album2.getTimeUpdated().compareTo(album1.getTimeUpdated());
		}
    
	};
	
	/**
	 * Holds the usage-type dialog while it is showing so pause and stop can dismiss it and the
	 * dialog's own click handler can close it.
	 */
	AlertDialog usageDialog = null;
	User user = new User();
	AlbumRepository repo = new AlbumRepository();

	// Controls
	AlbumMatrixLazyAdapter<Album> adapter;
	private ListView listView;
	private ImageButton appSettingsButton;
	private Button userSettingsButton;
	private TextView addAlbumButton;
	private View albumListHeaderView;
	private View albumListFooterView;
	private View albumListHeaderHelpView;
	AdService adService;
	
    // ImageLoaderConfiguration
    protected ImageLoader imageLoader;
    DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		GetDataFor.categorizeApps(this, null);
		setContentView(R.layout.album_list);
		
		nextStageSearchAd();
		adService = new AdService(this);
		
		Intent intent = getIntent();
		
		if(intent.getStringExtra("msg") != null) {
			Utils.toastCenter(this, intent.getStringExtra("msg"));
		}
		
		SuggestedAlbumsService.initNewSuggestedAlbumsCheck(this);
		// if new version exist, start activity
		if(Config.newVersionCheck.isOn()) {
			// A stored value of 1 means an update screen is pushed on top of this list as soon as
			// it is created.
			if(SharedPrefs.getInt(SharedPrefs.Common.IS_NEW_VERSION_EXIST) == 1){
				startActivity(new Intent(this, UpdateVersionActivity.class));
			}
		}

        // init UIL ------------------
		imageLoader = ImageLoader.getInstance();
		this.options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

		// The loader is a process-wide singleton, so it is configured only once. The memory cache
		// limit is 8 * 1024 * 1024 = 8,388,608 bytes, and disc copies are limited to 256x256 PNG.
		// On later creations, stop() halts work still queued from an earlier instance.
		if(!imageLoader.isInited()) {
			// Create global configuration and initialize ImageLoader with this configuration
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
					.threadPriority(Thread.NORM_PRIORITY + 1)
					.threadPoolSize(2)
		        	.memoryCache(new LRULimitedMemoryCache(8 * 1024 * 1024))
		            .discCache(new UnlimitedDiscCache(Utils.getExtCacheDir()))
		            .discCacheExtraOptions(256, 256, Bitmap.CompressFormat.PNG, 0, null)
		            .build();

			imageLoader.init(config);
		}
		else {
			imageLoader.stop();
		}

		listView = (ListView) findViewById(R.id.list);

        // Both flags are false, so image loading keeps running while the list scrolls or flings.
        listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, false));


		albumListHeaderView = getLayoutInflater().inflate(R.layout.album_list_header, null);
		albumListHeaderHelpView = getLayoutInflater().inflate(R.layout.album_list_empty_state, null);
		albumListFooterView = getLayoutInflater().inflate(R.layout.album_list_footer, null);

		// The empty-state help view is added as a second header so update can remove it once
		// albums exist.
		listView.addHeaderView(albumListHeaderView);
		listView.addHeaderView(albumListHeaderHelpView);
		listView.addFooterView(albumListFooterView);

		appSettingsButton = (ImageButton) findViewById(R.id.app_settings_button);
		appSettingsButton.setOnLongClickListener(this);
		
		Utils.setFontAwesome((TextView) findViewById(R.id.main_title));

		addAlbumButton = (TextView) findViewById(R.id.add_album_button);
		Utils.setFontAwesome(addAlbumButton);
		
		addAlbumButton.setOnLongClickListener(this);
		
		TextView addCollageButton = (TextView) findViewById(R.id.add_collage_button);
		Utils.setFontAwesome(addCollageButton);

		ImageView logo = (ImageView) findViewById(R.id.logo);
		if (logo != null) {
			 logo.setOnClickListener(this);
		}
		
		
		user.addObserver(this);
		
		if(Config.walkthrough()) {
			launchWalkthrough();
		}
		
		handleRealFirstUse(this);
		
		 adService.callOfferwallOnceADay(this);
		
	}
	
	
	private void nextStageSearchAd () {
		
		// Once the user has closed the banner with its X button, it stays hidden on every later
		// launch.
		if (isAdSeen()) {
			findViewById(R.id.new_ad).setVisibility(View.GONE);
		}
		
		findViewById(R.id.new_ad).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String url = "https://play.google.com/store/apps/details?id=com.nextstagesearch&referrer=utm_source%3DpixMixAd";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
		
		findViewById(R.id.ad_x).setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				setAdSeen();
				findViewById(R.id.new_ad).setVisibility(View.GONE);
			}
		});
		
        
    }
	
	void setAdSeen () {
        SharedPreferences prefs = getSharedPreferences("AD_SEEN_PREFS", MODE_PRIVATE);
        // commit() writes synchronously, so the flag is stored before the banner is hidden.
        prefs.edit().putBoolean("AD_SEEN2", true).commit();
    }
    
    boolean isAdSeen() {
        return getSharedPreferences("AD_SEEN_PREFS", MODE_PRIVATE).getBoolean("AD_SEEN2", false);
    }
	
	/**
	 * Runs on every resume. It re-imports only while the intent still carries a non-empty
	 * "all_path" array, which initAlbumFromSmartImport empties after use.
	 */
	private void checkIfNewAlbumWasCreated() {
		Intent intent = getIntent();
		String fileNamesToImport[] = intent.getStringArrayExtra("all_path");
		if(fileNamesToImport != null && fileNamesToImport.length > 0) {
			initAlbumFromSmartImport(intent);
		}
		
	}



	private void launchWalkthrough() {

		// The flag is stored before the walkthrough starts, so the walkthrough opens at most once
		// even if the user leaves it early.
		if (!SharedPrefs.getBool(SharedPrefs.IS_USER_SEEN_WALKTHROUGH)) {
			SharedPrefs.putBool(SharedPrefs.IS_USER_SEEN_WALKTHROUGH, true);
			Intent i = new Intent(this, WalkthroughActivity.class);
			startActivity(i);
		}

	}


	@Override
	protected void onStart() {
		super.onStart();
		LoadingIndicatorTask indicatorTask = new LoadingIndicatorTask(this);
		indicatorTask.execute((Void[]) null);
		// The fetch task receives the indicator task it works alongside. onActivationSuccess
		// repeats the same pair.
		new GetUserAlbumsTask(this, indicatorTask).execute();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		killOpenDialog();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		killOpenDialog();


	}
	
	private void killOpenDialog() {
		if(usageDialog != null) {
			usageDialog.dismiss();
			usageDialog = null;
		}
	}
	
	@Override
	public void onBackPressed() {
	  // super.onBackPressed is not called here, so what happens on back is left to the ad service.
	  adService.showAdOnExit(this);
	}
	

    @Override
    protected void onResume() {
    	super.onResume();
    	updateViewFromModel();
    	Utils.checkIfNewUser();

    	suggestAdsRemoval();
    	
    	BackgroundUploader.forceStart("import");

		long newAlbumsQty = SuggestedAlbumsService.getNewSuggestedAlbums();
		
		// In developer mode the badge stays visible even when the count is 0.
		if(!Config.isDevMode() && newAlbumsQty == 0) {
			findViewById(R.id.indicator_new_suggested_albums).setVisibility(View.GONE);
		} else {
			findViewById(R.id.indicator_new_suggested_albums).setVisibility(View.VISIBLE);
		}
    	((TextView) findViewById(R.id.indicator_new_suggested_albums)).setText(String.valueOf(newAlbumsQty));
    	
    	checkIfNewAlbumWasCreated();
	}

	@Override
	public void updateViewFromModel() {
		Config.displayPleaseWaitMessage(this, "start updateViewFromModel");
		user.load();	
		// With an adapter already in place and no refresh requested, notifyObservers reaches
		// update only if load marked the user as changed. Otherwise update is called directly, so
		// the first run always builds the adapter.
		if(adapter != null && !Utils.getAlbumListRefreshNeeded()) { 
			user.notifyObservers();
		}
		else {
			update(user, null);
		}
		Config.displayPleaseWaitMessage(this, "finish updateViewFromModel");
	}

	@Override
	public void update(Observable oUser, Object arg) {
		// Clearing both flags here means a following updateViewFromModel call will not rebuild the
		// list again unless something new changes.
		Utils.setAlbumListRefreshNeeded(false);
		user.clearChanged();
		List<Album> albumList = user.getAlbumList();
		Collections.sort(albumList, TIME_UPDATED_ORDER);
		
		int itemLayoutId;
		// The item layout is chosen per rebuild from the newLook switch, so changing it takes
		// effect the next time update runs.
		if(Config.newLook.isOn()){
			 itemLayoutId = R.layout.album_header;
		} else {
			itemLayoutId = R.layout.album_list_item;
		}
		
		adapter = new AlbumMatrixLazyAdapter<Album>(this, itemLayoutId, albumList, imageLoader, options);
		listView.setAdapter(adapter);
		// The help header is removed only when the list is non-empty, and it is never added back
		// during this activity's lifetime.
		if (albumList.size() > 0) {
			listView.removeHeaderView(albumListHeaderHelpView);
		}

		updateEmailTextView(UserService.getUserEmail());
		
	}
	
    @Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    
	    // Replacing the stored intent lets checkIfNewAlbumWasCreated in the following onResume
	    // read the new intent's extras.
	    setIntent(intent);
	    
	    String type = intent.getType();
	    if(Config.handleSendPhotoIntent(this) && type != null && type.startsWith("image/")) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.chose_album_for_import), Toast.LENGTH_LONG).show();
			trk.post("ExternalImport");
	    }

	}

	public ListView getListView() {
		return this.listView;
	}

	public void clickListener (View v) {

		// The resource entry name of the tapped view is posted as the tracking event name before
		// the view id is used to choose the action.
		trk.post(getResources().getResourceEntryName(v.getId()), this);

		if(v.getId() == R.id.app_settings_button) {
			startActivityForResult(new Intent(this, SettingsActivity.class), SETTINGS_REQUEST_CODE);
		} else if(v.getId() == R.id.add_album_button) {
				onSuggestAlbums(v);	
			
		} else if(v.getId() == R.id.add_collage_button) {
			
			Intent i = new Intent(v.getContext(), CollageActivity.class);
			i.putExtra("gallery_only", true);
			v.getContext().startActivity(i);
		}
		
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    
		if(requestCode == SETTINGS_REQUEST_CODE) {
			// The email flag is reset before re-registering, so one settings visit triggers at
			// most one registration.
			if(Utils.isEmailModified()) {
				Utils.setEmailModified(false);
				registerUser();
			}
		} else if (requestCode == SUGGEST_ALBUMS && resultCode == RESULT_OK){
			initAlbumFromSmartImport(data);
		}

	}
	
	
	/**
	 * Accepts either an "all_path" array of file paths or a single content URI in the intent data,
	 * which is converted to a one-element path array. If the URI or its real path cannot be
	 * resolved, an upload error is logged and nothing is imported.
	 */
	private void initAlbumFromSmartImport(Intent intent) {
		String fileNamesToImport[] = intent.getStringArrayExtra("all_path");
		
		if (fileNamesToImport == null) {
			Uri imageUri = intent.getData();
			if (imageUri == null) {
				trk.error(ErrorCode.UPLOAD_FAILED, "Could not get imageUri from intent data", getClass().getSimpleName());
				return;
			}
			String photoPath = Utils.getRealPathFromURI(this, imageUri);
			if(photoPath == null){
				String msg = String.format("Could not get real path for %s\n", imageUri);
				trk.error(ErrorCode.UPLOAD_FAILED, msg, getClass().getSimpleName());
				return;
			}
			fileNamesToImport = new String[]{photoPath};
		}
		{
			Album album = new Album(); 
			// The new album gets a random nine-character code, and repo is registered as its
			// observer before being notified.
			album.setAlbumCode(Utils.getRandomAlbumCode(9));
			album.addObserver(repo);
			album.notifyObservers();
			int nAdded = PhotoService.importPhotos(this, Arrays.asList(fileNamesToImport), album.getAlbumCode(), false);
			// Emptying the extra stops the same files from being imported again on the next
			// resume.
			intent.putExtra("all_path", new String[0]);
			// The upload starts and the album opens only if at least one photo was imported. The
			// list is refreshed either way.
			if(nAdded > 0) {
				BackgroundUploader.forceStart("import");
				Utils.openAlbum(this, album.getAlbumCode(), "new_album");
			}
			updateViewFromModel();
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		boolean result = false;
		// Long-pressing settings toggles developer mode, and long-pressing the add button opens
		// the join screen instead of suggestions.
		if (v.getId() == R.id.app_settings_button) {
			int mode = Config.toggleDevMode();
			Utils.toast(this, "developer_mode" + mode);	
			result = true;
		} else if (v.getId() == R.id.add_album_button) {
			onJoinAlbum();
			result = true;
		}

		return result;
	}

	
	private void onJoinAlbum() {
		trk.post("JoinAlbumButton");
		Intent myIntent = new Intent(this, JoinAlbumActivity.class);
	    startActivity(myIntent);
	}
	
	
	
	@Override
	public void updateEmailTextView(String email) {
		// The button may be null, so the email is shown only when it exists.
		if(userSettingsButton != null) {
			userSettingsButton.setText(email);
		}
	}

	public AlbumMatrixLazyAdapter<Album> getAdapter() {
		return adapter;
	}

	private void onSuggestAlbums(View v) {
		trk.post("suggestedAlbumsButtonClicked");
		Intent i = new Intent(this, SmartImportActivity.class);
		// TARGET_PAGE 1 selects which page the import screen opens on. A RESULT_OK return with
		// paths then becomes a new album through onActivityResult.
		i.putExtra("TARGET_PAGE", 1);
		startActivityForResult(i, SUGGEST_ALBUMS);
	}

	private void handleRealFirstUse(Activity act) {
		
		askUserUsageType(act);
		
		// Behind a config switch, a new user who has not used the album list yet gets one
		// simulated tap on the add button. The flag is set first so this happens once.
		if (Config.skipAlbumListAndNewAlbum.isOn()) {
			if (!SharedPrefs.getBool(SharedPrefs.USE_ALBUMLIST)) {
				if (Utils.checkIfNewUser()) {
					SharedPrefs.putBool(SharedPrefs.USE_ALBUMLIST, true);
					act.findViewById(R.id.add_album_button).performClick(); 
				}
			}
		}
	}
	
	private void askUserUsageType(Activity act) {
		// The key is written before the dialog appears, so the question is asked only once even if
		// the user dismisses it without choosing.
		if (!SharedPrefs.containsKey("USER_CHOOSE_DRABEZO_USAGE")) { // ask first time only
			// show dialog
			SharedPrefs.putInt("USER_CHOOSE_DRABEZO_USAGE", 1);
			
			String collaborativeAlbums = Utils.i18n(R.string.collaborative_albums);
			String collage = Utils.i18n(R.string.collage_camel);
			final CharSequence[] items = { collage, collaborativeAlbums};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(Utils.i18n(R.string.drabezo_usage_dialog));
			builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int item) {
			    		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(act);
						SharedPreferences.Editor editor = sharedPrefs.edit();
			        // Choice 0, collage, stores false for the default share icon preference, and
			        // choice 1 stores true. With no preselected item (-1), every click is a real
			        // choice.
			        switch(item)
			        {
			            case 0: trk.post("Default Collage", this);  editor.putBoolean(SharedPrefs.PREF_SHARE_DEFAULT_ICON, false); break;
			            case 1: trk.post("Default Share", this);  editor.putBoolean(SharedPrefs.PREF_SHARE_DEFAULT_ICON, true); break;
			            default: break;
			        }
			    	editor.commit();
			        
			        usageDialog.dismiss();
			    }
			});
			usageDialog = builder.create();
			usageDialog.show();
		
			 
		}
	}
	
	public void sendFeedback(View v) {
		Utils.sendFeedback(v.getContext());
	}
	public void tellFriend(View v) {
		Utils.tellFriend(v.getContext());
	}
	
	@Override
	public void onActivationSuccess() {
		Config.displayPleaseWaitMessage(this, "GetUserAlbumsTask");
		LoadingIndicatorTask indicatorTask = new LoadingIndicatorTask(this);
		indicatorTask.execute((Void[]) null);
		new GetUserAlbumsTask(this, indicatorTask).execute();
		
	}
	
	private void suggestAdsRemoval() {
		UserService.suggestAdsRemoval(this);
	}

	@Override
	public void onClick(View v) {
		
	}



}
