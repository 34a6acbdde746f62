/*
 * Runs on every edit of the album-code field. It checks the format locally first, then looks in
 * the device's database, and only asks the server for a well-formed code that is not found
 * locally. Each edit records its code as lastCode. A finished query reports only if its code still
 * matches, so several queries can run at once but only the newest answer is shown.
 */
package com.drabezo.mobileapp.watchers;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;

import com.drabezo.mobileapp.activities.NewAlbumActivity;
import com.drabezo.mobileapp.model.Album;
import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.utils.APIxMix;
import com.drabezo.mobileapp.utils.AlbumCodeStatus;
import com.drabezo.mobileapp.utils.Utils;

/**
 * Tells NewAlbumActivity what the typed album code is worth: Invalid when it is no valid code,
 * Exists when an album on this device or on the server has it, Valid when the server does not know
 * it. Unknown is reported while the server is asked, and stays when the server cannot be reached.
 */
public class AlbumCodeTextWatcher implements TextWatcher {

	private NewAlbumActivity activity;
	/**
	 * The code typed last. A server answer for any other code came too late and is dropped.
	 */
	private String lastCode;

	public AlbumCodeTextWatcher(NewAlbumActivity activity) {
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
		String albumCode = s.toString();
		// Recorded before any check, so even an invalid edit stops pending answers for earlier
		// codes from showing.
		lastCode = albumCode;
		if (!Utils.isAlbumCodeValid(albumCode)) {
			activity.onAlbumCodeStatusChange(albumCode, AlbumCodeStatus.Invalid);
		} else if (AlbumService.getAlbumByCodeFromLocalDB(activity, albumCode) != null) {
			activity.onAlbumCodeStatusChange(albumCode, AlbumCodeStatus.Exists);
		} else {
			activity.onAlbumCodeStatusChange(albumCode, AlbumCodeStatus.Unknown);
			new CheckAlbumCodeTask().execute(albumCode);
		}
	}

	/**
	 * Looks the code up on the server (album/<code>/json) off the UI thread.
	 */
	private class CheckAlbumCodeTask extends AsyncTask<String, Void, AlbumCodeStatus> {

		private String albumCode;

		@Override
		protected AlbumCodeStatus doInBackground(String... params) {
			// Kept in a field so that onPostExecute can compare it with lastCode.
			albumCode = params[0];
			Album album = new APIxMix(activity.getApplicationContext()).getAlbumDetails(albumCode);
			// No album at all means no answer came back. An answer that holds no album code is
			// not an album, so the code is free.
			if (album == null) {
				return AlbumCodeStatus.Unknown;
			}
			return album.getAlbumCode() != null ? AlbumCodeStatus.Exists : AlbumCodeStatus.Valid;
		}

		@Override
		protected void onPostExecute(AlbumCodeStatus status) {
			// afterTextChanged and onPostExecute both run on the UI thread, so lastCode cannot
			// change between this check and the report.
			if (albumCode.equals(lastCode)) {
				activity.onAlbumCodeStatusChange(albumCode, status);
			}
		}
	}

}
