package com.drabezo.mobileapp.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.drabezo.mobileapp.activities.DrabeZoActivity;
import com.drabezo.mobileapp.services.AlbumService;

/**
 * Opens the settings screen for one album.
 */
public class EditAlbumClickListener implements View.OnClickListener
{
    private Intent callerIntent;

    public EditAlbumClickListener(Intent callerIntent)
    {
        this.callerIntent = callerIntent;
    }

    @Override
    public void onClick(View v)
    {
        String albumCode;

        Context ctx = v.getContext();
        // Only a DrabeZoActivity has a tracker. Other contexts skip tracking but still open the
        // settings.
        if (ctx instanceof DrabeZoActivity)
        {
            DrabeZoActivity activity = (DrabeZoActivity) ctx;
            activity.getTracker().post("Click", this);
        }

        // The album code comes from the caller intent if there is one, otherwise from the view's tag
        if (callerIntent != null)
        {
            // Once a caller intent is given, the view tag is never consulted. A missing
            // "tagAlbumCode" extra therefore passes a null album code.
            albumCode = callerIntent.getStringExtra("tagAlbumCode");
        }
        else
        {
            albumCode = (String) v.getTag();
        }

        AlbumService.editAlbumSettings(ctx, albumCode);

    }

}
