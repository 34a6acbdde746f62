/*
 * Shows a confirmation dialog for one action on the photo currently shown in a gallery pager:
 * deleting it or setting it as wallpaper, chosen by the Type passed in. The message and positive
 * label follow that type; only when the positive button is pressed does the code find the pager,
 * take the current page's file name from its adapter and run the action. A successful delete drops
 * the page, refreshes the pager and sets an activity result code.
 */
package com.drabezo.mobileapp.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.activities.GalleryActivity;
import com.drabezo.mobileapp.adapters.GalleryPagerAdapter;
import com.drabezo.mobileapp.services.PhotoService;
import com.drabezo.mobileapp.utils.Utils;

public class PhotoActionDialogClickListener implements View.OnClickListener
{
    String type;
    private final Activity activity;
    /**
     * Chooses both the dialog text and the action; any value other than DELETE is handled as
     * WALLPAPER.
     */
    private final Type actionType;

    public PhotoActionDialogClickListener(Activity activity,Type actionType)
    {
        this.activity = activity;
        this.actionType=actionType;
    }

    @Override
    public void onClick(View v) {
        final Context ctx = v.getContext();
        AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
        TextView warn = new TextView(ctx);
        int positiveTextId;
        if(actionType==Type.DELETE)
        {
            warn.setText(R.string.delete_confirm);
            positiveTextId = R.string.delete;
        }
        else
        {
            warn.setText(R.string.wallpaper_confirm);
            positiveTextId = R.string.set_as_wallpaper;
        }

        warn.setPadding(16,8,16,8);
        // The typeface is loaded from the application's assets each time the dialog is built.
        warn.setTypeface(Typeface.createFromAsset(v.getContext().getApplicationContext().getAssets(),"Roboto-Light.ttf"));
        alert.setView(warn);

        alert.setPositiveButton(positiveTextId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The pager is looked up in the activity given to the constructor, not in the
                // clicked view, so that activity must contain the _viewPager view.
                ViewPager vp = (ViewPager) activity.findViewById(R.id._viewPager);
                GalleryPagerAdapter adapter = (GalleryPagerAdapter) vp.getAdapter();
                // The pager has no adapter while the album has no photos on the device.
                if (adapter == null) return;
                // The file name is read when the button is pressed, so it is the page visible at
                // confirmation time.
                String photoPath = adapter.getFileName(vp.getCurrentItem());
                if(actionType==Type.DELETE)
                    deletePhoto(photoPath, vp);
                else
                    setAsWallpaper(photoPath);
            }
            private void setAsWallpaper(String photoPath) {
                Utils.setWallpaper(photoPath,activity);
            }

            private void deletePhoto(String photoPath, ViewPager vp)
            {
                boolean success = PhotoService.delete(photoPath);
                if(success)
                {
                    Toast.makeText(ctx, "Photo deleted :-(", Toast.LENGTH_SHORT).show();
                    if(vp!=null)
                    {
                        // Remove the deleted photo's page and refresh the pager
                        int pos = vp.getCurrentItem();
                        // Pages carry their position index as tag, so the current item's number
                        // finds the view to remove.
                        View deletedPhotoView = vp.findViewWithTag(pos);
                        vp.removeView(deletedPhotoView);
                        ((GalleryActivity) activity).updateViewPager(pos);
                        vp.invalidate();

                        // The fixed result code reaches whoever started this activity, marking
                        // that a photo was deleted.
                        activity.setResult(73173549);
                    }
                }
                else
                    Toast.makeText(ctx, "Couldn't delete photo: " + photoPath,
                            Toast.LENGTH_SHORT).show();
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    public static enum Type{DELETE,WALLPAPER};
}
