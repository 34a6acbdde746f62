/*
 * On every edit, builds a suggestion request from the typed text and the device's last known
 * coordinates, and hands it to a new SuggestJoinAlbumTask.
 */
package com.drabezo.mobileapp.watchers;

import android.text.Editable;
import android.text.TextWatcher;

import com.drabezo.mobileapp.activities.JoinAlbumActivity;
import com.drabezo.mobileapp.tasks.SuggestJoinAlbumTask;
import com.drabezo.mobileapp.utils.APIxMix;
import com.drabezo.mobileapp.utils.DrabeZoLocation;

/**
 * Asks the server for albums matching the code as it is typed. It runs the same lookup as
 * JoinAlbumActivity on resume, with the typed text as the query; SuggestJoinAlbumTask then fills
 * the suggestion list and enables the join button on an exact match.
 */
public class SuggestTextWatcher implements TextWatcher {

	private JoinAlbumActivity activity;

	public SuggestTextWatcher(JoinAlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		APIxMix api = new APIxMix(activity.getApplicationContext());
		SuggestJoinAlbumTask suggestJoinAlbumTask = new SuggestJoinAlbumTask(activity);
		// A new DrabeZoLocation for every keystroke reads the last known location again. With no
		// location, empty lat and lng strings go into the request. No earlier task is cancelled,
		// so each keystroke's task runs to the end.
		DrabeZoLocation l = new DrabeZoLocation(activity.getApplicationContext());
		suggestJoinAlbumTask.execute(api.getJoinAlbumSuggestionsAPI(s.toString(), l.getLat(), l.getLong()));
	}

}
