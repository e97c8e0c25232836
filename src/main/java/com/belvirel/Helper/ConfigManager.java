/*
 * Holds a firmware raw resource id and a firmware version number as static values shared across
 * the app; setmFirmVersion replaces the version.
 */
package com.belvirel.Helper;

import com.belvirel.R;

public class ConfigManager {
    public static final int mFirmID=  R.raw.btop_f100_app_v1_1_0;
    public static int mFirmVersion = 110;

    public static void setmFirmVersion(int mFirmVersion) {
        ConfigManager.mFirmVersion = mFirmVersion;
    }
}
