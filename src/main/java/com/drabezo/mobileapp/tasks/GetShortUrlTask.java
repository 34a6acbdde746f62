/*
 * Asks a URL-shortening API for a short form of the album's link and stores the answer in
 * SharedPrefs, keyed by the long URL. A link that already has a stored value is not requested
 * again. The result reaches storage through the HttpTask callbacks, never through this task's
 * return value.
 */
package com.drabezo.mobileapp.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.drabezo.mobileapp.utils.APIxMix;
import com.drabezo.mobileapp.utils.Config;
import com.drabezo.mobileapp.utils.SharedPrefs;
import com.drabezo.mobileapp.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetShortUrlTask extends AsyncTask<String, Integer, String> {

    APIxMix api;
    String shortLinkFromServer;
    Context ctx;
    String albumCode;

    public GetShortUrlTask(Context ctx, String albumCode) {
        this.api = new APIxMix(ctx);
        this.albumCode = albumCode;
        this.ctx = ctx;
    }

    /**
     * Always returns null; the short link is kept only in SharedPrefs, under the long URL.
     */
    @Override
    protected String doInBackground(String... strings) {
        final String longUrl = Utils.getAlbumUri(ctx, albumCode);
        // Any stored value for this long URL counts as already shortened.
        if(SharedPrefs.getString(longUrl) != null){
            return null;
        }

        // onSuccess parses the reply and stores it. onFailure only shows a toast in dev mode, so a
        // later run will try again.
        new HttpTask(api.getShortenUrlAPI(longUrl)) {

            @Override
            protected void onSuccess(int httpStatusCode, String result) {
                if (Config.getDevMode(ctx) == Config.DEV_MODE_ON) {
                    Utils.toast(ctx, "success: " + result);
                }
                shortLinkFromServer = parseShortUrlFromJson(longUrl, result);
                // If parsing fails, null is what gets passed here as the short link.
                SharedPrefs.putString(longUrl, shortLinkFromServer);
            }

            @Override
            protected void onFailure(int httpStatusCode, String result) {
                if (Config.getDevMode(ctx) == Config.DEV_MODE_ON) {
                    Utils.toast(ctx, "failed: " + result);
                }
            }

        };

        return null;
    }

    /**
     * Expects a reply of the form {"results": {longUrl: {"shortUrl": value}}}. Text that is not
     * JSON, or any missing key, yields null.
     */
    private String parseShortUrlFromJson(String longUrl, String result) {
        JSONObject resObjectWrapper;
        String shortUrl = null;
        try {
            resObjectWrapper = new JSONObject(result).getJSONObject("results");
            shortUrl = resObjectWrapper.getJSONObject(longUrl).getString("shortUrl");
        } catch (JSONException e) {
        }
        return shortUrl;
    }
}
