package com.drabezo.mobileapp.utils;

import android.content.Context;
import android.net.Uri;

import com.drabezo.mobileapp.model.Album;
import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.services.UserService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class APIxMix {
	
	Context ctx;
	
	public APIxMix (Context ctx) {
		this.ctx = ctx;
	}
	
	public static Uri.Builder getBaseUrl() {
		Uri.Builder i = new Uri.Builder();
		i.scheme(System.getProperty("drabezo.server") == null ? "https" : "http")
			.encodedAuthority(System.getProperty("drabezo.server", "pixmixapp.com"));
		if (Config.getDevMode(DrabeZoApp.ctx) == Config.DEV_MODE_ON) {
			i.appendPath("geo");
		}
		return i;
	}
		
	private Uri.Builder appendGlobalParams(Uri.Builder uri) {
		String ver = Integer.toString(Utils.getVersionNumber());
		uri.appendQueryParameter("version", ver);
		String token = UserService.getDeviceToken(false);
		if (token != null) {
			uri.appendQueryParameter("token", token);
		}
		return uri;
	}
	
	public HttpPost getHttpPost(String apiAddress) {
		HttpPost httppost = new HttpPost(apiAddress);
		return httppost; 
	}
	
	public String getNewVersionCheckAPI() {
		Uri.Builder i = getBaseUrl()
				.appendPath("is-update-needed")
				.appendQueryParameter("v", String.valueOf(Utils.getVersionNumber()));
		i = appendGlobalParams(i);
		return i.toString();
	}
	
	public String getAlbumDetailsUpdateAPI(String albumCode) {
		Uri.Builder i = getBaseUrl()
				.appendPath("album")
				.appendPath(albumCode)
				.appendPath("update");
		i = appendGlobalParams(i);
		return i.toString();
	}
	
	public String getAlbumDetailsAPI(String eventId) {
		return appendGlobalParams(getBaseUrl()
				.appendPath("album")
				.appendPath(eventId)
				.appendPath("json")).toString();
	}
	
	public Album getAlbumDetails(String albumCode) {
		Album a = null;
		String jsonAlbum = Utils.doServerHttpGet(getAlbumDetailsAPI(albumCode));
		if (jsonAlbum != null && jsonAlbum.length() >= 1) {
			a = AlbumService.convertSingleJsonToAlbum(jsonAlbum);
		}
		return a;
	}
	
	public String getAlbumWebAddressAPI(String albumCode) {
		return getBaseUrl().appendPath(albumCode).toString();
	}
	
	public String getRegisterUserEmailAPI(String email, String extUserId, String deviceId) {
		Uri.Builder i = getBaseUrl()
				.appendPath("user")
				.appendPath("new")
				.appendQueryParameter("email", email)
				.appendQueryParameter("ext_user_id", extUserId)
				.appendQueryParameter("device_id", deviceId);
		i = appendGlobalParams(i);
		return i.toString();
	}
	
	private String getUserAlbumsAPI(String userId) {
		return appendGlobalParams(getBaseUrl().appendPath("user").appendPath(userId).appendPath("albums").appendPath("json")).toString();
	}
	
	public List<Album> getUserAlbums(String userId) {
		List<Album> albShrdLst = null;
		String strEncodedAlbums = getUserAlbumsAPI(userId);
		String jsonAlbums = Utils.doServerHttpGet(strEncodedAlbums);
		if ( jsonAlbums != null && jsonAlbums.length() >= 1 ) {
			albShrdLst = new ArrayList<Album>();
			AlbumService.jsonToAlbumList(jsonAlbums, albShrdLst);
		}
		return albShrdLst;
	}
	
	private String createAlbumAPI(String userId) {
		return appendGlobalParams(getBaseUrl().appendPath("album").appendPath("new").appendPath("json")
				.appendQueryParameter("user_id", userId)).toString();
	}
	
	public String createAlbum() {
		String userId = UserService.getUserId();
		String responseBody = Utils.doServerHttpGet(createAlbumAPI(userId));
		JSONObject jsonResponseObj;
		String albumCode = null;
		try {
			if (responseBody != null) {
				jsonResponseObj = new JSONObject(responseBody);
				albumCode = jsonResponseObj.getString("event_id");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return albumCode;
	}
	
	public String getRemoveAlbumAPI(String albumCode, String userId) {
		return appendGlobalParams(getBaseUrl().appendPath("album").appendPath(albumCode).appendPath("user").appendPath(userId).appendPath("delete")
					.appendQueryParameter("delete_user_photos", "false")).toString();
	}
	
	public String getDeletePhotoAPI(String photoExternalId, String userId) {
		return appendGlobalParams(getBaseUrl().appendPath("photo").appendPath(photoExternalId).appendPath("delete")
				.appendQueryParameter("user_id", userId)).toString();
	}
	
	public String getPhotoSyncStatusAPI(String photoExternalId, String photoWidth, String photoHeight, String userId) {
		return appendGlobalParams(getBaseUrl().appendPath("photo").appendPath("exist")
					.appendQueryParameter("id", photoExternalId)
					.appendQueryParameter("w", photoWidth)
					.appendQueryParameter("h", photoHeight)
					.appendQueryParameter("user_id", userId)).toString();
	}
	
	public String getUploadPhotoAPI(String albumCode, String userId) {
		return appendGlobalParams(getBaseUrl().appendPath("album").appendPath(albumCode).appendPath("add_photo")
				.appendQueryParameter("user_id", userId)).toString();
	}
	
	public String getJoinAlbumSuggestionsAPI(String query, String latitude, String longitude) {
		return appendGlobalParams(getBaseUrl().appendPath("albums").appendPath("suggest").appendQueryParameter("str", query).appendQueryParameter("lat", latitude).appendQueryParameter("lon", longitude)).toString();
	}
	
	public String getAlbumInvitationAPI(String userId, String albumCode, String invitedUsers) {
	//user/:user_id/album/:event_id/invite
		return appendGlobalParams(getBaseUrl().appendPath("user").appendPath(userId).appendPath("album").appendPath(albumCode).appendPath("invite")).toString() + "&friend_email=" + Uri.encode(invitedUsers);
	}
	
	public String getAlbumPhotoListApi(String albumCode) {
		return appendGlobalParams(getBaseUrl()
				.appendPath("album")
				.appendPath(albumCode)
				.appendPath("photos")
				.appendQueryParameter("user_id", UserService.getUserId())).toString();
	}
	
	/* 
	 * /album/:event_id/user/:user_id/associate		
	 */
	public String getAlbumUserAssociationApi(String albumCode, String userId) {
		return appendGlobalParams(getBaseUrl()
				.appendPath("album")
				.appendPath(albumCode)
				.appendPath("user")
				.appendPath(userId)
				.appendPath("associate")).toString();
	}
	
	/*
	 * add is either 1 or 0 
	 */
	public String getLikeAPI(String photoId, boolean add) {
		Integer iAdd = (add) ? 1:0;
		return appendGlobalParams(getBaseUrl().appendPath("photo").appendPath("like").appendQueryParameter("photo_id", photoId).appendQueryParameter("add", iAdd.toString()).appendQueryParameter("user_id", UserService.getUserId())).toString();
	}
	
	public String getShortenUrlAPI (String longUrl) {
		final String bitlyLogin = "BITLY_LOGIN_PLACEHOLDER";
		final String bitlyApiKey = "BITLY_API_KEY_PLACEHOLDER";
		return (System.getProperty("drabezo.shortener") == null ? "https://" : "http://") + System.getProperty("drabezo.shortener", "api.bit.ly") + "/shorten?version=2.0.1&login=" + bitlyLogin + "&apiKey=" + bitlyApiKey + "&format=json&longUrl=" + longUrl;
	}
	
	/**
	 * /photos/qty?user_id=13&album_id=123456&qty=10	
	 */
	public String getUpdateAlbumPhotosPerUserAPI(String albumId, String userId, int qty) {
		String qtyS = String.valueOf(qty);
		return appendGlobalParams(getBaseUrl().appendPath("photos").appendPath("qty").appendQueryParameter("user_id", userId).appendQueryParameter("album_id", albumId).appendQueryParameter("qty", qtyS)).toString();
	}
}
