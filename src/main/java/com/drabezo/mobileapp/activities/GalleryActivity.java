/*
 * Shows one album's photos stored on the device in a swipeable pager, newest first, together with
 * like state, sharing and invite actions. onCreate resolves the album code from the intent or
 * AlbumService. It then starts a background fetch of server like data and a short-URL task, loads
 * the local photo map and calls createView, which wires the toolbar and ends in updateView, where
 * the pager and title are rebuilt. Album changes arrive through the Observer update callback, and
 * onResume rebuilds only when the shared gallery refresh flag is set. Invites run from the share
 * dialog through the contact picker's result into an email-or-SMS choice that sendInvite acts on.
 */
package com.drabezo.mobileapp.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.adapters.GalleryPagerAdapter;
import com.drabezo.mobileapp.listeners.EditAlbumClickListener;
import com.drabezo.mobileapp.listeners.PhotoActionDialogClickListener;
import com.drabezo.mobileapp.model.Album;
import com.drabezo.mobileapp.model.AlbumRepository;
import com.drabezo.mobileapp.model.Photo;
import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.services.PhotoService;
import com.drabezo.mobileapp.services.UserService;
import com.drabezo.mobileapp.tasks.GetShortUrlTask;
import com.drabezo.mobileapp.tasks.HttpTask;
import com.drabezo.mobileapp.tasks.InviteToAlbumTask;
import com.drabezo.mobileapp.utils.APIxMix;
import com.drabezo.mobileapp.utils.Config;
import com.drabezo.mobileapp.utils.Params;
import com.drabezo.mobileapp.utils.DrabeZoConstants;
import com.drabezo.mobileapp.utils.SharedPrefs;
import com.drabezo.mobileapp.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.json.JSONException;

public class GalleryActivity extends DrabeZoActivity implements Observer, View.OnClickListener {

	/**
	 * These prefixes label each option in the contact-method dialog, and sendInvite matches and
	 * strips them again to recover the raw address or number, so both sides must use the same
	 * constants.
	 */
	private static final String EMAIL_PREFIX = "Email: ";
	private static final String SMS_PREFIX = "SMS: ";
	/**
	 * Request code for the contact picker; onActivityResult matches on it to route the picked
	 * contact into inviteContact.
	 */
	private static final int CONTACT_PICKER_REQUEST_CODE = 1001;
    private TextView likeCounter;
    private ToggleButton likeToggleButton;
	
	public ViewPager viewPager;
	AlbumRepository repo = new AlbumRepository();
	Album album;
	private View deletePhotoButton;
	private BroadcastReceiver syncReceiver;
	/**
	 * Local photo records keyed by full file path, because onPageSelected looks them up with the
	 * path of the file shown in the pager.
	 */
	HashMap<String,Photo> photoMap;
    /**
     * Server photo data keyed by photo id, where the id is the file name without its suffix. It is
     * assigned from the GetLikeCount background task, so it stays null until that fetch returns,
     * and page handlers check for that.
     */
    HashMap<String,Photo> likeMap;
	Button inviteButton;
	APIxMix api = new APIxMix(this);

	@Override
	public void onCreate(Bundle icicle) {
		// With no valid code from the intent or the service, the album is created with a null code
		// and the method returns before starting any task or setting a content view.
		super.onCreate(icicle);

		String albumCode = getAlbumCodeFromEnv();
		if (album == null) {
			album = repo.getByCode(albumCode);
			if (album == null) {
				album = new Album(albumCode);
			}
			if (albumCode == null) {
				return;
			}
		}

        // Runs off the main thread and fills likeMap later; pages selected before it finishes show
        // no like count.
        new GetLikeCount().execute("");
		
		new GetShortUrlTask(this, albumCode).execute();
		
		photoMap = PhotoService.getPhotoMapByAlbumCode(getAlbumCode());

		validateRegistration();
		
		// Writes the code back to the album, the service and the intent, so a later
		// getAlbumCodeFromEnv returns the same code.
		setAlbumCode(albumCode);
		createView();
	}

