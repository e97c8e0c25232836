/*
 * Lets the user leave the activity by pressing back twice: the first press shows a short toast,
 * and a second press within two seconds finishes the activity.
 */
package com.belvirel.Helper.Handler;

import android.app.Activity;
import android.widget.Toast;

import com.belvirel.R;

public class BackButtonPressHandler {
	private long backKeyPressedTime = 0;
	private Toast toast;
	private Activity activity;

	public BackButtonPressHandler(Activity context){
		activity = context;
	}

	/**
	 * backKeyPressedTime starts at 0, so the first call always shows the toast. A press at t and
	 * another at t+1500 ms closes the activity, but a second press at t+2500 ms starts a new
	 * window.
	 */
	public void onBackPressed(){
		if(System.currentTimeMillis() > backKeyPressedTime + 2000){
			backKeyPressedTime = System.currentTimeMillis();
			showGuide();
			return;
		}

		if(System.currentTimeMillis() <= backKeyPressedTime + 2000){
			activity.finish();
			toast.cancel();
		}
	}

	public void showGuide(){
		toast = Toast.makeText(activity, activity.getString(R.string.backbtn_pressed), Toast.LENGTH_SHORT);
		toast.show();
	}
}
