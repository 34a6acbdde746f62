/*
 * Content observer whose change callbacks run on the given Handler; it overrides no notification
 * method.
 */
package com.drabezo.mobileapp.observers;

import android.database.ContentObserver;
import android.os.Handler;

public class AutoImportObserver extends ContentObserver {
	
	public AutoImportObserver(Handler handler) {
        super(handler);
	}

}