    /**
     * Builds a map from photo id to server photo by asking PhotoService for the album's list. A
     * JSON error or a null list yields an empty map, and the error is shown only in dev mode.
     */
    private HashMap<String, Photo> getLikeMap(String albumCode) {
        List<Photo> serverPhotoList = new ArrayList<Photo>();
        HashMap<String, Photo> likeMap = new HashMap<String, Photo>();
        try {
            serverPhotoList = PhotoService.getPhotoListFromServerByAlbumCode(this, albumCode);
        } catch (JSONException e) {
            if (Config.getDevMode(this) == Config.DEV_MODE_ON) {
                Utils.toast(this, e.getMessage());
            }
        }
        if (serverPhotoList != null) {
            for (Photo p : serverPhotoList) {
                likeMap.put(p.getPhotoId(), p);
            }
        }
        return likeMap;
    }


    /**
     * Opens the camera by clicking the add-photo button, so whatever that button's own listener
     * does also runs here.
     */
    private void launchCamera() {
		trk.post("CamAutoLaunch", this);
		ImageButton imageButton = (ImageButton)findViewById(R.id.add_photo_button);
		imageButton.performClick();
	}

	@Override
	public void onDestroy() {
		if (syncReceiver != null) {
			unregisterReceiver(syncReceiver);
		}
		super.onDestroy();
	}

	public String getAlbumCode() {
		return album.getAlbumCode();
	}
	
	/**
	 * The intent extra uses the same "tagAlbumCode" key that getAlbumCodeFromEnv reads first.
	 */
	public void setAlbumCode(String albumCode) {
		album.setAlbumCode(albumCode);
		AlbumService.setSelectedAlbumCode(albumCode);
		getIntent().putExtra("tagAlbumCode", albumCode);
	}

	/**
	 * Prefers the intent extra, falls back to the code last selected in AlbumService, and returns
	 * null when neither passes Utils.isAlbumCodeValid.
	 */
	public String getAlbumCodeFromEnv() {
		String albumCode = getIntent().getStringExtra("tagAlbumCode");
		if (!Utils.isAlbumCodeValid(albumCode)) {
			albumCode = AlbumService.getSelectedAlbumCode();
			albumCode = Utils.isAlbumCodeValid(albumCode) ? albumCode : null;
		}
		return albumCode;
	}
	
	/**
	 * Builds the gallery layout only when an album code exists. Most buttons share this activity
	 * as listener and are dispatched by id in onClick, while delete, wallpaper and title editing
	 * get their own listeners. The final updateView(-1) opens the pager on its last page.
	 */
	public void createView() {
		if (getAlbumCode() != null) {
			setContentView(R.layout.gallery);
			View pager = findViewById(R.id._viewPager);
			pager.setBackgroundColor(Color.BLACK);

			LinearLayout actionBar = (LinearLayout) findViewById(R.id.action_bar);
			LinearLayout actionBarShadow = (LinearLayout) findViewById(R.id.action_bar_shadow);
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.dock_bg_alpha));
			actionBarShadow.setVisibility(View.INVISIBLE);

			Typeface robotoThin = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");

			Button myPhotosButton = (Button) findViewById(R.id.my_photos);
			myPhotosButton.setTypeface(robotoThin);
			Button myPhotosButton2 = (Button) findViewById(R.id.my_photos2);
            Button photoStreamButtonMenu = (Button) findViewById(R.id.photo_stream_button2);


            myPhotosButton.setOnClickListener(this);
			myPhotosButton2.setOnClickListener(this);
			myPhotosButton2.setVisibility(View.VISIBLE);
            photoStreamButtonMenu.setOnClickListener(this);
			
			//[START Invite Button]
			inviteButton = (Button) findViewById(R.id.invite_button);
			inviteButton.setVisibility(View.VISIBLE);
			inviteButton.setTypeface(robotoThin);
			
