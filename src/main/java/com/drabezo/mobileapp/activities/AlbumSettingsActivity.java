/*
 * Shows and edits one album's settings, keyed by the album code passed in the launching intent
 * under "tagAlbumCode". onCreate fills the title, location, description, privacy and photo-count
 * views from the locally stored album, while the header photo, last-photo time and code field are
 * filled whether or not that album is stored. Done re-reads the album and copies onto it only the
 * non-empty fields that differ. If the album then reports a change, it is stored, flagged for sync
 * and a sync is started before going back. Cancel just goes back, and leaving an album goes
 * through clickListener to a confirmation dialog that deletes it locally, leaves it on the server
 * and returns to the album list.
 */
package com.drabezo.mobileapp.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.model.Album;
import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.services.PhotoService;
import com.drabezo.mobileapp.services.UserService;
import com.drabezo.mobileapp.utils.Config;
import com.drabezo.mobileapp.utils.DrabeZoSync;
import com.drabezo.mobileapp.utils.Utils;

public class AlbumSettingsActivity extends DrabeZoActivity implements View.OnClickListener {
	EditText titleView;
	 EditText locationDescView;
	 EditText albumDescView;
	 private TextView albumTimeView;
	 

	private Button cancel;
	private Button done;
	
	/**
	 * Code of the album being edited, read once in onCreate; it keys every lookup, the header
	 * photo and leave button tags, and the read-only code field.
	 */
	String albumCode;

	/**
	 * Starts with nothing checked; onDone maps the checked button id back to an Album privacy
	 * value.
	 */
	RadioGroup privacyRadioGroup;

	private EditText albumCodeView;
	
