/*
 * Runs album synchronisation on a dedicated looper thread that is created once and started by
 * getSyncer. As soon as the looper is ready, the thread queues itself a scheduled sync. Callers
 * and observed model changes queue on-demand syncs through execute. Each handled message calls
 * sync, which pulls server albums into the local database, pushes local albums, or does both. It
 * then broadcasts SYNC_INTENT with a flag saying whether local data changed. After a success the
 * next run is set for a day later; after a failure, retries start at two seconds and the delay
 * doubles each time.
 */
package com.drabezo.mobileapp.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drabezo.mobileapp.exceptions.DrabeZoSyncException;
import com.drabezo.mobileapp.model.AbstractModel;
import com.drabezo.mobileapp.model.Album;
import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.services.UserService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.client.ClientProtocolException;

/** Application-wide sync manager */
public class DrabeZoSync extends Thread implements Observer {
	/**
	 * Values for Message.what: on-demand requests come from execute, while scheduled runs come
	 * from startup, the daily timer and failure retries.
	 */
	protected static final int ON_DEMAND_SYNC = 1;
	protected static final int SCHEDULED_SYNC = 0;
	public static final String SYNC_INTENT = "com.drabezo.intent.sync";
	public static final String INVALIDATE = "invalidate";
	static DrabeZoSync singleton = null;

	public static int SYNC_STATUS_UNKNOWN = 0;
	public static int SYNC_STATUS_SYNCED = 1;
	public static int SYNC_STATUS_NEEDS_SYNC = 2;

	/**
	 * Retry delays run 2000, 4000, 8000 ms and so on; the daily interval is 86,400,000 ms, which
	 * still fits in an int.
	 */
	public static int SYNC_RETRY_FIRST_INTERVAL_MS = 2000;
	public static int SYNC_RETRY_MULTIPLIER = 2;
	public static int SYNC_INTERVAL_MS = 24*60*60*1000;
	public static int SYNC_MIN_DELAY_MS = 10 * 1000;
        public static String SYNC_RETRY_INTENT_EXTRA = "sync_retry_intent_extra";
	
	
	public static class SyncOptions {
		public enum SyncDirection {ROUND_TRIP, PUSH_TO_SERVER, PULL_FROM_SERVER};
		public SyncDirection direction = SyncDirection.ROUND_TRIP; 
		public Class<?> type = null;
		public AbstractModel object = null;
	}

	public enum Result { NO_DATA, NEW_DATA, FAILED }
	enum LastSyncStatus { FAILED, SUCCEEDED };
	
	/**
	 * Starts as SUCCEEDED so that the first failure is treated as an initial one and resets
	 * retryDelay to the first interval.
	 */
	LastSyncStatus lastSyncStatus = LastSyncStatus.SUCCEEDED;
	protected long lastSuccessfulSync = 0;
	private int retryDelay = SYNC_RETRY_FIRST_INTERVAL_MS;
	
	APIxMix api;
	
	Context ctx;
	/**
	 * Set by conditionalDbUpdate during a run and copied into the broadcast, so listeners know
	 * whether to reload.
	 */
	private boolean invalidate = false;
	
	
	private DrabeZoSync(Context context) {
		ctx = context;
		api = new APIxMix(ctx);
	}
	
	/**
	 * The first call creates and starts the thread; later calls return that same instance and
	 * ignore their context argument.
	 */
	public static DrabeZoSync getSyncer(Context context) {
		if (singleton != null) 
			return singleton;
		else {
			singleton = new DrabeZoSync(context);
			singleton.start();
			return singleton;
		}
	}
	
	/**
	 * Stays null until run() has built it, so requests passed to execute before then are dropped.
	 */
	public Handler handler;
	
