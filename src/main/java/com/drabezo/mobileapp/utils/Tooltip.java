/*
 * Shows a long toast built from the tooltip layout, with white message text, positioned by its
 * bottom-right corner relative to the anchor view passed in.
 */
package com.drabezo.mobileapp.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drabezo.mobileapp.R;

public class Tooltip {
	View view;
	Activity act;
	
	public Tooltip(Activity act, View v){
		view = v;
               this.act = act;
	}

	public void show(String text) {
		Toast t = Toast.makeText(DrabeZoApp.ctx, text, Toast.LENGTH_LONG);
		setToastGravity(t);
		 LayoutInflater inflater = act.getLayoutInflater();
		 
		 // Each call inflates a fresh layout and appends a new TextView, so earlier toasts are not
		 // affected.
		 View layout = inflater.inflate(R.layout.tooltip,
		   (ViewGroup) act.findViewById(R.id.toast_layout_root));
		 TextView message = new TextView(act);
		 message.setText(text);
		 message.setTextColor(Color.WHITE);
		 ((ViewGroup) layout).addView(message);
		 
		 t.setView(layout);
		
		t.show();
	}
	
	
	private void setToastGravity(Toast toast) {
 		  Rect displayFrame = new Rect();
		  view.getWindowVisibleDisplayFrame(displayFrame);
		 
		  Context context = view.getContext();
		  
		  DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		  int screenWidth = metrics.widthPixels;
		 
		  int[] pos = new int[2];
		  view.getLocationOnScreen(pos);
		  int viewWidth = view.getWidth();
		  int viewCenterX = pos[0] + viewWidth/2;
		 
		  int gravity = Gravity.BOTTOM | Gravity.RIGHT;
		  // The offset is measured from the right edge. Example: a 1080 px screen and a view at
		  // x=900 with width 100 give a centre of 950, so xOffset = 1080 - 950 - 28 = 102.
		  int xOffset = screenWidth - viewCenterX - (17+11);
		  // Distance from the bottom of the visible frame to the view's top, which places the
		  // toast's bottom at the view's top edge.
		  int yOffset = displayFrame.bottom - pos[1];
		  toast.setGravity(gravity, xOffset, yOffset);
		}	
	
}
