/*
 * On any broadcast it receives, sets an inexact repeating wake-up alarm that broadcasts to
 * UploadStarter. The first alarm fires in 30 seconds, then it repeats at the interval UserService
 * gives.
 */
package com.drabezo.mobileapp.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drabezo.mobileapp.services.UserService;

import java.util.Calendar;

public class UploadManager extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmManager alarmManager = (AlarmManager)
        context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, UploadStarter.class);
        // With the same target, request code 0 and no flags, every receipt yields a matching
        // PendingIntent, so the new alarm replaces the previous one instead of adding a second.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, i, 0);
        Calendar cal = Calendar.getInstance();
        // First run 30 seconds from now
        cal.add(Calendar.SECOND, 30);
        long REPEAT_TIME = UserService.uploadManagerInterval(context);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(), REPEAT_TIME, pending);

    }
}
