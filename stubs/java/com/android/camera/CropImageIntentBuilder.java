// Stand-in for the CropImage library's CropImageIntentBuilder (not served by any registry): only the
// members the app calls. There is no crop screen: getIntent() itself cuts the middle square of the
// source image, scales it to the size asked and writes it as PNG into the output Uri, then returns the
// crop Intent, whose RESULT_OK the caller reads as "the output Uri holds the cropped image".
package com.android.camera;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageIntentBuilder
{
    private final int outputX;
    private final int outputY;
    private final Uri saveUri;
    private Uri sourceImage;

    public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri)
    {
        this.outputX = outputX;
        this.outputY = outputY;
        this.saveUri = saveUri;
    }

    public CropImageIntentBuilder setSourceImage(Uri sourceImage)
    {
        this.sourceImage = sourceImage;
        return this;
    }

    public Intent getIntent(Context context) throws IOException
    {
        ContentResolver resolver = context.getContentResolver();
        Bitmap source;
        try (InputStream in = resolver.openInputStream(sourceImage))
        {
            source = BitmapFactory.decodeStream(in);
        }
        if (source == null)
        {
            throw new IOException("Not an image: " + sourceImage);
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        try (OutputStream out = "file".equals(saveUri.getScheme()) ? new FileOutputStream(saveUri.getPath())
                : resolver.openOutputStream(saveUri))
        {
            Bitmap.createScaledBitmap(square, outputX, outputY, true).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent("com.android.camera.action.CROP")
                .setDataAndType(sourceImage, "image/*")
                .putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
    }
}
