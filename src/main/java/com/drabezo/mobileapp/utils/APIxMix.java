/*
 * Builds the addresses the app sends to its server, one method per endpoint, and performs three of
 * those calls itself. Every address starts from getBaseUrl, which picks scheme and host from
 * system properties and adds a path prefix in developer mode. Most addresses then pass through
 * appendGlobalParams, so the app version and, when there is one, the device token go along as
 * query parameters. getAlbumDetails, getUserAlbums and createAlbum fetch their address with
 * Utils.doServerHttpGet and turn the reply into model objects or an album code, giving null when
 * nothing came back.
 */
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
		Uri.Builder uri = new Uri.Builder();
		// The drabezo.server system property switches scheme and host together: unset gives https
		// to the default host, while set to some host:port gives plain http to that authority.
		uri.scheme(System.getProperty("drabezo.server") == null ? "https" : "http")
			.encodedAuthority(System.getProperty("drabezo.server", "pixmixapp.com"));
		// Developer mode, read from shared preferences through Config, puts a geo segment in front
		// of every path built from this builder.
		if (Config.getDevMode(DrabeZoApp.ctx) == Config.DEV_MODE_ON) {
			uri.appendPath("geo");
		}
		// A new builder is made on every call, so each caller can append its own path and query
		// without affecting other addresses.
		return uri;
	}
		
	/**
	 * Changes and returns the same builder, after the endpoint's own path and query are in place.
	 * When UserService has no token, the token parameter is left out rather than sent empty.
	 */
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
		return new HttpPost(apiAddress);
	}
	
	public String getNewVersionCheckAPI() {
		Uri.Builder uri = getBaseUrl()
				.appendPath("is-update-needed")
				.appendQueryParameter("v", String.valueOf(Utils.getVersionNumber()));
		// The version goes out twice here: once as v above and once as version from
		// appendGlobalParams.
		uri = appendGlobalParams(uri);
		return uri.toString();
	}
	
	public String getAlbumDetailsUpdateAPI(String albumCode) {
		Uri.Builder uri = getBaseUrl()
				.appendPath("album")
				.appendPath(albumCode)
				.appendPath("update");
		uri = appendGlobalParams(uri);
		return uri.toString();
	}
	
	public String getAlbumDetailsAPI(String albumCode) {
		return appendGlobalParams(getBaseUrl()
				.appendPath("album")
				.appendPath(albumCode)
				.appendPath("json")).toString();
	}
	
	/**
	 * Returns null when the GET yields null or an empty body; otherwise it returns whatever
	 * convertSingleJsonToAlbum builds from the JSON.
	 */
	public Album getAlbumDetails(String albumCode) {
		Album a = null;
		String jsonAlbum = Utils.doServerHttpGet(getAlbumDetailsAPI(albumCode));
		if (jsonAlbum != null && jsonAlbum.length() >= 1) {
			a = AlbumService.convertSingleJsonToAlbum(jsonAlbum);
		}
		return a;
	}
	
	public String getAlbumWebAddressAPI(String albumCode) {
		// The public page of an album is just its code under the base URL, with no global
		// parameters.
		return getBaseUrl().appendPath(albumCode).toString();
	}
	
	public String getRegisterUserEmailAPI(String email, String extUserId, String deviceId) {
		Uri.Builder uri = getBaseUrl()
				.appendPath("user")
				.appendPath("new")
				.appendQueryParameter("email", email)
				.appendQueryParameter("ext_user_id", extUserId)
				.appendQueryParameter("device_id", deviceId);
		uri = appendGlobalParams(uri);
		return uri.toString();
	}
	
	private String getUserAlbumsAPI(String userId) {
		return appendGlobalParams(getBaseUrl().appendPath("user").appendPath(userId).appendPath("albums").appendPath("json")).toString();
	}
	
	/**
	 * Separates no reply (null) from a reply with no albums (an empty list). The list is created
	 * only when a non-empty body arrives and is then filled in place by jsonToAlbumList.
	 */
	public List<Album> getUserAlbums(String userId) {
		List<Album> albums = null;
		String jsonAlbums = Utils.doServerHttpGet(getUserAlbumsAPI(userId));
		if ( jsonAlbums != null && jsonAlbums.length() >= 1 ) {
			albums = new ArrayList<Album>();
			AlbumService.jsonToAlbumList(jsonAlbums, albums);
		}
		return albums;
	}
	
	private String createAlbumAPI(String userId) {
		return appendGlobalParams(getBaseUrl().appendPath("album").appendPath("new").appendPath("json")
				.appendQueryParameter("user_id", userId)).toString();
	}
	
	/**
	 * Creates an album on the server for the stored user and returns the reply's event_id field as
	 * the new album code. A null reply gives null; a reply that isn't JSON or lacks event_id also
	 * gives null, with the exception only printed.
	 */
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
		// delete_user_photos is always sent as false, for every caller.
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
	
	/**
	 * Takes the user id from UserService itself instead of from an argument.
	 */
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
		// The flag goes on the wire as a number: true becomes add=1, false becomes add=0.
		Integer iAdd = (add) ? 1:0;
		return appendGlobalParams(getBaseUrl().appendPath("photo").appendPath("like").appendQueryParameter("photo_id", photoId).appendQueryParameter("add", iAdd.toString()).appendQueryParameter("user_id", UserService.getUserId())).toString();
	}
	
	public String getShortenUrlAPI (String longUrl) {
		final String bitlyLogin = "BITLY_LOGIN_PLACEHOLDER";
		final String bitlyApiKey = "BITLY_API_KEY_PLACEHOLDER";
		// The drabezo.shortener property overrides the host and drops the scheme to http, just as
		// getBaseUrl does. appendGlobalParams is not applied, because this address is not on the
		// app's own server.
		return (System.getProperty("drabezo.shortener") == null ? "https://" : "http://") + System.getProperty("drabezo.shortener", "api.bit.ly") + "/shorten?version=2.0.1&login=" + bitlyLogin + "&apiKey=" + bitlyApiKey + "&format=json&longUrl=" + longUrl;
	}
	
	/**
	 * /photos/qty?user_id=13&album_id=123456&qty=10	
	 */
	public String getUpdateAlbumPhotosPerUserAPI(String albumId, String userId, int qty) {
		// qty is sent as its decimal string; for example, 10 becomes qty=10.
		return appendGlobalParams(getBaseUrl().appendPath("photos").appendPath("qty").appendQueryParameter("user_id", userId).appendQueryParameter("album_id", albumId).appendQueryParameter("qty", String.valueOf(qty))).toString();
	}
}
