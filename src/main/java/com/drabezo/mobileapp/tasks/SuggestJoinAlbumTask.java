/*
 * Fetches album suggestions from the server and shows them in the suggest_list view. The JSON
 * reply is turned into Album objects, each rendered in black, size-20 Roboto-Light text; tapping
 * one opens that album for joining and closes the activity. It also enables the join button when a
 * fetched album code matches the text typed in event_id.
 */
package com.drabezo.mobileapp.tasks;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.activities.DrabeZoActivity;
import com.drabezo.mobileapp.model.Album;
import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.utils.Utils;

import java.util.List;

public class SuggestJoinAlbumTask extends AsyncTask<String, Void, String> {
    
    DrabeZoActivity activity = null;
    
    public SuggestJoinAlbumTask(DrabeZoActivity a) {
        activity = a;
    }
    
    protected String doInBackground(String... urls) {
        return Utils.doServerHttpGet(urls);
    }

    protected void onPostExecute(String result) {
        
        // An empty list leaves the list view empty and the join button untouched.
        List<Album> albumList =  AlbumService.convertJsonAlbumsToList(result);
        
        if (albumList.isEmpty()) {
           
        }
        
        ArrayAdapter<Album> aa = 
                
                new ArrayAdapter<Album> (
                        activity, android.R.layout.simple_list_item_1, albumList) {
                    
                    @Override
                    public View getView(int position,
                            View convertView,
                            ViewGroup parent) {
                        View view =
                                super.getView(position, convertView, parent);
                        // The built-in simple_list_item_1 layout holds its text in
                        // android.R.id.text1, which ArrayAdapter fills from each Album's toString.
                        TextView textview =
                                (TextView) view.findViewById(android.R.id.text1);
                        
                        // set text color to dark
                        textview.setTextColor(Color.BLACK);
                        
                        // set text to custom font
                        Typeface font = Typeface.createFromAsset(
                                activity.getAssets(),
                                "Roboto-Light.ttf");
                        textview.setTypeface(font);
                        
                        // setTextSize with a bare number uses scaled pixels, so 20 here follows
                        // the user's font-size setting.
                        textview.setTextSize(20);
                        
                        return view;
                    }
                };

        ListView suggestionsListView = (ListView) activity.findViewById(R.id.suggest_list);
        suggestionsListView.setAdapter(aa);        
        
        suggestionsListView
        .setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                    View view, int position, long id) {

                Album selectedAlbum = aa.getItem(position);
                
                activity.getTracker().post("onItemClick");
                // The activity is finished right after, so the screen closes once the album is
                // opened and the toast is queued.
                Utils.openAlbum(activity, selectedAlbum.getAlbumCode(), "join_album");

                Toast.makeText(activity, "Joining " + selectedAlbum.getAlbumCode(), Toast.LENGTH_LONG)
                .show();
                activity.finish();

            }

        });            
        
        /* start of enable join button */
        EditText e = (EditText) activity.findViewById(R.id.event_id);
        Button joinButton = (Button) activity.findViewById(R.id.join_button);
        // The match ignores case, e.g. typed "ab12" enables the button for album code "AB12"; the
        // loop stops at the first match and never disables the button.
        for (Album a : albumList) {
            if (a.getAlbumCode() != null && e != null 
                    && e.getText() != null && a.getAlbumCode()
                    .equalsIgnoreCase(e.getText().toString())) {
                // the user can join the album:
                joinButton.setEnabled(true);
                // Alpha 255 makes the button background fully opaque.
                joinButton.getBackground().setAlpha(255);
                break;
            }
        }
        /* end of enable join button */
        
    }
}
