/*
 * An album with a suggested time ("when") and event start and end times. It falls back to a
 * time-based display name when the parent class has none, and it describes itself by its number of
 * thumbnails.
 */
package com.drabezo.mobileapp.model;

import android.text.format.DateUtils;

import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.utils.Utils;

import java.util.Locale;

public class SuggestedAlbum extends Album {
    private Long when;
    private Long eventStart;
    private Long eventEnd;

    public Long getEventStart() {
        return eventStart;
    }

    public void setEventStart(Long eventStart) {
        this.eventStart = eventStart;
    }

    public Long getEventEnd() {
        return eventEnd;
    }

    public void setEventEnd(Long eventEnd) {
        this.eventEnd = eventEnd;
    }

    public Long getWhen() {
        return when;
    }

    @Override
    public String getDisplayName() {
        String name = super.getDisplayName();
        if (name == null) {
            if (getWhen() != null)
                name = DateUtils.getRelativeTimeSpanString(getWhen(), System.currentTimeMillis(), 0).toString().toUpperCase(Locale.getDefault());
        }
        return name;
    }

    public SuggestedAlbum setWhen(Long when) {
        this.when = when;
        return this;
    }

    @Override
    public String getDisplayDescription() {
        // A null thumbnail list counts as zero, so the text reads "0" followed by the localized
        // word for photos.
        int numImages = getThumbs() != null ? getThumbs().size() : 0;
        return numImages + " " + Utils.i18n(R.string.photos);
    }
}
