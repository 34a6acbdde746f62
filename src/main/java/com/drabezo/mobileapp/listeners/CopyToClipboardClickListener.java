/*
 * Copies a fixed text to the clipboard when a view is clicked, after logging the click with the
 * activity's tracker, then shows a long toast centred on screen to confirm.
 */
package com.drabezo.mobileapp.listeners;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.activities.InviteActivity;

public class CopyToClipboardClickListener implements View.OnClickListener {

    InviteActivity act;
    String textToCopy;

    public CopyToClipboardClickListener(InviteActivity act, String textToCopy) {
        this.act = act;
        this.textToCopy = textToCopy;
    }

    @Override
    public void onClick(View v) {
        act.getTracker().post("Click", this);

        // The cast matches the imported android.text.ClipboardManager; its setText replaces the
        // clipboard's current text.
        ClipboardManager clipboard = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(textToCopy);

        Toast toast = Toast.makeText(act, act.getResources().getString(R.string.copied), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }

}
