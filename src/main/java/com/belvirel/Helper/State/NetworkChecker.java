package com.belvirel.Helper.State;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
	/**
	 * Always returns false; the only effect is showing an alert when no active network exists.
	 */
	public static boolean isNetworkStat(Context baseContext){
		boolean resultState = false;
		ConnectivityManager conManager = (ConnectivityManager)baseContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo    netInfo        = conManager.getActiveNetworkInfo();

		// Mobile and Wi-Fi are recognised but change nothing; any type counts as connected.
		if(null != netInfo) {
		    switch(netInfo.getType()){
		    case ConnectivityManager.TYPE_MOBILE:
		    	break;
		    case ConnectivityManager.TYPE_WIFI:
		    	break;
		    }
		} else {
			// Needs a context that can show a dialog, since the builder uses baseContext directly.
			AlertDialog alertDialog = new AlertDialog.Builder(baseContext).create();
			alertDialog.setTitle("네트워크 에러");
			alertDialog.setMessage("네트워크 연결을 확인해주세요");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {
			      }
			});
			alertDialog.show();
		}

		return resultState;
	}
}
