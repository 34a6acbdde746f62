/*
 * Asks the server in the background whether an upgrade is needed, then on the UI thread records
 * the answer and notifies the user. Only an IS_UPGRADE_NEEDED value of "YES" counts; any other
 * answer or a failed parse leaves the preferences as they were.
 */
package com.drabezo.mobileapp.tasks;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.activities.UpdateVersionActivity;
import com.drabezo.mobileapp.services.NotificationService;
import com.drabezo.mobileapp.utils.APIxMix;
import com.drabezo.mobileapp.utils.DrabeZoApp;
import com.drabezo.mobileapp.utils.SharedPrefs;
import com.drabezo.mobileapp.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Asynchronous task to check whether a new version exists,
 * and notify the user if so.
 */
public class CheckNewVersionTask extends AsyncTask<Void, Void, String>{
    private static final int NEW_VERSION_NOTIFICATION_ID = 10331;

    @Override
    protected String doInBackground(Void... params) {

        APIxMix api = new APIxMix(DrabeZoApp.ctx);

        String url = api.getNewVersionCheckAPI();
        return Utils.doServerHttpGet(url);
    }

    // onPostExecute parses the server response and notifies about a new version.
    @Override
    protected void onPostExecute(String result) {

        boolean isNewVersion = false;
        Map<String,String> resultObjMap = new HashMap<String, String>();
        try {
            // Gson turns a null response into a null map and a malformed one into an exception;
            // either ends in the empty catch with isNewVersion false.
            resultObjMap = (new Gson()).fromJson(result, resultObjMap.getClass());

            if(resultObjMap.containsKey("IS_UPGRADE_NEEDED") && resultObjMap.get("IS_UPGRADE_NEEDED").equals("YES")){
                isNewVersion = true;
            } else {
                isNewVersion = false;
            }


        } catch(Exception e){}


        if(isNewVersion){
            // Setting this flag to 1 stops BackgroundUploaderWorker from starting further checks.
            // TEXT and UPDATE_LINK are stored as given, null if absent.
            SharedPrefs.putInt(SharedPrefs.Common.IS_NEW_VERSION_EXIST, 1);
            SharedPrefs.putString(SharedPrefs.Common.NEW_VERSION_TEXT, resultObjMap.get("TEXT"));
            SharedPrefs.putString(SharedPrefs.Common.NEW_VERSION_URL, resultObjMap.get("UPDATE_LINK"));


            NotificationService.notifyWithExtra(NEW_VERSION_NOTIFICATION_ID, Utils.i18n(R.string.notif_new_version_title),
                    Utils.i18n(R.string.notif_new_version_body),
                    UpdateVersionActivity.class,
                    true,
                    "dismiss",
                    null
            );

        }


    }
}