	@Override
	public void run() {
		// Must come before the Handler is created so the handler binds to this thread's looper
		// rather than the caller's.
		Looper.prepare();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					SyncOptions options;
					if (msg.what == ON_DEMAND_SYNC) {
						// invalidate tells the application that the data has changed and the gallery should reload.
						long t = System.currentTimeMillis();
						// Example: after a success at t=0, an on-demand request at t=5000 is
						// dropped because less than 10000 ms have passed. While a retry is
						// pending, every on-demand request is dropped.
						if (lastSyncStatus == LastSyncStatus.FAILED ||
                                                     t - lastSuccessfulSync < SYNC_MIN_DELAY_MS)
							return; // a retry is pending or the last sync was too recent
						options = (SyncOptions)msg.obj;
					} else if (msg.what == SCHEDULED_SYNC) {
						options = new SyncOptions();
					} else return;
					
					// Reset so that the broadcast reports changes from this run only.
					invalidate = false;
					sync(options);
					Intent intent = new Intent(SYNC_INTENT)
                                            .putExtra(INVALIDATE, invalidate);
					ctx.sendBroadcast(intent);
					if (invalidate) invalidate = false;
					// Reached only when sync() throws nothing. It records the success and puts the
					// next run one day later in place of any run still pending.
					lastSuccessfulSync = System.currentTimeMillis();
					lastSyncStatus = LastSyncStatus.SUCCEEDED;
		            handler.removeMessages(SCHEDULED_SYNC);
		            handler.sendMessageDelayed(obtainMessage(SCHEDULED_SYNC), SYNC_INTERVAL_MS);
				} catch (DrabeZoSyncException e) {
					onSyncException(e);
				} catch (IOException e) {
					onSyncException(e);
				}
			}
			// Example: a first failure sets the delay to 2000 ms; further failures without a
			// success in between raise it to 4000, then 8000. Each retry is a SCHEDULED_SYNC, so
			// it skips the on-demand throttle.
			private void onSyncException(Exception e) {
				e.printStackTrace();
				if (lastSyncStatus == LastSyncStatus.SUCCEEDED) { // initial failure
					lastSyncStatus = LastSyncStatus.FAILED;
					retryDelay = SYNC_RETRY_FIRST_INTERVAL_MS;
				} else {
					retryDelay *= SYNC_RETRY_MULTIPLIER;
				}
				Utils.showDebugToast(ctx, "sync retrying" + retryDelay);
				handler.sendMessageDelayed(obtainMessage(SCHEDULED_SYNC), retryDelay);
			}
		};
		// Triggers a full round-trip sync as soon as the thread starts.
		handler.sendMessage(handler.obtainMessage(SCHEDULED_SYNC));
		
		Looper.loop();
	}
	
	public synchronized void execute(SyncOptions options) {
		if (handler!= null) { 
			handler.sendMessage(handler.obtainMessage(ON_DEMAND_SYNC, options));
		}
	}

	/**
	 * Only albums are handled; a null type counts as albums. In a ROUND_TRIP the pull runs before
	 * the push. A single-album path is taken only when the object's class is exactly Album;
	 * anything else falls back to syncing all albums.
	 */
	private void sync(SyncOptions options) throws ClientProtocolException, IOException, DrabeZoSyncException {
		// Only albums are synced
		if (options.type == null || options.type == Album.class) {
			if (options.direction == SyncOptions.SyncDirection.PULL_FROM_SERVER || options.direction == SyncOptions.SyncDirection.ROUND_TRIP) {
				if (options.object != null && options.object.getClass() == Album.class) {
					pullSingleAlbumData((Album)options.object);
				} else {
					pullAlbumsData();
				}
			}
			if (options.direction == SyncOptions.SyncDirection.PUSH_TO_SERVER || options.direction == SyncOptions.SyncDirection.ROUND_TRIP) {
				if (options.object != null && options.object.getClass() == Album.class) {
					pushSingleAlbumData((Album)options.object);
				} else {
					pushAlbumsData();
				}
			}
		}
	}

	private void pushSingleAlbumData(Album album) throws ClientProtocolException, IOException, DrabeZoSyncException {
		// The server reply is only searched for "200". The album is written locally either way, so
		// a failed push keeps its earlier status and is picked up again by the next push of all
		// albums.
		if (AlbumService.saveAlbumToServer(ctx, album).contains("200")) {
			album.setSyncStatus(DrabeZoSync.SYNC_STATUS_SYNCED);
		}
		AlbumService.replaceAlbumInLocalDB(ctx, album);
	}

	
	private void pullSingleAlbumData(Album album) throws DrabeZoSyncException {
		String albumCode = album.getAlbumCode();
		// A null reply becomes a DrabeZoSyncException, which sends the handler into its retry
		// path.
		Album albumFromServer = api.getAlbumDetails(albumCode);
		if (albumFromServer == null)
			throw new DrabeZoSyncException();
		conditionalDbUpdate(albumFromServer);
	}
	
	/**
	 * An album missing from the local database is inserted. An existing one is overwritten only
	 * when the local copy has no unpushed changes (SYNCED) and the server timestamp is null or
	 * newer. Example: local SYNCED with timestamp 100 and server 150 gives a replace; a local
	 * NEEDS_SYNC copy is kept.
	 */
	private void conditionalDbUpdate(Album albumFromServer) {
		Album albumFromDb = AlbumService.getAlbumByCodeFromLocalDB(ctx, albumFromServer.getAlbumCode());
		if (albumFromDb == null) {
			AlbumService.replaceAlbumInLocalDB(ctx, albumFromServer);
			invalidate = true;
		} else {
			if (albumFromDb.getSyncStatus() == DrabeZoSync.SYNC_STATUS_SYNCED && 
					(albumFromServer.getSyncTimeStamp() == null || 
					 albumFromServer.getSyncTimeStamp() > albumFromDb.getSyncTimeStamp())) {
				AlbumService.replaceAlbumInLocalDB(ctx, albumFromServer);
				invalidate = true;
			}
		} 
	}

	private void pullAlbumsData() throws DrabeZoSyncException {
		
		List<Album> albumList = api.getUserAlbums(UserService.getUserId());
		if (albumList == null)
			throw new DrabeZoSyncException();
		
		for (Album a : albumList)
			conditionalDbUpdate(a);
	}
	
	private void pushAlbumsData() throws ClientProtocolException, IOException, DrabeZoSyncException {
		List<Album> syncWorthyAlbums = getSyncWorthyAlbums();
		for (Album a : syncWorthyAlbums)
			pushSingleAlbumData(a);
	}
	
	/**
	 * Collects local albums marked NEEDS_SYNC; the push-all path sends only these.
	 */
	private List<Album> getSyncWorthyAlbums() {
		List<Album> syncWorthyAlbums = new ArrayList<Album>();
		List<Album> allAlbums = new ArrayList<Album>();
		AlbumService.getAllAlbums(ctx, allAlbums);
		for (Album a : allAlbums) 
			if (a.getSyncStatus() == DrabeZoSync.SYNC_STATUS_NEEDS_SYNC)
				syncWorthyAlbums.add(a);
		return syncWorthyAlbums;
	}
	
	/**
	 * Observer callback for model changes. The caller argument lets changes made by the syncer
	 * itself be skipped. The observable is cast to AbstractModel and pushed on its own.
	 */
	@Override
	public void update(Observable o, Object caller) {
		// ignore changes made by the syncer itself
		if (caller != this) {
			SyncOptions options = new SyncOptions();
			options.direction = SyncOptions.SyncDirection.PUSH_TO_SERVER;
			options.object = (AbstractModel)o;
			execute(options);
		}
	}
}
