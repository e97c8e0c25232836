package com.belvirel.Helper.State;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
	/**
	 * True when the active network is mobile or Wi-Fi; with no active network it shows an alert.
	 */
	public static boolean isNetworkStat(Context baseContext){
		boolean resultState = false;
		ConnectivityManager conManager = (ConnectivityManager)baseContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo    netInfo        = conManager.getActiveNetworkInfo();

		// Mobile and Wi-Fi count as connected; any other type shows no alert either.
		if(null != netInfo) {
		    switch(netInfo.getType()){
		    case ConnectivityManager.TYPE_MOBILE:
		    	resultState = true;
		    	break;
		    case ConnectivityManager.TYPE_WIFI:
		    	resultState = true;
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