	private Button removeAlbumButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.album_settings);
		
		// May be null if the intent lacks this extra; every service call below then receives null
		// as the code.
		albumCode = getIntent().getStringExtra("tagAlbumCode");

  
		Typeface fontThin = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");
		Typeface fontLight = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
		Typeface fontRegular = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");

     ///////////////   header photo   /////// 
		
		ImageView headerPhoto = (ImageView) this.findViewById(R.id.header_photo);

		// A null result falls back to the grey logo drawable, so the header is never left empty.
		Drawable headerDrawable = PhotoService.getRecentAlbumPhoto(getApplicationContext(), albumCode, 720);
		if (headerDrawable != null) {
			headerPhoto.setImageDrawable(headerDrawable);
		} else {
			headerPhoto.setImageDrawable(getResources().getDrawable(R.drawable.logo512_grey));
		}

		//////////// -- title --   ///////////

		titleView = (EditText) findViewById(R.id.album_title);
		titleView.setTypeface(fontThin);
		locationDescView = (EditText) findViewById(R.id.location_desc);
		locationDescView.setTypeface(fontLight);
		albumDescView = (EditText) findViewById(R.id.album_description);
		albumDescView.setTypeface(fontLight);
		

		// Local copy only; when it is null, the text fields, privacy buttons and photo count keep
		// their layout defaults.
		Album albumObjectFromDB = AlbumService.getAlbumByCodeFromLocalDB(getApplicationContext(), albumCode);
		
		 ///////////////-- privacy--/////////////
		privacyRadioGroup = (RadioGroup) findViewById(R.id.privacy);
		// Nothing is checked first, so an album missing from the local DB, or whose privacy matches
		// neither button (a private one), keeps its stored privacy on Done.
		privacyRadioGroup.clearCheck();
		
		if(albumObjectFromDB != null) {
			titleView.setText(albumObjectFromDB.getTitle());
			locationDescView.setText(albumObjectFromDB.getLocationDescription());
			albumDescView.setText(albumObjectFromDB.getAlbumDescription());
			
			// set private public radios
			
			if (albumObjectFromDB.getPrivacy() == Album.PUBLIC) {
				privacyRadioGroup.check(R.id.privacy_public);
			} else if (albumObjectFromDB.getPrivacy() == Album.UNLISTED) {
				privacyRadioGroup.check(R.id.privacy_unlisted);
			}
			
			// Only the album's owner, matched case-insensitively against the current user id, may
			// change privacy; for anyone else, or an album with no owner id, every radio button in
			// the group is disabled.
			String userId = UserService.getUserId();
			String albumOwner = albumObjectFromDB.getUserId();
			if ((albumOwner != null) && (albumOwner.equalsIgnoreCase(userId))) {
				// do nothing...leave all selectable
			} else {
				Utils.setAllRadioButtonsInGroupToEnabled(privacyRadioGroup, false);
			}


		    //// album photo count ////////
			
			Integer photoCount = albumObjectFromDB.getPhotoCount(getApplicationContext());
			TextView photoCountView = (TextView) findViewById(R.id.photo_count);
			photoCountView.setText(photoCount.toString());
			photoCountView.setTypeface(fontThin);
			
		 
		}
		
		// album time
		String albumTime = AlbumService.getAlbumDateByLastPhotoTimeStamp(getApplicationContext(), albumCode);
		// The time above is computed from the code alone, so it is shown even when the album is
		// not in the local DB.
		albumTimeView = (TextView) this.findViewById(R.id.album_time_ago);
		albumTimeView.setText(albumTime);
		albumTimeView.setTypeface(fontThin);
		
		 
		// With the print flag off, this button is hidden here, and configPrintAlbumButton hides
		// the print layout and order-status button on each resume.
		if (!Config.kodakPrint.isOn()) {
			findViewById(R.id.print_album_button).setVisibility(View.GONE);
		}

		
		cancel = (Button)findViewById(R.id.cancel_button);
		done = (Button)findViewById(R.id.done_button);
		
		done.setTypeface(fontRegular);
		cancel.setTypeface(fontRegular);

		cancel.setOnClickListener(this);
		done.setOnClickListener(this);
		
		// The code is kept as a view tag so click handlers can read it from the view;
		// removeAlbumClick reads it back from the leave button.
		headerPhoto.setTag(albumCode);
		headerPhoto.setOnClickListener(this);
		
		removeAlbumButton = (Button)findViewById(R.id.leave_button);
		removeAlbumButton.setTag(albumCode);
		
		//Album Code
		
		albumCodeView = (EditText)findViewById(R.id.album_code);
		albumCodeView.setTypeface(fontThin);
		albumCodeView.setText(albumCode);
		// The code is shown but cannot be edited.
		albumCodeView.setEnabled(false);

        //Hide private/public option
        findViewById(R.id.privacy_holder).setVisibility(View.GONE);
		
		findViewById(R.id.done_button).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		configPrintAlbumButton();
		
		if (albumCode != null) {
			
			
			}

	}
	
	/**
	 * Hides both print controls when the print flag is off; when it is on, their visibility stays
	 * as laid out.
	 */
	private void configPrintAlbumButton() {
		LinearLayout printAlbumLayout = (LinearLayout) findViewById(R.id.print_album_layout);
		Button printOrderStatusButton = (Button) findViewById(R.id.print_order_status);

		if (Config.kodakPrint.isOn() == false){
			printOrderStatusButton.setVisibility(View.GONE);
			printAlbumLayout.setVisibility(View.GONE);
		}
	
	}

	@Override
	public void onClick(View v) {
		// Dispatches the three views registered in onCreate; the leave button goes through
		// clickListener instead.
		if (v.getId() == R.id.cancel_button) {
			onCancel();
		} else if (v.getId() == R.id.done_button) {
			onDone();
		} else if (v.getId() == R.id.header_photo) {
			onOpenAlbum(v);
		}
	}

	private void onCancel(){
		onBackPressed();
	}

	/**
	 * Re-reads the album so edits apply to the current stored copy; if none is stored, a new Album
	 * carrying only the code is built.
	 */
	private void onDone() {
 

		Album album = AlbumService.getAlbumByCodeFromLocalDB(getApplicationContext(), albumCode);
		
		if(album == null) {
			 album = new Album();
			 album.setAlbumCode(albumCode);
		}
		
		String newLocationDesc = locationDescView.getText().toString();
		
		// An emptied field never clears the stored value: clearing the location text gives "",
		// which is skipped, so the old location stays.
		if (!TextUtils.isEmpty(newLocationDesc) && !TextUtils.equals(newLocationDesc, album.getLocationDescription())) {
			album.setLocationDescription(newLocationDesc);
		}
		
		String newAlbumDesc = albumDescView.getText().toString();
		if (!TextUtils.isEmpty(newAlbumDesc) && !TextUtils.equals(newAlbumDesc, album.getAlbumDescription())) {
			album.setAlbumDescription(newAlbumDesc);
		}
		
		String newTitle = titleView.getText().toString();
		if (!TextUtils.isEmpty(newTitle) && !TextUtils.equals(newTitle, album.getTitle())) {
			album.setTitle(newTitle);
		}
		
		// The stored privacy is the default; only a checked button replaces it, and the setter
		// runs only on a real difference.
		int newPrivacy = album.getPrivacy();
		if (privacyRadioGroup.getCheckedRadioButtonId() == R.id.privacy_public) {
			newPrivacy = Album.PUBLIC;
		} else if (privacyRadioGroup.getCheckedRadioButtonId() == R.id.privacy_unlisted) {
			newPrivacy = Album.UNLISTED;
		}
		if (newPrivacy != album.getPrivacy()) {
			album.setPrivacy(newPrivacy);
		}
		
		

		// The album is marked as needing sync before it replaces the local row, so the row is
		// written with that status before the sync run is started.
		if (album.hasChanged()) {
			Utils.setGalleryRefreshNeeded(true);
			album.setSyncStatus(DrabeZoSync.SYNC_STATUS_NEEDS_SYNC);
			AlbumService.replaceAlbumInLocalDB(this, album);
			DrabeZoSync.getSyncer(getApplicationContext()).execute(new DrabeZoSync.SyncOptions());
		}

		// Leaves the screen whether or not anything changed.
		onBackPressed();
	}
	
	/**
	 * Posts "OpenAlbum" to trk, then opens this album by its code with no extra argument.
	 */
	public void onOpenAlbum(View v) {
		trk.post("OpenAlbum");
		Utils.openAlbum(this, albumCode, null);
	}
	
	/**
	 * Posts the clicked view's resource entry name to trk, then dispatches by id; only the leave
	 * button has an action here.
	 */
	public void clickListener(View v) {
		trk.post(getResources().getResourceEntryName(v.getId()), this);
		if (v.getId() == R.id.print_album_layout) {
		} else if(v.getId() == R.id.leave_button) {
			removeAlbumClick(v);
		}else if(v.getId() == R.id.print_order_status) {
		}

	}
	
	/**
	 * Builds a confirmation dialog with a white, padded text view; nothing is removed unless the
	 * positive button is pressed.
	 */
	public void removeAlbumClick(final View v) {
		final Context ctx = v.getContext();
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		TextView warn = new TextView(ctx);
		warn.setText(R.string.remove_album_confirm);
		warn.setTextColor(Color.WHITE);
		warn.setPadding(16, 8, 16, 8);
		warn.setTypeface(Typeface.createFromAsset(v.getContext().getApplicationContext().getAssets(), "Roboto-Light.ttf"));
		alert.setView(warn);
		alert.setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The code comes from the clicked view's tag, set on the leave button in onCreate,
				// not from the field.
				String albumCode = (String)v.getTag();
				// The local record is deleted before the folder; a failed folder removal only
				// changes the toast, and the server leave and navigation still run.
				AlbumService.deleteAlbumFromLocalDB(AlbumSettingsActivity.this, albumCode);
				Boolean isAlbumFolderRemoved = AlbumService.removeAlbumFolder(AlbumSettingsActivity.this, albumCode);
				if (isAlbumFolderRemoved) {
					Toast.makeText(ctx, "Album left :'-(", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(ctx, "Couldn't remove album: "+albumCode, Toast.LENGTH_LONG).show();
				}
				
				//Leave in server
				AlbumService.leaveAlbumInServer(ctx, albumCode);
				

				// Clears the selected album when it is the one just left, compared
				// case-insensitively.
				String currentCode = AlbumService.getSelectedAlbumCode();

				if(currentCode!=null && currentCode.equalsIgnoreCase(albumCode)) {
					AlbumService.setSelectedAlbumCode(null);
				}

				// This screen finishes first, then the album list is launched from the clicked
				// view's context.
				AlbumSettingsActivity.this.finish();
				
				Utils.setGalleryRefreshNeeded(true);

				// back to my albums
				Intent myIntent = new Intent(v.getContext(), AlbumListActivity.class);
				// SINGLE_TOP reuses an AlbumListActivity already at the top of the stack instead
				// of creating another.
				myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				v.getContext().startActivity(myIntent);

			}
		});
		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Cancel closes the dialog with no changes.
				dialog.cancel();
			}
		});
		alert.show();
	}
}
