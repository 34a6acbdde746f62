/*
 * Registers the user's email with the server, then applies the server's reply on the main thread.
 * doInBackground builds the register URL from given or stored identity values; onPostExecute
 * parses user_id, token and status from the JSON reply, stores them, clears local albums, and then
 * either asks the user to confirm the email or loads their albums and optionally joins one.
 */
package com.drabezo.mobileapp.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.drabezo.mobileapp.activities.DrabeZoActivity;
import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.services.UserService;
import com.drabezo.mobileapp.utils.APIxMix;
import com.drabezo.mobileapp.utils.Config;
import com.drabezo.mobileapp.utils.DrabeZoConstants;
import com.drabezo.mobileapp.utils.SharedPrefs;
import com.drabezo.mobileapp.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUserAsyncTask extends AsyncTask<String, Void, String> {

    private Context ctx = null;
    private DrabeZoActivity act = null;
    private String albumCode = null;

    public RegisterUserAsyncTask(DrabeZoActivity activity, String albumCode) {
        act = activity;
        if (act != null)
            ctx = activity.getApplicationContext();
        this.albumCode = albumCode;
    }

    @Override
    protected String doInBackground(String... args) {
        // Arguments are positional and optional, in the order email, user id, device id; any left
        // out falls back to the stored value, and a null email is sent as an empty string.
        String email = (args.length > 0) ? args[0] : UserService.getUserEmail();
        String user_id = (args.length > 1) ? args[1] : UserService.getUserId();
        String device_id = 
                (args.length > 2) ? args[2] : Utils.getDeviceId();

        UserService.getDeviceToken(true); // make sure it's initialized

        APIxMix api = new APIxMix(ctx);
        String finalUrl = 
                api.getRegisterUserEmailAPI(
                        (email != null)?email:"", user_id, device_id);
        return Utils.doServerHttpGet(finalUrl);
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        
        String rUID, rToken;
        Integer rStatus;
        
        try {
            // getString and getInt throw when a key is missing, so any of the three absent, or a
            // reply that is not JSON, ends here with nothing stored.
            JSONObject jresult = new JSONObject(result);
            rUID = jresult.getString("user_id");
            rToken = jresult.getString("token");
            rStatus = jresult.getInt("status");
            
        } catch (JSONException e) {
            e.printStackTrace(); // TODO: do something with it
            
            if (Config.getDevMode(ctx) == Config.DEV_MODE_ON) {
                Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            return;
        }
        
        // User Id is assigned by the server - store it in the device
        if (rStatus != null) { 
            UserService.setTokenStatus(rStatus);
        }
        
        if(!UserService.getUserId().equals(rUID)){
            UserService.setUserId(rUID);
        }
        
        if (rToken != null) {
            SharedPrefs.putString(SharedPrefs.SERVER_TOKEN, rToken);
        }

        act.updateEmailTextView(UserService.getUserEmail());
        AlbumService.purgeUserAlbums(ctx);
        
        // A blocked status only shows the confirmation toast and the approval popup; any other
        // status loads the albums and, when an album code was given at construction, joins that
        // album.
        if (rStatus == DrabeZoConstants.TOKEN_STATUS_BLOCKED) {
            Toast.makeText(ctx, "Confirmation sent to: " + UserService.getUserEmail(), 
                    Toast.LENGTH_LONG).show();
            UserService.closeLastDialog();
            act.approveEmailPopup(UserService.getUserEmail());
        } else if (rStatus != null) {
            new GetUserAlbumsTask(act, null).execute();
            
            if (albumCode != null) {
                new JoinAlbumTask(act).execute(albumCode);
            }
            
        }
    }

}
