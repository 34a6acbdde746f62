/*
 * Loads albums from the local database and writes them back when they report a change. getByCode
 * registers the repository as an observer of each album it returns, so a notifyObservers call on
 * that album, after a setter marked it changed, stores it again through AlbumService. refresh
 * reloads an album's fields from the albums table by its code.
 */
package com.drabezo.mobileapp.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.utils.DrabeZoApp;
import com.drabezo.mobileapp.utils.DrabeZoDB;

import java.util.Observable;
import java.util.Observer;

public class AlbumRepository implements Observer
{
    public Album getByCode(String albumCode)
    {
        Album album = AlbumService.getAlbumByCodeFromLocalDB(DrabeZoApp.ctx, albumCode);
        if (album == null)
        {
            return null;
        }
        else
        {
            album.addObserver(this);
            return album;
        }
    }

    public boolean refresh(Album album)
    {
        String albumCode = album.getAlbumCode();
        if (albumCode == null)
        {
            return false;
        }

        SQLiteDatabase db = DrabeZoDB.getInstance(DrabeZoApp.ctx).getReadableDatabase();
        Cursor cursor = db.query("albums", null, "album_code=?",
            new String[] { albumCode }, null, null, null, null);
        if (cursor == null)
        {
            return false;
        }

        if (cursor.getCount() < 1)
        {
            cursor.close();
            return false;
        }
        else
        {
            cursor.moveToFirst();

            album.fromCursor(cursor);

            cursor.close();

            return true;
        }
    }

    @Override
    public void update(Observable observable, Object caller)
    {
        // Notifications whose argument is this repository itself are ignored, so a caller can pass
        // the repository to skip the write-back.
        if (this != caller)
        {
            update((Album) observable);
        }
    }

    public void update(Album album)
    {
        if (album != null)
        {
            AlbumService.replaceAlbumInLocalDB(DrabeZoApp.ctx, album);
        }
    }
}