			inviteButton.setOnClickListener(this);
			//[END Invite Button]
			
			//[START Web Album Button]
			Button webAlbumButton = (Button) findViewById(R.id.web_album_button);
			webAlbumButton.setOnClickListener(this);
			webAlbumButton.setTypeface(robotoThin);
			Button webAlbumButton2 = (Button) findViewById(R.id.web_album_button2);
			webAlbumButton2.setOnClickListener(this);
			//[END Web Album Button]

			Button menuButton = (Button) findViewById(R.id.menu_button);
			menuButton.setTypeface(robotoThin);
			TextView albumTitleTextView = (TextView) findViewById(R.id.album_title);
			Typeface robotoLight = Typeface.createFromAsset(getApplicationContext().getAssets(),"Roboto-Light.ttf");
			albumTitleTextView.setTypeface(robotoLight);
			menuButton.setOnClickListener(this);

			View shareButton = findViewById(R.id.share_photo);
			shareButton.setOnClickListener(this);

            // Photo like
            likeCounter = (TextView) findViewById(R.id.like_counter);
            likeToggleButton = (ToggleButton) findViewById(R.id.like_toggle_button);

			findViewById(R.id.go_back_button).setOnClickListener(this);
			deletePhotoButton = findViewById(R.id.delete_photo);
			deletePhotoButton.setOnClickListener(new PhotoActionDialogClickListener(this,
					PhotoActionDialogClickListener.Type.DELETE));
			Button setWallpaperPhotoButton = (Button) findViewById(R.id.set_as_wallpaper);
			setWallpaperPhotoButton.setOnClickListener(new PhotoActionDialogClickListener(this,
					PhotoActionDialogClickListener.Type.WALLPAPER));
			final View editAlbumDetailsButton = findViewById(R.id.album_title2);
			editAlbumDetailsButton.setOnClickListener(new EditAlbumClickListener(getIntent()));

			Button importPhotosButton = (Button) findViewById(R.id.import_photos_button);
			importPhotosButton.setTypeface(robotoThin);
			
			// Both like widgets stay hidden unless the likePhotos flag is on; onPageSelected
			// relies on this flag before showing the toggle again.
			if (Config.likePhotos.isOn()) {
                findViewById(R.id.like_counter).setVisibility(View.VISIBLE);
                findViewById(R.id.like_toggle_button).setVisibility(View.VISIBLE);
            }

