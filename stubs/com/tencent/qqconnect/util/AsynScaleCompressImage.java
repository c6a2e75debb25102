// Stand-in for the QQ Connect SDK's thumbnail helper: scales a picture down and saves it as JPEG.
package com.tencent.qqconnect.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;

public class AsynScaleCompressImage
{
    /** bitmap scaled so that its longer side is at most maxSide pixels. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSide)
    {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int longer = Math.max(w, h);
        if (longer <= maxSide)
            return bitmap;
        float scale = (float) maxSide / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
    }

    /** Saves bitmap as dir/fileName; the file's path, or null when it can't be written. */
    public static String compressToFile(Bitmap bitmap, String dir, String fileName)
    {
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs())
            return null;
        File file = new File(folder, fileName);
        try
        {
            FileOutputStream out = new FileOutputStream(file);
            try
            {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out))
                    return null;
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
            return null;
        }
        return file.getAbsolutePath();
    }
}
