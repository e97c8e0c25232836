// Stand-in for pl.droidsonroids.gif (an animated-GIF library whose decoder is native Android code,
// so it cannot run on a JVM): only the members the app calls. It shows the GIF asset's first frame,
// decoded with BitmapFactory, as a still image.
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable
{
    public GifDrawable(AssetManager assets, String assetName) throws IOException
    {
        super(decode(assets, assetName));
    }

    private static Bitmap decode(AssetManager assets, String assetName) throws IOException
    {
        try (InputStream in = assets.open(assetName))
        {
            Bitmap frame = BitmapFactory.decodeStream(in);
            if (frame == null)
            {
                throw new IOException("Not an image: " + assetName);
            }
            return frame;
        }
    }
}
