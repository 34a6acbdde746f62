/*
 * Builds a new album on a background thread and hands it to its observers. doInBackground takes
 * the first argument or a fresh Album, makes sure it has a code, optionally asks the server for
 * one, and fills in a default title and the current location. onPostExecute then notifies the
 * album's observers on the UI thread.
 */
package com.drabezo.mobileapp;

import android.os.AsyncTask;

import com.drabezo.mobileapp.model.Album;
import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.utils.APIxMix;
import com.drabezo.mobileapp.utils.DrabeZoApp;
import com.drabezo.mobileapp.utils.DrabeZoLocation;
import com.drabezo.mobileapp.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewAlbumTask extends AsyncTask<Album, Void, Album> {
	
	private boolean getCodeFromServer;

	public NewAlbumTask(boolean getCodeFromServer) {
		this.getCodeFromServer = getCodeFromServer;
	}
	
	@Override
	protected Album doInBackground(Album... albums) {
		Album newAlbum = (Album) Utils.getArrayElementSafely(albums, 0);
		
		if (newAlbum == null) {
			newAlbum = new Album();
		}
		
		// A code that is already set is kept. Otherwise a random one is assigned, so the album has
		// a code even if the server call fails.
		if (newAlbum.getAlbumCode() == null) {
			newAlbum.setAlbumCode(Utils.randomizeAlbumCode());
		}
		
		if (this.getCodeFromServer) {
			APIxMix api = new APIxMix(DrabeZoApp.ctx);
			String albumCode = api.createAlbum();
			
			// The server's code replaces the random one only if it is valid. Otherwise the album
			// keeps its local code, and is associated to the user like any locally coded album.
			if (Utils.isAlbumCodeValid(albumCode)) {
				newAlbum.setAlbumCode(albumCode);
			} else {
				AlbumService.associateAlbumToUser(DrabeZoApp.ctx, newAlbum.getAlbumCode());
			}
		} else {
			AlbumService.associateAlbumToUser(DrabeZoApp.ctx, newAlbum.getAlbumCode());
		}
		
		// The default title is the localized album label followed by today's date in the default
		// locale's format.
		if (newAlbum.getTitle() == null) {
			String dateStr = SimpleDateFormat.getDateInstance().format(new Date());
			newAlbum.setTitle(Utils.i18n(R.string.my_album) + ' ' + dateStr);
		}
		
		// The location fields are always set, replacing any values the passed album had.
		DrabeZoLocation location = new DrabeZoLocation(DrabeZoApp.ctx);
		newAlbum.setLocationDescription(location.getDescription());
		newAlbum.setLocationGeoCode(location.getHash());
		
		return newAlbum;
	}
	
	@Override
	protected void onPostExecute(Album newAlbum) {
		newAlbum.notifyObservers();
	}
}
