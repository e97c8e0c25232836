// Stand-in for the Nordic DFU library (see DfuBaseService): collects what to update and starts the service.
package no.nordicsemi.android.dfu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DfuServiceInitiator
{
    private final String deviceAddress;
    private String deviceName;
    private String filePath;
    private int fileResId;

    public DfuServiceInitiator(String deviceAddress)
    {
        this.deviceAddress = deviceAddress;
    }

    public DfuServiceInitiator setDeviceName(String name)
    {
        deviceName = name;
        return this;
    }

    /** The stand-in makes no bond, so there is none to keep. */
    public DfuServiceInitiator setKeepBond(boolean keepBond)
    {
        return this;
    }

    /** Every file type is sent as the file's bytes. */
    public DfuServiceInitiator setBinOrHex(int fileType, String path)
    {
        filePath = path;
        return this;
    }

    public DfuServiceInitiator setBinOrHex(int fileType, int rawResId)
    {
        fileResId = rawResId;
        return this;
    }

    /** The stand-in sends no init packet. */
    public DfuServiceInitiator setInitFile(Uri initFileUri, String initFilePath)
    {
        return this;
    }

    public void start(Context context, Class<? extends DfuBaseService> service)
    {
        context.startService(new Intent(context, service)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, deviceAddress)
                .putExtra(DfuBaseService.EXTRA_DEVICE_NAME, deviceName)
                .putExtra(DfuBaseService.EXTRA_FILE_PATH, filePath)
                .putExtra(DfuBaseService.EXTRA_FILE_RES_ID, fileResId));
    }
}
