/*
 * Collects all email addresses and phone numbers from the device contacts in the background and
 * offers them as autocomplete suggestions in the invite screen. The activity passed to execute is
 * kept in a field so onPostExecute, on the main thread, can find the invited_people editor; it
 * must be an InviteActivity or the cast fails.
 */
package com.drabezo.mobileapp.tasks;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;

import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.activities.InviteActivity;

import java.util.HashSet;

public class LoadContactsTask extends AsyncTask<Activity, Integer, String[]> {
    
    private Activity act = null;
    
    /**
     * With no activity passed, returns an empty array and leaves act null, so onPostExecute does
     * nothing.
     */
    protected String[] doInBackground(Activity ... acts) {
        if (acts != null && acts.length >= 1) {
            act = acts[0];
        }
        else {
            return new String[0];
        }
        
        // load contacts
        HashSet<String> possibles = new HashSet<String>();
        
        String[] columns = {
                ContactsContract.CommonDataKinds.Email.DATA
        };
        Cursor c = act.getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                columns,
                null, // selection
                null, // selArgs
                null
        );
        
        // A HashSet drops duplicates, e.g. an address stored on two contacts appears once;
        // suggestion order is therefore unspecified.
        while (c.moveToNext()) {
            String candidate = c.getString(c.getColumnIndex(columns[0]));
            
            possibles.add(candidate);
        }
        
        String[] columns2 = {
                ContactsContract.CommonDataKinds.Phone.DATA
        };
        Cursor c2 = act.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                columns2,
                null, // selection
                null, // selArgs
                null
        );
        
        // Phone numbers go into the same set as emails, so the editor suggests both kinds from one
        // list.
        while (c2.moveToNext()) {
            String candidate = c2.getString(c2.getColumnIndex(columns2[0]));

            possibles.add(candidate);
        }   
        
        if (c != null)
            c.close();

        if (c2 != null)
            c2.close();

        return possibles.toArray(new String[possibles.size()]);
    }
    
    
    protected void onPostExecute(String[] contacts) {
        super.onPostExecute(contacts);
        InviteActivity inviteActivity = ((InviteActivity) act);
        if (inviteActivity != null) {
            MultiAutoCompleteTextView editor = (MultiAutoCompleteTextView) inviteActivity
                    .findViewById(R.id.invited_people);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    inviteActivity,
                    R.layout.multi_autocomplete_item, R.id.autocomplete_item,
                    contacts);

            editor.setAdapter(adapter);
        }
    }
    
}