			updateView(-1);
		}
	}

	/**
	 * Lists the album's photo files on the device, sorts them and installs a new adapter and page
	 * listener each time. With no files the pager and delete button are hidden and no adapter is
	 * set, which the share branch of onClick checks for.
	 */
	public void updateViewPager(int pos) {
		if (viewPager == null) {
			viewPager = (ViewPager) findViewById(R.id._viewPager);
		} 
		final File[] images = PhotoService.getDevicePhotoFilesByAlbumCode(getAlbumCode());
		if (images != null && images.length > 0) {
			if (deletePhotoButton != null) {
				deletePhotoButton.setVisibility(View.VISIBLE);
			}
			// newest first, nulls last
			Arrays.sort(images, new Comparator<File>() {
				@Override
				public int compare(File lhs, File rhs) {
					if (lhs == null && rhs == null) 
						return 0;
					if (lhs == null) 
						return 1;
					if (rhs == null) 
						return -1;
					return Long.valueOf(rhs.lastModified()).compareTo(Long.valueOf(lhs.lastModified()));
				}
			});
			// The same sorted array is handed to the adapter and captured by the page listener, so
			// a page position indexes the same file in both.
			GalleryPagerAdapter adapter = new GalleryPagerAdapter(this, images);
			viewPager.setAdapter(adapter);
			viewPager.setVisibility(View.VISIBLE);
			ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
                // Holds the path of the page last selected; it is set from the sorted array on
                // every selection.
                String currImagePath = "";

				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
                    currImagePath = images[position].getPath();
					// Files whose path contains "friends" cannot be deleted from here, so the
					// delete button is hidden for them.
					if(currImagePath.contains("friends")){
						deletePhotoButton.setVisibility(View.GONE);
					}else{
						deletePhotoButton.setVisibility(View.VISIBLE);
					}
					final Photo currImg = photoMap.get(images[position].getPath());
                    // The server like data is keyed by this stripped file name, while the local
                    // record above is keyed by the full path.
                    final String photoIdFromPath = Utils.stripSuffixFromFileName(images[position].getName());
                    Integer likeNum = null;
                    Photo serverPhotoData = null;
                    boolean isIlike = false;
                    if (likeMap != null) {
                        serverPhotoData = likeMap.get(photoIdFromPath);
                    }
                    if (serverPhotoData != null) {
                        likeNum = serverPhotoData.getLikeCount();
                        isIlike = serverPhotoData.getIlike();
                    }
                    // Without server data for this photo the counter text is not touched and keeps
                    // whatever it last showed.
                    if (likeNum != null) {
                        likeCounter.setText(likeNum + " Likes");
                    }

                    // The listener is removed before setChecked, so restoring this photo's like
                    // state does not fire a like request for it.
                    likeToggleButton.setOnCheckedChangeListener(null);
                    likeToggleButton.setChecked(isIlike);
                    // The like request needs a photo id, so the toggle is hidden for files without
                    // a local record or id, and shown again for the next photo that has one.
                    if (currImg == null || currImg.getPhotoId() == null) {
                        likeToggleButton.setVisibility(View.INVISIBLE);
                    } else if (Config.likePhotos.isOn()) {
                        likeToggleButton.setVisibility(View.VISIBLE);
                    }
                    // A new listener is attached for every selected page, capturing that page's
                    // record and id, so toggling always acts on the photo now shown.
                    likeToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
                            trk.post("like_touched");
                            if (currImg != null && currImg.getPhotoId() != null) {
                                new HttpTask(api.getLikeAPI(currImg.getPhotoId(), isChecked)) {
                                    @Override
                                    protected void onSuccess(int statusCode, String content) {
                                        if (isChecked) Utils.toast(GalleryActivity.this, Utils.i18n(R.string.liked));
                                        // Updating the cached entry keeps the toggle right when
                                        // the user swipes away and back without a new fetch.
                                        if (likeMap != null) {
                                            Photo p = likeMap.get(photoIdFromPath);
                                            if (p != null) p.setIlike(isChecked);
                                        }
                                    }

                                    @Override
                                    protected void onFailure(int statusCode, String content) {
                                        if (Config.getDevMode(GalleryActivity.this) == Config.DEV_MODE_ON)
                                            Utils.toast(GalleryActivity.this, "failed: " + content);
                                    }
                                };
                            }
                        }
                    });
				}
			};
			viewPager.setOnPageChangeListener(pageChangeListener);
			// A negative or too-large position becomes images.length, which ViewPager clamps to
			// the last index: with 5 files, -1 becomes 5 and opens page 4, the oldest file.
			pos = pos < 0 || pos > images.length ? images.length : pos;
			viewPager.setCurrentItem(pos);
			// ViewPager reports no selection when it opens on the page it is already on (0), so
			// the page shown first is set up here too
			pageChangeListener.onPageSelected(viewPager.getCurrentItem());
		} else {
			viewPager.setVisibility(View.GONE);
			if (deletePhotoButton != null) {
				deletePhotoButton.setVisibility(View.GONE);
			}
		}
	}

    /**
     * Request code for the external share flow; onExternalShare passes it along and
     * onActivityResult uses it to track the result.
     */
    final int SHARE_REQUEST = 1988;

	@Override
	public void updateViewFromModel() {
		String albumCode = getAlbumCode();
		albumCode = albumCode != null ? albumCode : "..."; 
		
		TextView tv = (TextView) findViewById(R.id.album_code);
		if (tv != null) {
			tv.setText(getResources().getString(R.string.code) + albumCode);
		}
		
		String albumTitle = album.getTitle();
		if (albumTitle != null && albumTitle.length() > 0) {
			TextView albumTitleTextView = (TextView) findViewById(R.id.album_title);
			albumTitleTextView.setText(albumTitle);
		}
	}
	
	/**
	 * Prefills the input with the current title unless that text is still the hint string. Saving
	 * trims the text and passes it to the album, whose observers include this activity's update,
	 * which ignores the data argument.
	 */
	public void editAlbumTitle(View v) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final EditText input = new EditText(this);
		input.setHint(R.string.album_title_hint);
		
		TextView albumTitleTextView = (TextView) v.findViewById(R.id.album_title);
		if (albumTitleTextView != null) {
			if (albumTitleTextView.getText() != null) {
				String titleText = albumTitleTextView.getText().toString();
				if (!titleText.equals(getResources().getString(R.string.album_title_hint))) {
					input.setText(titleText);
				}
			}
		}
		alert.setView(input);

		alert.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			String newTitle = input.getText().toString().trim();

			if (newTitle != null && album != null) {
				album.setTitle(newTitle);
                album.notifyObservers(this);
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
	 * Pager first, then the code and title text from the album model.
	 */
	public void updateView(int pos) {
		updateViewPager(pos);
		updateViewFromModel();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results with any other request code are passed to the superclass only.
		switch (requestCode) {
		case SHARE_REQUEST:
			AlbumService.trackSharingResult(this, trk, resultCode, getAlbumCode());
			break;
		case CONTACT_PICKER_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// The contact picker returns a contact URI whose last path segment is the contact
				// id that the Data query in inviteContact filters on.
				inviteContact(data.getData().getLastPathSegment());
			}
			break;

		}
	}

	/**
	 * Reads every email and phone Data row of one contact, trims the values and drops empty ones,
	 * and collects them in sets so duplicates collapse. For example, two identical email rows plus
	 * one phone row give a two-item list with the email first. It returns false when the query
	 * finds no rows or no usable value, and otherwise shows the choice dialog and returns true.
	 */
	private boolean inviteContact(final String androidContactId) {
		Cursor cursor = getContentResolver().query(
				ContactsContract.Data.CONTENT_URI,
				null, 
				ContactsContract.Data.CONTACT_ID + "=? AND (" + 
						ContactsContract.Data.MIMETYPE + "=? OR " + 
						ContactsContract.Data.MIMETYPE + "=?)", 
						new String[] { 
						androidContactId, 
						ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
						null);

		if (cursor == null || cursor.getCount() < 1) {
			return false;
		} 

		Set<String> emails = new HashSet<String>();
		Set<String> numbers = new HashSet<String>();
		while (cursor.moveToNext()) {
			String mimeType = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
			if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
				String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				if (email != null) {
					email = email.trim();
					if (!email.equals("")) {
						emails.add(email);						
					}
				}
			} else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
				String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				if (number != null) {
					number = number.trim();
					if (!number.equals("")) {
						numbers.add(number);						
					}
				}
			}
		}
		cursor.close();

		if (emails.isEmpty() && numbers.isEmpty()) {
			return false;
		}

		// Emails fill the array before numbers; order within each group follows HashSet iteration,
		// not the contact's row order.
		String[] contactOptionsArray = new String[emails.size() + numbers.size()];
		int pos = 0;
		for (String email : emails){
			contactOptionsArray[pos++] = EMAIL_PREFIX + email;
		}
		for (String number : numbers) {
			contactOptionsArray[pos++] = SMS_PREFIX + number;
		}

		selectContactMethod(contactOptionsArray);

		return true;
	}

	/**
	 * The dialog lists the prefixed strings as they are, and the tapped one is handed to
	 * sendInvite unchanged.
	 */
	private void selectContactMethod(final String[] contactOptions) {
		trk.post("SelectContactMethod");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Send invitation to...");

		builder.setItems(contactOptions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				sendInvite(contactOptions[item]);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}


	/**
	 * The email branch strips the prefix, removes spaces and sends an album invitation for the
	 * current user and album code through InviteToAlbumTask. The SMS branch opens the messaging
	 * app on an sms: URI with the album share text as body. A string with neither prefix is only
	 * tracked as a failed invite.
	 */
	protected void sendInvite(String contactWithPrefix) {
		if (contactWithPrefix.startsWith(EMAIL_PREFIX)) {
			final String email = contactWithPrefix.substring(EMAIL_PREFIX.length());
			InviteToAlbumTask inviteTask = new InviteToAlbumTask(this);
			APIxMix api = new APIxMix(getApplicationContext());
			String userId = UserService.getUserId();
			String invitedUsersWithoutSpaces = email.replace(" ", "");
			inviteTask.execute(api.getAlbumInvitationAPI(userId, album.getAlbumCode(), invitedUsersWithoutSpaces));
			trk.post("EmailSent", getClass().getSimpleName(), new Params().set("email", email));
		} else if (contactWithPrefix.startsWith(SMS_PREFIX)) {
			final String phoneNumber = contactWithPrefix.substring(SMS_PREFIX.length());
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("sms:" + phoneNumber));
			final String sms_body = AlbumService.getShareAlbumString(this, getAlbum().getTitle(), getAlbumCode(), Utils.getAlbumUri(this, getAlbumCode()));
			intent.putExtra("sms_body", sms_body); 
			trk.post("SMSIntent", getClass().getSimpleName(), new Params().set("phoneNumber", phoneNumber));
			startActivity(intent);
		} else {
			trk.post("InviteFailed", this, new Params().set("reason", "Unexpected"));
		}
	}

	protected Album getAlbum() {
		return album;
	}
	
	/**
	 * Shows a long, centered toast built from the toast_to_success layout instead of plain text.
	 */
	private void showSuccessToast() {
		LayoutInflater inflater = getLayoutInflater();		
		View success_toast_layout = inflater.inflate(R.layout.toast_to_success, (ViewGroup) findViewById(R.id.toast_layout_root));
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(success_toast_layout);
		toast.show();	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The action is cleared before launching the camera, so later resumes of the same intent
		// do not open the camera again.
		if (getIntent().getAction() != null && getIntent().getAction().equals("action_auto_camera")) {
			getIntent().setAction(null);
			launchCamera();
		}

		if (getAlbumCode() != null) {
			// The shared flag is reset before the reload, so one request causes one rebuild. The
			// position comes from the intent extra, and the default -1 opens the last page.
			if (Utils.getGalleryRefreshNeeded()) {
				Utils.setGalleryRefreshNeeded(false);
				repo.refresh(album);
				int pos = getIntent().getIntExtra("requested_viewpager_position", -1);
				updateView(pos);			
			}
			// Subscription runs on every resume with a code, whether or not a refresh happened.
			AlbumService.subscribeToNewPhotosNotifications(getAlbumCode());
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    // Clears the "new_photo" preference when the window regains focus outside the camera, but
	    // only once the invite button exists, meaning createView has run.
	    if (hasFocus) {
	    	if (PhotoService.isInCamera() == false) {
			    if (SharedPrefs.getBool("new_photo") && inviteButton != null) {
			    	SharedPrefs.putBool("new_photo", false);
			    }
	    	}
	    }
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
			// The hardware menu key reuses the on-screen menu button, whose click toggles the
			// sliding drawer in onClick.
			if (keyCode== KeyEvent.KEYCODE_MENU) {
				Button menuButton = (Button) findViewById(R.id.menu_button);
				if (menuButton != null) {
					menuButton.performClick();
				}
			}
		return super.onKeyUp(keyCode, event);		
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// The code is taken from the album that notified, and the view is rebuilt at the last page.
		Album observedAlbum = (Album) observable;
		setAlbumCode(observedAlbum.getAlbumCode());
		updateView(-1);			
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.invite_button) {
			onShareDialog();
		}
		else if (v.getId() == R.id.menu_button) {
			SlidingDrawer slidingDrawer =  (SlidingDrawer)findViewById(R.id.drawer);
			slidingDrawer.animateToggle();
		}
		else if (v.getId() == R.id.web_album_button || v.getId() == R.id.web_album_button2) {
			onWebAlbum();
		}
		else if (v.getId() == R.id.go_back_button) {
			onAlbumList();
		}
		else if (v.getId() == R.id.share_photo) {
			ViewPager vp = (ViewPager) findViewById(R.id._viewPager);
			GalleryPagerAdapter adapter = (GalleryPagerAdapter) vp.getAdapter();
			// The pager has no adapter while the album has no photos on the device.
			if (adapter != null) {
				String photoPath = adapter.getFileName(vp.getCurrentItem());
				Utils.shareImageViaClient(this, album, Uri.parse("file://" + photoPath));
			}
		}
	}

	/**
	 * Starts the system contact picker; its result comes back through onActivityResult with
	 * CONTACT_PICKER_REQUEST_CODE. The "direct" property true tells this path apart from the
	 * InviteActivity path, which posts false.
	 */
	private void onInviteContacts() {
		Map<String, String> props = new HashMap<String, String>();
		props.put("direct", Boolean.toString(true));
		trk.post("Invite", this.getClass().getSimpleName(), props);
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(contactPickerIntent, CONTACT_PICKER_REQUEST_CODE);	
	}
	
	private void onInviteUsingActivity() {
		Map<String, String> props = new HashMap<String, String>();
		props.put("direct", Boolean.toString(false));
		trk.post("Invite", this.getClass().getSimpleName(), props);
		Intent myIntent = new Intent(this, InviteActivity.class);
		myIntent.putExtra("tagAlbumCode", getAlbumCode());
		startActivity(myIntent);		
	}

	/**
	 * When the shareDialog flag is on, the three items map by index to the contact picker,
	 * InviteActivity and external share; when it is off, the contact picker opens directly.
	 */
	private void onShareDialog() {
		if (Config.shareDialog.isOn()) {
			final CharSequence[] items = {getResources().getString(R.string.contacts), getResources().getString(R.string.email_and_phone), getResources().getString(R.string.more_ellipsis)};
	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.share_menu_title)
			.setIcon(R.drawable.socialshare )
			.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	switch (which)	{
			    	case 0:
			    		trk.post("shareDialogUsingContacts", this);
			    		onInviteContacts();
			    		break;
			    	case 1:
			    		trk.post("shareDialogUsingEmail", this);
			    		onInviteUsingActivity();
			    		break;
			    	case 2:
			    		trk.post("shareDialogUsingMore", this);
			    		onExternalShare();
			    		break;			    		
			    	}
			    }
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		else {
			onInviteContacts();
		}
	}
	
	private void onWebAlbum() {
		trk.post("WebAlbum", this);
		Intent intent = new Intent(this, WebAlbumActivity.class);
		intent.putExtra("tagAlbumCode", getAlbumCode());
		startActivity(intent);		
	}

	final String SELECTED_SHARING_METHOD = "SELECTED_SHARING_METHOD";
	
	private void onAlbumList() {
		onBackPressed();
	}
	
	/**
	 * SHARE_REQUEST is passed along so that the share result returns to onActivityResult and is
	 * tracked there.
	 */
	private void onExternalShare() {
		AlbumService.onExternalShare(this, DrabeZoConstants.shareButton.FULL_VIEW_BUTTON, album, trk, SHARE_REQUEST);
	}
	
	/**
	 * Fetches the album's server photo data off the main thread and stores it in likeMap; the
	 * string argument passed to execute is not used, and the task returns null.
	 */
	private class GetLikeCount extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... strings) {
            likeMap = getLikeMap(getAlbumCode());
			return null;
		}
	}

	
}
