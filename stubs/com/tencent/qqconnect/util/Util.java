// Stand-in for the QQ Connect SDK's helpers: empty checks, a file-name-safe digest, and thumbnail preparation.
package com.tencent.qqconnect.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import android.os.Looper;

public class Util
{
    public static boolean isEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    /** The MD5 of s in hex, used to name files after their source. */
    public static String encrypt(String s)
    {
        try
        {
            byte[] d = MessageDigest.getInstance("MD5").digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d)
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            return Integer.toHexString(String.valueOf(s).hashCode());
        }
    }

    /** Makes a small copy of the picture at imagePath off the main thread and reports it to callback on the main thread. */
    public static void prepareThumbnail(String imagePath, AsynLoadImageCallBack callback)
    {
        new Thread(new ThumbnailCompressTask(imagePath, new CallbackMessageHandler(Looper.getMainLooper(), callback))).start();
    }
}
