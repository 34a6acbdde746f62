/*
 * Reports to the server, in the background, how many photos PhotoService returns for one album,
 * together with the current user id.
 */
package com.drabezo.mobileapp.tasks;

import android.os.AsyncTask;

import com.drabezo.mobileapp.services.PhotoService;
import com.drabezo.mobileapp.services.UserService;
import com.drabezo.mobileapp.utils.APIxMix;
import com.drabezo.mobileapp.utils.DrabeZoApp;
import com.drabezo.mobileapp.utils.Utils;

public class UpdateAlbumPhotosStatsTask extends AsyncTask<Void, Void, String> {

	private String albumCode;

	public UpdateAlbumPhotosStatsTask(String albumCode){
		this.albumCode= albumCode;
	}
	
    protected String doInBackground(Void... params) {
		
        APIxMix api = new APIxMix(DrabeZoApp.ctx);
		
		String userId=UserService.getUserId();
		
		// The count is taken when the task runs, not when it is constructed, so photos added
		// before execution are included.
		int photosQty=PhotoService.getPhotosByAlbumCode(this.albumCode).size();
		
		String url = api.getUpdateAlbumPhotosPerUserAPI(albumCode,userId,photosQty);

		return Utils.doServerHttpGet(url);
    }	
	
    protected void onPostExecute(String result) {
    	
    }
}
