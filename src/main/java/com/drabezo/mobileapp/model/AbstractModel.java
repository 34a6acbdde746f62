/*
 * Base for syncable models that are Observable: each setter stores the new sync value and marks
 * the object changed, but leaves notifying observers to the caller. New instances start with the
 * synced status and no timestamp.
 */
package com.drabezo.mobileapp.model;

import com.drabezo.mobileapp.utils.DrabeZoSync;

import java.util.Observable;

import org.json.JSONException;

public abstract class AbstractModel extends Observable {
    private Long syncTimeStamp;
    private Integer syncStatus = DrabeZoSync.SYNC_STATUS_SYNCED;

    public Long getSyncTimeStamp() {
        return syncTimeStamp;
    }

    public void setSyncTimeStamp(Long syncTimeStamp) {
        this.syncTimeStamp = syncTimeStamp;
        setChanged();
    }

    public Integer getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Integer syncStatus) {
        this.syncStatus = syncStatus;
        setChanged();
    }


    public abstract String toJSONString() throws JSONException;

    public abstract Album fromJSONString(String json) throws JSONException;
}
