/*
 * Shows the start screen where the user can join an existing album or start a new one, along with
 * the stored user email and the app version. onCreate loads two Roboto fonts from assets, shows a
 * developer panel when dev mode is on, and sends every interactive view to this activity's single
 * click and long-click handlers, which dispatch by view id. Taps open the join screen, the
 * new-album screen or an email editing popup. Long-pressing the version text toggles developer
 * mode, and long-pressing the new button creates an unnamed album only while dev mode is on.
 */
package com.drabezo.mobileapp.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.services.UserService;
import com.drabezo.mobileapp.utils.Config;
import com.drabezo.mobileapp.utils.Utils;

public class AddAlbumActivity extends DrabeZoActivity implements View.OnClickListener, View.OnLongClickListener {
	
	private TextView emailTextView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		
		Typeface robotoThin = Typeface.createFromAsset(getApplicationContext().getAssets(), "Roboto-Thin.ttf");
		Typeface robotoRegular = Typeface.createFromAsset(getApplicationContext().getAssets(), "Roboto-Regular.ttf");
		
		// In developer mode the panel shows a fixed placeholder in the first login field and hides
		// the other four.
		if(Config.getDevMode(getApplicationContext()) == Config.DEV_MODE_ON) {
			findViewById(R.id.developer_data).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.login_data_1)).setText("devmode1");
			findViewById(R.id.login_data_2).setVisibility(View.GONE);
			findViewById(R.id.login_data_3).setVisibility(View.GONE);
			findViewById(R.id.login_data_4).setVisibility(View.GONE);
			((TextView)findViewById(R.id.login_data_5)).setVisibility(View.GONE);
		}
		
		String email = UserService.getUserEmail();
		
		Button joinButton = (Button) findViewById(R.id.join_button);
		joinButton.setOnClickListener(this);
		joinButton.setTypeface(robotoRegular);
		
		Button newButton = (Button) findViewById(R.id.new_button);
		newButton.setOnClickListener(this);
		newButton.setOnLongClickListener(this);
		newButton.setTypeface(robotoRegular);
		
		
		// The view is kept in a field so updateEmailTextView can change its text later, and
		// tapping it opens the edit popup with the current text.
		emailTextView = (TextView) findViewById(R.id.user_mail);
		emailTextView.setText(email);
		emailTextView.setOnClickListener(this);
		
		TextView slogan = (TextView) findViewById(R.id.slogan);
		slogan.setText("v" + Utils.getVersionName());
		slogan.setTypeface(robotoThin);
		
		slogan.setOnLongClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
	  super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.join_button) {
			onJoinAlbum();
		}
		else if (v.getId() == R.id.new_button) {
			onNewAlbum();
		}
		else if (v.getId() == R.id.user_mail) {
			editEmailPopup(emailTextView.getText());
		}
	}
	
	private void onNewAlbum() {
		Intent myIntent = new Intent(this, NewAlbumActivity.class);
	    startActivity(myIntent);
	}
	
	private void onCreateAlbum() {
    	// create new album without name and redirect to the album
    	Utils.toast(this, Utils.i18n(R.string.creating_new_album));
		Utils.openAlbum(this, null, "new_album");
    }
	
	private void onJoinAlbum() {
		trk.post("JoinAlbumButton");
		Intent myIntent = new Intent(this, JoinAlbumActivity.class);
	    startActivity(myIntent);
	}
	
	@Override
	public boolean onLongClick(View v) {
		boolean result = false;
		if (v.getId() == R.id.slogan) {
			onEasterEgg();
			result = true;
		}
		else if (v.getId() == R.id.new_button && Config.isDevMode()) { 
			onCreateAlbum();
			result = true;
		}
		return result;
	}
	
	// toggles developer mode
	private void onEasterEgg() {
		int mode = Config.toggleDevMode();
		// The toast appends whatever mode number the toggle returns to the label.
		Utils.toast(this, "developer_mode" + mode);
	}
	
	/**
	 * Relies on onCreate having run, since emailTextView is null until then.
	 */
	@Override
	public void updateEmailTextView(String email) {
		emailTextView.setText(email);
	}
	
}
