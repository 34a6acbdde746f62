/*
 * Three seconds after getAlbum is called, checks on a background thread whether a new referred
 * album is pending. If it is, the flag is cleared and the currently selected album is opened.
 */
package com.drabezo.mobileapp.tasks;

import android.content.Context;

import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.utils.SharedPrefs;
import com.drabezo.mobileapp.utils.Utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GetReferredAlbum {
    /**
     * Static, so every instance shares one thread, and scheduled checks run one after another.
     */
    private final static ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

    public void getAlbum(final Context ctx) {

        Runnable task = new Runnable() {
            public void run() {
                String albumCode = AlbumService.getSelectedAlbumCode();
                boolean isNewReferredAlbum = SharedPrefs.getBool(SharedPrefs.IS_NEW_REFERRED_ALBUM);
                if(isNewReferredAlbum) {
                    // The flag is cleared before opening, so a second scheduled check does not
                    // open the album again.
                    SharedPrefs.putBool(SharedPrefs.IS_NEW_REFERRED_ALBUM, false);
                    Utils.openAlbum(ctx, albumCode, null);
                }
            }
        };

        worker.schedule(task, 3L, TimeUnit.SECONDS);
    }

}
