/*
 * Wraps two private SharedPreferences files, a default one and a device one. Both file names and
 * every key come from string resources, so renaming a resource moves the stored data to a new file
 * or key. The first-start flag and the sync timestamps are static, but the device address and name
 * accessors are instance methods and need a PrefController object. Every setter calls commit,
 * which writes synchronously, and its boolean result is ignored.
 */
package com.belvirel.Helper.State;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvirel.R;

public class PrefController {
	/**
	 * Holds app-wide state, currently only the first-start flag.
	 */
	private static SharedPreferences getDefaultPref(Context context){
		return context.getSharedPreferences(context.getString(R.string.pref_default), context.MODE_PRIVATE);
	}

    /**
     * Holds the sync timestamps and the left and right device addresses and names.
     */
    private static SharedPreferences getDevicePref(Context context){
        return context.getSharedPreferences(context.getString(R.string.pref_device), context.MODE_PRIVATE);
    }

	/**
	 * Returns true when no value has been stored yet, so a fresh install counts as a first start
	 * until setIsFirstStart stores false.
	 */
	public static boolean isFirstStart(Context context){
		return PrefController.getDefaultPref(context).getBoolean(context.getString(R.string.pref_first_start), true);
	}

	public static void setIsFirstStart(Context context, boolean data){
		PrefController.getDefaultPref(context).edit()
				.putBoolean(context.getString(R.string.pref_first_start), data).commit();
	}

	/**
	 * Returns 0 when no sync has been recorded.
	 */
	public static long getLastSyncDay(Context context){
		return PrefController.getDevicePref(context).getLong(context.getString(R.string.pref_device_last_sync_day), 0);
	}

	/**
	 * The boxed Long is unboxed by putLong, so a null argument throws NullPointerException.
	 */
	public static void setLastSyncDay(Context context, Long data){
        PrefController.getDevicePref(context).edit()
                .putLong(context.getString(R.string.pref_device_last_sync_day), data).commit();
	}

    /**
     * This value is kept under its own key, separate from the general last sync value, so updating
     * one leaves the other as it is.
     */
    public static long getLastImpulseSyncDay(Context context){
        return PrefController.getDevicePref(context).getLong(context.getString(R.string.pref_device_impulse_last_sync_day), 0);
    }

    public static void setLastImpulseSyncDay(Context context, Long data){
        PrefController.getDevicePref(context).edit()
                .putLong(context.getString(R.string.pref_device_impulse_last_sync_day), data).commit();
    }

    /**
     * Returns "" when no address is stored, so an empty string means no left device is saved.
     */
    public String getLeftDeviceAddr(Context context){
        return PrefController.getDevicePref(context).getString(context.getString(R.string.pref_device_l), "");
    }

    public void setLeftDeviceAddr(Context context, String address){
        PrefController.getDevicePref(context).edit()
                .putString(context.getString(R.string.pref_device_l), address).commit();
    }

    public String getRightDeviceAddr(Context context){
        return PrefController.getDevicePref(context).getString(context.getString(R.string.pref_device_r), "");
    }

    /**
     * The left and right entries use different keys, so saving one side never overwrites the
     * other.
     */
    public void setRightDeviceAddr(Context context, String address){
        PrefController.getDevicePref(context).edit()
                .putString(context.getString(R.string.pref_device_r), address).commit();
    }

    public String getLeftDeviceName(Context context){
        return PrefController.getDevicePref(context).getString(context.getString(R.string.pref_device_l_name), "");
    }

    public void setLeftDeviceName(Context context, String name){
        PrefController.getDevicePref(context).edit()
                .putString(context.getString(R.string.pref_device_l_name), name).commit();
    }

    public String getRightDeviceName(Context context){
        return PrefController.getDevicePref(context).getString(context.getString(R.string.pref_device_r_name), "");
    }

    public void setRightDeviceName(Context context, String name){
        PrefController.getDevicePref(context).edit()
                .putString(context.getString(R.string.pref_device_r_name), name).commit();
    }
}
