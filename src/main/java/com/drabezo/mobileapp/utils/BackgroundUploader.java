/*
 * Runs photo uploading in the background as an Android IntentService. Each queued intent is
 * handled on the service's worker thread by a BackgroundUploaderWorker. An analytics tracker is
 * created and started on every start command, and stopped and destroyed when the service ends.
 */
package com.drabezo.mobileapp.utils;

import android.app.IntentService;
import android.content.Intent;

import com.drabezo.mobileapp.analytics.Tracker;
import com.drabezo.mobileapp.analytics.TrackerFactory;
import com.drabezo.mobileapp.tasks.BackgroundUploaderWorker;

public class BackgroundUploader extends IntentService {
	
	public static final int IGNORE_BATTERY = 2;
	protected Tracker trk;
	
	public BackgroundUploader() {
		super("BackgroundUploader");
		trk = TrackerFactory.createTracker(this);
	}

	public Tracker getTracker() {
		return this.trk;
	}

	public static void forceStart (String source) {
		Intent i = new Intent(DrabeZoApp.ctx, BackgroundUploader.class);
		// The intent's flags field carries IGNORE_BATTERY, and onHandleIntent tests the flags for
		// exact equality with it to tell a forced start apart.
		i.setFlags(IGNORE_BATTERY);
		i.putExtra("source", source);
		DrabeZoApp.ctx.startService(i);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int retval = super.onStartCommand(intent, flags, startId);
		trk.create();
		trk.start();
		return retval;
	}
	
	@Override 
	public void onDestroy() {
		trk.stop();
		trk.destroy();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent i) {
		boolean ignoreBattery = false;
		// A null intent runs the worker with battery checks on and an empty source.
		String source = "";
		if (i != null) {
			ignoreBattery = i.getFlags() == IGNORE_BATTERY;
			source = i.getStringExtra("source");
		}
		BackgroundUploaderWorker worker = new BackgroundUploaderWorker(this, ignoreBattery);
		worker.work(source);
	}
}
